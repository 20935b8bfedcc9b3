/*
 * Tracks which SurfaceHolders currently have a live surface, through one shared, lazily made
 * callback. A holder is added when its surface is created or changed and removed when it is
 * destroyed. isCreated answers from the same set under the same lock.
 */
package com.mobile.myeye.media;

import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * One callback shared by every video view: it keeps which surfaces exist, so a player can tell
 * whether the view it hands to the decoder is ready.
 */
public class SurfaceViewCallBack implements SurfaceHolder.Callback {
	private static SurfaceViewCallBack sInstance;
	private final Set<SurfaceHolder> mCreated = new HashSet<SurfaceHolder>();

	public static synchronized SurfaceViewCallBack GetInstance() {
		if (sInstance == null) {
			sInstance = new SurfaceViewCallBack();
		}
		return sInstance;
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		mCreated.add(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (this) {
			// A holder that is already in the set stays there once. A change also marks as created
			// a holder that was not yet in the set.
			mCreated.add(holder);
		}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		mCreated.remove(holder);
	}

	public synchronized boolean isCreated(SurfaceHolder holder) {
		return mCreated.contains(holder);
	}
}
