/*
 * Applies download and song-list updates to SongProduceActivity. Message 1 shows progressText on
 * the button. Message 2 sets state 3, labels the button for singing and raises both download
 * counters. Message 3 sets state 0 and restores the download label. Messages 6 and 10 refresh the
 * button, and 10 first reloads the song list.
 */
package com.app.hero.ui.lenovo;

import android.os.Handler;
import android.os.Message;

import com.app.hero.log.GeneralDataManager;

final class SongProduceHandler extends Handler
{
  private SongProduceActivity activity;

  SongProduceHandler(SongProduceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      this.activity.downloadButton.setText(this.activity.progressText);
      break;
    case 2:
      this.activity.currentSong.setDownloadState(3);
      this.activity.downloadButton.setText("K歌");
      GeneralDataManager.getInstance().updateCurrDownLoadSongCount();
      GeneralDataManager.getInstance().updateAccumulativeDownLoadSongCount();
      break;
    case 3:
      this.activity.currentSong.setDownloadState(0);
      this.activity.downloadButton.setText("下载");
      break;
    case 4:
    case 5:
    case 7:
    case 8:
    case 9:
    default:
      break;
    case 6:
      SongProduceActivity.updateDownloadButton(this.activity);
      break;
    case 10:
      // With no cover adapter the reload is skipped, but the button is still refreshed.
      if (this.activity.coverAdapter != null)
      {
        int size = this.activity.songList.size();
        this.activity.loadSongList();
        // Covers are replaced only when the count changes, for example 12 songs before and 13
        // after. A reload that swaps songs but keeps the count leaves the covers as they were.
        if (size != this.activity.songList.size())
        {
          this.activity.coverAdapter.setSongs(this.activity.songList);
          this.activity.coverAdapter.notifyDataSetChanged();
        }
      }
      SongProduceActivity.updateDownloadButton(this.activity);
    }
  }
}
