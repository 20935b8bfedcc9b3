/*
 * A ListView with PullHeader's row as its only header and the footer added on demand. Touches go
 * to PullHeader before the list's own handling, and a release past full height calls onRefresh on
 * the listener given to setXListViewListener. Owners call stopRefresh when loading is done.
 * isRefresh tells whether a refresh is still open.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down at its top (XListView style). The pull row is the
 * list's header, so item positions seen by click listeners are data positions plus one.
 */
public class MyListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final PullHeader mPull;
	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	/**
	 * Looks mListener up only when run, so it can be set at any time before the pull is released.
	 */
	private final Runnable mOnRefresh = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	};

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullHeader(this);
		addHeaderView(mPull.header, null, false);
		mPull.footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.refreshEnable = enable;
	}

	/** Shows or hides the "load more" row at the end. */
	public void setPullLoadEnable(boolean enable) {
		// Prevents the footer from being added twice or removed when it is not there.
		if (enable == mPullLoadEnable) {
			return;
		}
		mPullLoadEnable = enable;
		if (enable) {
			addFooterView(mPull.footer, null, false);
		} else {
			removeFooterView(mPull.footer);
		}
	}

	public boolean isRefresh() {
		return mPull.isRefreshing();
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the pull takes a move, super never sees it and the list stays still.
		return mPull.onTouch(ev, mOnRefresh) || super.onTouchEvent(ev);
	}
}
