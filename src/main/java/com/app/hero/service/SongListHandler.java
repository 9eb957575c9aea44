/*
 * Handler for UpdateSongListService that calls the service's finalize on any message, whatever its
 * contents; SongListDownloadThread sends one when it ends.
 */
package com.app.hero.service;

import android.os.Handler;
import android.os.Message;

final class SongListHandler extends Handler{
	
	private UpdateSongListService service;

	SongListHandler(UpdateSongListService service) {
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		service.finalize();
	}

}
