/*
 * Holds one logged action: an int type, its content text and a date string. They are set by the
 * constructor or setters and read back by getters.
 */
package com.app.hero.log;

public class LogActionInfo {
	private int type;
	private String content;
	private String dateStr;

	public LogActionInfo() {
	}

	public LogActionInfo(int type, String content, String dateStr) {
		this.type = type;
		this.content = content;
		this.dateStr = dateStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
}
