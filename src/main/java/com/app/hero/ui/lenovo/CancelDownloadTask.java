/*
 * Runnable that cancels the download of the activity's currentSong, looked up by its song id, and
 * then posts message 3 to the activity handler.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.DownloadManager;

final class CancelDownloadTask implements Runnable
{
	private SongProduceDownloadListener owner;

	CancelDownloadTask(SongProduceDownloadListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		DownloadManager.getInstence().cancelDownload(owner.activity.currentSong.getSongId());
		owner.activity.handler.sendEmptyMessage(3);
	}
}
