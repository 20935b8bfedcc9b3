/*
 * Keeps the registered controls in two parallel lists, with each view and its edge at the same
 * index, and moves them by translation only, so layout is untouched. All timing runs on a
 * main-looper Handler. animate records the shown state and, when showing with auto hide allowed,
 * re-arms the five-second hide; reset drops every pending post.
 */
package com.mobile.myeye.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides the floating controls of the full-screen video out of view and back, each towards its
 * own edge (0 top, 1 bottom, 2 left, 3 right). Only in full screen: a tap toggles them, and while
 * auto hide is allowed, shown controls slide out again after five seconds.
 */
public class AutoHideAnimManager {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	private static final long HIDE_DELAY_MS = 5000;
	private static final long ANIM_MS = 250;

	/**
	 * Set by the owner. While it is false, taps, delayed calls and the auto-hide timer move
	 * nothing.
	 */
	public boolean isFullScreen;
	private final Activity mActivity;
	private final List<View> mViews = new ArrayList<View>();
	private final List<Integer> mEdges = new ArrayList<Integer>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mShown = true;
	private boolean mCanAutoHide = true;
	private final Runnable mAutoHide = new Runnable() {
		@Override
		public void run() {
			if (isFullScreen && mCanAutoHide) {
				animate(false);
			}
		}
	};

	public AutoHideAnimManager(Activity activity) {
		mActivity = activity;
	}

	public void addAutoHideView(View view, int edge) {
		if (view != null) {
			mViews.add(view);
			mEdges.add(edge);
		}
	}

	/** Shows (true) or hides (false) the controls after delayMs; outside full screen nothing moves. */
	public void hideOrShow(final boolean show, int delayMs) {
		// Only the auto hide is cancelled here; earlier delayed calls still run, and only reset
		// drops them.
		mHandler.removeCallbacks(mAutoHide);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFullScreen && !mActivity.isFinishing()) {
					animate(show);
				}
			}
		}, delayMs);
	}

	public void toggle() {
		if (isFullScreen) {
			animate(!mShown);
		}
	}

	public void setCanAutoHide(boolean canAutoHide) {
		mCanAutoHide = canAutoHide;
		mHandler.removeCallbacks(mAutoHide);
		// Re-arms the five-second hide only while the controls are shown in full screen.
		if (canAutoHide && mShown && isFullScreen) {
			mHandler.postDelayed(mAutoHide, HIDE_DELAY_MS);
		}
	}

	/** Puts every control back in place at once and drops pending moves. */
	public void reset() {
		// Removes every post: the auto hide and all delayed hideOrShow calls.
		mHandler.removeCallbacksAndMessages(null);
		mShown = true;
		for (View v : mViews) {
			// Cancelling first stops a running slide from overwriting the reset translation.
			v.animate().cancel();
			v.setTranslationX(0);
			v.setTranslationY(0);
		}
	}

	private void animate(boolean show) {
		mShown = show;
		for (int i = 0; i < mViews.size(); ++i) {
			View v = mViews.get(i);
			int edge = mEdges.get(i);
			float dx = 0;
			float dy = 0;
			if (!show && v.getParent() instanceof View) {
				View parent = (View) v.getParent();
				// Moves the view just past its edge. A view at left 20, right 120 going left gets
				// -120 and ends at -100..0; in a 1080-wide parent, a view at left 980 going right
				// gets 100.
				dx = edge == LEFT ? -(v.getRight()) : edge == RIGHT ? parent.getWidth() - v.getLeft() : 0;
				dy = edge == TOP ? -(v.getBottom()) : edge == BOTTOM ? parent.getHeight() - v.getTop() : 0;
			}
			// Showing animates back to zero translation. When hiding, a view without a View
			// parent, or with any other edge value, is animated to zero and so stays in place.
			v.animate().translationX(dx).translationY(dy).setDuration(ANIM_MS).start();
		}
		mHandler.removeCallbacks(mAutoHide);
		if (show && mCanAutoHide) {
			mHandler.postDelayed(mAutoHide, HIDE_DELAY_MS);
		}
	}
}
