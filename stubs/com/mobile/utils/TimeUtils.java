/* Stand-in for the vendor's time helpers (com.mobile.utils.TimeUtils): times of day as "HH:mm:ss" and as seconds since midnight. */
package com.mobile.utils;

import java.util.Locale;

public class TimeUtils {

	/** Seconds since midnight as "HH:mm:ss". */
	public static String formatTimes(int seconds) {
		int s = Math.max(0, seconds);
		return formatTimes(s / 3600, s / 60 % 60, s % 60);
	}

	public static String formatTimes(int hour, int minute, int second) {
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
	}

	/** Texts of hour, minute and second (a bad text counts 0) as "HH:mm:ss". */
	public static String formatTimes(String hour, String minute, String second) {
		return formatTimes(toInt(hour), toInt(minute), toInt(second));
	}

	/** Seconds since midnight. */
	public static long getLongTimes(int hour, int minute, int second) {
		return hour * 3600L + minute * 60L + second;
	}

	public static long getLongTimes(String hour, String minute, String second) {
		return getLongTimes(toInt(hour), toInt(minute), toInt(second));
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
