/*
 * Serves as an abstract base for dialogs built on an existing view inside a FragmentActivity,
 * which also receive FunSDK results. The two-argument constructor stores the activity and view,
 * creates an inflater, and only then calls initLayout. Under Java's rules the subclass's own field
 * initialisers and constructor body have not run yet at that point. Subclasses supply initLayout,
 * onResume and onDestory. OnFunSDKResult and onClick are no-ops unless overridden. The helpers
 * find a root layout and translate every text inside a view tree.
 */
package com.mobile.myeye.dialog;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.R;

public abstract class BaseDlg implements View.OnClickListener,	IFunSDKResult {
	
	protected FragmentActivity mActivity = null;
	protected LayoutInflater mInflater = null;
	protected View mView = null;
	protected int userId;
	public BaseDlg() {

	}
	
	public BaseDlg(FragmentActivity act, View v) {
		mActivity = act;
		mView = v;
		mInflater = LayoutInflater.from(act);
		initLayout();
	}

	/**
	 * Returns the layoutRoot child of v if there is one. Otherwise it takes the activity's focused
	 * view and climbs to its topmost ViewGroup ancestor, or returns null when nothing has focus.
	 */
	protected ViewGroup GetRootLayout(View v) {
		ViewGroup vg = (ViewGroup) v.findViewById(R.id.layoutRoot);
		if (vg == null) {
			View vp = mActivity.getCurrentFocus();
			if (vp != null) {
				vg = (ViewGroup) vp.getParent();
				if (vg != null) {
					// climb to the topmost ViewGroup; the window root's parent is not a ViewGroup
					while (true) {
						ViewParent vgp = vg.getParent();
						if (!(vgp instanceof ViewGroup)) {
							break;
						}
						vg = (ViewGroup) vgp;
					}
				} else {
					// A focused view with no parent is itself taken as the root.
					vg = (ViewGroup) vp;
				}
			}
		}
		return vg;
	}

	/**
	 * The checks are not exclusive. EditText, AutoCompleteTextView and Button are also TextViews,
	 * so their text is translated first, then their hint is set. A field without a hint keeps none.
	 */
	protected void InitItemLaguage(ViewGroup vGroup) {
		if (vGroup == null) {
			return;
		}
		int nCount = vGroup.getChildCount();
		// Walks the tree depth first: nested groups are recursed into, and only leaf views are
		// translated.
		for (int i = 0; i < nCount; i++) {
			View vi = vGroup.getChildAt(i);
			if (vi instanceof ViewGroup) {
				InitItemLaguage((ViewGroup) vi);
			} else {
				if (vi instanceof TextView) {
					TextView tv = (TextView) vi;
					// The current text is used as the translation key, so layouts must carry keys
					// rather than final wording.
					tv.setText(FunSDK.TS(tv.getText().toString()));
				}
				if (vi instanceof AutoCompleteTextView) {
					AutoCompleteTextView aotv = (AutoCompleteTextView) vi;
					if (aotv.getHint() != null)
						aotv.setHint(FunSDK.TS((aotv).getHint().toString()));
				}
				if (vi instanceof EditText) {
					EditText tv = (EditText) vi;
					if (tv.getHint() != null)
						tv.setHint(FunSDK.TS((tv).getHint().toString()));
				}
				if (vi instanceof Button) {
					Button tv = (Button) vi;
					tv.setHint(FunSDK.TS((tv).getText().toString()));
				}
			}
		}
	}

	protected abstract void initLayout();

	public abstract void onResume();

	public abstract void onDestory();

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onClick(View v) {

	}
}
