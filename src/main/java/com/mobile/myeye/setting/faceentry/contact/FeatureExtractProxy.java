/*
 * Keeps a running sum and count of feature vectors, and the mean of that sum is the reference each
 * new face is compared with via FaceFeature.similarity. Each call to validateFaceFeature updates
 * the sum and pushes the percentage to the bar and the listener. It fires onFeatureExtractComplete
 * once the count reaches STEPS. Further calls are then ignored until initProgress is called again.
 */
package com.mobile.myeye.setting.faceentry.contact;

import android.content.Context;

import com.mobile.myeye.setting.faceentry.widget.FeatureExtractProgressBar;
import com.xm.linke.face.FaceFeature;

/**
 * Gathers one face's feature over several frames. Each usable face (detect result 0) that is
 * like the ones gathered so far moves the progress bar on by one step; a frame without one, or
 * with another face, starts again. When all steps are done the listener gets the mean feature.
 */
public class FeatureExtractProxy {
	/** Usable frames needed for one feature. */
	public static final int STEPS = 5;

	private FeatureExtractProgressBar mProgressBar;
	private ExtractListener mListener;
	/**
	 * Element-wise sum of the accepted features; null until the first one arrives, then sized to
	 * that first feature's length.
	 */
	private float[] mSum;
	private int mCount;

	public FeatureExtractProxy(Context context, FeatureExtractProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public void setExtractListener(ExtractListener listener) {
		mListener = listener;
	}

	/** Starts a new feature, with the bar back at its waiting spin. */
	public void initProgress() {
		mSum = null;
		mCount = 0;
		if (mProgressBar != null) {
			mProgressBar.initProgress();
		}
	}

	/** Adds one frame's face (null: the frame had none). */
	public void validateFaceFeature(FaceFeature face) {
		// Once the feature is complete, frames are dropped, so the completion callback fires only
		// once per feature.
		if (mCount >= STEPS) {
			return;
		}
		if (face == null || face.detectResult != 0 || face.feature == null) {
			initProgress();
		} else if (mSum != null && FaceFeature.similarity(mean(), face.feature) < FaceDetectPresent.SAME_FACE) {
			initProgress();
			add(face.feature);
		} else {
			add(face.feature);
		}
		// Each frame is worth 100 / STEPS percent, e.g. 3 frames of 5 gives 60.
		float p = mCount * 100f / STEPS;
		// After a reset the count is 0, and the bar keeps the spin that initProgress set instead
		// of being set to 0.
		if (mProgressBar != null && mCount > 0) {
			mProgressBar.setProgress(p);
		}
		if (mListener != null) {
			mListener.onOnceExtractDone(p);
			if (mCount == STEPS) {
				mListener.onFeatureExtractComplete(mean());
			}
		}
	}

	private void add(float[] feature) {
		if (mSum == null) {
			mSum = new float[feature.length];
		}
		for (int i = 0; i < feature.length; i++) {
			mSum[i] += feature[i];
		}
		mCount++;
	}

	private float[] mean() {
		// Mean over mCount frames. It requires at least one add, since it reads the length of
		// mSum.
		float[] out = new float[mSum.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = mSum[i] / mCount;
		}
		return out;
	}

	public interface ExtractListener {
		/** One frame was taken in; p is the progress in percent. */
		void onOnceExtractDone(float p);

		/** The face's feature is complete. */
		void onFeatureExtractComplete(float[] std_val);
	}
}
