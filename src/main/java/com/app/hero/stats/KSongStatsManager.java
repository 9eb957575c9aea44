/*
 * Singleton that gathers one sung song's statistics through setters. getLogData joins eight of its
 * fields with '|'. startTime is stored for getStartTime, which SingTimeRecorder also feeds, and
 * stays out of the log line.
 */
package com.app.hero.stats;

public class KSongStatsManager {
	private static final KSongStatsManager instance = new KSongStatsManager();
	private String songId;
	private String songName;
	private String singer;
	private int headsetState;
	private int score;
	private int count;
	private int saveType;
	private int startTime;
	private int time;

	public static KSongStatsManager getInstance() {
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

	public void setScore(int score) {
		this.score = score;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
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
	 * The order is id, name, singer, headset, time, score, count and save type, so time comes
	 * before score. Unset ints print as 0 and unset strings as "null".
	 */
	public String getLogData() {
		return songId + "|" + songName + "|" + singer + "|" + headsetState + "|" + time + "|" + score + "|" + count + "|" + saveType;
	}
}
