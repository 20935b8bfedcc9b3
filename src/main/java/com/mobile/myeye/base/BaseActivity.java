/*
 * Base for screens that route clicks, seek-bar releases and SDK results into three abstract hooks.
 * onCreate registers this activity with FunSDK and marks it current in APP. It then lets the
 * subclass build its layout in MyOnCreate, and only after that walks the content tree to wire
 * clicks and translate texts. The SDK user id is held from onCreate until onDestroy, and GetId
 * hands it out in between. The id helpers skip ids that are not in the layout, except SetShowPsd
 * and the two image setters, which cast the found view directly.
 */
package com.mobile.myeye.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.ui.base.APP;

/**
 * Base of the app's screens: one device SDK user per screen, every view of the layout wired to
 * OnClicked while isListenAllBtns, and texts and hints translated through FunSDK.TS.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, IFunSDKResult,
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	public String TAG = getClass().getSimpleName();
	/**
	 * Read only after MyOnCreate returns, so a subclass can clear it in a field initializer or
	 * inside MyOnCreate to skip automatic wiring.
	 */
	public boolean isListenAllBtns = true;
	/**
	 * Screen size in pixels, set before MyOnCreate so the subclass can size views with it.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	private int mUserId;

	public abstract void MyOnCreate(Bundle savedInstanceState);

	public abstract void OnClicked(int id);

	@Override
	public abstract int OnFunSDKResult(Message msg, MsgContent msgContent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		// Registered before MyOnCreate so GetId is already valid while the subclass builds its
		// screen.
		mUserId = FunSDK.RegUser(this);
		APP.SetCurActive(this);
		MyOnCreate(savedInstanceState);
		// Holds the layout that MyOnCreate set, which is why wiring and translation have to come
		// after that call.
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		if (isListenAllBtns) {
			ListenAllViews(root);
		}
		// Runs once at creation, so text set later must be passed through FunSDK.TS by the caller.
		InitItemLaguage(root);
		setListener();
	}

	/** Hook for subclasses, called once the layout is built and wired. */
	public void setListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume so that, after returning from another screen, the one in front is
		// the current one.
		APP.SetCurActive(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the id taken in onCreate; GetId must not be used for new SDK calls after this.
		FunSDK.UnRegUser(mUserId);
		super.onDestroy();
	}

	public int GetId() {
		return mUserId;
	}

	@Override
	public void onClick(View v) {
		OnClicked(v.getId());
	}

	/**
	 * Only leaf views get this activity as listener: they must have an id, must not be an
	 * EditText, and must not already have a listener. A ViewGroup with an id is walked into but
	 * never made clickable itself.
	 */
	private void ListenAllViews(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				ListenAllViews(group.getChildAt(i));
			}
		} else if (view.getId() != View.NO_ID && !(view instanceof EditText) && !view.hasOnClickListeners()) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * Static so NoListenBaseActivity can reuse it. Every non-empty text and hint of a TextView is
	 * replaced by FunSDK.TS of itself, which includes Buttons and EditTexts. Empty ones are left
	 * as they are.
	 */
	public static void InitItemLaguage(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				InitItemLaguage(group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText() != null && text.getText().length() > 0) {
				text.setText(FunSDK.TS(text.getText().toString()));
			}
			if (text.getHint() != null && text.getHint().length() > 0) {
				text.setHint(FunSDK.TS(text.getHint().toString()));
			}
		}
	}

	/**
	 * Explicit wiring for screens that turned off isListenAllBtns; ids not in the layout are
	 * skipped.
	 */
	public void ListenButtons(int[] ids) {
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	/**
	 * Returns "" when no view has the id, so callers never get null.
	 */
	public String GetEditText(int id) {
		TextView v = (TextView) findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	public void SetValue(int id, String value) {
		TextView v = (TextView) findViewById(id);
		if (v != null) {
			v.setText(value);
		}
	}

	public void SetViewVisibility(int id, int visibility) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public void SetEnable(int id, boolean enable) {
		View v = findViewById(id);
		if (v != null) {
			v.setEnabled(enable);
		}
	}

	/**
	 * Swaps between hidden and plain text, then puts the cursor after the last character.
	 */
	public void SetShowPsd(int id, boolean show) {
		EditText v = (EditText) findViewById(id);
		v.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		v.setSelection(v.getText().length());
	}

	public void SetImageViewSrc(int id, int resId) {
		((ImageView) findViewById(id)).setImageResource(resId);
	}

	public void SetImageButtonSrc(int id, int resId) {
		((ImageButton) findViewById(id)).setImageResource(resId);
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * A null bundle starts the screen with no extras.
	 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** Points the SDK at the ad picture kept under the app's folder; WelcomeActivity shows it if it is there. */
	public void getAdvertise(String adName) {
		ClientMessage.SetPicPath(MyEyeApplication.DEFAULT_PATH + adName);
	}

	/** The seek bar being dragged, or null. */
	protected SeekBar mTrackingSeekBar;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user mark the bar; progress set by code leaves mTrackingSeekBar as it
		// was.
		if (fromUser) {
			mTrackingSeekBar = seekBar;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mTrackingSeekBar = seekBar;
	}

	/** Letting go of a seek bar counts as a click on it. */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Cleared before OnClicked runs, so the subclass sees no bar as being dragged while it
		// handles the release.
		mTrackingSeekBar = null;
		OnClicked(seekBar.getId());
	}

	/** A touch a screen listens to is left to the view (its click and check handling go on). */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/** This screen's wait dialog. */
	public com.ui.controls.dialog.LoadingDialog getLoadingDlg() {
		return com.ui.controls.dialog.LoadingDialog.getInstance(this);
	}

	/** The value an ImageView's tag stands for: a picture per value (as an on/off image button). */
	public interface ImageCheckObject {
		void SetValue(ImageView view, int value);

		int GetValue();
	}
}
