/*
 * Builds a whole alert dialog in code as one white vertical column: mark, progress spinner, title,
 * content, text input, custom-view frame and a row of cancel and confirm buttons, all created once
 * in the constructor. Changing the type never adds or removes views: changeAlertType only switches
 * which of them are visible and whether back may cancel. The setters return the dialog, so calls
 * can be chained before show. Both buttons route through onClick, which runs the matching listener
 * or closes the dialog.
 */
package com.mobile.myeye.view.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * An alert with a title, a content text, a mark for its type and up to two buttons. The type
 * decides what sits above the title: an error cross, a success tick, a warning mark, a spinning
 * progress (buttons hidden), a text input (read with getInputText) or a caller's view (addView).
 * A button with no listener closes the dialog; with a listener, the listener decides.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;
	public static final int PROGRESS_TYPE = 5;
	public static final int INPUT_TYPE = 6;
	public static final int CUSTOM_VIEW_TYPE = 7;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private int mAlertType;
	private final TextView mMark;
	private final ProgressBar mProgress;
	private final TextView mTitle;
	private final TextView mContent;
	private final EditText mInput;
	private final FrameLayout mCustom;
	private final LinearLayout mButtons;
	private final Button mCancel;
	private final Button mConfirm;
	/**
	 * Kept apart from the button's visibility so that changeAlertType, through updateButtons,
	 * keeps the caller's choice. It is false by default, so a new dialog shows only the confirm
	 * button.
	 */
	private boolean mShowCancel;
	private OnSweetClickListener mCancelListener;
	private OnSweetClickListener mConfirmListener;

	public SweetAlertDialog(Context context) {
		this(context, NORMAL_TYPE);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// Must come before setContentView below, because a Dialog cannot request window features
		// once its content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		// Back may close the dialog but a touch outside may not; changeAlertType turns back off
		// again for PROGRESS_TYPE.
		setCanceledOnTouchOutside(false);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(260));

		mMark = new TextView(context);
		mMark.setGravity(Gravity.CENTER);
		mMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mMark.setTextColor(Color.WHITE);
		// The mark and the spinner take the same 56 dp slot above the title, and changeAlertType
		// never shows both at once.
		root.addView(mMark, new LinearLayout.LayoutParams(dp(56), dp(56)));
		mProgress = new ProgressBar(context);
		root.addView(mProgress, new LinearLayout.LayoutParams(dp(56), dp(56)));

		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		mTitle.setTextColor(0xFF575757);
		mTitle.setPadding(0, dp(8), 0, 0);
		root.addView(mTitle, wrapWidth());

		mContent = new TextView(context);
		mContent.setGravity(Gravity.CENTER);
		mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mContent.setTextColor(0xFF797979);
		mContent.setPadding(0, dp(8), 0, 0);
		root.addView(mContent, wrapWidth());

		mInput = new EditText(context);
		mInput.setSingleLine(true);
		mInput.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(mInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mCustom = new FrameLayout(context);
		root.addView(mCustom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mButtons = new LinearLayout(context);
		mButtons.setGravity(Gravity.CENTER);
		mButtons.setPadding(0, dp(12), 0, 0);
		// Default texts come from FunSDK.TS with these keys; setCancelText and setConfirmText
		// replace them.
		mCancel = button(context, 0xFFD0D0D0, FunSDK.TS("Cancel"));
		mConfirm = button(context, 0xFF8CD4F5, FunSDK.TS("OK"));
		mButtons.addView(mCancel);
		mButtons.addView(mConfirm);
		root.addView(mButtons, wrapWidth());
		setContentView(root);

		// Title and content stay hidden until setTitleText or setContentText gets a non-null text.
		mContent.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		// Called last, once every view it touches exists; it also hides the cancel button, since
		// mShowCancel is still false.
		changeAlertType(alertType);
	}

	private Button button(Context context, int color, String text) {
		Button b = new Button(context);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setBackgroundColor(color);
		b.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(6), 0, dp(6), 0);
		b.setLayoutParams(lp);
		b.setMinWidth(dp(96));
		return b;
	}

	private static LinearLayout.LayoutParams wrapWidth() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int dp(float v) {
		// Rounds dp to the nearest whole pixel: 6 dp at density 1.75 is 10.5 px, which becomes 11.
		// It reads the dialog's context, so in the constructor it works only after super.
		return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Switches the mark, the input and the buttons to those of another type. */
	public SweetAlertDialog changeAlertType(int alertType) {
		mAlertType = alertType;
		// Only error, success and warning get a mark. Every other value, unknown ones included,
		// hides the mark.
		String mark = null;
		int color = 0;
		switch (alertType) {
		case ERROR_TYPE:
			mark = "\u2715";
			color = 0xFFF27474;
			break;
		case SUCCESS_TYPE:
			mark = "\u2713";
			color = 0xFFA5DC86;
			break;
		case WARNING_TYPE:
			mark = "!";
			color = 0xFFF8BB86;
			break;
		default:
			break;
		}
		if (mark != null) {
			// A new oval background is made on each call, coloured for the type, and the glyph is
			// drawn on it in white.
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(color);
			mMark.setBackground(circle);
			mMark.setText(mark);
			mMark.setVisibility(View.VISIBLE);
		} else {
			mMark.setVisibility(View.GONE);
		}
		mProgress.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		mInput.setVisibility(alertType == INPUT_TYPE ? View.VISIBLE : View.GONE);
		// Switching to any type but CUSTOM_VIEW_TYPE hides a view given by addView, although
		// addView itself shows the frame under any type.
		mCustom.setVisibility(alertType == CUSTOM_VIEW_TYPE ? View.VISIBLE : View.GONE);
		// A progress dialog hides both buttons and ignores back, so only code can close it, for
		// example by dismiss or by changing to another type.
		mButtons.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		setCancelable(alertType != PROGRESS_TYPE);
		updateButtons();
		return this;
	}

	private void updateButtons() {
		// Touches only the cancel button; confirm shows whenever the button row does.
		mCancel.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitle.setText(text);
		// A null title hides the title line; an empty string keeps the line shown but blank.
		mTitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContent.setText(text);
		return showContentText(text != null);
	}

	public SweetAlertDialog showContentText(boolean show) {
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Setting a cancel text shows the cancel button. */
	public SweetAlertDialog setCancelText(String text) {
		mCancel.setText(text);
		// The text is set first, so a null text leaves the button hidden instead of shown.
		return showCancelButton(text != null);
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		mShowCancel = show;
		updateButtons();
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirm.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmListener = listener;
		return this;
	}

	/** The text typed into the input of an INPUT_TYPE dialog. */
	public String getInputText() {
		// Reads the field whatever the type; for other types it returns the hidden input's text,
		// empty unless something was typed there.
		return mInput.getText().toString();
	}

	/** Puts a caller's view into the dialog body, height in pixels (0 or less: its own height). */
	public SweetAlertDialog addView(View view, int height) {
		// A view still attached somewhere else is detached first, because a view may have only one
		// parent. Any earlier custom view is replaced.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mCustom.removeAllViews();
		mCustom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
		mCustom.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		if (v == mCancel) {
			if (mCancelListener != null) {
				mCancelListener.onClick(this);
			} else {
				cancel();
			}
		} else if (v == mConfirm) {
			if (mConfirmListener != null) {
				mConfirmListener.onClick(this);
			} else {
				dismiss();
			}
		}
	}
}
