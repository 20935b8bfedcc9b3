/*
 * Two static null-tolerant helpers: a blank test that trims before checking for emptiness, and an
 * equality test in which null equals only null.
 */
package com.mobile.myeye.utils;

/** Small text checks. */
public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isStringNULL(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Whether two texts are the same (two nulls are). */
	public static boolean contrast(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
