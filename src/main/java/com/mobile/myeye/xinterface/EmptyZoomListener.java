/*
 * Implements both zoom listener types and ignores translation and boundary events. Only the latest
 * scale from either source is kept, and getScale reads it.
 */
package com.mobile.myeye.xinterface;

import android.view.MotionEvent;
import android.view.View;

import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/** A zoom listener put in place of a grid's, so zooms no longer reach it (the grid stops reacting). */
public class EmptyZoomListener implements GLSurfaceView20.OnZoomListener, VRSoftGLView.OnVRSoftZoomListener {
	/**
	 * Stays 1 until a scale callback arrives; both scale callbacks overwrite it.
	 */
	private float mScale = 1f;

	@Override
	public void onScale(float scale, View v, MotionEvent e) {
		mScale = scale;
	}

	@Override
	public void onTrans(float transX, float transY) {
		// Drags of a zoomed view are not followed by anything here.
	}

	@Override
	public void onBoundary(boolean left, boolean right) {
		// Reaching a border of a zoomed view changes nothing here.
	}

	@Override
	public void onVRSoftScale(float scale, View v, MotionEvent e) {
		mScale = scale;
	}

	public float getScale() {
		return mScale;
	}
}
