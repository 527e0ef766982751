package com.dornemex.infrastructure.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts date numbers, yyyyMMdd or yyyyMMddHHmmss, to and from their text forms.
 */
public abstract class LongCalendar {

	/**
	 * 20131120 gives "2013-11-20" and 20131120111821 gives "2013-11-20 11:18:21" with separator "-".
	 */
	public static final String toString(long date, String separator) {
		String text = String.valueOf(date);
		StringBuilder show = new StringBuilder(text.substring(0, 4)).append(separator)
				.append(text, 4, 6).append(separator).append(text, 6, 8);
		if (text.length() > 8) {
			show.append(' ').append(text, 8, 10).append(':').append(text, 10, 12).append(':').append(text, 12, 14);
		}
		return show.toString();
	}

	public static final String toString(int date, String separator) {
		return toString((long) date, separator);
	}

	/**
	 * The reverse for a date: "2013-11-20" gives 20131120.
	 */
	public static final long longCalender(String showDate, String separator) {
		return Long.parseLong(showDate.trim().replace(separator, ""));
	}

	/**
	 * 当前日期，格式yyyy/MM/dd
	 */
	public static final String getCurrentDateView() {
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
	}
}
