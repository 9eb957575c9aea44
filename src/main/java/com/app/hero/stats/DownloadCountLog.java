/*
 * Per-instance record of a song's downloads: id, name, singer, seconds used and count. getContent
 * joins them with '|'.
 */
package com.app.hero.stats;

public class DownloadCountLog {
	private int useSeconds;
	private String songId;
	private String songName;
	private String singer;
	private int count;

	public void setUseSeconds(int useSeconds) {
		this.useSeconds = useSeconds;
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

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Unset strings print as "null" and unset ints as 0.
	 */
	public String getContent() {
		return songId + "|" + songName + "|" + singer + "|" + useSeconds + "|" + count;
	}
}
