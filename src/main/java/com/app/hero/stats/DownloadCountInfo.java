package com.app.hero.stats;

public class DownloadCountInfo extends DownloadCountLog {
	public void setType(int useSeconds) {
		setUseSeconds(useSeconds);
	}

	public void setSinger(String singer) {
		setFormat(singer);
	}

	public void setSongId(int count) {
		setCount(count);
	}
}
