/*
 * Holds a fill light config parsed from a device reply and rebuilds the message sent back. onParse
 * keeps the whole channel block in mConfig and picks out WorkPeriod and MoveTrigLight. The setters
 * write straight into those JSON objects, and getSendMsg puts the two sub-objects back into
 * mConfig and wraps it under the key the reply used. Until an onParse succeeds, mConfig and
 * mWorkPeriod are empty and the key is the plain name.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;
import com.mobile.myeye.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's fill light ("Camera.WhiteLight"): its work mode (Auto, KeepOpen, Timing, Close,
 * Intelligent), the on/off times for Timing and, for lights that react to movement, the
 * sensitivity and how long they stay on (MoveTrigLight). Keys this class does not know go back
 * to the device as they came.
 */
public class CameraWhiteLight implements IConfigBase {
	private static final String WORK_MODE = "WorkMode";
	private static final String WORK_PERIOD = "WorkPeriod";
	private static final String MOVE_TRIG_LIGHT = "MoveTrigLight";

	private final String mName;
	/**
	 * Key the block was found under, reused when sending.
	 */
	private String mKey;
	private JSONObject mConfig = new JSONObject();
	private JSONObject mWorkPeriod = new JSONObject();
	private JSONObject mMoveTrigLight;

	public CameraWhiteLight(String name) {
		mName = name;
		mKey = name;
	}

	/** Returns the reply's Ret (100 is success), or 0 when it has no light block. */
	public int onParse(String json, int channel) {
		try {
			JSONObject reply = new JSONObject(json);
			JSONObject config = MyUtils.getConfigBlock(reply, mName, channel);
			if (config == null) {
				return 0;
			}
			// Keeps the key the device used: the plain name when the reply has it, otherwise the
			// per-channel key.
			mKey = reply.has(mName) ? mName : MyUtils.getKey(mName, channel);
			mConfig = config;
			mWorkPeriod = config.optJSONObject(WORK_PERIOD);
			// An empty WorkPeriod lets the time setters work, and it is sent back even when the
			// device had none.
			if (mWorkPeriod == null) {
				mWorkPeriod = new JSONObject();
			}
			// Stays null when the light has no such block. Level and Duration then read 0, their
			// setters do nothing, and the block is not sent.
			mMoveTrigLight = config.optJSONObject(MOVE_TRIG_LIGHT);
			return reply.optInt("Ret", 0);
		} catch (JSONException e) {
			// A reply that is not valid JSON leaves the earlier state in place.
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public String getSendMsg() {
		JSONObject object = new JSONObject();
		try {
			// Needed when mWorkPeriod is the empty default, which is not yet in mConfig; otherwise
			// this puts back the same object.
			mConfig.put(WORK_PERIOD, mWorkPeriod);
			if (mMoveTrigLight != null) {
				mConfig.put(MOVE_TRIG_LIGHT, mMoveTrigLight);
			}
			object.put("Name", mKey);
			object.put(mKey, mConfig);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	public String getWorkMode() {
		// Empty when the device sent no WorkMode.
		return mConfig.optString(WORK_MODE, "");
	}

	public void setWorkMode(String mode) {
		put(mConfig, WORK_MODE, mode);
	}

	public int getSHour() {
		// Each time field reads 0 when absent.
		return mWorkPeriod.optInt("SHour");
	}

	public void setSHour(int hour) {
		put(mWorkPeriod, "SHour", hour);
	}

	public int getSMinute() {
		return mWorkPeriod.optInt("SMinute");
	}

	public void setSMinute(int minute) {
		put(mWorkPeriod, "SMinute", minute);
	}

	public int getEHour() {
		return mWorkPeriod.optInt("EHour");
	}

	public void setEHour(int hour) {
		put(mWorkPeriod, "EHour", hour);
	}

	public int getEMinute() {
		return mWorkPeriod.optInt("EMinute");
	}

	public void setEMinute(int minute) {
		put(mWorkPeriod, "EMinute", minute);
	}

	/** The movement-triggered light's settings, or null when the light has none. */
	public JSONObject getMoveTrigLight() {
		return mMoveTrigLight;
	}

	public int getLevel() {
		return mMoveTrigLight == null ? 0 : mMoveTrigLight.optInt("Level");
	}

	public void setLevel(int level) {
		if (mMoveTrigLight != null) {
			put(mMoveTrigLight, "Level", level);
		}
	}

	/** Seconds the light stays on after movement. */
	public int getDuration() {
		return mMoveTrigLight == null ? 0 : mMoveTrigLight.optInt("Duration");
	}

	public void setDuration(int duration) {
		if (mMoveTrigLight != null) {
			put(mMoveTrigLight, "Duration", duration);
		}
	}

	private static void put(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			// JSONObject.put fails only on an invalid value such as NaN; wrapping it in an
			// unchecked exception lets the setters declare no throws.
			throw new IllegalArgumentException(e);
		}
	}
}
