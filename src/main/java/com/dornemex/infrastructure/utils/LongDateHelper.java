/*
 * Gives the first day of this month as text: today's date, with the day fixed to 01.
 */
package com.dornemex.infrastructure.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LongDateHelper {

	/**
	 * 当月第一天，格式yyyy-MM-01
	 */
	public static final String getFirstDayOfMonth() {
		return new SimpleDateFormat("yyyy-MM-01").format(new Date());
	}
}
