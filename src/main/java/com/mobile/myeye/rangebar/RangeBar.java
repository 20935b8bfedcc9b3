/*
 * A touch is mapped to a tick by indexAt. On a down, the nearer pin is chosen, and each move sets
 * that pin while clamping it so left never passes right. Any change redraws the bar and calls the
 * listener. onDraw turns the indexes back into x positions through xOf, and mLeft, mRight and
 * mDragging are the state shared by touch and drawing.
 */
package com.mobile.myeye.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks (31 by default: 0..30) with two pins that the finger drags to
 * ticks; every change of a pin reports both indexes and their values (the index as text). The
 * left pin starts at the first tick, the right one at the last. Disabled, it ignores touches.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
				String rightPinValue);
	}

	private final Paint mBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRange = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPin = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The tick count fixes both the spacing and the largest index, 30.
	 */
	private final int mTickCount = 31;
	private int mLeft;
	private int mRight = mTickCount - 1;
	/**
	 * The pin being dragged: -1 none, 0 left, 1 right.
	 */
	private int mDragging = -1;
	private OnRangeBarChangeListener mListener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		mBar.setColor(Color.LTGRAY);
		mBar.setStrokeWidth(2 * d);
		mRange.setColor(0xFF1E88E5);
		mRange.setStrokeWidth(4 * d);
		mPin.setColor(0xFF1E88E5);
		mText.setColor(0xFF666666);
		mText.setTextSize(11 * d);
		mText.setTextAlign(Paint.Align.CENTER);
		setMinimumHeight((int) (48 * d));
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	private float pad() {
		return 16 * getResources().getDisplayMetrics().density;
	}

	private float xOf(int index) {
		// The ticks are spread evenly between two side paddings. At density 3 and width 1000 px,
		// the padding is 48 px, and index 15 lands at 48 + 904 × 15 / 30 = 500.
		return pad() + (getWidth() - 2 * pad()) * index / (mTickCount - 1);
	}

	private int indexAt(float x) {
		float w = getWidth() - 2 * pad();
		// This is the inverse of xOf, rounded to the nearest tick: x 500 gives back 15. Touches in
		// the padding clamp to 0 or 30, and a view no wider than its padding always gives 0.
		int i = w <= 0 ? 0 : Math.round((x - pad()) * (mTickCount - 1) / w);
		return Math.max(0, Math.min(mTickCount - 1, i));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int index = indexAt(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Ties go to the left pin unless the tap lies right of the right pin. With pins at 5
			// and 20, a tap at 12 (7 vs 8) takes the left pin, and a tap at 13 (8 vs 7) takes the
			// right.
			mDragging = Math.abs(index - mLeft) <= Math.abs(index - mRight) && !(index > mRight) ? 0 : 1;
			// When the pins coincide the distances are equal, so the tap's side decides; either
			// pin can then be pulled out.
			if (mLeft == mRight) {
				mDragging = index < mLeft ? 0 : 1;
			}
			// This stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: a tap moves the nearer pin there
		case MotionEvent.ACTION_MOVE:
			int left = mLeft;
			int right = mRight;
			// Clamping against the other pin keeps them from crossing. A left pin dragged past the
			// right stops on the right's index.
			if (mDragging == 0) {
				left = Math.min(index, mRight);
			} else if (mDragging == 1) {
				right = Math.max(index, mLeft);
			}
			// The listener fires only when an index really changes, not on every move event.
			if (left != mLeft || right != mRight) {
				mLeft = left;
				mRight = right;
				invalidate();
				if (mListener != null) {
					mListener.onRangeChangeListener(this, mLeft, mRight, String.valueOf(mLeft), String.valueOf(mRight));
				}
			}
			return true;
		// Up, cancel and any other action end the drag. Moves then change nothing until the next
		// down.
		default:
			mDragging = -1;
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float r = 8 * getResources().getDisplayMetrics().density;
		// The pins are drawn faded while the bar is disabled.
		mPin.setAlpha(isEnabled() ? 255 : 100);
		canvas.drawLine(xOf(0), y, xOf(mTickCount - 1), y, mBar);
		for (int i = 0; i < mTickCount; ++i) {
			canvas.drawLine(xOf(i), y - r / 3, xOf(i), y + r / 3, mBar);
		}
		canvas.drawLine(xOf(mLeft), y, xOf(mRight), y, mRange);
		canvas.drawCircle(xOf(mLeft), y, r, mPin);
		canvas.drawCircle(xOf(mRight), y, r, mPin);
		// The labels are centred over each pin, 4 px above its circle.
		canvas.drawText(String.valueOf(mLeft), xOf(mLeft), y - r - 4, mText);
		canvas.drawText(String.valueOf(mRight), xOf(mRight), y - r - 4, mText);
	}
}
