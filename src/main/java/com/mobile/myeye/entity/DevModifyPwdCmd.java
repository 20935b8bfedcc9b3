/*
 * Collects the user and password values through setters and turns them into the JSON command for
 * the device; sending happens elsewhere.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The command that changes a device user's password: the user, the old and the new password,
 * both as MD5 digests the device's own way (FunSDK.DevMD5Encrypt).
 */
public class DevModifyPwdCmd implements IConfigBase {
	private final String mName;
	private String mUserName;
	private String mPassWord;
	private String mNewPassWord;

	public DevModifyPwdCmd(String name) {
		mName = name;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setPassWord(String passWord) {
		mPassWord = passWord;
	}

	public void setNewPassWord(String newPassWord) {
		mNewPassWord = newPassWord;
	}

	@Override
	public String getSendMsg() {
		JSONObject object = new JSONObject();
		try {
			JSONObject cmd = new JSONObject();
			// The values go in exactly as set; no hashing happens here.
			cmd.put("EncryptType", "MD5");
			// org.json drops a key whose value is null, so a field never set is left out of the
			// command.
			cmd.put("UserName", mUserName);
			cmd.put("PassWord", mPassWord);
			cmd.put("NewPassWord", mNewPassWord);
			object.put("Name", mName);
			object.put("SessionID", "0x0000000A");
			object.put(mName, cmd);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}
}
