/*
 * Lays adapter items side by side starting from a pixel offset mX, and rebuilds the visible
 * children on every layout. Touches go first to a GestureDetector: a drag shifts mX by the scroll
 * distance, a fling shifts it by one mScrollParameter step, and both report to the
 * OnScrollListener. Every offset change goes through moveTo, which clamps at zero and requests a
 * layout. onLayout then clamps the far end, finds the first visible item and lays items out until
 * the width is filled, reusing the children it removed.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right (the playback time line): the finger drags it, a fling steps it
 * by the scroll parameter (pixels for 15 seconds) and tells which way, and scrollTo(x) puts the
 * point x pixels from the start at its left edge.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrolled();

		void OnDown();

		/** The finger left the screen after a drag. */
		void OnFingerGoScreen();

		void OnFingerMove();

		/** A fling; true when it moves forward in time (finger to the left). */
		void OnFling(boolean forward);
	}

	private ListAdapter mAdapter;
	private OnScrollListener mListener;
	/**
	 * Scroll offset in pixels from the left edge of item 0. It is never below zero, and onLayout
	 * caps it at the content width minus the view width.
	 */
	private int mX;
	/**
	 * Index of the leftmost visible item, recomputed in each onLayout; it is 0 when there are no
	 * items.
	 */
	private int mFirst;
	private float mScrollParameter;
	/**
	 * Set by a drag and cleared on down; together with mFlung it decides whether lifting the
	 * finger reports OnFingerGoScreen.
	 */
	private boolean mDragging;
	private boolean mFlung;
	/**
	 * Views taken off the screen wait here until obtain hands them to the adapter as convertView.
	 */
	private final List<View> mRecycled = new ArrayList<View>();
	private final GestureDetector mGesture;
	/**
	 * Any data change or invalidation only requests a layout, because onLayout rebuilds all
	 * children from the adapter anyway.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each gesture starts with both flags cleared, so the later up only reports the
				// drag of this gesture.
				mDragging = false;
				mFlung = false;
				if (mListener != null) {
					mListener.OnDown();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a finger moving left gives a
				// positive value and moves the line forward.
				mDragging = true;
				moveTo(mX + (int) distanceX);
				if (mListener != null) {
					mListener.OnFingerMove();
					mListener.onScrolled();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mFlung = true;
				// A negative velocity means the finger moved left, which steps forward by one
				// scroll parameter; a rightward fling steps back by the same amount.
				boolean forward = velocityX < 0;
				moveTo(mX + (int) (forward ? mScrollParameter : -mScrollParameter));
				if (mListener != null) {
					mListener.OnFling(forward);
				}
				return true;
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	/** Pixels the line moves for one fling (15 seconds of play). */
	public void setScrollParameter(float scrollParameter) {
		mScrollParameter = scrollParameter;
	}

	public void scrollTo(int x) {
		moveTo(x);
	}

	private void moveTo(int x) {
		// Negative offsets become 0. The upper bound is applied in onLayout, once the item width
		// is known.
		mX = Math.max(0, x);
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Views built for the old adapter are dropped rather than recycled, so the new adapter
		// never receives them as convertView.
		mRecycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The width of the first child stands in for every item's width, so position 3 with 120 px
		// items scrolls to 360. Before the first layout there is no child and the call does
		// nothing.
		View first = getChildAt(0);
		if (first != null) {
			moveTo(position * first.getWidth());
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirst;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// Only a drag that ended without a fling reports OnFingerGoScreen, because a fling has
		// already reported OnFling.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging && !mFlung) {
			mDragging = false;
			if (mListener != null) {
				mListener.OnFingerGoScreen();
			}
		}
		// When the detector does not consume the event, it goes on to the normal dispatch to
		// children.
		return handled || super.dispatchTouchEvent(ev);
	}

	private View obtain(int position) {
		// Reuses the most recently recycled view as convertView, so the adapter can rebind it
		// instead of inflating a new one.
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View v = mAdapter.getView(position, convert, this);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(v, -1, lp, true);
		// A positive width in the layout params is measured exactly. WRAP_CONTENT and MATCH_PARENT
		// are not positive, so the child may take up to the list's width.
		int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		v.measure(w, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return v;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout starts from scratch: all current children move to the recycle list and are
		// removed, and the visible ones are obtained again.
		for (int i = 0; i < getChildCount(); ++i) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mFirst = 0;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Item 0 is measured to give the cell width used for offsets, and every item is assumed to
		// be that wide when finding the first visible one. max(1, …) prevents a division by zero
		// when item 0 has no width.
		View probe = obtain(0);
		int cell = Math.max(1, probe.getMeasuredWidth());
		int count = mAdapter.getCount();
		// Example: cell 100, 10 items, width 350 gives max 650. An mX of 700 drops to 650, mFirst
		// is 6, and the loop places items 6 to 9 at x = -50, 50, 150 and 250.
		int max = Math.max(0, cell * count - getWidth());
		mX = Math.min(mX, max);
		mFirst = Math.min(count - 1, mX / cell);
		// The probe goes back to the recycle list, so the loop below can reuse it.
		removeViewInLayout(probe);
		mRecycled.add(probe);
		int x = mFirst * cell - mX;
		// Stops at the last item or at the first x past the right edge, so only the visible items
		// exist as children.
		for (int i = mFirst; i < count && x < getWidth(); ++i) {
			View v = obtain(i);
			v.layout(x, 0, x + v.getMeasuredWidth(), getHeight());
			x += v.getMeasuredWidth();
		}
	}
}
