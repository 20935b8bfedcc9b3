/*
 * Two steps share mContact. Sending a code records the address it went to, and OK refuses to bind
 * until that has happened. Binding uses the saved credentials of the current login, chosen by
 * login type. Both SDK replies come through one handler, which hides the progress dialog and shows
 * any error before telling them apart.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

/**
 * Binds a phone or an email to the account logged in, opened from the account screen when the
 * account has none: a code is sent to it and checked. Returns result code 1 once bound, so the
 * account screen drops its binding row.
 */
public class BindngPhoneActivity extends BaseActivity {
	/**
	 * Sent by setResult with no data intent.
	 */
	public static final int RESULT_BOUND = 1;
	/**
	 * Null until a code is requested; each new request overwrites it, so the address bound is the
	 * last one a code was sent to.
	 */
	private String mContact;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_binding_phone);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.binding_back:
			finish();
			break;
		case R.id.binding_send_code:
			String contact = GetEditText(R.id.binding_contact).trim();
			// Either form is accepted; the send is refused only when both checks fail.
			if (!XUtils.isEmail(contact) && !XUtils.isPhoneNum(contact)) {
				Toast.makeText(this, FunSDK.TS("Please_enter_your_phone_or_email"), Toast.LENGTH_SHORT).show();
				return;
			}
			mContact = contact;
			APP.ShowProgess(FunSDK.TS("Waiting2"));
			FunSDK.SysSendBindingCode(GetId(), contact, 0);
			break;
		case R.id.binding_ok:
			String code = GetEditText(R.id.binding_code).trim();
			// Checked before the code, so the user is first told to request a code.
			if (mContact == null) {
				Toast.makeText(this, FunSDK.TS("Get_RegCode"), Toast.LENGTH_SHORT).show();
			} else if (code.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("hint_captcha"), Toast.LENGTH_SHORT).show();
			} else {
				SPUtil sp = SPUtil.getInstance(this);
				// Name logins keep their credentials apart from third-party ones, as at login.
				boolean byName = sp.getSettingParam("login_type", 0) == Define.LOGIN_BY_XM_CLOUD;
				// Every login type other than LOGIN_BY_XM_CLOUD, Google and Facebook included,
				// takes the *_wechat keys.
				String user = byName ? sp.getSettingParam("user_username", "") : sp.getSettingParam("user_name_wechat", "");
				String pwd = byName ? sp.getSettingParam("user_password", "")
						: sp.getSettingParam("user_password_wechat", "");
				APP.ShowProgess(FunSDK.TS("Waiting2"));
				FunSDK.SysBindingContact(GetId(), user, pwd, mContact, code, 0);
			}
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Hidden for every reply, including ones this screen does not handle.
		APP.HideProgess();
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		switch (msg.what) {
		case 5033:
			Toast.makeText(this, FunSDK.TS("code_send_to") + ":" + mContact, Toast.LENGTH_LONG).show();
			break;
		case 5034:
			Toast.makeText(this, FunSDK.TS("binding_success"), Toast.LENGTH_SHORT).show();
			setResult(RESULT_BOUND);
			finish();
			break;
		}
		return 0;
	}
}
