/*
 * Collects a title and, through chained calls, parallel lists of text, colour resource and
 * listener. build then creates a plain Dialog whose content is a vertical column of text rows,
 * shows it and places it at the bottom of the screen at full width. An item row's click first
 * dismisses the dialog and then calls that item's listener. The last row, a translated Cancel,
 * only dismisses. The dialog is kept in mDialog, which the click handlers read, so each build
 * replaces it.
 */
package com.mobile.myeye.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu dialog: a title, one row per item added and a cancel row. Tapping a row closes the
 * dialog and calls that item's listener. build() makes and shows it.
 */
public class ListDialog {

	public interface OnDialogItemClickListener {
		void onDialogItemClick(View view);
	}

	private final Context mContext;
	private String mTitle;
	/**
	 * mTexts, mColors and mListeners are parallel lists: addItem appends to all three, so index i
	 * in each describes the same row.
	 */
	private final List<String> mTexts = new ArrayList<String>();
	private final List<Integer> mColors = new ArrayList<Integer>();
	private final List<OnDialogItemClickListener> mListeners = new ArrayList<OnDialogItemClickListener>();
	private Dialog mDialog;

	public ListDialog(Context context) {
		mContext = context;
	}

	public ListDialog setTitle(String title) {
		mTitle = title;
		return this;
	}

	/** colorRes is the text colour resource of the row, 0 for the default. */
	public ListDialog addItem(String text, int colorRes, OnDialogItemClickListener listener) {
		mTexts.add(text);
		mColors.add(colorRes);
		mListeners.add(listener);
		return this;
	}

	public Dialog build() {
		mDialog = new Dialog(mContext);
		// Has to come before setContentView, because requesting a window feature after the content
		// is set throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// There is no title row at all when setTitle was never called or was given null.
		if (mTitle != null) {
			TextView title = row(mTitle, Color.GRAY);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			root.addView(title);
		}
		for (int i = 0; i < mTexts.size(); ++i) {
			int res = mColors.get(i);
			// A colorRes of 0 picks the dark grey default; any other value is looked up as a
			// colour resource.
			TextView item = row(mTexts.get(i), res == 0 ? 0xFF333333 : mContext.getResources().getColor(res));
			final OnDialogItemClickListener listener = mListeners.get(i);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before the listener runs, so a dialog the listener
					// opens is not covered by this one.
					mDialog.dismiss();
					if (listener != null) {
						listener.onDialogItemClick(v);
					}
				}
			});
			root.addView(item);
		}
		TextView cancel = row(FunSDK.TS("Cancel"), 0xFF1E88E5);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		root.addView(cancel);
		mDialog.setContentView(root);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return mDialog;
	}

	private TextView row(String text, int color) {
		TextView v = new TextView(mContext);
		v.setText(text);
		v.setTextColor(color);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		v.setGravity(Gravity.CENTER);
		// 14 dp turned into pixels by the screen density: at a density of 2.0 the padding is 28 px
		// on every side.
		int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		return v;
	}
}
