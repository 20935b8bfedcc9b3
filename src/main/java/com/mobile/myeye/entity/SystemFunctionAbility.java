/*
 * Reads a device's function list from its JSON reply and keeps only whether its encoder offers
 * Smart H.264. onParse must run before getSmartH264 means anything.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a device can do ("SystemFunction"), read only: here whether its encoder offers Smart
 * H.264 (EncodeFunction.SmartH264).
 */
public class SystemFunctionAbility implements IConfigBase {
	private final String mName;
	private boolean mSmartH264;

	public SystemFunctionAbility(String name) {
		mName = name;
	}

	/** Returns the reply's Ret (100 is success), or 0 when it cannot be read. */
	public int onParse(String json) {
		try {
			JSONObject reply = new JSONObject(json);
			JSONObject functions = reply.optJSONObject(mName);
			if (functions != null) {
				JSONObject encode = functions.optJSONObject("EncodeFunction");
				// A missing EncodeFunction block reads as false. A missing top block leaves the
				// earlier value, which starts as false.
				mSmartH264 = encode != null && encode.optBoolean("SmartH264");
			}
			// Ret is returned even when the function block was absent, so a 100 does not prove the
			// flag was read.
			return reply.optInt("Ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean getSmartH264() {
		return mSmartH264;
	}

	/** An ability is only read; there is nothing to send. */
	@Override
	public String getSendMsg() {
		return null;
	}
}
