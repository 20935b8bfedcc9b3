/*
 * Reads one channel's Smart H.264 setting from a device reply, lets the screen flip it and builds
 * the JSON to send back. onParse records three things: the key the reply used, the whole value
 * under that key, and the channel's entry. setSmartH264 writes into that entry, and getSendMsg
 * sends the value under the same key as {"Name": key, key: value}.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;
import com.mobile.myeye.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Smart H.264 switch ("AVEnc.SmartH264"): one entry per channel, each {"SmartH264": bool}.
 * Only the entry of the parsed channel is changed; the others go back as they came.
 */
public class H264Config implements IConfigBase {
	private static final String SMART_H264 = "SmartH264";
	private final String mName;
	/** The key the device used: the name itself, or the per-channel key. */
	private String mKey;
	private Object mValue;
	private JSONObject mEntry;

	public H264Config(String name) {
		mName = name;
		mKey = name;
	}

	/** Returns the reply's Ret (100 is success), or 0 when it has nothing for the channel. */
	public int onParse(String json, int channel) {
		try {
			JSONObject reply = new JSONObject(json);
			JSONObject entry = MyUtils.getConfigBlock(reply, mName, channel);
			if (entry == null) {
				return 0;
			}
			// The reply may name the block plainly or per channel. Sending it back under the same
			// key keeps the device's naming.
			mKey = reply.has(mName) ? mName : MyUtils.getKey(mName, channel);
			mValue = reply.get(mKey);
			mEntry = entry;
			return reply.optInt("Ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean getSmartH264() {
		return mEntry != null && mEntry.optBoolean(SMART_H264);
	}

	public void setSmartH264(boolean on) {
		// When nothing was parsed, a fresh one-entry array is built, so getSendMsg then sends
		// {"Name": name, name: [{"SmartH264": on}]}.
		if (mEntry == null) {
			mEntry = new JSONObject();
			mValue = new JSONArray().put(mEntry);
		}
		try {
			mEntry.put(SMART_H264, on);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String getSendMsg() {
		JSONObject object = new JSONObject();
		try {
			object.put("Name", mKey);
			object.put(mKey, mValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}
}
