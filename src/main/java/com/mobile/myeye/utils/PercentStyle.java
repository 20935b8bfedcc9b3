/*
 * Holds the three values that SquareProgressBar.setPercentStyle passes on to setPercentText; the
 * constructor sets them once and they are only read afterwards.
 */
package com.mobile.myeye.utils;

import android.graphics.Paint;

/** How a progress view writes its percentage: alignment, text size and whether the "%" sign is shown. */
public class PercentStyle {
	private Paint.Align mAlign;
	private float mTextSize;
	private boolean mPercentSign;

	public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
		mAlign = align;
		mTextSize = textSize;
		mPercentSign = percentSign;
	}

	public Paint.Align getAlign() {
		return mAlign;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public boolean isPercentSign() {
		return mPercentSign;
	}
}
