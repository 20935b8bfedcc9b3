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

	/** Whether context is the screen in front. */
	public static boolean isTopActivity(Context context) {
		if (context == null) {
			return false;
		}
		if (context == com.ui.base.APP.CurActive()) {
			return true;
		}
		return context instanceof android.app.Activity && !((android.app.Activity) context).isFinishing()
				&& ((android.app.Activity) context).hasWindowFocus();
	}

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The picture at path, scaled down to about width x height; null when there is none. */
	public static android.graphics.Bitmap dealBitmapAdaptationSize(String path, int width, int height) {
		if (path == null || !new java.io.File(path).isFile()) {
			return null;
		}
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return android.graphics.BitmapFactory.decodeFile(path, o);
	}

	/** A running time in seconds as {days, hours, minutes}: 90061 gives {1, 1, 1}. */
	public static int[] getUsedTimeV2(int seconds) {
		int s = Math.max(0, seconds);
		return new int[] { s / 86400, s % 86400 / 3600, s % 3600 / 60 };
	}
}
