/*
 * A singleton whose log-file path is fixed by the first initInstance call. error sends each line
 * to logcat and also appends it, with a timestamp, to that file.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.util.Log;

import com.mobile.myeye.MyEyeApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes lines to the system log and to the app's log file (the one feedback mails can attach). */
public class Logger {
	private static final String TAG = "MyEye";
	private static Logger sInstance;
	private final String mPath;

	private Logger(String path) {
		mPath = path;
	}

	public static synchronized Logger initInstance(Context context) {
		if (sInstance == null) {
			// When MyEyeApplication.DEFAULT_PATH is set, the path comes from getLogPath; otherwise
			// it is logging.log in internal storage. Later calls with other contexts change
			// nothing.
			String path = MyEyeApplication.DEFAULT_PATH != null ? MyEyeApplication.getLogPath()
					: context.getFilesDir() + "/logging.log";
			sInstance = new Logger(path);
		}
		return sInstance;
	}

	public void error(String text) {
		Log.e(TAG, text);
		write("E", text);
	}

	/**
	 * Synchronized so that lines from different threads never interleave. The file is reopened in
	 * append mode for each line, and a new formatter per call avoids sharing a SimpleDateFormat.
	 */
	private synchronized void write(String level, String text) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()) + " " + level
				+ " " + text + "\n";
		try (FileOutputStream out = new FileOutputStream(mPath, true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + mPath, e);
		}
	}
}
