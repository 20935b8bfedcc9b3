/*
 * Keeps the process's Application object in a static field for code that has no Context, and sets
 * the storage paths the app uses. It tracks opened activities so exit() can finish them all. Paths
 * are fixed in onCreate and only made into folders when onCreatePath is called. The cache size and
 * cache clearing both walk the temp image folder and the app cache folder recursively.
 */
package com.mobile.myeye;

import android.app.Activity;
import android.app.Application;

import com.lib.FunSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyEyeApplication extends Application {

	/**
	 * All paths stay null until onCreate runs; the static helpers below read them.
	 */
	public static String DEFAULT_PATH;
	public static String PATH_PHOTO;
	public static String PATH_VIDEO;
	public static String PATH_PHOTO_TEMP;
	public static String PATH_FACE_TEMP;
	public static String adName = "ad.jpg";

	private static MyEyeApplication mInstance;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	private final android.view.WindowManager.LayoutParams mWmParams = new android.view.WindowManager.LayoutParams();

	/** The window parameters of the floating picture-in-picture view, shared while the app runs. */
	public android.view.WindowManager.LayoutParams getMywmParams() {
		return mWmParams;
	}

	public static MyEyeApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Ends with a separator so the sub-folder names below join onto it directly.
		DEFAULT_PATH = getExternalFilesDir(null).getAbsolutePath() + File.separator;
		PATH_PHOTO = DEFAULT_PATH + "snapshot";
		PATH_VIDEO = DEFAULT_PATH + "video";
		PATH_PHOTO_TEMP = DEFAULT_PATH + "temp_images";
		// Face images go under internal storage, unlike the other paths, which are under the
		// external files folder.
		PATH_FACE_TEMP = getFilesDir().getAbsolutePath() + File.separator + "face_images";
	}

	public void onCreatePath() {
		for (String path : new String[] { DEFAULT_PATH, PATH_PHOTO, PATH_VIDEO, PATH_PHOTO_TEMP, PATH_FACE_TEMP }) {
			// mkdirs also makes missing parents; its false result for a folder that already exists
			// is ignored.
			new File(path).mkdirs();
		}
	}

	public void InitLanguage() {
		// Takes the language code of the first configured locale; getLocales needs API level 24.
		FunSDK.SetFunStrAttr(1, getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being listed, and finished by exit(), twice.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public void exit() {
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
		// The current activity may never have been registered through addActivity, so it is
		// finished separately.
		Activity cur = com.ui.base.APP.CurActive();
		if (cur != null) {
			cur.finish();
		}
	}

	public static String getLogPath() {
		return DEFAULT_PATH + "logging.log";
	}

	public static String getCacheSize() {
		long size = sizeOf(new File(PATH_PHOTO_TEMP)) + sizeOf(mInstance.getCacheDir());
		// Bytes are divided by 1024 twice and shown with two decimals in an English locale, so the
		// point is always a dot: 1,572,864 bytes gives "1.50M".
		return String.format(java.util.Locale.ENGLISH, "%.2fM", size / 1024f / 1024f);
	}

	public static void clearCache() {
		delete(new File(PATH_PHOTO_TEMP));
		delete(mInstance.getCacheDir());
	}

	private static long sizeOf(File file) {
		// A file counts its length and a folder sums its entries; a path that does not exist lists
		// null and counts 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	private static void delete(File dir) {
		// Empties the folder but keeps dir itself. Sub-folders are emptied first, because
		// File.delete does not remove a folder that still holds files.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					delete(f);
				}
				f.delete();
			}
		}
	}
}
