/*
 * Finishes the share activity when the dialog reports choice 1; choice 0 and any other value keep
 * it open.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.ResultListener;

final class ShareWeiboFinishListener
  implements ResultListener
{
  private ShareWeiboActivity activity;

  ShareWeiboFinishListener(ShareWeiboActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResult(int selected)
  {
    switch (selected)
    {
    case 1:
      this.activity.finish();
      break;
    case 0:
    }
  }
}
