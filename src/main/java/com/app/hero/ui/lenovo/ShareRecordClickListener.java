/*
 * Choice 1 starts weibo sharing of the activity's current record by its name, skipping it when
 * there is no current record. Choice 2 and any other value do nothing.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.RecordManager;
import com.app.hero.ui.dialog.ResultListener;

final class ShareRecordClickListener
  implements ResultListener
{
  private ShareRecordListener listener;

  ShareRecordClickListener(ShareRecordListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onResult(int selected)
  {
    switch (selected)
    {
    case 1:
      if (this.listener.activity.currentRecord != null)
        RecordManager.getInstance().startShareWeiboOfReordName(this.listener.activity.currentRecord.getRecordName());
      break;
    case 2:
    }
  }
}
