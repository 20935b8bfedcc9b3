/*
 * Shows where the code will go, lets the user send it, and then cancels the account with the code
 * typed. Both requests report back through OnFunSDKResult. After a successful cancellation the
 * task is replaced by the login page and the SDK's network side is shut down.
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
 * Opened by the account screen when cancelling the account needs a verification code (-604302).
 * Extras: "type" true when the contact is a mobile phone, "email" the phone or email bound to the
 * account. A code is sent there; with it the account is cancelled, and the app goes back to a
 * fresh login page.
 */
public class CancelAccountActivity extends BaseActivity {
	private String mContact;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cancel_account);
		// Null when the extra is missing; the send button is then disabled below.
		mContact = getIntent().getStringExtra("email");
		boolean byPhone = getIntent().getBooleanExtra("type", false);
		SetValue(R.id.cancel_account_tip, FunSDK.TS(byPhone ? "code_send_to_phone" : "code_send_to_email") + ": "
				+ (mContact == null ? "" : mContact));
		SetEnable(R.id.cancel_account_send_code, mContact != null && !mContact.isEmpty());
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.cancel_account_back:
			finish();
			break;
		case R.id.cancel_account_send_code:
			APP.ShowProgess(FunSDK.TS("Waiting2"));
			FunSDK.SysSendCancellationCode(GetId(), mContact, 0);
			break;
		case R.id.cancel_account_ok:
			String code = GetEditText(R.id.cancel_account_code).trim();
			if (code.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("hint_captcha"), Toast.LENGTH_SHORT).show();
				return;
			}
			APP.ShowProgess(FunSDK.TS("Waiting2"));
			// The code typed is sent even if no code was requested on this screen.
			FunSDK.SysCancellationAccount(GetId(), code, 0);
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		APP.HideProgess();
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		switch (msg.what) {
		case 5035:
			Toast.makeText(this, FunSDK.TS("code_send_to") + ":" + mContact, Toast.LENGTH_LONG).show();
			break;
		case 5075:
			Toast.makeText(this, FunSDK.TS("Cancel_Account_Success"), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginPageActivity.class);
			// CLEAR_TASK with NEW_TASK removes every screen of the app's task, so back cannot
			// return to the cancelled account.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Runs right after the login page is requested; this screen is not finished here, and
			// CLEAR_TASK removes it instead.
			FunSDK.MyUnInitNetSDK();
			break;
		}
		return 0;
	}
}
