/*
 * Converts "mm:ss" duration strings to seconds and formats dates with a given pattern.
 */
package com.app.file;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {
	public static int parseDuration(String duration){
		int timeInSeconds = 0;
		// Strings shorter than 6 characters give 0. For example, "03:25 " gives 3*60+25 = 205.
		if(duration != null && duration.length() >= 6){
			int mins = 0;
			int secs = 0;
			
			String mins_str = duration.substring(0,2);
			String secs_str = duration.substring(3,5);
			
			mins = Integer.parseInt(mins_str);
			secs = Integer.parseInt(secs_str);
			
			timeInSeconds = mins*60+secs;
		}
		return timeInSeconds;
	}
		
	public static String formatDate(final String pattern, Date dateTime){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(dateTime);
	}
}
