/*
 * Stand-in for the vendor's OpenGL video view (com.video.opengl.GLSurfaceView20). No renderer is
 * rebuilt: it is a plain view that shows a frame (a dark picture with the text the player gives it)
 * and reports pinch zooms and drags to its OnZoomListener.
 */
package com.video.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

public class GLSurfaceView20 extends SurfaceView {

	public interface OnZoomListener {
		void onScale(float scale, View v, MotionEvent e);

		void onTrans(float transX, float transY);

		void onBoundary(boolean left, boolean right);
	}

	private OnZoomListener mZoomListener;
	private final ScaleGestureDetector mScaleDetector;
	private float mScale = 1f;
	private float mLastX, mLastY;
	private MotionEvent mEvent;
	private String mFrameText = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GLSurfaceView20(Context context) {
		super(context);
		setWillNotDraw(false);
		mPaint.setColor(Color.LTGRAY);
		mPaint.setTextSize(28f);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
				if (mZoomListener != null) {
					mZoomListener.onScale(mScale, GLSurfaceView20.this, mEvent);
				}
				return true;
			}
		});
	}

	public void setOnZoomListener(OnZoomListener listener) {
		mZoomListener = listener;
	}

	public float getScale() {
		return mScale;
	}

	/** The frame shown: the stand-in decoder writes what it plays here. */
	public void setFrameText(String text) {
		mFrameText = text == null ? "" : text;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mEvent = event;
		mScaleDetector.onTouchEvent(event);
		if (mScale > 1f && event.getPointerCount() == 1 && mZoomListener != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float dx = event.getX() - mLastX;
				float dy = event.getY() - mLastY;
				mZoomListener.onTrans(dx, dy);
				mZoomListener.onBoundary(dx > 0 && getScrollX() <= 0, dx < 0 && getScrollX() >= 0);
			}
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(24, 28, 34));
		canvas.drawText(mFrameText, 12f, getHeight() / 2f, mPaint);
	}
}
