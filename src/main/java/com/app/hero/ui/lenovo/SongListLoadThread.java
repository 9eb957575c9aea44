/*
 * Refreshes PkSongActivity's song list off the UI thread, then sends message 1 so SongListHandler
 * shows it.
 */
package com.app.hero.ui.lenovo;

/** 歌曲列表加载线程 */
final class SongListLoadThread extends Thread{
	private PkSongActivity activity;
	SongListLoadThread(PkSongActivity activity){
		this.activity=activity;
	}
	@Override
	public final void run(){
		activity.refreshSongList();
		activity.songHandler.sendEmptyMessage(1);
	}
}
