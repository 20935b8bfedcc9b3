/*
 * Chains two before-login JSON configs against the device whose serial came in the intent. The
 * code is checked first, and only a successful check sends the new password, which is read from
 * the field at that moment. Both replies arrive with what 5150 and are told apart by ex.str, which
 * matches the config name passed when sending. Errors leave the screen open for another try; only
 * a successful password change closes it.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.ui.base.ErrorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of resetting a device password by its QR code: the verification code (sent to the
 * owner's phone or email, or the security code given at once, then already filled in) and the new
 * password. The device checks the code ("CheckVerifyCode") and, once it accepts it, takes the new
 * password ("SetNewPassword"), both before login, as the safety-question reset does.
 */
public class CheckVerifyCodeActivity extends BaseActivity {
	private String mDevSN;

	/**
	 * Entry point for callers; a null or empty code leaves the field for the user to fill.
	 */
	public static void startActivity(Context context, String sn, String code) {
		Intent intent = new Intent(context, CheckVerifyCodeActivity.class);
		intent.putExtra("DevSN", sn);
		intent.putExtra("code", code);
		context.startActivity(intent);
	}

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_verify_code);
		mDevSN = getIntent().getStringExtra("DevSN");
		SetValue(R.id.check_code_sn, FunSDK.TS("SN") + ": " + mDevSN);
		String code = getIntent().getStringExtra("code");
		if (code != null && !code.isEmpty()) {
			SetValue(R.id.check_code_code, code);
		}
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.check_code_back:
			finish();
			break;
		case R.id.check_code_ok:
			String code = GetEditText(R.id.check_code_code).trim();
			String pwd = GetEditText(R.id.check_code_pwd).trim();
			if (code.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("hint_captcha"), Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(GetEditText(R.id.check_code_confirm).trim())) {
				Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
			} else {
				// No progress dialog is shown while the device answers.
				FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "CheckVerifyCode",
						command("CheckVerifyCode", "VerifyCode", code), 1650, -1, 0, 5000, 0);
			}
			break;
		}
	}

	/**
	 * Builds {"Name":name,"SessionId":"0x1",name:{key:value}}, keys in no set order. E.g.
	 * command("CheckVerifyCode","VerifyCode","1234") gives a Name of CheckVerifyCode and a
	 * CheckVerifyCode object holding VerifyCode 1234.
	 */
	private static String command(String name, String key, String value) {
		try {
			return new JSONObject().put("Name", name).put("SessionId", "0x1")
					.put(name, new JSONObject().put(key, value)).toString();
		} catch (JSONException e) {
			// Wraps the checked exception so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (msg.what != 5150) {
			return 0;
		}
		if ("CheckVerifyCode".equals(ex.str)) {
			if (msg.arg1 < 0) {
				int ret = 0;
				if (ex.pData != null && ex.pData.length > 0) {
					try {
						// Ret is read from the reply's JSON body when one came back; a missing
						// body or bad JSON leaves ret at 0, so the general error is shown.
						ret = new JSONObject(G.ToString(ex.pData)).optInt("Ret");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A Ret of 219 shows the pls_dev_Restart message instead of the general error.
				if (ret == 219) {
					Toast.makeText(this, FunSDK.TS("pls_dev_Restart"), Toast.LENGTH_SHORT).show();
				} else {
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
				}
				return 0;
			}
			// The password is read from the field now, not when OK was pressed, so any edit made
			// in between is what gets sent.
			FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "SetNewPassword",
					command("SetNewPassword", "NewPassword", GetEditText(R.id.check_code_pwd).trim()), 1650, -1, 0,
					5000, 0);
		} else if ("SetNewPassword".equals(ex.str)) {
			// A failed reset shows one fixed message, not the SDK error, and keeps the screen open
			// for a retry.
			if (msg.arg1 < 0) {
				Toast.makeText(this, FunSDK.TS("reset_pwd_fail"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, FunSDK.TS("Reset_S"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		return 0;
	}
}
