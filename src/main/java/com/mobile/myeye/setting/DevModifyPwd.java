/*
 * Changes the login password of the selected device and exposes a safety-question entry. On create
 * it fills the user field from the device database, or with "admin", and registers a set-only
 * "ModifyPassword" config backed by mPwdCmd. It then sends two general commands:
 * "GetSafetyAbility" and "SetLanguage". The ability reply decides whether the safety-question
 * button is shown, and it stores a per-device code from 0 to 5 through SPUtil. setValues checks
 * the input fields and fills mPwdCmd with the user name and the old and new passwords, both passed
 * through FunSDK.DevMD5Encrypt.
 */
package com.mobile.myeye.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SetLanguage;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONF_MODIFY_PSW;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.SetSafetyQuestionActivity;
import com.mobile.myeye.entity.DevModifyPwdCmd;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

public class DevModifyPwd extends DevConfigBase
{
	private boolean mIsWeakPwd;
	private DevModifyPwdCmd mPwdCmd;
	SDK_CONF_MODIFY_PSW _cfg = new SDK_CONF_MODIFY_PSW();
	@Override
	public void MyOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activty_modify_pwd);
		findViewById(R.id.btn_set_safety_question).setOnClickListener(this);
		// Comes from the launching intent's "weakPwd" extra and defaults to false.
		mIsWeakPwd = getIntent().getBooleanExtra("weakPwd", false);
		SetTitle(FunSDK.TS("Modify_pwd"));
		SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID);
		// Without a database record for the device, the user field falls back to "admin".
		if(devInfo!=null){
			SetValue(R.id.etUser, G.ToString(devInfo.st_4_loginName));
		}else{
			SetValue(R.id.etUser, "admin");
		}
		
		mPwdCmd = new DevModifyPwdCmd("ModifyPassword");
		AddSetCfg(new ConfigParam("ModifyPassword",mPwdCmd));
		
		// The reply arrives in OnFunSDKResult as message 5131, and is matched by its
		// "GetSafetyAbility" string.
		FunSDK.DevCmdGeneral(GetId(), DataCenter.Instance().strOptDevID, 1650, "GetSafetyAbility", 0, 5000, null, -1, 0);
		
		SetLanguage sLanguage = new SetLanguage();
		sLanguage.setLanguage(MyUtils.getSetLanguage(this));
		// The payload is the app's language wrapped by HandleConfigData.getSendData under the
		// "SetLanguage" name.
		FunSDK.DevCmdGeneral(GetId(), DataCenter.Instance().strOptDevID, 1650, "SetLanguage", 0, 5000, HandleConfigData.getSendData("SetLanguage", "0x01", sLanguage).getBytes(), -1, 0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_set_safety_question:
			String username = GetStringValue(R.id.etUser);
			// The user "admin" goes straight to the question screen. Any other user first sees a
			// warning dialog, where OK still opens the same screen with request code 100 and
			// Cancel only dismisses.
			if ("admin".equals(username)) {
				Intent intent = new Intent(this,SetSafetyQuestionActivity.class);
				startActivityForResult(intent, 100);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(FunSDK.TS("Warm_prompt"));
				builder.setMessage(FunSDK.TS("only_admin_support_set_question"));
				builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DevModifyPwd.this,SetSafetyQuestionActivity.class);
						startActivityForResult(intent, 100);
					}
				}).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.setCancelable(true);
				builder.create().show();
			}
			
			break;
		}
		// Reached for every click, including after the safety-question branch has run.
		super.onClick(v);
	}


	@Override
	public int setValues() {
		String user = GetEditText(R.id.etUser);
		// An empty user name shows a toast and returns -1 before mPwdCmd is touched.
		if(user.isEmpty()) {
			Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
			return -1;
		}

		String newPwd = GetEditText(R.id.etPwd2);
		String confirmPwd = GetEditText(R.id.etPwd3);

		// Only the new password and its confirmation are compared. The old password from etPwd1 is
		// sent as entered.
		if(!newPwd.equals(confirmPwd)) {
			Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
			return -1;
		}
		mPwdCmd.setUserName(GetEditText(R.id.etUser));
		mPwdCmd.setPassWord(FunSDK.DevMD5Encrypt(GetEditText(R.id.etPwd1)));
		// confirmPwd equals newPwd at this point, so either could be used.
		mPwdCmd.setNewPassWord(FunSDK.DevMD5Encrypt(confirmPwd));
		// 修改密码
		return 0;
	}
	
	public void updateUI(boolean bSuccess, String jsonName) {
	};
	
	@Override
	public void updateUI(int id, boolean bIsSetting) {

	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent)
	{
		switch ( msg.what )
		{
		case 5131:
			if ( msg.what == 5131 )
			{
				// Check Data Source
				if ("GetSafetyAbility".equals(msgContent.str)) {
					// A negative arg1 stores nothing and leaves the button in its layout state.
					if (msg.arg1 >= 0) {
						HandleConfigData<GetSafetyAbility> config = new  HandleConfigData();
						// The payload is converted with G.ToString and parsed into
						// GetSafetyAbility. If parsing fails, nothing is changed.
						if (config.getDataObj(G.ToString(msgContent.pData), GetSafetyAbility.class)) {
							GetSafetyAbility safety = config.getObj();
							// With question value q and QR value v, v == 0 stores q, and v of 1 or
							// 2 stores 3 + q. For example, q = 2 and v = 1 stores 5. If both are 0
							// the code is 0 and the button stays hidden. Values outside 0 to 2
							// store nothing.
							if (safety.getQuestion() > 0 || safety.getVerifyQRCode() > 0) {
								findViewById(R.id.btn_set_safety_question).setVisibility(View.VISIBLE);
								if (safety.getVerifyQRCode() == 0) {
									if (safety.getQuestion() == 0) {
										SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 0);
									} else if (safety.getQuestion() == 1) {
										SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 1);
									} else if (safety.getQuestion() == 2) {
										SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 2);
									}
								} else if (safety.getVerifyQRCode() == 1 || safety.getVerifyQRCode() == 2) {
									if (safety.getQuestion() == 0) {
										SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 3);
									} else if (safety.getQuestion() == 1) {
										SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 4);
									} else if (safety.getQuestion() == 2) {
										SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 5);
									}
								}
							} else {
								SPUtil.getInstance(getApplicationContext()).setSettingParam(DataCenter.Instance().strOptDevID+"QuestionORVerifyQRCode", 0);
							}
						}
					}
				} else if ("SetLanguage".equals(msgContent.str)) {
					int nSeq = msg.arg1;
				}
			}
			break;
		}
		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	public void updateUIByJson(String jsonName, boolean set) {



	}

	@Override
	public void updateUI(String jsonName, String json) {
		
	}
}
