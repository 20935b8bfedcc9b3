/*
 * Two requests run in order. First a code is sent to a phone or email, whose address is kept in
 * mContact. Then the code, that address and a checked new password reset the account. Replies come
 * to one handler that hides the progress dialog and shows any error. When the reset succeeds, it
 * saves the name from the reply before closing.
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
 * Resets a forgotten account password, opened from the login page: a code is sent to the phone or
 * email bound to the account, and the code with a new password sets it. On success the account
 * name is kept as the login name and the screen closes.
 */
public class ForgetPasswordActivity extends BaseActivity {
	private String mContact;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password);
		// The account cloud must be reachable before a code can be sent, as on the register page.
		FunSDK.SysInitNet("arsp.cloud.example;arsp1.cloud.example;arsp2.cloud.example", 15010);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.forget_pwd_back:
			finish();
			break;
		case R.id.forget_pwd_send_code:
			String contact = GetEditText(R.id.forget_pwd_contact).trim();
			// Refused unless the text passes as an email or as a phone number.
			if (!XUtils.isEmail(contact) && !XUtils.isPhoneNum(contact)) {
				Toast.makeText(this, FunSDK.TS("Please_enter_your_phone_or_email"), Toast.LENGTH_SHORT).show();
				return;
			}
			mContact = contact;
			APP.ShowProgess(FunSDK.TS("Waiting2"));
			FunSDK.SysSendCodeForResetPwd(GetId(), contact, 0);
			break;
		case R.id.forget_pwd_ok:
			String code = GetEditText(R.id.forget_pwd_code).trim();
			// Not trimmed, so spaces count towards both the password check and the comparison.
			String pwd = GetEditText(R.id.forget_pwd_new);
			// Checks run in order: a code must have been requested, then typed, then the password
			// must pass isCorrectPassword and match its confirmation.
			if (mContact == null) {
				Toast.makeText(this, FunSDK.TS("Get_RegCode"), Toast.LENGTH_SHORT).show();
			} else if (code.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("hint_captcha"), Toast.LENGTH_SHORT).show();
			} else if (!XUtils.isCorrectPassword(pwd)) {
				Toast.makeText(this, FunSDK.TS("edit_pwd_error"), Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(GetEditText(R.id.forget_pwd_confirm))) {
				Toast.makeText(this, FunSDK.TS("Password_different"), Toast.LENGTH_SHORT).show();
			} else {
				APP.ShowProgess(FunSDK.TS("Waiting2"));
				FunSDK.SysResetPwdByCode(GetId(), mContact, code, pwd, 0);
			}
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		APP.HideProgess();
		if (msg.arg1 < 0) {
			// On an error the screen stays open and mContact is kept, so the reset can be tried
			// again.
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		switch (msg.what) {
		case 5030:
			Toast.makeText(this, FunSDK.TS("code_send_to") + ":" + mContact, Toast.LENGTH_LONG).show();
			break;
		case 5031:
			// The name saved comes from the reply's str, not from the address typed.
			SPUtil.getInstance(this).setSettingParam("user_username", msgContent.str);
			Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		return 0;
	}
}
