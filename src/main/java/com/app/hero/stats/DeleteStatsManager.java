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

	public void addTitle(String songId) {
		setSongId(songId);
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void addArtist(String songName) {
		setSongName(songName);
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void addFileUrl(String singer) {
		setSinger(singer);
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void addVolume(int score) {
		setScore(score);
	}

	public String getLogData() {
		return songId + "|" + songName + "|" + singer + "|" + score;
	}

	public String getLogStr() {
		return getLogData();
	}
}
