/*
 * Declares what a swipe-back activity offers: its SwipeBackLayout, switching the gesture on or
 * off, and an animated close.
 */
package com.mobile.myeye.swipebacklayout;

/** An activity that can be closed by swiping its window away from the left edge. */
public interface SwipeBackActivityBase {
	SwipeBackLayout getSwipeBackLayout();

	void setSwipeBackEnable(boolean enable);

	/** Slides the window out and finishes the activity. */
	void scrollToFinishActivity();
}
