/* Stand-in for the device SDK's time struct (com.lib.sdk.struct.SDK_SYSTEM_TIME): a date and time of day as the device keeps it. */
package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

public class SDK_SYSTEM_TIME implements Serializable {
	private static final long serialVersionUID = 1L;

	public int st_0_dwYear;
	public int st_1_dwMonth;
	public int st_2_dwDay;
	public int st_3_dwHour;
	public int st_4_dwMinute;
	public int st_5_dwSecond;

	public SDK_SYSTEM_TIME() {
	}

	public SDK_SYSTEM_TIME(Calendar c) {
		setTime(c);
	}

	public void setTime(Calendar c) {
		st_0_dwYear = c.get(Calendar.YEAR);
		st_1_dwMonth = c.get(Calendar.MONTH) + 1;
		st_2_dwDay = c.get(Calendar.DAY_OF_MONTH);
		st_3_dwHour = c.get(Calendar.HOUR_OF_DAY);
		st_4_dwMinute = c.get(Calendar.MINUTE);
		st_5_dwSecond = c.get(Calendar.SECOND);
	}

	/**
	 * The time as text: style 0 "yyyyMMddHHmmss" (sorts in time order, fit for file names), any other
	 * style "yyyy-MM-dd HH:mm:ss".
	 */
	public String getTime(int style) {
		if (style == 0) {
			return String.format(Locale.ENGLISH, "%04d%02d%02d%02d%02d%02d", st_0_dwYear, st_1_dwMonth, st_2_dwDay,
					st_3_dwHour, st_4_dwMinute, st_5_dwSecond);
		}
		return toString();
	}

	/** Seconds since the start of the day. */
	public long getSecondsOfDay() {
		return st_3_dwHour * 3600L + st_4_dwMinute * 60L + st_5_dwSecond;
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", st_0_dwYear, st_1_dwMonth, st_2_dwDay,
				st_3_dwHour, st_4_dwMinute, st_5_dwSecond);
	}
}
