/*
 * Singleton that forwards a start time to KSongStatsManager's singleton and keeps no state of its
 * own.
 */
package com.app.hero.stat;

import com.app.hero.stats.KSongStatsManager;

public class SingTimeRecorder {
	private static final SingTimeRecorder instance = new SingTimeRecorder();

	public static SingTimeRecorder getInstance() {
		return instance;
	}

	public void setStartTime(int startTime) {
		KSongStatsManager.getInstance().setStartTime(startTime);
	}
}
