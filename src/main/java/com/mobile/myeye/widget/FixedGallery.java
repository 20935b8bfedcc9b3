/*
 * Makes a Gallery move exactly one item per fling by replaying each fling as a single left or
 * right D-pad key press.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** A Gallery that moves one item per fling instead of sliding through many. */
public class FixedGallery extends Gallery {

	public FixedGallery(Context context) {
		this(context, null);
	}

	public FixedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both the down and the up event the direction is unknown, so the fling is left
		// unhandled.
		if (e1 == null || e2 == null) {
			return false;
		}
		// A finger moving right (e2 further right than e1) maps to DPAD_LEFT, the previous item;
		// any other fling steps to the next item.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
