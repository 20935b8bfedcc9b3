/*
 * Each getter finds one bracketed part of the name with its own regular expression. It returns 0
 * when the name is null or lacks that part.
 */
package com.mobile.myeye.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a device's record file name tells, e.g.
 * "/idea0/2020-01-02/001/10.00.00-10.05.00[M][@1a][0].h264": the record type letter (R regular,
 * A alarm, M motion, H manual, ...), the order number after "@" and the stream (0 main, 1 extra).
 */
public class FileDataUtils {
	private static final Pattern TYPE = Pattern.compile("\\[([A-Za-z])\\]");
	private static final Pattern ORDER = Pattern.compile("\\[@([0-9A-Fa-f]+)\\]");
	private static final Pattern STREAM = Pattern.compile("\\[(\\d+)\\][^\\[]*$");
	private static final String TYPES = "RAMHNKSIP";

	/** The stream the file was recorded from: 0 main, 1 extra; 0 when the name does not say. */
	public static int getStreamType(String fileName) {
		Matcher m = fileName == null ? null : STREAM.matcher(fileName);
		return m != null && m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** The order number after "@": read as hex for code 1, as decimal otherwise; 0 when there is none. */
	public static int getOrderNum(String fileName, int code) {
		Matcher m = fileName == null ? null : ORDER.matcher(fileName);
		if (m == null || !m.find()) {
			return 0;
		}
		try {
			// For the example name, "1a" gives 26 with code 1, but fails as a decimal and gives 0
			// with any other code.
			return Integer.parseInt(m.group(1), code == 1 ? 16 : 10);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The record type as a number: R 0, A 1, M 2, H 3, N 4, K 5, S 6, I 7, P 8; 0 when the name does not say. */
	public static int getIntFileType(String fileName) {
		Matcher m = fileName == null ? null : TYPE.matcher(fileName);
		if (m == null || !m.find()) {
			return 0;
		}
		int type = TYPES.indexOf(Character.toUpperCase(m.group(1).charAt(0)));
		// An unknown letter gives -1 from indexOf, which is raised to 0, so it reads the same as
		// R.
		return Math.max(type, 0);
	}
}
