/*
 * Reads one channel's capability block from the recorder's reply and keeps its EncodeEnable flag.
 * It then feeds the same block to the base capability parser as if it were a camera's
 * EncodeCapability at channel 0.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encoding capability of one digital channel of a recorder ("NetUse.DigitalAbility"):
 * whether the camera behind it can be set up from here (EncodeEnable) and, as for a camera's own
 * EncodeCapability, the resolutions and encode power it offers.
 */
public class DigitalEncodeConfigAbility extends EncodeConfigAbility {
	private static final String ENCODE_CAPABILITY = "EncodeCapability";
	private final String mName;
	private boolean mEncodeEnable;

	public DigitalEncodeConfigAbility(String name) {
		// The base gets EncodeCapability as its name, so it looks for the block under that key in
		// the reply built below.
		super(ENCODE_CAPABILITY);
		mName = name;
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
			// false when the key is absent; left as before when the reply has no block for the
			// channel.
			mEncodeEnable = block.optBoolean("EncodeEnable");
			JSONObject one = new JSONObject();
			// The reply's Ret is copied so the base parser returns it.
			one.put(RET, reply.optInt(RET, 0));
			// The capability's fields sit in the channel's block itself, beside EncodeEnable.
			one.put(ENCODE_CAPABILITY, block);
			// The capability is the one camera's, so its per-channel entries are at 0.
			return super.onParse(one.toString(), 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isEncodeEnable() {
		return mEncodeEnable;
	}
}
