/*
 * Started, unbound service that launches a SongListDownloadThread on each start command. It asks
 * not to be recreated after being killed. finalize asks the application to stop it.
 */
package com.app.hero.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.app.hero.context.MyApplication;

public class UpdateSongListService extends Service {

	Handler handler = new SongListHandler(this);

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		MyApplication.getInstance().stopService(new Intent(this, UpdateSongListService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new thread starts for every start command, so repeated starts can run several at once.
		new SongListDownloadThread(this).start();
		return START_NOT_STICKY;
	}
}
