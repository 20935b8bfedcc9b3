/*
 * Stand-in for the device SDK's "NetUse.DigitalHumanAbility" bean (com.lib.bean.DigitalHumanAbility):
 * whether the camera behind a channel detects humans, and can light a lamp or play a sound on alarm.
 * It goes to the alarm screen inside an Intent, so it is Serializable.
 */
package com.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class DigitalHumanAbility implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean humanDection;
	private boolean supportAlarmLinkLight;
	private boolean supportAlarmVoiceTips;

	/**
	 * Reads a reply for the config name (its Name may carry the channel, "name.[n]"); false when it
	 * is a refusal or holds no such config.
	 */
	public boolean onParse(String json, String name) {
		try {
			JSONObject root = JSON.parseObject(json);
			if (root == null || (root.containsKey("Ret") && root.getIntValue("Ret") != HandleConfigData.RET_OK)) {
				return false;
			}
			String key = root.getString("Name");
			if (key == null || !key.startsWith(name)) {
				key = name;
			}
			JSONObject data = root.getJSONObject(key);
			if (data == null) {
				return false;
			}
			humanDection = data.getBooleanValue("HumanDection");
			supportAlarmLinkLight = data.getBooleanValue("SupportAlarmLinkLight");
			supportAlarmVoiceTips = data.getBooleanValue("SupportAlarmVoiceTips");
			return true;
		} catch (JSONException | ClassCastException e) {
			return false;
		}
	}

	public boolean isHumanDection() {
		return humanDection;
	}

	public boolean isSupportAlarmLinkLight() {
		return supportAlarmLinkLight;
	}

	public boolean isSupportAlarmVoiceTips() {
		return supportAlarmVoiceTips;
	}
}
