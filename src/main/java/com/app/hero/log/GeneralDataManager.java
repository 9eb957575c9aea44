/*
 * Collects usage statistics in one lazily created shared instance. Update methods either add to a
 * running total or overwrite a per-use value. getLogStr and getAppCount format the values into
 * pipe-separated lines. getData and putData load and save four lifetime totals through
 * SharedPreferencesTool under one key. getData overwrites those four totals, so calling it after
 * this launch's increments would discard them. Calling putData afterwards is what keeps them.
 */
package com.app.hero.log;

public class GeneralDataManager {
	private static GeneralDataManager instance = null;
	/**
	 * This field, accumulativeDownLoadSongCount, accumulativePayMoney and accumulativePayCount are
	 * the only fields that putData saves and getData restores.
	 */
	private int accumulativeUseCount;
	// 用户使用应用程序的总次数

	private int currUseTime;
	// 用户当次使用应用程序的时间
	private int songKTimeCount;
	// K歌的总时长
	private int symbianKSongTime;
	// symbian上k歌的总时长
	private int singingLeadTimeCount;
	// 领唱的时间
	private int recordPalyTimeCount;
	// 回放的总时长

	private int currDownLoadSongCount;
	// 用户在该次使用中所下载歌曲的数量
	private int currPayMoney;
	// 用户在该次使用中付费总金额
	private int currPayCount;
	// 用户在该次使用中付费次数

	private int accumulativeDownLoadSongCount;
	// 用户下载歌曲的总次数
	private int accumulativePayMoney;
	// 用户付费总金额
	private int accumulativePayCount;
	// 用户付费总次数

	private int symbianSongCount;
	// 下载symbian的次数
	private String applicationStartTime;
	// 应用程序启动时间
	private int currKsongTime;
	// 每次k歌的时间
	private int currSingingTime;
	// 当次领唱的时间
	private int currRecordPalyTime;
	// 每次回放的时间

	public static GeneralDataManager getInstance() {
		// Created on the first call. Until getData runs, its totals are zero and
		// applicationStartTime is null.
		if (instance == null) {
			instance = new GeneralDataManager();
		}
		return instance;
	}

	public GeneralDataManager() {
		this.accumulativeUseCount = 0;
		this.currUseTime = 0;
		this.songKTimeCount = 0;
		this.symbianKSongTime = 0;
		this.singingLeadTimeCount = 0;
		this.recordPalyTimeCount = 0;
		this.currDownLoadSongCount = 0;
		this.currPayMoney = 0;
		this.currPayCount = 0;
		this.accumulativeDownLoadSongCount = 0;
		this.accumulativePayMoney = 0;
		this.accumulativePayCount = 0;
		this.symbianSongCount = 0;
		this.applicationStartTime = null;
		this.currKsongTime = 0;
		this.currSingingTime = 0;
		this.currRecordPalyTime = 0;
	}

	public int getAccumulativeDownLoadSongCount() {
		return accumulativeDownLoadSongCount;
	}

	public int getAccumulativePayCount() {
		return accumulativePayCount;
	}

	public int getAccumulativePayMoney() {
		return accumulativePayMoney;
	}

	public int getAccumulativeUseCount() {
		return accumulativeUseCount;
	}

	/**
	 * Joins the use count and the start time with a pipe. Before updateApplicationStartTime runs,
	 * the start time is null and StringBuilder appends it as the text null, so a count of 5 gives
	 * 5|null.
	 */
	public String getAppCount() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.accumulativeUseCount).append("|")
				.append(this.applicationStartTime);
		return builder.toString();
	}

	public String getApplicationStartTime() {
		return applicationStartTime;
	}

	public int getCurrDownLoadSongCount() {
		return currDownLoadSongCount;
	}

	public int getCurrKsongTime() {
		return currKsongTime;
	}

	public int getCurrPayCount() {
		return currPayCount;
	}

	public int getCurrPayMoney() {
		return currPayMoney;
	}

	public int getCurrRecordPalyTime() {
		return currRecordPalyTime;
	}

	public int getCurrSingingTime() {
		return currSingingTime;
	}

	public int getCurrUseTime() {
		return currUseTime;
	}

	/**
	 * Parses a saved string such as 12&3&600&2 in the same order that putData writes it. A missing
	 * key leaves the current values untouched. Fewer than four fields throws
	 * ArrayIndexOutOfBoundsException, a non-numeric field throws NumberFormatException, and
	 * anything after the fourth field is ignored.
	 */
	public void getData() {
		// 从SharedPreferences得到上一次的统计数据
		String cotent = SharedPreferencesTool.getString(
				"kurook_general_data_count", null);
		if (cotent != null) {
			String[] items = cotent.split("&");
			this.accumulativeUseCount = Integer.parseInt(items[0]);
			this.accumulativeDownLoadSongCount = Integer.parseInt(items[1]);
			this.accumulativePayMoney = Integer.parseInt(items[2]);
			this.accumulativePayCount = Integer.parseInt(items[3]);
		}
	}

	/**
	 * Writes thirteen values, each followed by a pipe, so the line ends with one.
	 * applicationStartTime, currKsongTime, currSingingTime and currRecordPalyTime are left out.
	 */
	public String getLogStr() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.accumulativeUseCount).append("|")
				.append(this.currUseTime).append("|")
				.append(this.songKTimeCount).append("|")
				.append(this.symbianKSongTime).append("|")
				.append(this.singingLeadTimeCount).append("|")
				.append(this.recordPalyTimeCount).append("|")
				.append(this.currDownLoadSongCount).append("|")
				.append(this.currPayMoney).append("|")
				.append(this.currPayCount).append("|")
				.append(this.accumulativeDownLoadSongCount).append("|")
				.append(this.accumulativePayMoney).append("|")
				.append(this.accumulativePayCount).append("|")
				.append(this.symbianSongCount).append("|");
		return builder.toString();
	}

	public int getRecordPalyTimeCount() {
		return recordPalyTimeCount;
	}

	public int getSingingLeadTimeCount() {
		return singingLeadTimeCount;
	}

	public int getSongKTimeCount() {
		return songKTimeCount;
	}

	/**
	 * Joins the four totals with ampersands in the order that getData parses them. Any change to
	 * the order or the separator here must be matched in getData, or saved totals load into the
	 * wrong fields.
	 */
	public void putData() {
		// 将统计数据存到SharedPreferences
		StringBuilder builder = new StringBuilder();
		builder.append(accumulativeUseCount).append("&")
				.append(accumulativeDownLoadSongCount).append("&")
				.append(accumulativePayMoney).append("&")
				.append(accumulativePayCount);

		SharedPreferencesTool.putString("kurook_general_data_count",
				builder.toString());
	}

	public void updateAccumulativeDownLoadSongCount() {
		this.accumulativeDownLoadSongCount++;
	}

	public void updateAccumulativePayCount() {
		this.accumulativePayCount++;
	}

	/**
	 * Adds the given amount rather than one. There is no check on its sign, so a negative amount
	 * lowers the total.
	 */
	public void updateAccumulativePayMoney(int payMoney) {
		this.accumulativePayMoney += payMoney;
	}

	public void updateAccumulativeUseCount() {
		this.accumulativeUseCount++;
	}

	/**
	 * Stores the text returned by LogTools.getTodayStr, which getAppCount then reports.
	 */
	public void updateApplicationStartTime() {
		this.applicationStartTime = LogTools.getTodayStr();
	}

	public void updateCurrDownLoadSongCount() {
		this.currDownLoadSongCount++;
	}

	/**
	 * The curr*Time setters overwrite their value, while the *TimeCount methods below add to a
	 * running total. For example, updateSongKTimeCount(30) called twice gives 60, but
	 * updateCurrKsongTime(30) called twice gives 30.
	 */
	public void updateCurrKsongTime(int currKsongTime) {
		this.currKsongTime = currKsongTime;
	}

	public void updateCurrPayCount() {
		this.currPayCount++;
	}

	public void updateCurrPayMoney(int payMoney) {
		this.currPayMoney += payMoney;
	}

	public void updateCurrRecordPalyTime(int time) {
		this.currRecordPalyTime = time;
	}

	public void updateCurrSingingTime(int currSingingTime) {
		this.currSingingTime = currSingingTime;
	}

	public void updateCurrUseTime(int time) {
		this.currUseTime = time;
	}

	public void updateRecordPalyTimeCount(int recordPalyTime) {
		this.recordPalyTimeCount += recordPalyTime;
	}

	public void updateSingingLeadTimeCount(int singingLeadTime) {
		this.singingLeadTimeCount += singingLeadTime;
	}

	public void updateSongKTimeCount(int songKTime) {
		this.songKTimeCount += songKTime;
	}

}
