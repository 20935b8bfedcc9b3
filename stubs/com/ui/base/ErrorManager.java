/* Stand-in for the vendor UI library's error helper (com.ui.base.ErrorManager): the text of an SDK error number, shown in a dialog. */
package com.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lib.FunSDK;
import com.lib.StandinDevices;

import java.util.HashMap;
import java.util.Map;

public class ErrorManager {
	private static final ErrorManager sInstance = new ErrorManager();
	private static final Map<Integer, String> sKeys = new HashMap<Integer, String>();

	static {
		sKeys.put(FunSDK.EE_ACCOUNT_USER_EXIST, "EE_AS_REGISTER_USER_EXIST");
		sKeys.put(FunSDK.EE_ACCOUNT_VERIFY_CODE_ERROR, "EE_AS_REGISTER_CODE_ERROR");
		sKeys.put(FunSDK.EE_ACCOUNT_SEND_CODE_FAILED, "EE_AS_SEND_CODE_FAILED");
		sKeys.put(FunSDK.EE_ACCOUNT_PARAM_ERROR, "EE_AS_PARAM_ERROR");
		sKeys.put(FunSDK.EE_NOT_INIT, "EE_NOT_INIT");
		sKeys.put(FunSDK.EE_ACCOUNT_NOT_EXIST, "EE_AS_LOGIN_USER_NOT_EXIST");
		sKeys.put(FunSDK.EE_ACCOUNT_PASSWORD_ERROR, "EE_AS_LOGIN_PASSWORD_ERROR");
		sKeys.put(FunSDK.EE_ACCOUNT_CONTACT_BOUND, "EE_AS_CONTACT_BOUND");
		sKeys.put(FunSDK.EE_ACCOUNT_NOT_LOGIN, "EE_AS_NOT_LOGIN");
		sKeys.put(FunSDK.EE_ACCOUNT_WX_NOT_BIND, "EE_AS_WX_NOT_BIND");
		sKeys.put(FunSDK.EE_ACCOUNT_WX_CODE_INVALID, "EE_AS_WX_CODE_INVALID");
		sKeys.put(FunSDK.EE_ACCOUNT_FB_NOT_BIND, "EE_AS_FB_NOT_BIND");
		sKeys.put(FunSDK.EE_ACCOUNT_DEV_EXIST, "EE_AS_DEV_EXIST");
		sKeys.put(FunSDK.EE_ACCOUNT_DEV_NOT_EXIST, "EE_AS_DEV_NOT_EXIST");
		sKeys.put(FunSDK.EE_ACCOUNT_CANCEL_NEED_CODE, "EE_AS_CANCEL_NEED_CODE");
		sKeys.put(FunSDK.EE_WX_ALARM_NOT_LISTEN, "EE_WX_ALARM_NOT_LISTEN");
		sKeys.put(StandinDevices.EE_DVR_PASSWORD_NOT_VALID, "EE_DVR_PASSWORD_NOT_VALID");
		sKeys.put(StandinDevices.EE_DVR_LOGIN_USER_NOEXIST, "EE_DVR_LOGIN_USER_NOEXIST");
		sKeys.put(StandinDevices.EE_DVR_OPT_CAPS_ERROR, "EE_DVR_OPT_CAPS_ERROR");
		sKeys.put(StandinDevices.EE_DVR_CHANNEL_ERROR, "EE_DVR_CHANNEL_ERROR");
		sKeys.put(StandinDevices.EE_DEV_DISCONNECTED, "EE_DEV_DISCONNECTED");
		sKeys.put(StandinDevices.EE_DEV_ANSWER_WRONG, "EE_DEV_ANSWER_WRONG");
		sKeys.put(StandinDevices.EE_DEV_LOCKED, "EE_DEV_LOCKED");
		sKeys.put(-215121, "EE_DEV_NOT_EXIST");
		sKeys.put(-400010, "EE_NO_RECORD");
		sKeys.put(-100001, "EE_FILE_NOT_EXIST");
	}

	public static ErrorManager Instance() {
		return sInstance;
	}

	/** The translated text of an error number, or "" for a number it does not know. */
	public static String GetSDKStrErrorByNO(int error) {
		String key = sKeys.get(error);
		return key == null ? "" : FunSDK.TS(key);
	}

	public void ShowError(int what, int error, String str, final boolean needFinish) {
		final Activity activity = APP.CurActive();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String text = GetSDKStrErrorByNO(error);
		new AlertDialog.Builder(activity)
				.setMessage((text.isEmpty() ? FunSDK.TS("Net_Error") : text) + " (" + error + ")")
				.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (needFinish) {
							activity.finish();
						}
					}
				}).show();
	}
}
