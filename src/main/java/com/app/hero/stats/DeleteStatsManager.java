/*
 * Singleton that collects a deleted song's id, name, singer and score through setters. getLogData
 * joins them with '|'.
 */
package com.app.hero.stats;

public class DeleteStatsManager {
	private static final DeleteStatsManager instance = new DeleteStatsManager();
	private String songId;
	private String songName;
	private String singer;
	private int score;

	public static DeleteStatsManager getInstance() {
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

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Unset strings print as "null" and an unset score as 0, so only an id of "42" gives
	 * "42|null|null|0".
	 */
	public String getLogData() {
		return songId + "|" + songName + "|" + singer + "|" + score;
	}
}
