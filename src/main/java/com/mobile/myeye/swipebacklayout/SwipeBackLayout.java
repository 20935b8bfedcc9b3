/*
 * Intercepts a rightward drag that starts near the left edge and moves the wrapped content with
 * the finger. On release it either slides the content out and finishes the activity, or springs it
 * back. onInterceptTouchEvent decides whether a drag starts and onTouchEvent follows it; they
 * share mDownX and mDragging. attachToActivity must run first, because touches are ignored while
 * mContent is null.
 */
package com.mobile.myeye.swipebacklayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag that starts at the left edge moves the content with the
 * finger, and let go past a third of the width it slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
	private Activity mActivity;
	private View mContent;
	private boolean mEnable = true;
	private boolean mDragging;
	private float mDownX;
	private final int mEdge;
	private final int mTouchSlop;

	public SwipeBackLayout(Context context) {
		super(context);
		// The edge zone is 20 dp in pixels, for example 60 px at density 3.
		mEdge = (int) (20 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Moves the window's content into this layout and this layout into the window. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is the window content, so this must run after setContentView;
		// that view is moved into this layout, which takes its place.
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		mContent = content;
		decor.addView(this);
	}

	public void scrollToFinishActivity() {
		if (mContent == null) {
			finish();
			return;
		}
		mContent.animate().translationX(getWidth()).setDuration(200).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}
		}).start();
	}

	private void finish() {
		// Skipped when the activity is already finishing, so repeated calls finish it only once.
		// The zero transition stops a second close animation after the slide.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.finish();
			mActivity.overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag needs a touch that went down inside the edge zone and then moved right by
			// more than the touch slop. Returning true takes the rest of the gesture from the
			// children.
			if (mDownX < mEdge && ev.getX() - mDownX > mTouchSlop) {
				mDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The offset is measured from where the finger went down and never goes below 0, so
			// the content never moves left of its place.
			mContent.setTranslationX(Math.max(0, ev.getX() - mDownX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The threshold is a third of the width, for example 360 px on a 1080 px layout. The
			// window is made translucent before the slide so the screen below shows; below the
			// threshold the content animates back to 0.
			if (mContent.getTranslationX() > getWidth() / 3f) {
				Utils.convertActivityToTranslucent(mActivity);
				scrollToFinishActivity();
			} else {
				mContent.animate().translationX(0).setDuration(150).setListener(null).start();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
