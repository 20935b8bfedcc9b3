/*
 * Tracks a finger from its down point and, once it has moved at least 20 dp, takes the direction
 * of the dominant axis, redrawing only when that direction changes. The host forwards down, move
 * and up with the touch coordinates: down records the start point and clears the direction, move
 * classifies the drag, and up clears the direction. onDraw paints a translucent white triangle
 * pointing up, rotated to the current direction about the view's centre.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Turns a finger drag on the video into a PTZ direction (0 up, 1 down, 2 left, 3 right, -1 none)
 * and draws an arrow for it while the finger is down. Disabled, it ignores touches.
 */
public class MyDirection extends View {
	public static final int NONE = -1;
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMinMove;
	private boolean mDisablePTZ;
	private float mDownX;
	private float mDownY;
	private int mDirection = NONE;

	public MyDirection(Context context) {
		super(context);
		mPaint.setColor(0xAAFFFFFF);
		// The 20 dp threshold is converted to pixels once, so small jitters of the finger keep the
		// direction at NONE.
		mMinMove = 20 * context.getResources().getDisplayMetrics().density;
	}

	public void setDisablePTZ(boolean disable) {
		mDisablePTZ = disable;
		if (disable) {
			setDirection(NONE);
		}
	}

	/**
	 * The start point is always recorded, even when PTZ is off, so a later move measures from the
	 * right place.
	 */
	public void onFingerTouchDown(boolean isPtz, float x, float y) {
		mDownX = x;
		mDownY = y;
		setDirection(NONE);
	}

	public void onFingerTouchMove(boolean isPtz, float x, float y) {
		if (mDisablePTZ || !isPtz) {
			return;
		}
		float dx = x - mDownX;
		float dy = y - mDownY;
		// Example with density 2 (threshold 40 px): dx=30, dy=-35 stays NONE, while dx=-60, dy=20
		// gives LEFT. Equal |dx| and |dy| fall into the vertical branch.
		if (Math.max(Math.abs(dx), Math.abs(dy)) < mMinMove) {
			setDirection(NONE);
		} else if (Math.abs(dx) > Math.abs(dy)) {
			setDirection(dx > 0 ? RIGHT : LEFT);
		} else {
			setDirection(dy > 0 ? DOWN : UP);
		}
	}

	public void onFingerTouchUp(boolean isPtz, float x, float y) {
		setDirection(NONE);
	}

	private void setDirection(int direction) {
		// Redraws only on a real change, so repeated moves in one direction cost no invalidation.
		if (mDirection != direction) {
			mDirection = direction;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDirection == NONE) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// s is a third of the smaller half-size; the tip is 2s above the centre and the base s
		// above it. On a 300x600 view s is 50, so the tip sits 100 px above the centre before
		// rotating.
		float s = Math.min(cx, cy) / 3f;
		canvas.save();
		canvas.rotate(mDirection == UP ? 0 : mDirection == RIGHT ? 90 : mDirection == DOWN ? 180 : 270, cx, cy);
		Path p = new Path();
		p.moveTo(cx, cy - 2 * s);
		p.lineTo(cx - s, cy - s);
		p.lineTo(cx + s, cy - s);
		p.close();
		canvas.drawPath(p, mPaint);
		canvas.restore();
	}
}
