/*
 * Singleton that stores a headset state and a time, joined as "state|time" by getData.
 */
package com.app.hero.stats;

public class SingingLeadLog {
	private static final SingingLeadLog instance = new SingingLeadLog();
	private int headsetState;
	private int startTime;
	private int time;

	public static SingingLeadLog getInstance() {
		return instance;
	}

	public void setHeadsetState(int headsetState) {
		this.headsetState = headsetState;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Example: headsetState 1 and time 95 give "1|95".
	 */
	public String getData() {
		return headsetState + "|" + time;
	}
}
