/* Stand-in for the device SDK's byte helpers (com.basic.G). */
package com.basic;

import java.nio.charset.StandardCharsets;

public class G {

	/** The text in a zero-terminated byte buffer. */
	public static String ToString(byte[] data) {
		if (data == null) {
			return "";
		}
		int n = 0;
		while (n < data.length && data[n] != 0) {
			++n;
		}
		return new String(data, 0, n, StandardCharsets.UTF_8);
	}
}
