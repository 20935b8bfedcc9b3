/* Stand-in for the vendor's string checks (com.mobile.utils.XUtils). */
package com.mobile.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class XUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");
	/** An account name: 4 to 32 letters, digits or underscores, starting with a letter. */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,31}$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isPhoneNum(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isXMAccountUserNameCorrect(String s) {
		return s != null && USER_NAME.matcher(s).matches();
	}

	/** A password of 8 to 32 characters with at least one letter and one digit. */
	public static boolean isCorrectPassword(String s) {
		return s != null && s.length() >= 8 && s.length() <= 32 && s.matches(".*[A-Za-z].*") && s.matches(".*\\d.*");
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** A number of at least two digits: 5 gives "05", 12 gives "12". */
	public static String addZero(int n) {
		return n >= 0 && n < 10 ? "0" + n : String.valueOf(n);
	}
}
