/*
 * Choice 0 counts and logs a cancel, then posts CancelDownloadTask to the activity's handler.
 * Choice 1 posts StartDownloadTask only when storage suffices. Choice 2 and other values do
 * nothing.
 */
package com.app.hero.ui.lenovo;

import com.app.file.FileUtils;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.ui.dialog.ItemSelectListener;

final class SongProduceDownloadListener
  implements ItemSelectListener
{
  final SongProduceActivity activity;

  SongProduceDownloadListener(SongProduceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemChosen(int selected)
  {
    switch (selected)
    {
    case 0:
      ButtonClickCountManager.getInstance().updateCancelDownLoadClick();
      SongProduceActivity.logDownloadCount(this.activity);
      this.activity.handler.post(new CancelDownloadTask(this));
      break;
    case 1:
      // Starting is not counted as a click and is ignored when storage is short.
      if (FileUtils.hasEnoughStorage())
        this.activity.handler.post(new StartDownloadTask(this));
      break;
    case 2:
    }
  }
}
