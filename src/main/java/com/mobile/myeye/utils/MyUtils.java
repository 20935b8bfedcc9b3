package com.mobile.myeye.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

public class MyUtils {

	/** Limits a field to maxBytes bytes of UTF-8, so a name fits the device's fixed-size fields. */
	public static InputFilter getFilter(final int maxBytes) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				int keep = maxBytes - (dest.toString().getBytes(StandardCharsets.UTF_8).length
						- dest.subSequence(dstart, dend).toString().getBytes(StandardCharsets.UTF_8).length);
				for (int i = start; i < end; ++i) {
					keep -= String.valueOf(source.charAt(i)).getBytes(StandardCharsets.UTF_8).length;
					if (keep < 0) {
						return source.subSequence(start, i);
					}
				}
				return null;
			}
		};
	}
}
