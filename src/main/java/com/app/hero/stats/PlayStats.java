/*
 * Singleton that holds one play's upload statistics. getUploadInfo joins id, name, singer, score,
 * record length, duration and upload result with '|'. The value stored by setTimestamp is read
 * back through getStartTime and stays out of the upload line.
 */
package com.app.hero.stats;

public class PlayStats {
	private static final PlayStats instance = new PlayStats();
	private String songId;
	private String songName;
	private String singer;
	private int score;
	private int recordLength;
	private int startTime;
	private int duration;
	private int uploadResult;

	public static PlayStats getInstance() {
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

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	/**
	 * Its name differs from the field it writes, which is startTime.
	 */
	public void setTimestamp(int startTime) {
		this.startTime = startTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setUploadResult(int uploadResult) {
		this.uploadResult = uploadResult;
	}

	/**
	 * Joins seven fields; unset ints show 0 and unset strings show "null".
	 */
	public String getUploadInfo() {
		return songId + "|" + songName + "|" + singer + "|" + score + "|" + recordLength + "|" + duration + "|" + uploadResult;
	}
}
