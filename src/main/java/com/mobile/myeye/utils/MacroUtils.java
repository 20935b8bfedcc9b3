/*
 * Each feature check reads one boolean from the application's manifest meta-data through
 * checkSupport. PackageManager is asked again on every call, with no caching.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The build's feature macros, read from the manifest's application meta-data. */
public class MacroUtils {

	public static boolean checkSupport(Context context, String macro) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// A missing bundle, a missing key or a value that is not a boolean all give false, so
			// an undeclared feature is off.
			return data != null && data.getBoolean(macro, false);
		} catch (PackageManager.NameNotFoundException e) {
			// Reached only when the app's own package cannot be found, which leaves every feature
			// off.
			return false;
		}
	}

	public static boolean isSuportWXLogin(Context context) {
		return checkSupport(context, "SUPPORT_WX_LOGIN");
	}

	public static boolean isSupportFacebookLogin(Context context) {
		return checkSupport(context, "SUPPORT_FACEBOOK_LOGIN");
	}

	public static boolean isSuportReversal(Context context) {
		return checkSupport(context, "SUPPORT_REVERSAL");
	}

	public static boolean requestIsPhone(Context context) {
		return checkSupport(context, "REQUEST_IS_PHONE");
	}

	/** Whether the record button shows the word form of its picture. */
	public static boolean recordDisplayAsWord(Context context) {
		return checkSupport(context, "RECORD_DISPLAY_AS_WORD");
	}
}
