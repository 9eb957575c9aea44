/*
 * Prepares playback. A failed background load only prints a trace. It then initializes the player,
 * sends message 12 so PlayHandler starts play, and registers the headset-plug receiver.
 */
package com.app.hero.ui.lenovo;

import android.content.IntentFilter;

final class HeadsetRegisterRunnable implements Runnable {

	private PlayActivity activity;

	HeadsetRegisterRunnable(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			PlayActivity.loadBackground(activity);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		PlayActivity.initPlayer(activity);
		activity.handler.sendEmptyMessage(12);
		activity.registerReceiver(activity.receiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
		activity.receiverRegistered = true;
	}
}
