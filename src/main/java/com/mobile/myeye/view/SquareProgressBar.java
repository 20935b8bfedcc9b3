/*
 * Subclasses the vendor bar only to add setPercentStyle, which unpacks a PercentStyle into the
 * three arguments of the inherited setPercentText.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mobile.myeye.utils.PercentStyle;

/** The vendor's square progress picture, with the percent styled by the app's PercentStyle. */
public class SquareProgressBar extends com.ui.controls.SquareProgressBar {

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPercentStyle(PercentStyle style) {
		setPercentText(style.getAlign(), style.getTextSize(), style.isPercentSign());
	}
}
