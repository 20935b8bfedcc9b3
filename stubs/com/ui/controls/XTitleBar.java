/*
 * Stand-in for the vendor UI library's title bar (com.ui.controls.XTitleBar): a bar that shows its title
 * text, with the word Back at its left end and its tag's word (else Menu) at its right end while listeners are set for them.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class XTitleBar extends TextView {

	public interface OnLeftClickListener {
		void onLeftclick();
	}

	public interface OnRightClickListener {
		void onRightClick();
	}

	private OnLeftClickListener mLeft;
	private OnRightClickListener mRight;

	public XTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setLeftClick(OnLeftClickListener listener) {
		mLeft = listener;
		marks();
	}

	public void setRightIvClick(OnRightClickListener listener) {
		mRight = listener;
		marks();
	}

	private void marks() {
		setClickable(mLeft != null || mRight != null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = getPaint();
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
		float pad = getTextSize();
		if (mLeft != null) {
			canvas.drawText("Back", pad, y, paint);
		}
		if (mRight != null) {
			String word = getTag() instanceof String ? (String) getTag() : "Menu";
			canvas.drawText(word, getWidth() - pad - paint.measureText(word), y, paint);
		}
	}

	/** A tap on the left or right fifth of the bar goes to that end's listener. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
			float x = event.getX();
			if (mLeft != null && x < getWidth() / 5f) {
				mLeft.onLeftclick();
				return true;
			}
			if (mRight != null && x > getWidth() * 4 / 5f) {
				mRight.onRightClick();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
