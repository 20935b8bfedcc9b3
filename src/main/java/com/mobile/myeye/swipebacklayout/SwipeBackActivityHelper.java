/*
 * Manages one activity's SwipeBackLayout in two lifecycle steps. onActivityCreate clears the
 * window background and builds the layout, then onPostCreate moves the content that has already
 * been set into it. Calling onPostCreate before onActivityCreate throws, because the layout is
 * still null.
 */
package com.mobile.myeye.swipebacklayout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/** Gives an activity a SwipeBackLayout: made when the activity is created, put around its content after. */
public class SwipeBackActivityHelper {
	private final Activity mActivity;
	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onActivityCreate() {
		mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mSwipeBackLayout = new SwipeBackLayout(mActivity);
	}

	public void onPostCreate() {
		mSwipeBackLayout.attachToActivity(mActivity);
	}

	public View findViewById(int id) {
		// Null until onActivityCreate has run.
		return mSwipeBackLayout == null ? null : mSwipeBackLayout.findViewById(id);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
