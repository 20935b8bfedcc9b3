/*
 * Maps touches on a square grid of windows to window indexes and passes them to an
 * OnSplitSimpleGestureListener. The grid has ceil(sqrt(mWndCount)) columns and the same number of
 * rows, so taps, double taps and flings are all resolved by indexAt from the view's current size.
 * Double taps flip mDoubleClickBack to alternate between zooming in and going back. setWndCount
 * resets that flag, and onDraw draws the interior grid lines when they are enabled.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Lies over a device-side split picture (several channels in one stream) and turns taps into
 * window indexes: a tap names the window, a double tap zooms it in (or back out) and a fling asks
 * for the previous (0) or next (1) page. Draws the split's grid lines.
 */
public class SplitRelativeLayout extends RelativeLayout {

	public interface OnSplitSimpleGestureListener {
		void onSplitSingleTap(int touchWndIndex);

		/** isFullScreen true: zoom into the touched window; false: back to the grid. */
		void onSplitDoubleTap(boolean isFullScreen, int touchWndIndex);

		/** wnd 0 for the previous page, 1 for the next. */
		void onSplitFling(int wnd, int touchChn);
	}

	private final Paint mLine = new Paint();
	private final GestureDetector mGesture;
	private OnSplitSimpleGestureListener mListener;
	/**
	 * Never below 1, because setWndCount clamps it.
	 */
	private int mWndCount = 1;
	private boolean mShowLines;
	/**
	 * True while zoomed into one window, so the next double tap asks to go back to the grid.
	 */
	private boolean mDoubleClickBack;

	public SplitRelativeLayout(Context context) {
		this(context, null);
	}

	public SplitRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; clearing this flag lets the grid lines be drawn.
		setWillNotDraw(false);
		mLine.setColor(Color.WHITE);
		mLine.setStrokeWidth(2f);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down is what lets the detector see the rest of the gesture and
				// report taps and flings.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSplitSingleTap(indexAt(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					// A double tap asks for full screen only when not already zoomed, and the flag
					// then records the new state. Without a listener the flag does not change.
					boolean fullScreen = !mDoubleClickBack;
					mDoubleClickBack = fullScreen;
					mListener.onSplitDoubleTap(fullScreen, indexAt(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings with a known start point count; vertical ones fall
				// through to normal touch handling.
				if (mListener == null || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// Flings covering less than 20 px in x are ignored.
				if (Math.abs(dx) < 20) {
					return false;
				}
				// A finger moving right (positive dx) asks for the previous page (0), and moving
				// left asks for the next (1). The window passed is the one where the fling began.
				mListener.onSplitFling(dx > 0 ? 0 : 1, indexAt(e1.getX(), e1.getY()));
				return true;
			}
		});
	}

	public void setSimpleGestureLs(OnSplitSimpleGestureListener listener) {
		mListener = listener;
	}

	/** The number of windows in the split picture, and whether to draw their borders. */
	public void setWndCount(int wndCount, boolean showLines) {
		mWndCount = Math.max(1, wndCount);
		mShowLines = showLines;
		// A single window counts as already zoomed, so its first double tap asks to go back to the
		// grid.
		mDoubleClickBack = mWndCount == 1;
		invalidate();
	}

	public boolean isSingleWnd() {
		return mWndCount <= 1;
	}

	/** Sets whether the next double tap goes back to the grid (true) or zooms in (false). */
	public void setDoubleClickBack(boolean doubleClickBack) {
		mDoubleClickBack = doubleClickBack;
	}

	private int columns() {
		// Columns and rows are equal: 1 window gives 1, 2 to 4 give 2, and 5 to 9 give 3.
		return (int) Math.ceil(Math.sqrt(mWndCount));
	}

	private int indexAt(float x, float y) {
		int cols = columns();
		// Before the view has a size, every touch maps to window 0, which avoids dividing by zero.
		if (getWidth() == 0 || getHeight() == 0) {
			return 0;
		}
		// Example on a 300x300 view with 4 windows: a tap at (200, 80) gives column 1, row 0,
		// index 1. The min keeps a touch on the right or bottom edge in the last column or row.
		int col = Math.min(cols - 1, (int) (x * cols / getWidth()));
		int row = Math.min(cols - 1, (int) (y * cols / getHeight()));
		return row * cols + col;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cols = columns();
		// Nothing is drawn for one window or when lines are off; otherwise cols-1 vertical and
		// cols-1 horizontal lines split the view evenly.
		if (!mShowLines || cols <= 1) {
			return;
		}
		for (int i = 1; i < cols; ++i) {
			float x = getWidth() * i / (float) cols;
			float y = getHeight() * i / (float) cols;
			canvas.drawLine(x, 0, x, getHeight(), mLine);
			canvas.drawLine(0, y, getWidth(), y, mLine);
		}
	}
}
