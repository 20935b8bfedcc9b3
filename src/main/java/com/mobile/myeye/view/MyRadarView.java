/*
 * Draws four evenly spaced rings and a cross on every frame. While searching, it also fills the
 * outer circle with a sweep gradient rotated by the time elapsed since setSearching, then asks for
 * the next animation frame. Drawing therefore repeats until searching is turned off.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/** A radar: rings, and while searching a beam that sweeps around, a turn every two seconds. */
public class MyRadarView extends View {
	private static final long TURN_MS = 2000;
	private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBeam = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mSearching;
	private long mStart;

	public MyRadarView(Context context) {
		this(context, null);
	}

	public MyRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRing.setStyle(Paint.Style.STROKE);
		mRing.setStrokeWidth(2f);
		mRing.setColor(0xFF90CAF9);
	}

	/** Starts or stops the sweeping beam. */
	public void setSearching(boolean searching) {
		mSearching = searching;
		mStart = System.currentTimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Kept 2 px inside the smaller half so the 2 px ring stroke is not clipped: in a 200 x 100
		// view, r is 48.
		float r = Math.min(cx, cy) - 2f;
		for (int i = 1; i <= 4; ++i) {
			canvas.drawCircle(cx, cy, r * i / 4f, mRing);
		}
		canvas.drawLine(cx - r, cy, cx + r, cy, mRing);
		canvas.drawLine(cx, cy - r, cx, cy + r, mRing);
		if (mSearching && r > 0) {
			// Example: 500 ms after the start the angle is 360 * 500 / 2000 = 90 degrees, and at
			// 2500 ms the remainder is again 500.
			float angle = 360f * ((System.currentTimeMillis() - mStart) % TURN_MS) / TURN_MS;
			mBeam.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, 0xAA1E88E5));
			canvas.save();
			canvas.rotate(angle, cx, cy);
			canvas.drawCircle(cx, cy, r, mBeam);
			canvas.restore();
			// Asks for the next frame only while searching. After setSearching(false), the
			// invalidate there draws once without the beam and the loop ends.
			postInvalidateOnAnimation();
		}
	}
}
