/*
 * Draws an endless spinner without an animator: each onDraw derives the arc from the time since
 * the first frame and then asks for another frame. The arc turns once per TURN_MS, and its length
 * grows and shrinks once per turn.
 */
package com.mobile.myeye.view.circular;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An endless progress ring: an arc that turns and grows while the view is shown. */
public class CircularProgressView extends View {
	private static final long TURN_MS = 1200;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private long mStart = -1;

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(0xFF1E88E5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side and at least 2 px, and the bounds are inset
		// by the stroke so the round ends stay inside. Example: a 96 by 96 view gets an 8 px
		// stroke.
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
		mPaint.setStrokeWidth(stroke);
		mBounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke, getWidth() - getPaddingRight() - stroke,
				getHeight() - getPaddingBottom() - stroke);
		long now = getDrawingTime();
		if (mStart < 0) {
			mStart = now;
		}
		// phase runs from 0 to 1 over each turn. At 600 ms, phase is 0.5, so sweep is 30 + 240 *
		// sin(pi/2) = 270 degrees, starting at 360 * 0.5 - 90 = 90 degrees.
		float phase = ((now - mStart) % TURN_MS) / (float) TURN_MS;
		float sweep = 30f + 240f * (float) Math.abs(Math.sin(Math.PI * phase));
		canvas.drawArc(mBounds, 360f * phase - 90f, sweep, false, mPaint);
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
