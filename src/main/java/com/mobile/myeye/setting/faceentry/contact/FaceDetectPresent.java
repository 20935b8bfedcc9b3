/*
 * Detects faces in a camera bitmap with FaceFeature.detect and maps each face rectangle into
 * preview coordinates. Faces whose centre falls outside the view's bound rectangle get result -2,
 * and then a hint and the faces are reported to the view. compareFaceFeature scores two feature
 * arrays with FaceFeature.similarity and reports them as one face when the score reaches
 * SAME_FACE.
 */
package com.mobile.myeye.setting.faceentry.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lib.FunSDK;
import com.xm.linke.face.FaceFeature;

/**
 * Runs the face detector library on the camera frames of an IFaceDetectView. A face is moved
 * from frame pixels to preview coordinates; one whose centre is outside the view's face frame
 * counts as a wrong corner (-2), like a face cut by the frame edge.
 */
public class FaceDetectPresent implements IFaceDetectPresent {
	/** Features at least this alike belong to one face. */
	public static final float SAME_FACE = 0.9f;

	private IFaceDetectView mView;

	public FaceDetectPresent(Context context, IFaceDetectView view) {
		mView = view;
	}

	@Override
	public void faceDetect(int type, Bitmap bitmap) {
		// A missing or recycled frame still ends with a zero-face onDetectComplete, so the view
		// gets the same final call as for an empty frame.
		if (bitmap == null || bitmap.isRecycled()) {
			mView.onDetectProcessError(FunSDK.TS("not_a_face"));
			mView.onDetectComplete(0, new FaceFeature[0]);
			return;
		}
		FaceFeature[] faces = FaceFeature.detect(bitmap);
		// The frame is the preview's centre square, the preview's width on each side.
		float s = mView.getPreviewWidth() / (float) bitmap.getWidth();
		// dy centres that square vertically. E.g. a 1080 by 1920 preview gives dy = 420, and with
		// a 540-wide bitmap s = 2, so a face top of 100 lands at 620.
		float dy = (mView.getPreviewHeight() - mView.getPreviewWidth()) / 2f;
		RectF bound = mView.getFaceDetectBoundRectF();
		for (FaceFeature face : faces) {
			RectF r = face.faceRect;
			face.faceRect = new RectF(r.left * s, r.top * s + dy, r.right * s, r.bottom * s + dy);
			// While bound is null this check is skipped, so faces keep the detector's own result
			// before the view is laid out.
			if (bound != null && !bound.contains(face.faceRect.centerX(), face.faceRect.centerY())) {
				face.detectResult = -2;
			}
		}
		mView.onDetectProcessing(faces.length,
				faces.length == 0 ? FunSDK.TS("not_a_face") : faces[0].detectResult == 0 ? "" : FunSDK.TS("wrong_coner"));
		mView.onDetectComplete(faces.length, faces);
	}

	@Override
	public void compareFaceFeature(float[] standardFaceFeature, float[] currentFaceFeature) {
		mView.onStartCheckFaceFeature();
		float similar = FaceFeature.similarity(standardFaceFeature, currentFaceFeature);
		mView.onCompareFaceFeatureDone(similar >= SAME_FACE, similar);
	}
}
