/* Stand-in for the vendor UI library's app helper (com.ui.base.APP): the screen in front, its progress dialog and toasts. */
package com.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class APP {
	private static Activity sCurActive;
	private static ProgressDialog sProgress;

	public static void SetCurActive(Activity activity) {
		sCurActive = activity;
	}

	public static Activity CurActive() {
		return sCurActive;
	}

	public static void ShowProgess(String text) {
		if (sCurActive == null || sCurActive.isFinishing()) {
			return;
		}
		if (sProgress == null || sProgress.getContext() != sCurActive) {
			HideProgess();
			sProgress = new ProgressDialog(sCurActive);
		}
		sProgress.setCancelable(true);
		sProgress.setMessage(text);
		sProgress.show();
	}

	public static void HideProgess() {
		if (sProgress != null && sProgress.isShowing()) {
			sProgress.dismiss();
		}
	}

	public static void setProgressCancelable(boolean cancelable) {
		if (sProgress != null) {
			sProgress.setCancelable(cancelable);
		}
	}

	public static void ShowToast(String text) {
		if (sCurActive != null) {
			Toast.makeText(sCurActive, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** The wait dialog: the progress dialog with the waiting text. */
	public static void ShowWait() {
		ShowProgess(com.lib.FunSDK.TS("Waiting"));
	}

	public static void DismissWait() {
		HideProgess();
	}

	public static void ShowToastShort(String text) {
		ShowToast(text);
	}

	/** Wires every leaf view under group (but the seek bars) to listener's clicks. */
	public static void ListenAllBtns(android.view.ViewGroup group, android.view.View.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); ++i) {
			android.view.View v = group.getChildAt(i);
			if (v instanceof android.view.ViewGroup) {
				ListenAllBtns((android.view.ViewGroup) v, listener);
			} else if (!(v instanceof android.widget.SeekBar)) {
				v.setOnClickListener(listener);
			}
		}
	}

	/** Gives every leaf view under group (the direction keys of a PTZ pad) the touch listener. */
	public static void ListenPtzTouch(android.view.ViewGroup group, android.view.View.OnTouchListener listener) {
		for (int i = 0; i < group.getChildCount(); ++i) {
			android.view.View v = group.getChildAt(i);
			if (v instanceof android.view.ViewGroup) {
				ListenPtzTouch((android.view.ViewGroup) v, listener);
			} else {
				v.setOnTouchListener(listener);
			}
		}
	}
}
