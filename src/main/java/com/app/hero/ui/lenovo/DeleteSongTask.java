/*
 * Deletes the activity's current song from DownloadManager by its song id, then calls refreshViews
 * so the screen is rebuilt after the deletion.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.DownloadManager;

final class DeleteSongTask
  implements Runnable
{
  private SongProduceActivity activity;

  DeleteSongTask(SongProduceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    DownloadManager.getInstence().deleteSong(this.activity.currentSong.getSongId());
    this.activity.refreshViews();
  }
}
