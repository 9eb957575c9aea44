/*
 * Starts downloading the activity's current song again through DownloadManager, passing the
 * activity along; SongProduceClickListener posts it only when storage suffices.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.DownloadManager;

final class ContinueDownloadTask
  implements Runnable
{
  private SongProduceClickListener listener;

  ContinueDownloadTask(SongProduceClickListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    DownloadManager.getInstence().startDownload(this.listener.activity, this.listener.activity.currentSong);
  }
}
