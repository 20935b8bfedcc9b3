/*
 * Classifies the active network reported by ConnectivityManager as not connected, Wi-Fi, or
 * anything else.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWork {

	/** 0 when there is no network, else 1 for Wi-Fi and 2 for any other kind. */
	public static int NetWorkUseful(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Mobile data, Ethernet and every other connected type all give 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
