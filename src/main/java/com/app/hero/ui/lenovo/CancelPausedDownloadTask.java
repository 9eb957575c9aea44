/*
 * Cancels the download of the activity's current song by song id, then sends message 3 to the
 * activity's handler once the cancel call has returned.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.DownloadManager;

final class CancelPausedDownloadTask
  implements Runnable
{
  private SongProduceClickListener listener;

  CancelPausedDownloadTask(SongProduceClickListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    DownloadManager.getInstence().cancelDownload(this.listener.activity.currentSong.getSongId());
    this.listener.activity.handler.sendEmptyMessage(3);
  }
}
