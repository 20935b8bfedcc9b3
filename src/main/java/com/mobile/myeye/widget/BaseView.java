/*
 * Gives device panels a common lifecycle: onAttach stores the context and registers the panel with
 * FunSDK, keeping the returned id in mUserId, and SDK results then arrive at OnFunSDKResult. A
 * subclass builds mView in onCreateView, and showView moves that single view into whichever
 * container asks for it. sendData and setTime are hooks: the base class only shows the wait dialog
 * or declines the time, and subclasses add the real work. Both listeners come from the hosting
 * screen and may be null.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.xinterface.StateChangeListener;
import com.mobile.myeye.xinterface.TimeSettingListener;

/**
 * Base of the device panels shown under the live video (the light panels): one SDK user, a view
 * made once and put into a container on demand, and the wait-dialog and time-picker hooks of the
 * screen that shows it.
 */
public abstract class BaseView implements IFunSDKResult {
	protected View mView;
	protected Context mContext;
	protected String devId;
	/**
	 * Zero until onAttach runs; after that, the id FunSDK.RegUser returned for this panel.
	 */
	protected int mUserId;
	/** True once the panel's config has been read from the device. */
	protected boolean isSuccess;
	protected boolean SpinnerIsTouched;
	protected StateChangeListener mStateChangeListener;
	protected TimeSettingListener mTimeSettingListener;

	public void onAttach(Context context) {
		mContext = context;
		mUserId = FunSDK.RegUser(this);
	}

	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

	/** Puts the panel's view into parent (lp may be null), taking it out of any earlier parent. */
	public void showView(ViewGroup parent, ViewGroup.LayoutParams lp, int chnID) {
		// Does nothing before onCreateView has set mView, or when there is no parent.
		if (mView == null || parent == null) {
			return;
		}
		// A view can have only one parent, so it is taken out of its old container first; showing
		// it again in the same parent moves it to the end.
		if (mView.getParent() instanceof ViewGroup) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		if (lp == null) {
			parent.addView(mView);
		} else {
			parent.addView(mView, lp);
		}
	}

	/** A time picked for the panel; returns true if the panel took it. */
	public boolean setTime(int hour, int minute, boolean isStartTime) {
		// The base class takes no time, so a panel without a time setting returns false.
		return false;
	}

	/** Called before the panel sends its config: shows the screen's wait dialog until the reply. */
	protected void sendData() {
		if (mStateChangeListener != null) {
			mStateChangeListener.showWaitDialog();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only a result whose what is 5128 touches isSuccess: true when arg1 is 0 or more, false
		// when it is negative. Every other message leaves the flag as it was, and 0 is always
		// returned.
		if (msg.what == 5128) {
			isSuccess = msg.arg1 >= 0;
		}
		return 0;
	}

	public abstract int getDeviceType();

	/** Fills the spinner with texts; values[i] is kept as the value of entry i (the spinner's tag). */
	protected void InitSpinnerText(int id, String[] texts, int[] values) {
		// mView must already be built; an id with no Spinner under it returns without change.
		Spinner spinner = (Spinner) mView.findViewById(id);
		if (spinner == null) {
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The values array travels as the tag, paired with texts by index, so the selected
		// position i is read back as values[i].
		spinner.setTag(values);
	}

	public void setStateChangeListener(StateChangeListener listener) {
		mStateChangeListener = listener;
	}

	public void setTimeSettingListener(TimeSettingListener listener) {
		mTimeSettingListener = listener;
	}
}
