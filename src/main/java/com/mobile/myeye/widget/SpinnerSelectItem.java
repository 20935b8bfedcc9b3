/*
 * Builds a horizontal, vertically centred row in code: a caption TextView that takes the free
 * width, followed by a Spinner. Callers fill and listen to the spinner through getSpinner.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/** A settings row: a caption (the android:text attribute) and a Spinner at its end. */
public class SpinnerSelectItem extends LinearLayout {
	private final TextView mCaption;
	private final Spinner mSpinner;

	public SpinnerSelectItem(Context context) {
		this(context, null);
	}

	public SpinnerSelectItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mCaption = new TextView(context);
		if (attrs != null) {
			// A text given as a resource reference is resolved with getString. Otherwise the
			// literal attribute value is used, which is null when the attribute is absent.
			int res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
			mCaption.setText(res != 0 ? context.getString(res)
					: attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
		}
		// Zero width with weight 1 makes the caption fill whatever space the spinner leaves.
		addView(mCaption, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mSpinner = new Spinner(context);
		addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public Spinner getSpinner() {
		return mSpinner;
	}

}
