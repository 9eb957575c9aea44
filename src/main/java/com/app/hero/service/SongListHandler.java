package com.app.hero.service;

import android.os.Handler;
import android.os.Message;

final class SongListHandler extends Handler{
	
	private UpdateSongListService service;

	SongListHandler(UpdateSongListService s) {
		this.service = s;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		service.finalize();
	}

}
