/*
 * Only toasts made with replace are stored in sToast. A toast made without it is never cancelled
 * by a later call.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts; one at a time when asked, so a quick second one replaces the first. */
public class MyToast {
	private static Toast sToast;

	public static void makeTextShort(Context context, String text, boolean replace) {
		if (replace && sToast != null) {
			sToast.cancel();
		}
		Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		if (replace) {
			sToast = toast;
		}
		toast.show();
	}
}
