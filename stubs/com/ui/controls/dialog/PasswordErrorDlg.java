/*
 * Stand-in for the vendor UI library's wrong-password dialog (com.ui.controls.dialog.PasswordErrorDlg): a
 * title, an error tip, a password field, a link-like tip and two buttons that call the caller's listeners.
 */
package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasswordErrorDlg {

	public interface OnDismissListener {
		/** success: the value given to dismiss(boolean), true when the password was confirmed. */
		void onDismiss(DialogInterface dialog, boolean success);
	}

	private static PasswordErrorDlg sInstance;
	private final Activity mActivity;
	private final Dialog mDialog;
	private final TextView mTitle;
	private final TextView mErrorTips;
	private final EditText mInput;
	private final TextView mTips;
	private final Button mCancel;
	private final Button mConfirm;
	private OnDismissListener mDismissListener;

	private PasswordErrorDlg(Activity activity) {
		mActivity = activity;
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		mTitle = new TextView(activity);
		mTitle.setTextSize(18);
		root.addView(mTitle);
		mErrorTips = new TextView(activity);
		mErrorTips.setTextColor(0xFFD32F2F);
		mErrorTips.setVisibility(View.GONE);
		root.addView(mErrorTips);
		mInput = new EditText(activity);
		mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mInput.setSingleLine(true);
		root.addView(mInput);
		mTips = new TextView(activity);
		mTips.setTextColor(0xFF1E88E5);
		mTips.setVisibility(View.GONE);
		root.addView(mTips);
		LinearLayout buttons = new LinearLayout(activity);
		mCancel = new Button(activity);
		mConfirm = new Button(activity);
		buttons.addView(mCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		mDialog.setContentView(root);
		setNegativeButton(null);
		setPositiveButton(null);
	}

	/** The dialog for this activity, kept until onDestroy or until another activity asks. */
	public static synchronized PasswordErrorDlg getInstance(Activity activity) {
		if (sInstance == null || sInstance.mActivity != activity) {
			sInstance = new PasswordErrorDlg(activity);
		}
		return sInstance;
	}

	public void setTextTitle(String text) {
		mTitle.setText(text);
	}

	/** Shows "<device>: <tip>" above the password field. */
	public void setErrorTips(String devName, String tips) {
		mErrorTips.setText(devName == null || devName.isEmpty() ? tips : devName + ": " + tips);
		mErrorTips.setVisibility(View.VISIBLE);
	}

	public void setInputText(String text) {
		mInput.setText(text);
	}

	public String getInputText() {
		return mInput.getText().toString();
	}

	/** A tip under the field; with a listener it is a link that closes the dialog and calls it. */
	public void setTipsClickable(final View.OnClickListener listener, String text) {
		mTips.setText(text);
		mTips.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		mTips.setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(false);
				listener.onClick(v);
			}
		});
	}

	public void setTextCancel(String text) {
		mCancel.setText(text);
	}

	public void setTextConfirm(String text) {
		mConfirm.setText(text);
	}

	/** Cancel calls listener, or closes the dialog when there is none. */
	public void setNegativeButton(final View.OnClickListener listener) {
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss(false);
				}
			}
		});
	}

	public void setPositiveButton(final View.OnClickListener listener) {
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss(true);
				}
			}
		});
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}

	public void show() {
		if (!mActivity.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/** Closes the dialog and tells the dismiss listener whether it ended with success. */
	public void dismiss(boolean success) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (mDismissListener != null) {
			mDismissListener.onDismiss(mDialog, success);
		}
	}

	/** Lets go of the kept instance; a dialog on screen stays until it is answered. */
	public void onDestroy() {
		synchronized (PasswordErrorDlg.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
