/*
 * Stand-in for the vendor UI library's square progress picture (com.ui.controls.SquareProgressBar): an image
 * with a progress line running round its edge and the percent in the middle, and, while playing, three speed
 * buttons (normal, fast, slow) whose taps go to the OnSpeedPlayBtnClickListener.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SquareProgressBar extends FrameLayout {

	public interface OnSpeedPlayBtnClickListener {
		/** type 0 normal speed, 1 fast, 2 slow. */
		void onSpeedPlay(int type);
	}

	private final ImageView mImage;
	private final LinearLayout mSpeedButtons;
	private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPercent = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double mProgress;
	private float mWidthPx;
	private boolean mShowProgress = true;
	private boolean mClearOnHundred;
	private boolean mOutlineOn;
	private boolean mShowPercent;
	private boolean mPercentSign = true;
	private OnSpeedPlayBtnClickListener mSpeedListener;

	public SquareProgressBar(Context context) {
		this(context, null);
	}

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSpeedButtons = new LinearLayout(context);
		mSpeedButtons.setVisibility(GONE);
		String[] marks = {"1x", "\u25B6\u25B6", "\u25C0\u25C0"};
		for (int i = 0; i < marks.length; ++i) {
			TextView b = new TextView(context);
			b.setText(marks[i]);
			b.setTextColor(Color.WHITE);
			b.setGravity(Gravity.CENTER);
			final int type = i;
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSpeedListener != null) {
						mSpeedListener.onSpeedPlay(type);
					}
				}
			});
			mSpeedButtons.addView(b, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(mSpeedButtons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mLine.setStyle(Paint.Style.STROKE);
		mLine.setColor(0xFF1E88E5);
		mOutline.setStyle(Paint.Style.STROKE);
		mOutline.setColor(Color.BLACK);
		mOutline.setStrokeWidth(1f);
		mPercent.setColor(Color.WHITE);
		mPercent.setTextAlign(Paint.Align.CENTER);
		setWidth(10);
	}

	public ImageView getImageView() {
		return mImage;
	}

	public void setImage(int resId) {
		mImage.setImageResource(resId);
	}

	/** The width of the progress line, in dp. */
	public void setWidth(int dp) {
		mWidthPx = dp * getResources().getDisplayMetrics().density;
		mLine.setStrokeWidth(mWidthPx);
		invalidate();
	}

	/** A colour like "#C9C9C9" for the progress line. */
	public void setColor(String color) {
		mLine.setColor(Color.parseColor(color));
		invalidate();
	}

	/** At 100 the line is no longer drawn. */
	public void setClearOnHundred(boolean clear) {
		mClearOnHundred = clear;
		invalidate();
	}

	public void drawOutline(boolean on) {
		mOutlineOn = on;
		invalidate();
	}

	public void showProgress(boolean show) {
		mShowProgress = show;
		invalidate();
	}

	/** Progress in percent, 0 to 100. */
	public void setProgress(double progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/** Shows the percent in the middle: aligned, of this text size (px), with or without a "%". */
	public void setPercentText(Paint.Align align, float textSize, boolean percentSign) {
		mShowPercent = true;
		mPercent.setTextAlign(align);
		mPercent.setTextSize(textSize);
		mPercentSign = percentSign;
		invalidate();
	}

	public void setSpeedPlayBtnVisible(boolean visible) {
		mSpeedButtons.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnSpeedPlayBtnClickListener(OnSpeedPlayBtnClickListener listener) {
		mSpeedListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float half = mWidthPx / 2f;
		if (mOutlineOn) {
			canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, mOutline);
		}
		if (!mShowProgress || (mClearOnHundred && mProgress >= 100)) {
			return;
		}
		// the line starts at the middle of the top edge and runs clockwise
		Path edge = new Path();
		edge.moveTo(getWidth() / 2f, half);
		edge.lineTo(getWidth() - half, half);
		edge.lineTo(getWidth() - half, getHeight() - half);
		edge.lineTo(half, getHeight() - half);
		edge.lineTo(half, half);
		edge.lineTo(getWidth() / 2f, half);
		PathMeasure measure = new PathMeasure(edge, false);
		Path done = new Path();
		measure.getSegment(0, (float) (measure.getLength() * mProgress / 100), done, true);
		canvas.drawPath(done, mLine);
		if (mShowPercent) {
			String text = (int) mProgress + (mPercentSign ? "%" : "");
			float x = mPercent.getTextAlign() == Paint.Align.LEFT ? mWidthPx * 2
					: mPercent.getTextAlign() == Paint.Align.RIGHT ? getWidth() - mWidthPx * 2 : getWidth() / 2f;
			canvas.drawText(text, x, getHeight() / 2f - (mPercent.ascent() + mPercent.descent()) / 2f, mPercent);
		}
	}
}
