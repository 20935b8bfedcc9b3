/*
 * Checks the form, sends the old and new password to FunSDK.SysChangeUserPwd with the account name
 * saved at login, and then waits for message 5032 in OnFunSDKResult. The new password is kept in
 * mNewPwd between the click and the reply. The saved login password is replaced only after that
 * reply reports success (arg1 not negative).
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

/**
 * Changes the password of the account logged in by name (login type 1), opened from the account
 * screen. The saved login password follows the change.
 */
public class ModifyUserPwdActivity extends BaseActivity {
	private String mUserName;
	private String mNewPwd;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_user_pwd);
		// Read from the saved settings, not from the screen; an empty name is still sent as it is.
		mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
		SetValue(R.id.modify_pwd_user, FunSDK.TS("Username") + ": " + mUserName);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.modify_pwd_back:
			finish();
			break;
		case R.id.modify_pwd_ok:
			String oldPwd = GetEditText(R.id.modify_pwd_old);
			String newPwd = GetEditText(R.id.modify_pwd_new);
			// The checks run in order and the first one that fails shows its message; nothing is
			// sent until all of them pass.
			if (oldPwd.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("Old_Password"), Toast.LENGTH_SHORT).show();
			} else if (!XUtils.isCorrectPassword(newPwd)) {
				Toast.makeText(this, FunSDK.TS("edit_pwd_error"), Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(GetEditText(R.id.modify_pwd_confirm))) {
				Toast.makeText(this, FunSDK.TS("Password_different"), Toast.LENGTH_SHORT).show();
			} else {
				mNewPwd = newPwd;
				APP.ShowProgess(FunSDK.TS("Waiting2"));
				// GetId() routes the reply back to this activity's OnFunSDKResult; the progress
				// shown above stays until that reply comes.
				FunSDK.SysChangeUserPwd(GetId(), mUserName, oldPwd, newPwd, 0);
			}
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every other message is ignored and leaves the progress showing.
		if (msg.what != 5032) {
			return 0;
		}
		APP.HideProgess();
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		// The saved password is replaced only if one was saved, so none is written when none was
		// stored.
		if (SPUtil.getInstance(this).getSettingParam("user_password", "").length() > 0) {
			SPUtil.getInstance(this).setSettingParam("user_password", mNewPwd);
		}
		Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
		finish();
		return 0;
	}
}
