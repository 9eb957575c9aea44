/*
 * Handler for UpdateSoftService that calls its finalize, which stops the service, on any message;
 * ApkDownloadThread sends one when the download ends.
 */
package com.app.hero.service;

import android.os.Handler;
import android.os.Message;

final class UpdateSoftHandler extends Handler{
	
	private UpdateSoftService service;

	UpdateSoftHandler(UpdateSoftService service){
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		service.finalize();
	}

}
