/*
 * Extends the detection view so that each detection result feeds a feature-extraction proxy that
 * drives its own progress bar. The bar and the proxy are created once, on the first draw after the
 * overlay is measured and has a face bound, and the bar is sized to 1.1 times that bound. Because
 * continueAcceptAfterPreDetectDone returns false, frame processing pauses after every result until
 * the proxy reports onOnceExtractDone, and onFeatureExtractComplete ends detection.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.mobile.myeye.setting.faceentry.contact.FeatureExtractProxy;
import com.xm.linke.face.FaceFeature;

import java.util.Arrays;

/**
 * 1,setCameraRotation
 * 2,startPreviewCamera
 * 3,startFaceDetect
 */

public class FaceFeatureExtractView extends FaceDetectView implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnDrawListener, FeatureExtractProxy.ExtractListener {
    /**
     * True until the progress bar and proxy are set up; it keeps them from being created twice.
     */
    private boolean once = true;

    private FeatureExtractProgressBar mExtractProgressBar;
    private FeatureExtractProxy mExtractProxy;

    public FaceFeatureExtractView(@NonNull Context context) {
        super(context);
    }

    public FaceFeatureExtractView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFeatureExtractView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Draw callbacks let setup wait until the overlay has been measured.
        getViewTreeObserver().addOnDrawListener(this);
    }

    public void initProgress() {
        mExtractProxy.initProgress();
    }

    /**
     * Restarts the preview with the stored rotation and surface; it needs mCameraSurface, which
     * exists only when a supported camera was found.
     */
    public void startPreviewCamera() {
        startPreviewCamera(mCameraId, mCameraPreviewRotation, mCameraSurface.getHolder());
    }

    // when a face is ready for analysis
    @Override
    public void onDetectComplete(int facesNumOfScene, FaceFeature[] features) {
        // The superclass reports the result and leaves detecting set; results that arrive before
        // the proxy exists are not forwarded.
        super.onDetectComplete(facesNumOfScene, features);
        if (mExtractProxy == null) {
            return;
        }

        extractFaceFeatures(features);
    }

    private void extractFaceFeatures(FaceFeature[] features) {
        FaceFeature face = null;
        if (features != null && features.length != 0) {
            face = features[0];
        }
        // The proxy gets the first face, or null when none was found.
        mExtractProxy.validateFaceFeature(face);

    }

    private void addExtractProgressBar(int width, int height) {
        mExtractProgressBar = new FeatureExtractProgressBar(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        addView(mExtractProgressBar, lp);
    }

    /**
     * Runs on every draw, but does nothing once setup has finished, or without a supported camera.
     */
    @Override
    public void onDraw() {
        if (once && mSurfaceDrawView != null) {
            if (mSurfaceDrawView.getMeasuredHeight() > 0) {
                RectF faceBoundRectF = mSurfaceDrawView.getFaceBoundRect();
                if (faceBoundRectF == null) {
                    return;
                }
                // Each side is truncated to int before scaling, so a 300.7x400 bound gives a
                // 330x440 bar.
                addExtractProgressBar((int) ((int) faceBoundRectF.width() * 1.1f),
                        (int) ((int) faceBoundRectF.height() * 1.1f));
                initFeatureExtractProxy();
                once = false;
            }
        }

    }

    @Override
    public void onGlobalLayout() {
        // Same setup as onDraw, followed by unregistering this listener; unlike onDraw it does not
        // check that the overlay exists.
        if (once) {
            if (mSurfaceDrawView.getMeasuredHeight() > 0) {
                RectF faceBoundRectF = mSurfaceDrawView.getFaceBoundRect();
                if (faceBoundRectF == null) {
                    return;
                }
                addExtractProgressBar((int) ((int) faceBoundRectF.width() * 1.1f),
                        (int) ((int) faceBoundRectF.height() * 1.1f));
                initFeatureExtractProxy();
                once = false;
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    private void initFeatureExtractProxy() {
        // Uses mContext, which only the single-argument constructor sets.
        mExtractProxy = new FeatureExtractProxy(mContext, mExtractProgressBar);
        mExtractProxy.setExtractListener(this);
    }

    @Override
    public void onOnceExtractDone(float p) {
        Log.e("onOnceExtractDone", "p :" + p);
        // Clears detecting so that the next frame after this extraction step is processed.
        restartAccept();
    }

    @Override
    public void onFeatureExtractComplete(float[] std_val) {
        // Stops detection and releases the camera once extraction has produced its final vector.
        stopFaceDetect();
        Log.e("FeatureExtractComplete", Arrays.toString(std_val));
    }

    @Override
    protected boolean continueAcceptAfterPreDetectDone() {
        return false;
    }
}
