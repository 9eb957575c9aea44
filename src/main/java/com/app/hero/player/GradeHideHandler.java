package com.app.hero.player;

import android.os.Handler;
import android.os.Message;

final class GradeHideHandler extends Handler {
	private ScoreView owner;

	GradeHideHandler(ScoreView view) {
		this.owner = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		// While enabled, each message hides the grade; otherwise it asks hideHandler to run after
		// 1.5 s.
		if(owner.enabled){
			owner.hideGrade();
		}
		else{
			owner.hideHandler.sendEmptyMessageDelayed(0, 1500L);
		}
	}
}
