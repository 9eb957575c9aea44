/*
 * Marks the activity's current song as queued or downloading and shows "0%" on its button before
 * any progress arrives.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.DownloadManager;

final class AddDownloadTask
  implements Runnable
{
  private SongProduceActivity activity;

  AddDownloadTask(SongProduceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    SongProduceActivity.insertUndownloadedItem(this.activity);
    this.activity.downloadButton.setText("0%");
    // If another download is running, the song gets state 2 and the activity only registers as
    // listener; otherwise it gets state 1 and the download starts.
    if (DownloadManager.getInstence().isDownloading)
    {
      this.activity.currentSong.setDownloadState(2);
      DownloadManager.getInstence().setDownloadListener(this.activity);
    }
    else
    {
      this.activity.currentSong.setDownloadState(1);
      DownloadManager.getInstence().startDownload(this.activity, this.activity.currentSong);
    }
  }
}
