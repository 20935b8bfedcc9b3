/*
 * Stand-in for the vendor's fisheye dewarp view (com.vatics.dewarp.GL2JNIView). No renderer is
 * rebuilt: a plain view that keeps the dewarp type and centre it is given and shows them on a frame.
 */
package com.vatics.dewarp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

public class GL2JNIView extends SurfaceView {

	public enum FecType {
		NO_DEWARP, GENERAL_180VR, GENERAL_360VR, FISHEYE_360VR
	}

	private FecType mFecType = FecType.NO_DEWARP;
	private FecCenter mCenter;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GL2JNIView(Context context) {
		super(context);
		setWillNotDraw(false);
		mPaint.setColor(Color.LTGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(28f);
	}

	public void setFecParams(FecType type, FecCenter center) {
		mFecType = type == null ? FecType.NO_DEWARP : type;
		mCenter = center;
		invalidate();
	}

	public FecType getFecType() {
		return mFecType;
	}

	public FecCenter getFecCenter() {
		return mCenter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(24, 28, 34));
		float r = Math.min(getWidth(), getHeight()) / 2f - 4f;
		if (mFecType != FecType.NO_DEWARP && r > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
		}
		canvas.drawText(mFecType.name(), 12f, 36f, mPaint);
	}
}
