/*
 * Keeps one visibility flag for all the registered views and applies it on add, show and hide. A
 * single delayed Runnable on the main thread hides them. Every show, hide or setAutoHide call
 * cancels that Runnable first, so at most one timer is pending.
 */
package com.mobile.myeye.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows and hides a set of control views together (the bars over a playing video). While auto
 * hide is on, shown views hide again after five seconds.
 */
public class AutoHideManager {
	private static final long HIDE_DELAY_MS = 5000;
	private final List<View> mViews = new ArrayList<View>();
	/**
	 * Bound to the main looper, so the timed hide runs on the UI thread, where views may be
	 * changed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAutoHide = true;
	private boolean mVisible = true;
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public void addView(View view) {
		if (view != null && !mViews.contains(view)) {
			mViews.add(view);
			// A view added later takes the group's current state, so it does not show while the
			// others are hidden.
			view.setVisibility(mVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void removeView(View view) {
		// The removed view keeps whatever visibility it had.
		mViews.remove(view);
	}

	public void show() {
		mVisible = true;
		for (View v : mViews) {
			v.setVisibility(View.VISIBLE);
		}
		// Cancelling first restarts the five seconds on every show instead of stacking timers.
		mHandler.removeCallbacks(mHide);
		if (mAutoHide) {
			mHandler.postDelayed(mHide, HIDE_DELAY_MS);
		}
	}

	public void hide() {
		mVisible = false;
		// A manual hide also drops any pending timer.
		mHandler.removeCallbacks(mHide);
		for (View v : mViews) {
			v.setVisibility(View.GONE);
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	/** Turns the timed hiding on or off; off keeps the views as they are. */
	public void setAutoHide(boolean autoHide) {
		mAutoHide = autoHide;
		mHandler.removeCallbacks(mHide);
		if (autoHide && mVisible) {
			mHandler.postDelayed(mHide, HIDE_DELAY_MS);
		}
	}
}
