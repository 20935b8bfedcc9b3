/*
 * Mirrors one channel's alarm detection block in plain fields for the UI and writes them back into
 * the JSON the device sent. onParse keeps the raw block and its EventHandler and copies the known
 * keys into fields; a field keeps its value when its key is absent. getSendMsg writes the fields
 * into those same JSON objects, so keys the class does not touch keep the device's values. The
 * voice fields take part only when the device reported VoiceType.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;
import com.mobile.myeye.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel's alarm detection config (motion, blind, video loss, human, sensor): whether it is
 * on, its sensitivity and what an alarm does (record, snapshot, message, voice). The block sits
 * under the per-channel key, e.g. "Detect.MotionDetect.[0]"; keys this class does not know go back
 * to the device as they came.
 */
public class CommonAlarmConfig implements IConfigBase {
	public static final String NAME = "Name";
	public static final String RET = "Ret";
	private static final String SESSIONID = "SessionID";
	private static final String ENABLE = "Enable";
	private static final String LEVEL = "Level";
	private static final String EVENTHANDLER = "EventHandler";
	private static final String RECORDENABLE = "RecordEnable";
	private static final String RECORDMASK = "RecordMask";
	private static final String SNAPENABLE = "SnapEnable";
	private static final String SNAPSHOTMASK = "SnapShotMask";
	private static final String MESSAGEENABLE = "MessageEnable";
	private static final String VOICE_ENABLE = "VoiceEnable";
	private static final String VOICE_TYPE = "VoiceType";

	private String mName;
	/**
	 * The last parsed block, written into in place by getSendMsg; null until a reply contains one.
	 */
	private JSONObject mConfig;
	/**
	 * The last parsed EventHandler, also written into in place.
	 */
	private JSONObject mEventHandler;
	private boolean mEnable;
	private int mLevel;
	private boolean mRecord;
	/**
	 * The mask strings are kept as text and sent back as they were read; this default holds until
	 * a reply gives one.
	 */
	private String mRecordMask = "0x00000000";
	private boolean mSnap;
	private String mSnapShotMask = "0x00000000";
	private boolean mMessage;
	private boolean mVoiceEnable;
	/** -1 until the device reports a voice type; only then voice is sent back. */
	private int mVoiceType = -1;

	public CommonAlarmConfig(String name) {
		mName = name;
	}

	public boolean getEnable() {
		return mEnable;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public boolean isRecord() {
		return mRecord;
	}

	public void setRecord(boolean record) {
		mRecord = record;
	}

	public String getRecordMask() {
		return mRecordMask;
	}

	public void setRecordMask(String recordMask) {
		mRecordMask = recordMask;
	}

	public boolean isSnap() {
		return mSnap;
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
	}

	public String getSnapShotMask() {
		return mSnapShotMask;
	}

	public void setSnapShotMask(String snapShotMask) {
		mSnapShotMask = snapShotMask;
	}

	public boolean getMessage() {
		return mMessage;
	}

	public void setMessage(boolean message) {
		mMessage = message;
	}

	public boolean isVoiceEnable() {
		return mVoiceEnable;
	}

	public void setVoiceEnable(boolean voiceEnable) {
		mVoiceEnable = voiceEnable;
	}

	public int getVoiceType() {
		return mVoiceType;
	}

	public void setVoiceType(int voiceType) {
		mVoiceType = voiceType;
	}

	@Override
	public String getSendMsg() {
		JSONObject object = new JSONObject();
		try {
			// The same per-channel key that onParse reads, so the received block and the sent
			// block match.
			String key = MyUtils.getKey(mName);
			object.put(NAME, key);
			object.put(SESSIONID, "0x0000000A");
			// Without a parsed block, only the known keys are sent.
			JSONObject config = mConfig == null ? new JSONObject() : mConfig;
			config.put(ENABLE, mEnable);
			config.put(LEVEL, mLevel);
			JSONObject handler = mEventHandler == null ? new JSONObject() : mEventHandler;
			handler.put(RECORDENABLE, mRecord);
			handler.put(RECORDMASK, mRecordMask);
			handler.put(SNAPENABLE, mSnap);
			handler.put(SNAPSHOTMASK, mSnapShotMask);
			handler.put(MESSAGEENABLE, mMessage);
			// Example: a reply without VoiceType leaves mVoiceType at -1, so VoiceEnable and
			// VoiceType are not written, even after setVoiceEnable.
			if (mVoiceType != -1) {
				handler.put(VOICE_ENABLE, mVoiceEnable);
				handler.put(VOICE_TYPE, mVoiceType);
			}
			config.put(EVENTHANDLER, handler);
			object.put(key, config);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	/** Returns the reply's Ret (100 is success), or 0 when it has none or cannot be read. */
	public int onParse(String json) {
		int ret = 0;
		try {
			JSONObject object = new JSONObject(json);
			// Ret is read before the block, so it is returned even when the reply has no block for
			// this key.
			ret = object.optInt(RET, 0);
			JSONObject config = object.optJSONObject(MyUtils.getKey(mName));
			if (config == null) {
				return ret;
			}
			mConfig = config;
			// Each opt call falls back to the current field, so a missing key keeps the earlier
			// value instead of resetting it.
			mEnable = config.optBoolean(ENABLE, mEnable);
			mLevel = config.optInt(LEVEL, mLevel);
			JSONObject handler = config.optJSONObject(EVENTHANDLER);
			if (handler != null) {
				mEventHandler = handler;
				mRecord = handler.optBoolean(RECORDENABLE, mRecord);
				mRecordMask = handler.optString(RECORDMASK, mRecordMask);
				mSnap = handler.optBoolean(SNAPENABLE, mSnap);
				mSnapShotMask = handler.optString(SNAPSHOTMASK, mSnapShotMask);
				mMessage = handler.optBoolean(MESSAGEENABLE, mMessage);
				// VoiceEnable is read only together with VoiceType, matching the pair that
				// getSendMsg sends.
				if (handler.has(VOICE_TYPE)) {
					mVoiceEnable = handler.optBoolean(VOICE_ENABLE, mVoiceEnable);
					mVoiceType = handler.optInt(VOICE_TYPE, mVoiceType);
				}
			}
		} catch (JSONException e) {
			// Only the JSON text itself can fail here, so such a reply returns 0 and changes
			// nothing.
			e.printStackTrace();
		}
		return ret;
	}
}
