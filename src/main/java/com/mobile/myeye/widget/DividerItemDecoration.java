/*
 * Draws thin grey separators in a RecyclerView: getItemOffsets reserves mSize pixels after every
 * item, below it or to its right, and onDraw paints a line into that gap for each visible child.
 * Any orientation other than VERTICAL_LIST is drawn as columns.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel grey line between the items of a RecyclerView; orientation 1 (vertical) draws rows, 0 columns. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;
	private final Paint mPaint = new Paint();
	private final int mOrientation;
	private final int mSize;

	public DividerItemDecoration(Context context, int orientation) {
		mOrientation = orientation;
		// About one dp, truncated and at least 1 px: density 2.75 gives 2 and density 0.75 gives
		// 1.
		mSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
		mPaint.setColor(0xFFDDDDDD);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			// The gap follows the last item too, so the list ends with a separator.
			outRect.set(0, 0, 0, mSize);
		} else {
			outRect.set(0, 0, mSize, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			if (mOrientation == VERTICAL_LIST) {
				// The translation is added so the line moves with an item while the item is
				// animated.
				float top = child.getBottom() + child.getTranslationY();
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
			} else {
				float left = child.getRight() + child.getTranslationX();
				c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}
}
