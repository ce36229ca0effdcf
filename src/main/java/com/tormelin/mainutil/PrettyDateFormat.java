/*
 * Formats a date with the short pattern when it falls in the current calendar year, and with the
 * full pattern otherwise.
 */
package com.tormelin.mainutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示：今年的日期用短格式，往年的用带年份的完整格式。
 */
public class PrettyDateFormat {

	private final SimpleDateFormat shortFormat;
	private final SimpleDateFormat fullFormat;

	public PrettyDateFormat(String pattern, String fullPattern) {
		shortFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		fullFormat = new SimpleDateFormat(fullPattern, Locale.getDefault());
	}

	public String format(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Only the year field is compared, so a date one day ago but in the previous year uses the
		// full pattern.
		return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? shortFormat.format(date) : fullFormat.format(date);
	}
}
