/* Stand-in for the vendor UI library's seek bar with a bubble (com.ui.controls.BubbleSeekBar): while shown, a bubble over the thumb shows a text. */
package com.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class BubbleSeekBar extends SeekBar {
	private final TextView mBubble;
	private final PopupWindow mPopup;
	private int mOffsetY;

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBubble = new TextView(context);
		mBubble.setTextColor(Color.WHITE);
		mBubble.setBackgroundColor(0xCC1E88E5);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		mBubble.setPadding(pad, pad / 2, pad, pad / 2);
		mPopup = new PopupWindow(mBubble, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Shows the bubble, offsetY pixels higher than just above the bar. */
	public void showIndicator(int offsetY) {
		mOffsetY = offsetY;
		if (getWindowToken() != null && !mPopup.isShowing()) {
			mPopup.showAtLocation(this, Gravity.NO_GRAVITY, bubbleX(), bubbleY());
		}
	}

	/** Puts text in the bubble and moves it over the thumb. */
	public void moveIndicator(String text) {
		mBubble.setText(text);
		if (mPopup.isShowing()) {
			mPopup.update(bubbleX(), bubbleY(), -1, -1);
		}
	}

	public void hideIndicator() {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	private int bubbleX() {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		float part = getMax() == 0 ? 0 : getProgress() / (float) getMax();
		mBubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		return loc[0] + getPaddingLeft() + (int) (track * part) - mBubble.getMeasuredWidth() / 2;
	}

	private int bubbleY() {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		mBubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return loc[1] - mBubble.getMeasuredHeight() - mOffsetY;
	}

	@Override
	protected void onDetachedFromWindow() {
		hideIndicator();
		super.onDetachedFromWindow();
	}
}
