package com.app.hero.player;

import android.os.Handler;
import android.os.Message;

final class PollHandler extends Handler {
	private ScoreView owner;

	PollHandler(ScoreView view) {
		this.owner = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		// While enabled, each message polls playback; otherwise it asks hideHandler to run after
		// 1.5 s.
		if(owner.enabled){
			owner.pollPlaybackState();
		}
		else{
			owner.hideHandler.sendEmptyMessageDelayed(0, 1500L);
		}
	}
}
