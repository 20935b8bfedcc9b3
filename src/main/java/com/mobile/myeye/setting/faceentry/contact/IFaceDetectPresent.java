package com.mobile.myeye.setting.faceentry.contact;

import android.graphics.Bitmap;

/**
 * Face detection for the camera view: finds the faces of a frame and compares two face features.
 */
public interface IFaceDetectPresent {

	/** Looks for faces in a frame; the result goes to IFaceDetectView.onDetectComplete. */
	void faceDetect(int type, Bitmap bitmap);

	/** Compares two features; the result goes to IFaceDetectView.onCompareFaceFeatureDone. */
	void compareFaceFeature(float[] standardFaceFeature, float[] currentFaceFeature);
}
