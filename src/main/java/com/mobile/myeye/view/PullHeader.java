/*
 * Holds the pull state machine: NORMAL while closed or not pulled far enough, READY once the row
 * reaches mFullHeight (60 dp), and REFRESHING from release until stopRefresh. The owning list
 * passes every touch to onTouch. While the list shows its first row, each move changes the
 * header's height by the finger's travel divided by 1.8. The ending event then either opens the
 * row fully and runs onRefresh, or collapses it. The footer is a fixed-height text row that the
 * list adds itself.
 */
package com.mobile.myeye.view;

import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * The pull-to-refresh row shared by MyListView and MyExpandableListView: it grows while the list,
 * scrolled to its top, is pulled down; let go past its full height, it stays open, says it is
 * refreshing and calls back, until the list's stopRefresh closes it. Also the "load more" footer.
 */
class PullHeader {
	private static final int NORMAL = 0;
	private static final int READY = 1;
	private static final int REFRESHING = 2;

	final LinearLayout header;
	private final TextView mText;
	final TextView footer;
	private final AbsListView mList;
	private final int mFullHeight;
	private int mState = NORMAL;
	private int mHeight;
	/**
	 * -1 means no finger position is known yet.
	 */
	private float mLastY = -1;
	boolean refreshEnable = true;

	PullHeader(AbsListView list) {
		mList = list;
		mFullHeight = (int) (60 * list.getResources().getDisplayMetrics().density);
		// The list measures its rows with no height limit, so the row is a box around the text and
		// the text's own height is what grows and shrinks.
		header = new LinearLayout(list.getContext());
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mText = new TextView(list.getContext());
		mText.setGravity(Gravity.CENTER);
		mText.setTextColor(0xFF777777);
		header.addView(mText);
		// Starts at height 0, so the row cannot be seen until it is pulled.
		setHeight(0);
		footer = new TextView(list.getContext());
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(0xFF777777);
		footer.setText(FunSDK.TS("Load_more"));
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mFullHeight));
	}

	private void setHeight(int height) {
		// Clamped at 0, so pushing up past closed never gives a negative height.
		mHeight = Math.max(0, height);
		mText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight));
	}

	private void setState(int state) {
		mState = state;
		mText.setText(FunSDK.TS(state == REFRESHING ? "Refreshing" : state == READY ? "Release_to_refresh"
				: "Pull_down_to_refresh"));
	}

	boolean isRefreshing() {
		return mState == REFRESHING;
	}

	/** Returns true when the pull took the move, so the list should not scroll with it. */
	boolean onTouch(MotionEvent ev, Runnable onRefresh) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// A move with no known start takes its own position as the start, so its first dy is
			// 0.
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only when refresh is allowed, no refresh is running and the first row is
			// visible. Once the row is open, upward moves (dy below 0) are taken too, so it can be
			// pushed closed.
			if (refreshEnable && mState != REFRESHING && mList.getFirstVisiblePosition() == 0
					&& (mHeight > 0 || dy > 0)) {
				// Example: a 90 px move grows the row by 50 px. At a density of 2.0 the full
				// height is 120 px, reached after 216 px of pulling.
				setHeight(mHeight + (int) (dy / 1.8f));
				setState(mHeight >= mFullHeight ? READY : NORMAL);
				return true;
			}
			return false;
		// Every other action, up and cancel among them, ends the gesture and forgets the start
		// position.
		default:
			mLastY = -1;
			if (mState == READY) {
				setState(REFRESHING);
				// Holds the row open at full height while refreshing, whatever height the finger
				// left it at.
				setHeight(mFullHeight);
				if (onRefresh != null) {
					onRefresh.run();
				}
			} else if (mState != REFRESHING && mHeight > 0) {
				// A pull released before READY snaps closed, while a row that is refreshing stays
				// open.
				setHeight(0);
			}
			return false;
		}
	}

	void stopRefresh() {
		setState(NORMAL);
		setHeight(0);
	}
}
