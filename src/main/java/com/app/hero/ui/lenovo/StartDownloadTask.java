/*
 * Runnable that asks the DownloadManager singleton to start downloading the activity's
 * currentSong, passing the activity along with it.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.DownloadManager;

final class StartDownloadTask implements Runnable
{
	private SongProduceDownloadListener owner;

	StartDownloadTask(SongProduceDownloadListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		DownloadManager.getInstence().startDownload(owner.activity, owner.activity.currentSong);
	}
}
