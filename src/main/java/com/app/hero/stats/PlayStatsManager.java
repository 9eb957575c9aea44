/*
 * Singleton that records one playback's id, name, singer, headset state and time, joined by '|' in
 * getData. startTime is kept separately for getStartTime and is not included.
 */
package com.app.hero.stats;

public class PlayStatsManager {
	private static final PlayStatsManager instance = new PlayStatsManager();
	private String songId;
	private String songName;
	private String singer;
	private int headsetState;
	private int startTime;
	private int time;

	public static PlayStatsManager getInstance() {
		return instance;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setHeadsetState(int headsetState) {
		this.headsetState = headsetState;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Example: songId "7", songName "A", singer "B", headsetState 1 and time 180 give
	 * "7|A|B|1|180".
	 */
	public String getData() {
		return songId + "|" + songName + "|" + singer + "|" + headsetState + "|" + time;
	}
}
