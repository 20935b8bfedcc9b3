/*
 * Draws a circular progress indicator whose mode depends on progress. While progress is 0, onDraw
 * draws a dashed circle, turns it 30 degrees further on each frame, and posts the view to redraw
 * 200 ms later, so the circle spins; run only calls invalidate. Once progress is nonzero, onDraw
 * cancels the pending redraw and draws a solid arc instead. onLayout must run before the first
 * visible frame, because it builds the bounds and the dash effect that onDraw reads.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.mobile.myeye.R;

public class FeatureExtractProgressBar extends View implements Runnable {
    /**
     * Percent done, where 0 selects the spinner. The sweep is 3.6 degrees per unit, so 100 gives a
     * full ring.
     */
    private float progress = 0;
    private Paint arcPaint;
    RectF myBound;
    /**
     * Spinner angle. It steps by 30 each frame and wraps to 0 at 360, so 12 frames make one turn,
     * which is 2.4 s at 200 ms a frame.
     */
    private int rotateDegree = 0;
    private DashPathEffect dashPathEffect;

    public FeatureExtractProgressBar(Context context) {
        super(context);
        init();
    }

    public FeatureExtractProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureExtractProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        // This width also sets the inset of myBound in onLayout.
        arcPaint.setStrokeWidth(10);
        arcPaint.setDither(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * Returns to the spinner at its starting angle; invalidate restarts the redraw loop.
     */
    public void initProgress() {
        progress = 0.0f;
        rotateDegree = 0;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float strokeWidth = arcPaint.getStrokeWidth();
        // The bound is inset by the stroke width on every side, so the stroke is not clipped at
        // the view edges.
        myBound = new RectF(0 + strokeWidth, 0 + strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);
        if (progress == 0.0f && dashPathEffect == null) {
            // half the circumference split into 12 dash/gap pairs
            float oneDashLength = (float) (myBound.width() * 2 * Math.PI / 2d / 12);
            // Dash and gap are the same length; for a 200 px wide bound each is 200·π/12 ≈ 52.4
            // px. The effect is built only once, so later layouts keep this first length.
            dashPathEffect = new DashPathEffect(new float[]{oneDashLength, oneDashLength}, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress != 0) {
            getHandler().removeCallbacks(this);
            arcPaint.setPathEffect(null);
            // In Android angles 90 degrees is the bottom of the oval, and the sweep runs
            // clockwise, so progress 25 sweeps 90 degrees to the left side.
            canvas.drawArc(myBound, 90, 3.6f * progress, false, arcPaint);
        } else {
            // save and restore confine the rotation to this circle, so it does not carry into
            // later drawing on the canvas.
            canvas.save();
            arcPaint.setPathEffect(dashPathEffect);
            if (rotateDegree >= 360) {
                rotateDegree = 0;
            }
            if (myBound != null) {
                canvas.rotate(rotateDegree, myBound.centerX(), myBound.centerY());
                rotateDegree += 30;
                canvas.drawCircle(myBound.centerX(), myBound.centerY(), (myBound.width() / 2) - 5, arcPaint);
            }
            canvas.restore();
            // Each frame schedules the next, and run() only invalidates. The loop lasts while
            // progress stays 0. A redraw in between replaces the pending one, so one chain runs.
            getHandler().removeCallbacks(this);
            getHandler().postDelayed(this, 200);
        }
    }

    @Override
    public void run() {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending redraw so the loop stops once the view is detached.
        getHandler().removeCallbacks(this);
    }
}
