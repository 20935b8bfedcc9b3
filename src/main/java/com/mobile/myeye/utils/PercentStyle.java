package com.mobile.myeye.utils;

import android.graphics.Paint;

/** How a progress picture shows its percent: alignment, text size and whether a "%" follows. */
public class PercentStyle {
	private final Paint.Align align;
	private final float textSize;
	private final boolean percentSign;

	public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
		this.align = align;
		this.textSize = textSize;
		this.percentSign = percentSign;
	}

	public Paint.Align getAlign() {
		return align;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isPercentSign() {
		return percentSign;
	}
}
