/* Stand-in for the vendor UI library's picture with a caption (com.ui.controls.ImageTextView): an image with its text on a band at the bottom. */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageTextView extends ImageView {
	private final Paint mBand = new Paint();
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mCaption;

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBand.setColor(0x88000000);
		mText.setColor(Color.WHITE);
		mText.setTextAlign(Paint.Align.CENTER);
		mText.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String text) {
		mCaption = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCaption != null && !mCaption.isEmpty()) {
			float h = mText.getTextSize() * 1.6f;
			canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), mBand);
			canvas.drawText(mCaption, getWidth() / 2f, getHeight() - h / 2f - (mText.ascent() + mText.descent()) / 2f,
					mText);
		}
	}
}
