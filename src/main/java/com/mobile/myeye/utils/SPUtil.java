/*
 * Reads and writes typed values in one private preferences file through a per-application
 * instance. Each setter writes one key and saves it with apply, so this instance can read the
 * value at once while the disk write happens later. isFirstTimeUsePlayBack uses a read followed by
 * a write to make a flag that is true only once.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, one shared preferences file. */
public class SPUtil {
	private static SPUtil mInstance;
	private final Context mContext;
	private final SharedPreferences mSp;

	private SPUtil(Context context) {
		mContext = context.getApplicationContext();
		mSp = mContext.getSharedPreferences("myeye_settings", Context.MODE_PRIVATE);
	}

	public static synchronized SPUtil getInstance(Context context) {
		// one per application: a new application (a new process, or a test) gets its own
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new SPUtil(context);
		}
		return mInstance;
	}

	/**
	 * Reading a key that was stored as a different type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public boolean getSettingParam(String key, boolean def) {
		return mSp.getBoolean(key, def);
	}

	public int getSettingParam(String key, int def) {
		return mSp.getInt(key, def);
	}

	public String getSettingParam(String key, String def) {
		return mSp.getString(key, def);
	}

	public void setSettingParam(String key, boolean value) {
		mSp.edit().putBoolean(key, value).apply();
	}

	public void setSettingParam(String key, int value) {
		mSp.edit().putInt(key, value).apply();
	}

	public void setSettingParam(String key, String value) {
		mSp.edit().putString(key, value).apply();
	}

	/** True the first time it is asked (the first playback shown), false after that. */
	public boolean isFirstTimeUsePlayBack() {
		boolean first = mSp.getBoolean("first_time_use_playback", true);
		// Only the first call writes; every later call reads false and writes nothing.
		if (first) {
			mSp.edit().putBoolean("first_time_use_playback", false).apply();
		}
		return first;
	}
}
