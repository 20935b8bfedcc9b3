/*
 * Reads a camera's light abilities for one channel out of a device's JSON reply and keeps them as
 * three flags for the screens to query. onParse must run before the getters mean anything. Until
 * then, and whenever the reply holds no block for the channel, the flags keep their earlier
 * values, which start as false.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which lights a channel's camera has ("NetUse.DigitalLightAbility"): a fill light, a double
 * light bulb or a music light bulb.
 */
public class DigitalLightAbility {
	/**
	 * The config name that is looked up in the reply, as given by the caller.
	 */
	private final String mName;
	private boolean mSupportCameraWhiteLight;
	private boolean mSupportDoubleLightBulb;
	private boolean mSupportMusicLightBulb;

	public DigitalLightAbility(String name) {
		mName = name;
	}

	/** Returns the reply's Ret (100 is success), or 0 when it has nothing for the channel. */
	public int onParse(String json, int channel) {
		try {
			JSONObject reply = new JSONObject(json);
			JSONObject ability = MyUtils.getConfigBlock(reply, mName, channel);
			if (ability == null) {
				return 0;
			}
			// optBoolean gives false for a missing or non-boolean key, so an absent ability reads
			// as unsupported.
			mSupportCameraWhiteLight = ability.optBoolean("SupportCameraWhiteLight");
			mSupportDoubleLightBulb = ability.optBoolean("SupportDoubleLightBulb");
			mSupportMusicLightBulb = ability.optBoolean("SupportMusicLightBulb");
			// A reply without Ret counts as 0, the same value returned for a missing block or for
			// unreadable JSON.
			return reply.optInt("Ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isSupportCameraWhiteLight() {
		return mSupportCameraWhiteLight;
	}

	public boolean isSupportDoubleLightBulb() {
		return mSupportDoubleLightBulb;
	}

	public boolean isSupportMusicLightBulb() {
		return mSupportMusicLightBulb;
	}
}
