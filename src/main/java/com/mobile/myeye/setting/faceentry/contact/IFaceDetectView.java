/*
 * Implemented by the camera screen. While processing a frame, FaceDetectPresent reads the preview
 * size and bound rectangle from it, then calls onDetectProcessing followed by onDetectComplete. A
 * comparison calls onStartCheckFaceFeature followed by onCompareFaceFeatureDone.
 */
package com.mobile.myeye.setting.faceentry.contact;

import android.graphics.RectF;

import com.xm.linke.face.FaceFeature;

/**
 * The camera view side of face detection: FaceDetectPresent asks it for the preview size and the
 * frame a face must sit in, and reports detection and comparison results to it.
 */
public interface IFaceDetectView {

	/** A frame is being looked at: faces found so far and a hint for the user. */
	void onDetectProcessing(int faceCount, CharSequence detectTips);

	/** A frame could not be looked at. */
	void onDetectProcessError(String detectTips);

	/** The faces of a frame (none when there is none), in preview coordinates. */
	void onDetectComplete(int facesNumOfScene, FaceFeature[] features);

	/**
	 * Preview width in pixels. FaceDetectPresent scales frame coordinates by this over the bitmap
	 * width and uses it as the side of the centred square.
	 */
	int getPreviewWidth();

	int getPreviewHeight();

	/** The frame a face must sit in, in preview coordinates; null when not laid out yet. */
	RectF getFaceDetectBoundRectF();

	/** Two features are about to be compared. */
	void onStartCheckFaceFeature();

	/** Whether the two features belong to one face, and how alike they are (0 to 1). */
	void onCompareFaceFeatureDone(boolean result, float similarDegree);
}
