/*
 * Stand-in for the vendor's VR view (com.xmgl.vrsoft.VRSoftGLView). No renderer is rebuilt: a plain
 * view that keeps its VR type (0 360VR, 1 180VR), dewarp parameters, display shape and mount, shows
 * them on a frame and reports pinch zooms to its listener.
 */
package com.xmgl.vrsoft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;

public class VRSoftGLView extends SurfaceView {

	public interface OnVRSoftZoomListener {
		void onVRSoftScale(float scale, View v, MotionEvent e);
	}

	private int mType;
	private int mShape;
	private int mCameraMount;
	private GL2JNIView.FecType mFecType = GL2JNIView.FecType.NO_DEWARP;
	private FecCenter mCenter;
	private OnVRSoftZoomListener mZoomListener;
	private float mScale = 1f;
	private MotionEvent mEvent;
	private final ScaleGestureDetector mScaleDetector;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VRSoftGLView(Context context) {
		super(context);
		setWillNotDraw(false);
		mPaint.setColor(Color.LTGRAY);
		mPaint.setTextSize(28f);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
				if (mZoomListener != null) {
					mZoomListener.onVRSoftScale(mScale, VRSoftGLView.this, mEvent);
				}
				return true;
			}
		});
	}

	/** 0: 360VR, 1: 180VR. */
	public void setType(int type) {
		mType = type;
		invalidate();
	}

	public int getType() {
		return mType;
	}

	public void setFecParams(GL2JNIView.FecType type, FecCenter center) {
		mFecType = type;
		mCenter = center;
		invalidate();
	}

	public GL2JNIView.FecType getFecType() {
		return mFecType;
	}

	public FecCenter getFecCenter() {
		return mCenter;
	}

	public void setShape(int shape) {
		mShape = shape;
		invalidate();
	}

	public int getShape() {
		return mShape;
	}

	public void setCameraMount(int mount) {
		mCameraMount = mount;
		invalidate();
	}

	public int getCameraMount() {
		return mCameraMount;
	}

	public void setOnZoomListener(OnVRSoftZoomListener listener) {
		mZoomListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mEvent = event;
		mScaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(24, 28, 34));
		canvas.drawText((mType == 0 ? "360VR" : "180VR") + " shape " + mShape + " mount " + mCameraMount, 12f, 36f,
				mPaint);
	}
}
