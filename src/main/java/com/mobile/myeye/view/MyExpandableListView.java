/*
 * An ExpandableListView with two header rows and an optional footer: PullHeader's row comes first,
 * then a search bar made of an edit box and a Cancel label. Every touch goes to PullHeader first.
 * While the pull takes a move, the list does not scroll. A release past full height runs
 * mOnRefresh, which calls onRefresh, and the owner must call stopRefresh when loading ends to
 * close the row. Edits in the search box are reported through OnSearchViewListener, and a click on
 * the footer calls onLoadMore.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * An ExpandableListView that refreshes when pulled down at its top, with a search box above the
 * groups: typing reports the text, the cancel button clears it and ends the search.
 */
public class MyExpandableListView extends ExpandableListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnSearchViewListener {
		void onStopSearch();

		void onTextChange(String text);
	}

	/**
	 * Holds the shared pull logic; the constructor adds its header view, and setPullLoadEnable
	 * adds or removes its footer view.
	 */
	private final PullHeader mPull;
	private final LinearLayout mSearchView;
	private final EditText mSearchEdit;
	private IXListViewListener mListener;
	private OnSearchViewListener mSearchListener;
	private boolean mPullLoadEnable;
	/**
	 * Reads mListener only when run, so a listener set after construction is still called.
	 */
	private final Runnable mOnRefresh = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	};

	public MyExpandableListView(Context context) {
		this(context, null);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullHeader(this);
		// Added before the search bar, so the pull row comes first; neither header can be
		// selected, and they take flat positions 0 and 1 ahead of the groups.
		addHeaderView(mPull.header, null, false);

		mSearchView = new LinearLayout(context);
		mSearchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mSearchEdit = new EditText(context);
		mSearchEdit.setSingleLine(true);
		mSearchEdit.setHint(FunSDK.TS("Search"));
		// A width of 0 with weight 1 lets the edit box take all the width the Cancel label leaves.
		mSearchView.addView(mSearchEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView cancel = new TextView(context);
		cancel.setText(FunSDK.TS("Cancel"));
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		cancel.setPadding(pad, pad, pad, pad);
		mSearchView.addView(cancel);
		addHeaderView(mSearchView, null, false);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSearchListener != null) {
					// Runs on every change, including setSearchText and the clearing done by
					// Cancel, so a Cancel tap first reports "" and then onStopSearch.
					mSearchListener.onTextChange(s.toString());
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Hides the keyboard using the edit box's window token, so the search ends on
					// screen as well as in the text.
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				}
				if (mSearchListener != null) {
					mSearchListener.onStopSearch();
				}
			}
		});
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

	public void setOnSearchViewListener(OnSearchViewListener listener) {
		mSearchListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// A repeated call with the same value does nothing, so the footer is never added twice or
		// removed when it is absent.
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

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void setSearchViewVisible(boolean visible) {
		for (int i = 0; i < mSearchView.getChildCount(); ++i) {
			mSearchView.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		// getSearchViewVisible reads only this visibility of the bar, not that of its children.
		mSearchView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getSearchViewVisible() {
		return mSearchView.getVisibility() == View.VISIBLE;
	}

	/** Sets the search text; the listener hears it as a text change. */
	public void setSearchText(String text) {
		mSearchEdit.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// PullHeader sees every event first; a move it takes never reaches super, so the list does
		// not scroll while the row is being pulled.
		return mPull.onTouch(ev, mOnRefresh) || super.onTouchEvent(ev);
	}
}
