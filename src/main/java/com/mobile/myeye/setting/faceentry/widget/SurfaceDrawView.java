/*
 * Draws a detection area and red outlines of face rectangles over a white background.
 * drawFaceFeature stores the latest array and invalidates. On its first draw, onDraw builds a
 * centered square bound from the view size; on every draw it fills that circle with a transparent
 * paint in DST_IN mode, then strokes each face's faceRect. getFaceBoundRect exposes the bound so
 * callers can relate face positions to it.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.xm.linke.face.FaceFeature;

public class SurfaceDrawView extends View {

    private Paint facePaint = new Paint();
    private Paint boundPaint = new Paint();
    private FaceFeature[] mFaceFeatures = null;
    private int centerX = 0;
    private int centerY = 0;
    private RectF faceDetectBoundRect;
    private float faceDetectBoundWidth = 0;
    private float faceDetectBoundHeight = 0;
    /**
     * When true, the bound is a square whose side is the view width less 5 px; when false, its
     * height is the full view height.
     */
    private boolean DRAW_DEC_BOUND = true;
    private Path arcPath;
    private static final boolean TRANS_RECT = true;


    public SurfaceDrawView(Context context) {
        super(context);
        init();
    }

    public SurfaceDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        facePaint.setColor(Color.RED);
        facePaint.setStrokeWidth(5);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setAntiAlias(true);
        facePaint.setDither(true);
        setBackgroundColor(Color.WHITE);

        // The paint is fully transparent. Under the DST_IN mode set in drawFaceDetectBound, pixels
        // beneath the circle are scaled by this paint's zero alpha.
        boundPaint.setColor(Color.TRANSPARENT);
        boundPaint.setStrokeWidth(4);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setAntiAlias(true);
        boundPaint.setDither(true);
    }

    /**
     * Stores the caller's array as given. A null or empty array shows only the bound circle.
     */
    public void drawFaceFeature(FaceFeature[] data) {
        this.mFaceFeatures = data;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bound is built here rather than in the constructor because getWidth and getHeight
        // are only known after layout. It is computed once, so a later resize keeps the first
        // bound.
        if (faceDetectBoundRect == null) {
            initFaceDetectBound();
        }
        if (mFaceFeatures == null || mFaceFeatures.length == 0) {
            drawFaceDetectBound(canvas);
            return;
        }
        drawFaceDetectBound(canvas);

        for (FaceFeature face : mFaceFeatures) {
            // Each faceRect is drawn in view coordinates as given, with no scaling applied here.
            canvas.drawRect(face.faceRect, facePaint);
        }
    }

    private void initFaceDetectBound() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // Example: a 400x600 view gives centre (200,300), side 395 and bound (2.5, 102.5, 397.5,
        // 497.5).
        faceDetectBoundWidth = viewWidth - 5;
        faceDetectBoundHeight = DRAW_DEC_BOUND ? faceDetectBoundWidth : viewHeight;
        faceDetectBoundRect = new RectF(centerX - faceDetectBoundWidth / 2, centerY - faceDetectBoundHeight / 2,
                centerX - faceDetectBoundWidth / 2 + faceDetectBoundWidth, centerY - faceDetectBoundHeight / 2 + faceDetectBoundHeight);
        Log.e("initFaceDetectBound ", faceDetectBoundRect.toString());
    }

    private void drawFaceDetectBound(Canvas canvas) {
        boundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // FILL_AND_STROKE makes the whole disc, plus its 4 px stroke, take part in the blend, not
        // just the outline.
        boundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(faceDetectBoundRect, 0, 360f, false, boundPaint);
    }

    /**
     * Builds four L-shaped corner marks on the bound, each arm one tenth of its width; each moveTo
     * starts a separate mark. faceDetectBoundRect must already exist when this runs.
     */
    private void initArcPath() {
        arcPath = new Path();
        float left = faceDetectBoundRect.left;
        float top = faceDetectBoundRect.top;
        float arcGap = faceDetectBoundRect.width() / 10;

        arcPath.moveTo(left, top + arcGap);
        arcPath.lineTo(left, top);
        arcPath.lineTo(left + arcGap, top);

        left = faceDetectBoundRect.right;
        arcPath.moveTo(left - arcGap, top);
        arcPath.lineTo(left, top);
        arcPath.lineTo(left, top + arcGap);

        left = faceDetectBoundRect.left;
        float bottom = faceDetectBoundRect.bottom;
        arcPath.moveTo(left, bottom - arcGap);
        arcPath.lineTo(left, bottom);
        arcPath.lineTo(left + arcGap, bottom);

        left = faceDetectBoundRect.right;
        bottom = faceDetectBoundRect.bottom;
        arcPath.moveTo(left - arcGap, bottom);
        arcPath.lineTo(left, bottom);
        arcPath.lineTo(left, bottom - arcGap);
    }

    /**
     * Null until the first draw.
     */
    public RectF getFaceBoundRect() {
        return faceDetectBoundRect;
    }
}
