/* Stand-in for the vendor UI library's wait dialog (com.ui.controls.dialog.LoadingDialog): one per activity, a spinner and "Waiting2". */
package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.FunSDK;

public class LoadingDialog {
	private static LoadingDialog sInstance;
	private final Activity mActivity;
	private final Dialog mDialog;
	private TextView mText;

	private LoadingDialog(Activity activity) {
		mActivity = activity;
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(FunSDK.TS("Waiting2"));
		text.setPadding(pad, 0, 0, 0);
		root.addView(text);
		mText = text;
		mDialog.setContentView(root);
		mDialog.setCancelable(false);
	}

	/** The dialog of this activity; a new one when the activity changed. */
	public static synchronized LoadingDialog getInstance(Activity activity) {
		if (sInstance == null || sInstance.mActivity != activity) {
			if (sInstance != null && sInstance.mDialog.isShowing()) {
				sInstance.mDialog.dismiss();
			}
			sInstance = new LoadingDialog(activity);
		}
		return sInstance;
	}

	public void show() {
		if (!mActivity.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/** Shows the dialog with text in place of the waiting text. */
	public void show(String text) {
		mText.setText(text);
		show();
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
