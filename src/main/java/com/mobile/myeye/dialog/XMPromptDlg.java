/*
 * Builds and shows the password prompt used when a device rejects its login, and wires its
 * buttons. Cancel only closes the prompt. OK saves the typed password locally for the device's
 * login name, then hands the request code back to the caller's listener so it can send again.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.RetrievePasswordActivity;
import com.mobile.myeye.manager.PwdErrorManager;
import com.ui.controls.dialog.PasswordErrorDlg;

/** Prompts of the live view. */
public class XMPromptDlg {

	/**
	 * Asks for a device's password after the device refused the stored one. OK keeps the new
	 * password for the device and asks listener to send request what again (with the device id);
	 * canResetPwd offers the reset-password link, which opens the retrieve screen.
	 */
	public static void onShowPasswordErrorDialog(final Activity activity, final SDBDeviceInfo devInfo, final int what,
			final PwdErrorManager.OnRepeatSendMsgListener listener, boolean canResetPwd) {
		// Nothing is shown for a missing device or for an activity that is closing.
		if (activity == null || activity.isFinishing() || devInfo == null) {
			return;
		}
		final String devId = G.ToString(devInfo.st_0_Devmac);
		final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(activity);
		if (canResetPwd) {
			dialog.setTipsClickable(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, RetrievePasswordActivity.class);
					intent.putExtra("DevSN", devId);
					activity.startActivity(intent);
				}
			}, FunSDK.TS("resetPassword"));
		} else {
			// Without the reset option the dialog shows the device name with a hint, and the reset
			// label gets no click action.
			dialog.setErrorTips(G.ToString(devInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
			dialog.setTipsClickable(null, FunSDK.TS("resetPassword"));
		}
		// The input is cleared each time the prompt is shown.
		dialog.setInputText("");
		dialog.setTextTitle(FunSDK.TS("input_password"));
		dialog.setTextCancel(FunSDK.TS("Cancel"));
		dialog.setTextConfirm(FunSDK.TS("OK"));
		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(false);
			}
		});
		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(true);
				// The password is saved under the device id and its stored login name before the
				// listener is told, so the resend follows the save.
				FunSDK.DevSetLocalPwd(devId, G.ToString(devInfo.st_4_loginName), dialog.getInputText());
				// listener may be null; the password is then only saved.
				if (listener != null) {
					listener.onSendMsg(what, devId);
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
}
