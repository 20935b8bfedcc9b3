/*
 * One static call that asks the platform to make an activity's window translucent before a
 * swipe-back slide.
 */
package com.mobile.myeye.swipebacklayout;

import android.app.Activity;

/** Window helpers for swipe-back. */
public class Utils {

	/** Makes the activity's window translucent, so the screen below shows while it slides away. */
	public static void convertActivityToTranslucent(Activity activity) {
		activity.setTranslucent(true);
	}
}
