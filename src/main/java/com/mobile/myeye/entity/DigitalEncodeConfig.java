/*
 * Adapts the base encode config, which works on an array of channel blocks, to the reply and
 * message of a single channel. onParse wraps the channel's block in a one-element array, parses it
 * as index 0 and remembers the channel. getSendMsg takes element 0 back out and sends it under the
 * per-channel key.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encoding of one digital channel of a recorder ("NetUse.DigitalEncode"): the same main and
 * extra stream settings as Simplify.Encode, for the camera behind that channel. The channel's
 * block (MainFormat and ExtraFormat) sits under the per-channel key, e.g.
 * "NetUse.DigitalEncode.[1]", or at the channel's index when the device sends an array.
 */
public class DigitalEncodeConfig extends EncodeConfigSimplify {
	private final String mName;
	/**
	 * -1 until a parse finds the channel's block; while it is -1, the base message is sent
	 * unchanged.
	 */
	private int mChannel = -1;

	public DigitalEncodeConfig(String name) {
		super(name);
		mName = name;
		// The one block parsed is element 0 of the array the base class keeps.
		_chnIndex = 0;
	}

	/** Returns the reply's Ret (100 is success), or 0 when it has nothing for the channel. */
	@Override
	public int onParse(String json, int channel) {
		try {
			JSONObject reply = new JSONObject(json);
			JSONObject block = MyUtils.getConfigBlock(reply, mName, channel);
			if (block == null) {
				return 0;
			}
			mChannel = channel;
			JSONObject one = new JSONObject();
			one.put(RET, reply.optInt(RET, 0));
			// Example: for channel 1, the found block becomes the only element of the array under
			// mName, with the reply's Ret copied beside it, and the base reads it as channel 0.
			one.put(mName, new JSONArray().put(block));
			return super.onParse(one.toString(), 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public String getSendMsg() {
		String all = super.getSendMsg();
		if (all == null || mChannel < 0) {
			return all;
		}
		try {
			// Element 0 of the array the base builds, which is the one channel that was parsed.
			JSONObject block = new JSONObject(all).optJSONArray(mName).optJSONObject(0);
			String key = MyUtils.getKey(mName, mChannel);
			JSONObject object = new JSONObject();
			object.put(NAME, key);
			object.put(key, block);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
