/*
 * Formats the current device time as month-day and 24-hour hours and minutes, with a new formatter
 * on each call.
 */
package com.galravia.orchard.decoratelive.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 刷新时间，例如 "08-01 14:05"
	 */
	public static String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
