/* Stand-in for the vendor UI library's rounded button picture (com.ui.controls.XCRoundRectImageView): an image or colour with rounded corners and a centred text. */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundRectImageView extends ImageView {
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();
	private String mLabel;

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mText.setColor(Color.WHITE);
		mText.setTextAlign(Paint.Align.CENTER);
		if (getBackground() == null && getDrawable() == null) {
			setBackgroundColor(0xFF1E88E5);
		}
	}

	public void setText(String text) {
		mLabel = text;
		setContentDescription(text);
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 5f;
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mRect, r, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.draw(canvas);
		canvas.restore();
		if (mLabel != null) {
			// the word is drawn whole: smaller where the button is narrower than it
			mText.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
			mText.setTextSize(mText.getTextSize() * Math.min(1f, getWidth() * 0.9f / mText.measureText(mLabel)));
			canvas.drawText(mLabel, getWidth() / 2f, getHeight() / 2f - (mText.ascent() + mText.descent()) / 2f, mText);
		}
	}
}
