/*
 * Holds one face-detection alarm configuration: enable, level, match rate, mode, time, region, and
 * the event-handler actions for message, record, snapshot and voice. onParse fills the fields from
 * the object under MyUtils.getKey(mName) and keeps the parsed EventHandler object. The setters
 * change the fields, and getSendMsg writes them back into that same EventHandler before building
 * the request with a fixed SessionID. Because the parsed handler is reused, its keys that this
 * class does not model are sent back unchanged.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;
import com.mobile.myeye.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetectionConfig implements IConfigBase {
    public static final String NAME = "Name";
    public static final String RET = "Ret";
    private static final String MATCHRATE = "MatchRate";
    private static final String MODE = "Mode";
    private static final String TIME = "Time";
    private static final String EVENTHANDLER = "EventHandler";
    private static final String ENABLE = "Enable";
    private static final String LEVEL = "Level";
    private static final String REGION = "Region";
    private static final String RECORDMASK = "RecordMask";
    private static final String SNAPSHOTMASK = "SnapShotMask";
    private static final String SNAPENABLE = "SnapEnable";
    private static final String RECORDENABLE = "RecordEnable";
    private static final String MESSAGEENABLE = "MessageEnable";
    private static final String SESSIONID = "SessionID";
    private static final String VOICE_ENABLE = "VoiceEnable";
    private static final String VOICE_TYPE = "VoiceType";

    private JSONArray mRegion;
    private boolean mLevel;
    private boolean mEnable;
    private boolean mSnap;
    private boolean mRecord;
    private boolean mMessage;
    /**
     * Shared between onParse and getSendMsg, and modified in place by getSendMsg each time it
     * runs.
     */
    private JSONObject mEventHandler;
    private int Time;
    private int Mode;
    private int MatchRate;
    private String mSnapShotMask;
    private String mRecordMask;
    private String mName;
    
    /**
     * -1 means no VoiceType has been parsed or set, and getSendMsg then writes neither voice key.
     */
    private int mVoiceType = -1;
    
    private boolean mVoiceEnable;

    /**
     * Only stores the name. getSendMsg before any onParse sends no EventHandler and all other
     * values at their defaults.
     */
    public FaceDetectionConfig(String name) {
        mName = name;
    }
    
    /**
     * @return int the MatchRate
     */
    public int getMatchRate() {
        return MatchRate;
    }

    /**
     * @param matchRate the MatchRate to set
     */
    public void setMatchRate(int matchRate) {
        MatchRate = matchRate;
    }

    /**
     * @return int the Mode
     */
    public int getMode() {
        return Mode;
    }

    /**
     * @param mode the Mode to set
     */
    public void setMode(int mode) {
        Mode = mode;
    }

    /**
     * @return int the Time
     */
    public int getTime() {
        return Time;
    }

    /**
     * @param time the Time to set
     */
    public void setTime(int time) {
        Time = time;
    }

    /**
     * @return String the mRecordMask
     */
    public String getRecordMask() {
        return mRecordMask;
    }

    /**
     * @param recordMask the mRecordMask to set
     */
    public void setRecordMask(String recordMask) {
        mRecordMask = recordMask;
    }

    /**
     * @return String the mSnapShotMask
     */
    public String getSnapShotMask() {
        return mSnapShotMask;
    }

    /**
     * @param snapShotMask the mSnapShotMask to set
     */
    public void setSnapShotMask(String snapShotMask) {
        mSnapShotMask = snapShotMask;
    }

    /**
     * @return boolean the mSnap
     */
    public boolean isSnap() {
        return mSnap;
    }

    /**
     * @param snap the mSnap to set
     */
    public void setSnap(boolean snap) {
        mSnap = snap;
    }

    /**
     * @return boolean the mRecord
     */
    public boolean isRecord() {
        return mRecord;
    }

    /**
     * @param record the mRecord to set
     */
    public void setRecord(boolean record) {
        mRecord = record;
    }

    /**
     * @return the mEnable
     */
    public boolean getEnable() {
        return mEnable;
    }

    /**
     * @param enable the mEnable to set
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }
    
    /**
     * @return the mMessage
     */
    public boolean getMessage() {
        return mMessage;
    }

    /**
     * @param message the mMessage to set
     */
    public void setMessage(boolean message) {
        mMessage = message;
    }

    /**
     * @return boolean the mLevel
     */
    public boolean getLevel() {
        return mLevel;
    }

    /**
     * @param level the mLevel to set
     */
    public void setLevel(boolean level) {
        mLevel = level;
    }

    /**
     * @return JSONArray the mRegion
     */
    public JSONArray getRegion() {
        return mRegion;
    }

    /**
     * @param region the mRegion to set
     */
    public void setRegion(JSONArray region) {
        mRegion = region;
    }
    
    public int getVoiceType() {
        return mVoiceType;
    }

    public void setVoiceType(int mVoiceType) {
        this.mVoiceType = mVoiceType;
    }
    
    public boolean isVoiceEnable() {
        return mVoiceEnable;
    }

    public void setVoiceEnable(boolean mVoiceEnable) {
        this.mVoiceEnable = mVoiceEnable;
    }

    @Override
    public String getSendMsg() {
        JSONObject object = new JSONObject();
        try {
            // Both the Name value and the config key pass through MyUtils.getKey, matching the key
            // onParse reads.
            object.put(NAME, MyUtils.getKey(mName));
            object.put(SESSIONID, "0x0000000A");
            JSONObject jsonObj_Config = new JSONObject();
            if (mEventHandler != null) {
                mEventHandler.put(MESSAGEENABLE, mMessage);
                mEventHandler.put(RECORDENABLE, mRecord);
                mEventHandler.put(RECORDMASK, mRecordMask);
                mEventHandler.put(SNAPENABLE, mSnap);
                mEventHandler.put(SNAPSHOTMASK, mSnapShotMask);
                if (mVoiceType != -1) {
                    // VoiceEnable is written back only if the parsed handler already had that key.
                    // VoiceType is written whenever mVoiceType is not -1, for example after
                    // setVoiceType(2).
                    if (mEventHandler.has(VOICE_ENABLE)) {
                        mEventHandler.put(VOICE_ENABLE, mVoiceEnable);
                    }
                    mEventHandler.put(VOICE_TYPE, mVoiceType);
                }
            }
            // When no EventHandler was parsed, this puts null, which org.json treats as removing
            // the key, so the message has no EventHandler.
            jsonObj_Config.put(EVENTHANDLER, mEventHandler);
            jsonObj_Config.put(ENABLE, mEnable);
            jsonObj_Config.put(LEVEL, mLevel);
            jsonObj_Config.put(MATCHRATE, getMatchRate());
            jsonObj_Config.put(MODE, getMode());
            jsonObj_Config.put(TIME, getTime());
            // Region is included only once it has been parsed or set.
            if (null != mRegion) {
                jsonObj_Config.put(REGION, mRegion);
            }
            object.put(MyUtils.getKey(mName), jsonObj_Config);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the caller gets null instead of a partial message.
            return null;
        }
        return object.toString();
    }

    public int onParse(String json) {
        // Stays 0 when the reply has no Ret key, and is returned on every path.
        int ret = 0;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(RET)) {
                ret = object.optInt(RET);
            }
            // When the reply lacks the config object, all fields keep their previous values.
            JSONObject jsonObject = object.optJSONObject(MyUtils.getKey(mName));
            if (null == jsonObject) {
                return ret;
            }
            if (jsonObject.has(LEVEL)) {
                // Unlike optBoolean, getBoolean and getInt throw on a mismatched type, such as
                // "Level":"yes". The catch then returns ret with the earlier fields already
                // updated.
                mLevel = jsonObject.getBoolean(LEVEL);
            }
            if (jsonObject.has(REGION)) {
                mRegion = jsonObject.optJSONArray(REGION);
            }
            if (jsonObject.has(ENABLE)) {
                setEnable(jsonObject.getBoolean(ENABLE));
            }
            if (jsonObject.has(MATCHRATE)) {
                setMatchRate(jsonObject.getInt(MATCHRATE));
            }
            if (jsonObject.has(MODE)) {
                setMode(jsonObject.getInt(MODE));
            }
            if (jsonObject.has(TIME)) {
                setTime(jsonObject.getInt(TIME));
            }
            // Without an EventHandler this returns Ret, and the event and voice fields keep their
            // previous values.
            if (!jsonObject.has(EVENTHANDLER)) {
                return ret;
            }
            mEventHandler = jsonObject.optJSONObject(EVENTHANDLER);
            // MessageEnable alone gates all five reads. Each of the other four keys must then be
            // present with the right type, or the getter throws and the remaining reads, including
            // the voice fields, are skipped.
            if (mEventHandler.has(MESSAGEENABLE)) {
                setMessage(mEventHandler.getBoolean(MESSAGEENABLE));
                setRecord(mEventHandler.getBoolean(RECORDENABLE));
                setRecordMask(mEventHandler.getString(RECORDMASK));
                setSnap(mEventHandler.getBoolean(SNAPENABLE));
                setSnapShotMask(mEventHandler.getString(SNAPSHOTMASK));
            }
            
            // VoiceEnable is read only when VoiceType is also present; otherwise both keep their
            // previous values.
            if (mEventHandler.has(VOICE_TYPE)) {
                if (mEventHandler.has(VOICE_ENABLE)) {
                    setVoiceEnable(mEventHandler.getBoolean(VOICE_ENABLE));
                }
                setVoiceType(mEventHandler.getInt(VOICE_TYPE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }
    
    /**
     * Returns 0 until an EventHandler containing MessageEnable has been parsed, whichever key is
     * asked for. A string of three or more characters loses its first two characters and is read
     * as base 16 ("0x0A" gives 10); shorter values go through optInt.
     */
    private int getValues(String key) {
        if (mEventHandler == null) {
            return 0;
        }
        int value = 0;
        if (mEventHandler.has(MESSAGEENABLE)) {
            String byteStrValue = mEventHandler.optString(key);
            if (null != byteStrValue && byteStrValue.length() > 2) {
                value = Integer.parseInt(byteStrValue.substring(2, byteStrValue.length()), 16);
            } else {
                value = mEventHandler.optInt(key);
            }
        }
        return value;
    }
}
