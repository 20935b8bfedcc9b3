/*
 * Splits an alarm push's extra text into the message and the sub-device serial number. parseJson
 * must be called first, and each call replaces both values.
 */
package com.mobile.myeye.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra text an alarm push may carry ("AlarmMsg"), sent when a linked sub-device (a sensor
 * behind a gateway) raised the alarm: the message to show and the sub-device's serial number.
 */
public class LinkCenterExt {
	private String mMsg;
	private String mSubSn;

	/** Reads {"Msg": ..., "SubSn": ...}; text that is not such JSON is taken as the message itself. */
	public void parseJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// optString with a null fallback leaves a missing key as null rather than an empty
			// string.
			mMsg = obj.optString("Msg", null);
			mSubSn = obj.optString("SubSn", null);
		} catch (JSONException e) {
			mMsg = json;
			mSubSn = null;
		}
	}

	public String getMsg() {
		return mMsg;
	}

	public String getSubSn() {
		return mSubSn;
	}
}
