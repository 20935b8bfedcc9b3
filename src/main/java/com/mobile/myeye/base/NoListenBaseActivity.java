/*
 * Same lifecycle as BaseActivity without the automatic click wiring. onCreate registers this
 * activity as a FunSDK user, marks it current in APP, runs MyOnCreate and then translates the
 * layout through BaseActivity.InitItemLaguage. onDestroy releases the user. Clicks reach OnClicked
 * only from views the subclass gives this activity as their listener.
 */
package com.mobile.myeye.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.ui.base.APP;

/**
 * Base of screens that wire their own buttons (the live view): like BaseActivity, one device SDK
 * user per screen and texts translated through FunSDK.TS, but no view gets the click listener
 * unless the screen sets it.
 */
public abstract class NoListenBaseActivity extends FragmentActivity implements View.OnClickListener, IFunSDKResult {

	public String TAG = getClass().getSimpleName();
	private int mUserId;

	public abstract void MyOnCreate(Bundle savedInstanceState);

	public abstract void OnClicked(int id);

	@Override
	public abstract int OnFunSDKResult(Message msg, MsgContent msgContent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before MyOnCreate so GetId can be used while the screen is being built.
		mUserId = FunSDK.RegUser(this);
		APP.SetCurActive(this);
		MyOnCreate(savedInstanceState);
		// Runs after MyOnCreate because the content view is set there; text set later is not
		// translated.
		InitItemLaguage((ViewGroup) findViewById(android.R.id.content));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume so the screen in front is the current one.
		APP.SetCurActive(this);
	}

	@Override
	protected void onDestroy() {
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

	public void InitItemLaguage(ViewGroup view) {
		BaseActivity.InitItemLaguage(view);
	}

	public void SetImageViewSrc(int id, int resId) {
		((ImageView) findViewById(id)).setImageResource(resId);
	}

	public void SetImageButtonSrc(int id, int resId) {
		((ImageButton) findViewById(id)).setImageResource(resId);
	}
}
