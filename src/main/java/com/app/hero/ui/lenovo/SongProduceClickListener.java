/*
 * Handles the download choice dialog. Choice 0 continues the download when storage suffices.
 * Choice 1 counts and logs a cancel and then cancels it. Both post tasks to the activity's handler
 * and give them this listener, through whose activity field they reach the song.
 */
package com.app.hero.ui.lenovo;

import com.app.file.FileUtils;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.ui.dialog.ItemSelectListener;

final class SongProduceClickListener
  implements ItemSelectListener
{
  final SongProduceActivity activity;

  SongProduceClickListener(SongProduceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemChosen(int selected)
  {
    switch (selected)
    {
    case 0:
      // Without enough storage, choice 0 is ignored and not counted.
      if (FileUtils.hasEnoughStorage())
      {
        ButtonClickCountManager.getInstance().updateContinueDownLoadClick();
        this.activity.handler.post(new ContinueDownloadTask(this));
      }
      break;
    case 1:
      ButtonClickCountManager.getInstance().updateCancelDownLoadClick();
      SongProduceActivity.logDownloadCount(this.activity);
      // No break follows, but case 2 below is empty, so the fall-through has no effect.
      this.activity.handler.post(new CancelPausedDownloadTask(this));
    case 2:
    }
  }
}
