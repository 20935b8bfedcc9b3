/*
 * Adds swipe-to-reveal menus to a ListView by wrapping the caller's adapter so that each row is a
 * MenuRow: a FrameLayout with the menu buttons at its right edge and the adapter's view on top,
 * moved left by translation to uncover them. onInterceptTouchEvent records the row under a down
 * event and takes over the gesture once the finger moves past the touch slop, further sideways
 * than vertically. onTouchEvent then drags that row and, on release, snaps it fully open or shut.
 * At most one row is open at a time, tracked in mOpenRow, and a down on any other row closes it.
 */
package com.mobile.myeye.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left under the finger to reveal a menu of buttons made by a
 * SwipeMenuCreator. A button tap reports the row position, the menu and the button index; the
 * row closes again unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuItemClickListener;
	/**
	 * Distance in pixels the finger must travel before a sideways move counts as a swipe rather
	 * than a tap.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The touched row's offset at the down event, so dragging an already open row continues from
	 * -menuWidth instead of jumping to 0.
	 */
	private float mStartOffset;
	private boolean mSwiping;
	private MenuRow mTouchRow;
	/**
	 * The row left open after the last swipe; cleared when that row closes or when its view is
	 * rebound to a position.
	 */
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped, so getAdapter does not return the one passed in; null is
		// passed on as null.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Closes whichever row has its menu open. */
	private void smoothCloseMenu() {
		if (mOpenRow != null) {
			// Moves the row straight back to offset 0, with no animation.
			mOpenRow.setOffset(0);
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// pointToPosition returns -1 when no row is under the point, giving a negative index
			// for which getChildAt returns null. Header and footer views are not MenuRows, so in
			// both cases no row is tracked.
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// A down anywhere but on the open row closes that row first, even if the gesture then
			// turns out to be a scroll or a tap.
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				smoothCloseMenu();
			}
			mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A swipe needs a row under the finger, travel beyond the slop, and more horizontal
			// than vertical travel. With a slop of 16, dx 20 and dy 10 starts a swipe, while dx 20
			// and dy 25 leaves the list to scroll.
			if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// Returning true takes the rest of the gesture, so later events come to
				// onTouchEvent here and the row's children receive ACTION_CANCEL.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a swipe the list handles the event as usual: scrolling, item clicks and button
		// taps.
		if (!mSwiping || mTouchRow == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger from where the row started. setOffset clamps it, so a
			// right drag on a closed row stays at 0 and a left drag stops at the menu width.
			mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open if more than half the menu is uncovered. With a 200 px menu, an offset of
			// -120 opens to -200, and an offset of -90 closes to 0.
			boolean open = -mTouchRow.mOffset > mTouchRow.menuWidth() / 2f;
			mTouchRow.setOffset(open ? -mTouchRow.menuWidth() : 0);
			mOpenRow = open ? mTouchRow : null;
			mSwiping = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** A row: the adapter's view in front, the menu buttons behind it at the right. */
	private class MenuRow extends FrameLayout {
		final SwipeMenu menu;
		final LinearLayout menuView;
		/**
		 * The adapter's view for this row, kept so that getView can hand it back to the caller's
		 * adapter as the convertView.
		 */
		View content;
		/**
		 * Updated by getView each time the row is bound, so a button tap reports the row's current
		 * list position.
		 */
		int position;
		/**
		 * Always between -menuWidth() and 0, because it is set only through setOffset; 0 means
		 * closed.
		 */
		float mOffset;

		MenuRow(SwipeMenu menu) {
			super(menu.getContext());
			this.menu = menu;
			menuView = new LinearLayout(menu.getContext());
			// Added first, so the content view added later sits above it and hides the buttons
			// until it is moved.
			addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
			for (int i = 0; i < menu.getMenuItems().size(); ++i) {
				SwipeMenuItem item = menu.getMenuItem(i);
				TextView button = new TextView(item.getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null listener counts as false, so the row closes after the tap.
						boolean keep = mMenuItemClickListener != null
								&& mMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
						if (!keep) {
							setOffset(0);
							if (mOpenRow == MenuRow.this) {
								mOpenRow = null;
							}
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		/**
		 * Sum of the item widths in pixels, recomputed on every call.
		 */
		int menuWidth() {
			int w = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				w += item.getWidth();
			}
			return w;
		}

		void setContent(View view) {
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				// A content view with no background would let the buttons show through, so it is
				// given a white one.
				if (view.getBackground() == null) {
					view.setBackgroundColor(Color.WHITE);
				}
				addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Rebinding always closes the row, so a recycled row never shows another position's
			// open menu.
			setOffset(0);
		}

		void setOffset(float offset) {
			mOffset = Math.max(-menuWidth(), Math.min(0, offset));
			if (content != null) {
				// Only the content moves; the buttons stay in place and are uncovered as it slides
				// left.
				content.setTranslationX(mOffset);
			}
		}
	}

	/** Wraps the caller's adapter so each of its views sits in a MenuRow. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			View content;
			// A recycled row keeps the menu built for the view type it was first made for.
			// ListView reuses views only within a view type, which is delegated below, so the menu
			// still matches.
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				content = mAdapter.getView(position, row.content, parent);
			} else {
				// A new row gets a fresh menu. The creator is called only here, once for each row
				// built, and never when a row is rebound.
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(menu);
				content = mAdapter.getView(position, null, parent);
			}
			row.position = position;
			row.setContent(content);
			// The reused view may be the one recorded as open; setContent has just closed it, so
			// the record is cleared.
			if (mOpenRow == row) {
				mOpenRow = null;
			}
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		/**
		 * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
		 * list.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
