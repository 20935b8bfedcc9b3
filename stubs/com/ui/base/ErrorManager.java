/* Stand-in for the vendor UI library's error helper (com.ui.base.ErrorManager): the text of an SDK error number, shown in a dialog. */
package com.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lib.FunSDK;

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
