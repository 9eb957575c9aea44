/*
 * Formats the current time as a second-precision "yyyy-MM-dd HH:mm:ss" string.
 */
package com.app.hero.log;

import java.util.Date;

import com.app.file.TimeUtils;

public class LogTools {
	public static String getTodayStr() {
		return TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
	}
}
