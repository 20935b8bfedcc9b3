/*
 * Stand-in for the vendor UI library's two-state button (com.ui.controls.ButtonCheck): a tap asks the listener, then
 * toggles. It shows its content description as its word, on a grey (off) or green (on) shape.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ButtonCheck extends View implements View.OnClickListener {

	public interface OnButtonClickListener {
		/** Called with the state before the tap; returning true lets the button toggle. */
		boolean onButtonClick(ButtonCheck button, boolean isChecked);
	}

	private boolean mChecked;
	private OnButtonClickListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ButtonCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnButtonClick(OnButtonClickListener listener) {
		mListener = listener;
	}

	public boolean IsChecked() {
		return mChecked;
	}

	public void Checked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	/** Sets the state from a value: 1 checked, 0 unchecked. */
	public void setBtnValue(int value) {
		Checked(value != 0);
	}

	@Override
	public void onClick(View v) {
		if (mListener == null || mListener.onButtonClick(this, mChecked)) {
			Checked(!mChecked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CharSequence word = getContentDescription();
		mPaint.setColor(mChecked ? 0xFF2E9E4F : 0xFF9E9E9E);
		if (word != null) {
			mPaint.setStyle(Paint.Style.FILL);
			// Checked: a green shape; unchecked: a grey one; the word in white on it.
			float h = Math.min(getHeight(), getWidth() / 2f);
			canvas.drawRoundRect(2, (getHeight() - h) / 2f, getWidth() - 2, (getHeight() + h) / 2f, h / 4, h / 4, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(Math.min(h * 0.45f, (getWidth() - 8) / (word.length() * 0.6f)));
			canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
			return;
		}
		// Checked: a filled green dot; unchecked: a grey ring.
		mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaint.setStrokeWidth(getWidth() / 10f);
		float r = Math.min(getWidth(), getHeight()) * 0.4f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
	}
}
