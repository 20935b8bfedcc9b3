/*
 * Reads the login type on start, then waits for one of three buttons. Only the bind button calls
 * the SDK, and its reply decides the result. On an error the message is shown and the screen stays
 * open so the user can try again.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

/**
 * Opened by the login page when a WeChat (Login_type 4) or Facebook (6) sign-in has no account
 * yet. The user either binds it to an existing account (name and password), after which it
 * returns RESULT_OK with the same Login_type so the login page signs in again, or skips, which
 * returns RESULT_OK with the action "Skip" so the login page has an account made for it.
 */
public class BindXMAccountActivity extends BaseActivity {
	private int mLoginType;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_xm_account);
		// Defaults to -1 when the extra is missing; that value is passed back unchanged on
		// success.
		mLoginType = getIntent().getIntExtra("Login_type", -1);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.bind_xm_back:
			finish();
			break;
		case R.id.bind_xm_skip:
			// "Skip" is carried as the result intent's action, not as an extra.
			setResult(RESULT_OK, new Intent("Skip"));
			finish();
			break;
		case R.id.bind_xm_ok:
			String user = GetEditText(R.id.bind_xm_user).trim();
			// Unlike the user name, the password is not trimmed.
			String pwd = GetEditText(R.id.bind_xm_pwd);
			if (user.isEmpty() || pwd.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("Username_or_Password_is_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			APP.ShowProgess(FunSDK.TS("Waiting2"));
			FunSDK.SysBindingAccount(GetId(), user, pwd, 0);
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only what 8504 is handled; any other SDK message is ignored.
		if (msg.what != 8504) {
			return 0;
		}
		APP.HideProgess();
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		Intent data = new Intent();
		// Returning the same type lets the login page repeat the same third-party sign-in.
		data.putExtra("Login_type", mLoginType);
		setResult(RESULT_OK, data);
		finish();
		return 0;
	}
}
