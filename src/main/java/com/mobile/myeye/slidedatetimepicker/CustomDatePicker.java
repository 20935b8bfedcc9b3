/*
 * On each touch-down it asks its parent chain not to intercept the gesture, so a drag turns the
 * date wheels instead of paging. It returns false, so its own children still receive the events.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.DatePicker;

/** A DatePicker for a page of a ViewPager: while the finger is on it, the pager does not take the move. */
public class CustomDatePicker extends DatePicker {

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
}
