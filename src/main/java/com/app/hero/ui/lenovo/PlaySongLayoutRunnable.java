/*
 * Rebuilds the play screen. It sets the playsong layout, releases any old surface view before
 * binding the new one, and shows the loading overlay. For modes other than 2 and 4, it tidies the
 * record entry and carries the headset flag into needsMix. It then initializes the player and
 * sends message 12 so PlayHandler starts play.
 */
package com.app.hero.ui.lenovo;

import android.view.View;
import android.widget.LinearLayout;

import com.app.hero.model.manager.RecordManager;
import com.app.hero.player.PlayUISurfaceView;

final class PlaySongLayoutRunnable implements Runnable {

	private PlayActivity activity;

	PlaySongLayoutRunnable(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.setContentView(R.layout.playsong);
		if (activity.surfaceView != null) {
			activity.surfaceView.release();
			activity.surfaceView = null;
		}
		activity.surfaceView = (PlayUISurfaceView) activity.findViewById(R.id.mySurfaceView);
		activity.parentLayout = (LinearLayout) activity.findViewById(R.id.parentLayout);
		activity.loadingLayout = (LinearLayout) activity.findViewById(R.id.loadingLayout);
		// PlayHandler message 12 hides it again.
		activity.loadingLayout.setVisibility(View.VISIBLE);
		if (activity.playMode != 2 && activity.playMode != 4) {
			// A record name whose existence check fails is deleted from RecordManager before the
			// new recording starts.
			if (!RecordManager.getInstance().checkRecordisExist(activity.recordName)) {
				RecordManager.getInstance().delete(activity.recordName);
			}
			// needsMix only ever becomes true here; with no headset it keeps its current
			// value.
			if (activity.headsetPlugged) {
				activity.needsMix = activity.headsetPlugged;
			}
			PlayActivity.clearRecordLengthText(activity);
		}
		PlayActivity.initPlayer(activity);
		activity.handler.sendEmptyMessage(12);
	}
}
