/*
 * Serializes objects with Java object streams into files, named by the caller, inside the app's
 * cache directory, and reads them back. Failures are logged and returned as false or null instead
 * of being thrown.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps small objects (the device order, the channel names) as files in the app's cache folder. */
public class CacheUtil {
	private static final String TAG = "CacheUtil";

	private static File file(Context context, String name) {
		return new File(context.getCacheDir(), name);
	}

	public static boolean isExistDataCache(Context context, String name) {
		return file(context, name).exists();
	}

	public static boolean saveObjectToFile(Context context, Serializable obj, String name) {
		// Overwrites any earlier file with that name. An object that holds a non-serializable
		// field fails with an IOException, and the method returns false.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, name)))) {
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + name, e);
			return false;
		}
	}

	/** The object kept under name, or null when there is none or it cannot be read. */
	public static Object getObjectFromFile(Context context, String name) {
		File f = file(context, name);
		if (!f.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			// The caller must cast the result. A file written by an incompatible class version
			// fails to read and gives null.
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "cannot read " + name, e);
			return null;
		}
	}
}
