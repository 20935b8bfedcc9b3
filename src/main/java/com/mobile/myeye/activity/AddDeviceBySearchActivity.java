/*
 * Builds an SDBDeviceInfo from the found device's serial number plus the name, user and password
 * typed. It sends this to the SDK to add to the account and stores the login on the phone. One SDK
 * reply ends the flow. On error the message is shown and the user can try again. On success,
 * internet logins broadcast the update and the main screen is brought back with the new device.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

/**
 * Adds a device found by the LAN search or by quick/AP Wi-Fi config. The intent extra "value" is a
 * Bundle with "obj", the device found (SDK_CONFIG_NET_COMMON_V2), and from the Wi-Fi config also
 * "wiFiDevice", "linkType" and "isAPConfig". The user names the device and gives its login; once
 * the account has it, the main screen gets it (extras "info" and "AddFragmentDismiss") and this
 * screen closes.
 */
public class AddDeviceBySearchActivity extends BaseActivity {
	/**
	 * Set only when OK passes all checks; it is handed to the main screen after success.
	 */
	private SDBDeviceInfo mInfo;
	private String mSn;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_device_by_search);
		Bundle value = getIntent().getBundleExtra("value");
		SDK_CONFIG_NET_COMMON_V2 common = value == null ? null : (SDK_CONFIG_NET_COMMON_V2) value.getSerializable("obj");
		// Without a bundle or a found device the serial is left blank, and the OK button is
		// disabled below.
		mSn = common == null ? "" : G.ToString(common.st_14_sSn);
		SetValue(R.id.add_search_sn, FunSDK.TS("SN") + ": " + mSn);
		// The serial doubles as the default device name, and admin is the default user.
		SetValue(R.id.add_search_name, mSn);
		SetValue(R.id.add_search_user, "admin");
		if (MyUtils.isEmpty(mSn)) {
			SetEnable(R.id.add_search_ok, false);
		}
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.add_search_back:
			finish();
			break;
		case R.id.add_search_ok:
			String name = GetEditText(R.id.add_search_name).trim();
			String user = GetEditText(R.id.add_search_user).trim();
			// A cleared user field falls back to admin rather than being refused.
			if (user.isEmpty()) {
				user = "admin";
			}
			if (name.isEmpty()) {
				Toast.makeText(this, FunSDK.TS("Device_Name"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The same user names the add form refuses.
			if ("default".equalsIgnoreCase(user) || "666666".equals(user) || "guest".equalsIgnoreCase(user)) {
				Toast.makeText(this, FunSDK.TS("UserName_illegal"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks the current device list, so a device already in the account is refused before
			// any request is sent.
			if (DataCenter.Instance().GetDBDeviceInfo(mSn) != null) {
				Toast.makeText(this, FunSDK.TS("Device_Exist"), Toast.LENGTH_SHORT).show();
				return;
			}
			mInfo = new SDBDeviceInfo();
			G.SetValue(mInfo.st_0_Devmac, mSn);
			G.SetValue(mInfo.st_1_Devname, name);
			G.SetValue(mInfo.st_4_loginName, user);
			// The password is not trimmed, so spaces typed are kept.
			G.SetValue(mInfo.st_5_loginPsw, GetEditText(R.id.add_search_pwd));
			// A device added by serial number has no port of its own.
			mInfo.st_6_nDMZTcpPort = 0;
			// Type 0, so DataCenter.isFishEye relies on the saved flag, not the type, for this
			// device.
			mInfo.st_7_nType = 0;
			APP.ShowProgess(FunSDK.TS("Waiting2"));
			// The reply comes later in OnFunSDKResult; the progress dialog stays until then.
			FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mInfo), "", "", 0);
			// Stores the login for this serial on the phone right away, before the add is
			// confirmed, with the same user and password put in the struct.
			FunSDK.DevSetLocalPwd(mSn, user, G.ToString(mInfo.st_5_loginPsw));
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only what 5004 is handled; any other SDK message is ignored and leaves the progress
		// dialog up.
		if (msg.what != 5004) {
			return 0;
		}
		APP.HideProgess();
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		// Only internet logins broadcast the update, with the serial and flag 0.
		if (DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
			Intent update = new Intent("com.mobile.myeye.update_device");
			update.putExtra("device_sn", mSn);
			update.putExtra("device_update_flag", 0);
			sendBroadcast(update);
		}
		// Back to the main screen already running, which adds the device to its list and closes
		// its add panel.
		Intent main = new Intent(this, MyEyeMainActivity.class);
		// CLEAR_TOP with SINGLE_TOP closes the screens above the main one and delivers this intent
		// to the existing instance through onNewIntent instead of making a new one.
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		main.putExtra("info", mInfo);
		main.putExtra("AddFragmentDismiss", "AddFragmentDismiss");
		startActivity(main);
		finish();
		return 0;
	}
}
