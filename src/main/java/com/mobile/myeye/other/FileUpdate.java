/*
 * A lazily created singleton whose one method starts a media scan of a single file, using the
 * application's context.
 */
package com.mobile.myeye.other;

import android.media.MediaScannerConnection;

import com.mobile.myeye.MyEyeApplication;

/** Tells the phone's media store about a new picture or video file, so galleries list it. */
public class FileUpdate {
	private static FileUpdate sInstance;

	public static synchronized FileUpdate getInstance() {
		if (sInstance == null) {
			sInstance = new FileUpdate();
		}
		return sInstance;
	}

	/** type 1 a video (MP4), otherwise a picture (JPEG). */
	public void onUpdateVideoFile(int type, String path) {
		// The scan runs in the background with no completion callback, and the MIME type comes
		// only from type, never from the file's extension.
		MediaScannerConnection.scanFile(MyEyeApplication.getInstance(), new String[] {path},
				new String[] {type == 1 ? "video/mp4" : "image/jpeg"}, null);
	}
}
