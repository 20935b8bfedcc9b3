/*
 * Holds the main-stream and extra-stream encoding settings of one channel, reads them from a
 * device reply and writes them back. onParse keeps the whole array under the name key in
 * mJsonArrayInfo and copies the requested channel's MainFormat and ExtraFormat values into fields.
 * The setters change those fields. getSendMsg writes the fields back into the stored array at
 * _chnIndex and sends the full array, so onParse must run first, and the other channels' entries
 * go out as they were received.
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.DataCenter;
import com.mobile.myeye.setting.IConfigBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncodeConfigSimplify implements IConfigBase {
    public static final String MAIN_FORMAT = "MainFormat";
    private boolean mVideoEnable;
    private boolean mAudioEnable;
    private int mQuality;
    private int mFPS;
    private String mResolution;
    private JSONObject mJsonObj_Info;
    private boolean mEX_AudioEnable;
    private int mEX_Quality;
    private int mEX_FPS;
    private String mEX_Resolution;
    private boolean mEX_VideoEnable;
    /**
     * The parsed array is edited in place by getSendMsg rather than rebuilt, so keys this class
     * does not model survive the round trip.
     */
    private JSONArray mJsonArrayInfo;
    private String mName;
    /**
     * Read once when the object is built; later changes to nOptChannel are not seen. It can differ
     * from the nChannel passed to onParse, in which case settings read from one entry are written
     * into another.
     */
    int _chnIndex = DataCenter.Instance().nOptChannel;
    public static final String NAME = "Name";
    public static final String VIDEO_ENABLE = "VideoEnable";
    public static final String AUDIO_ENABLE = "AudioEnable";
    public static final String QUALITY = "Quality";
    public static final String FPS = "FPS";
    public static final String RESOLUTION = "Resolution";
    public static final String EXTRA_FORMAT = "ExtraFormat";
    public static final String VIDEO = "Video";
    public static final String RET = "Ret";
    
    /**
     * Only stores the reply key. mJsonArrayInfo stays null until onParse finds that key.
     */
    public EncodeConfigSimplify(String name) {
        mName = name;
    }

    /**
     * @param mEX_Resolution the mEX_Resolution to set
     */
    public void setEX_Resolution(String mEX_Resolution) {
        this.mEX_Resolution = mEX_Resolution;
    }

    /**
     * @param mEX_AudioEnable the mEX_AudioEnable to set
     */
    public void setEX_AudioEnable(boolean mEX_AudioEnable) {
        this.mEX_AudioEnable = mEX_AudioEnable;
    }

    /**
     * @param mEX_VideoEnble the mEX_VideoEnable to set
     */
    public void setEX_VideoEnable(boolean mEX_VideoEnble) {
        this.mEX_VideoEnable = mEX_VideoEnble;
    }

    /**
     * @param mEX_Quality the mEX_Quality to set
     */
    public void setEX_Quality(int mEX_Quality) {
        this.mEX_Quality = mEX_Quality;
    }

    /**
     * @param mEX_FPS the mEX_FPS to set
     */
    public void setEX_FPS(int mEX_FPS) {
        this.mEX_FPS = mEX_FPS;
    }

    /**
     * @return string the mEX_Resolution
     */
    public String getEX_Resolution() {
        return mEX_Resolution;
    }

    /**
     * @return boolean the mEX_AudioEnable
     */
    public boolean isEX_AudioEnable() {
        return mEX_AudioEnable;
    }

    /**
     * @return boolean the mEX_VideoEnable
     */
    public boolean isEX_VideoEnable() {
        return mEX_VideoEnable;
    }
    
    /**
     * @return int the mEX_Quality
     */
    public int getEX_Quality() {
        return mEX_Quality;
    }

    /**
     * @return int the mEX_FPS
     */
    public int getEX_FPS() {
        return mEX_FPS;
    }
    /**
     * @return String the mResolution
     */
    public String getResolution() {
        return mResolution;
    }

    /**
     * @param mResolution the mResolution to set
     */
    public void setResolution(String mResolution) {
        this.mResolution = mResolution;
    }

    /**
     * @return boolean the mAudioEnable
     */
    public boolean isAudioEnable() {
        return mAudioEnable;
    }

    /**
     * @param bAudioEnable the mAudioEnable to set
     */
    public void setAudioEnable(boolean bAudioEnable) {
        this.mAudioEnable = bAudioEnable;
    }
    
    /**
     * @return boolean the mVideoEnable
     */
    public boolean isVideoEnable() {
        return mVideoEnable;
    }
    
    /**
     * @param bVideoEnable the mVideoEnable to set
     */
    public void setVideoEnable(boolean bVideoEnable) {
        this.mVideoEnable = bVideoEnable;
    }

    /**
     * @return int the mQuality
     */
    public int getQuality() {
        return mQuality;
    }

    /**
     * @param mQuality the mQuality to set
     */
    public void setQuality(int mQuality) {
        this.mQuality = mQuality;
    }
    
    /**
     * @return int the mFPS
     */
    public int getFPS() {
        return mFPS;
    }    

    /**
     * @param mFPS the mFPS to set
     */
    public void setFPS(int mFPS) {
        this.mFPS = mFPS;
    }

    @Override
    public String getSendMsg() {
        // With no parsed array, the message carries only the Name key.
        JSONObject object = new JSONObject();
        try {
            object.put(NAME, mName);
            
            if (mJsonArrayInfo != null) {
                // Every chained path must exist in the entry at _chnIndex. optJSONObject returns
                // null for a missing index or key, and the following put then throws a
                // NullPointerException, which the JSONException catch does not handle.
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(EXTRA_FORMAT).put(AUDIO_ENABLE, isEX_AudioEnable());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(EXTRA_FORMAT).put(VIDEO_ENABLE, isEX_VideoEnable());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(EXTRA_FORMAT).optJSONObject(VIDEO).put(RESOLUTION, getEX_Resolution());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(EXTRA_FORMAT).optJSONObject(VIDEO).put(QUALITY, getEX_Quality());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(EXTRA_FORMAT).optJSONObject(VIDEO).put(FPS, getEX_FPS());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(MAIN_FORMAT).put(AUDIO_ENABLE, isAudioEnable());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(MAIN_FORMAT).put(VIDEO_ENABLE, isVideoEnable());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(MAIN_FORMAT).optJSONObject(VIDEO).put(RESOLUTION, getResolution());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(MAIN_FORMAT).optJSONObject(VIDEO).put(QUALITY, getQuality());
                mJsonArrayInfo.optJSONObject(_chnIndex).optJSONObject(MAIN_FORMAT).optJSONObject(VIDEO).put(FPS, getFPS());
                // The whole array is sent, so every channel entry received goes back, with only
                // the _chnIndex entry changed.
                object.put(mName, mJsonArrayInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the caller gets null instead of a partial message.
            return null;
        }
        return object.toString();
    }
    
    /**
     * @return int
     */
    public int onParse(String json, int nChannel) {
        // Stays 0 when the reply has no Ret key. It is also returned after a parse error, with the
        // fields left as they were before the failing step.
        int ret = 0;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(RET)) {
                ret = object.optInt(RET);
            }
            if (object.has(mName)) {
                mJsonArrayInfo = object.optJSONArray(mName);
                // nChannel must index an existing object. Otherwise mJsonObj_Info is null and the
                // has() call below throws a NullPointerException outside the catch.
                mJsonObj_Info = mJsonArrayInfo.optJSONObject(nChannel);
                // ExtraFormat下的数据
                if (mJsonObj_Info.has(EXTRA_FORMAT)) {
                    JSONObject jsonObj_ExtraFormat = new JSONObject();
                    jsonObj_ExtraFormat = mJsonObj_Info.optJSONObject(EXTRA_FORMAT);
                    // Each field changes only when its key is present, so missing keys keep values
                    // from an earlier parse or setter.
                    if (jsonObj_ExtraFormat.has(AUDIO_ENABLE)) {
                        mEX_AudioEnable = jsonObj_ExtraFormat.optBoolean(AUDIO_ENABLE);
                    }
                    System.out.println("TTT:" + mEX_AudioEnable);
                    if (jsonObj_ExtraFormat.has(VIDEO_ENABLE)) {
                        mEX_VideoEnable = jsonObj_ExtraFormat.optBoolean(VIDEO_ENABLE);
                    }
                    if (jsonObj_ExtraFormat.has(VIDEO)) {
                        JSONObject jsonObj_Video = jsonObj_ExtraFormat.optJSONObject(VIDEO);
                        System.out.println("TTT:" + jsonObj_Video);
                        if (jsonObj_Video.has(FPS)) {
                            mEX_FPS = jsonObj_Video.optInt(FPS);
                        }
                        if (jsonObj_Video.has(QUALITY)) {
                            mEX_Quality = jsonObj_Video.optInt(QUALITY);
                        }
                        if (jsonObj_Video.has(RESOLUTION)) {
                            mEX_Resolution = jsonObj_Video.optString(RESOLUTION);
                        }
                    }
                }
                // MainFormat下的数据
                if (mJsonObj_Info.has(MAIN_FORMAT)) {
                    JSONObject jsonObj_MainFormat = new JSONObject();
                    jsonObj_MainFormat = mJsonObj_Info.optJSONObject(MAIN_FORMAT);
                    if (jsonObj_MainFormat.has(AUDIO_ENABLE)) {
                        mAudioEnable = jsonObj_MainFormat.optBoolean(AUDIO_ENABLE);
                    }
                    if (jsonObj_MainFormat.has(VIDEO_ENABLE)) {
                        mVideoEnable = jsonObj_MainFormat.optBoolean(VIDEO_ENABLE);
                    }
                    // A Video key whose value is not an object gives null here, and the has()
                    // calls on it would throw.
                    if (jsonObj_MainFormat.has(VIDEO)) {
                        JSONObject jsonObj_Video = jsonObj_MainFormat.optJSONObject(VIDEO);
                        if (jsonObj_Video.has(FPS)) {
                            mFPS = jsonObj_Video.optInt(FPS);
                        }
                        if (jsonObj_Video.has(QUALITY)) {
                            mQuality = jsonObj_Video.optInt(QUALITY);
                        }
                        if (jsonObj_Video.has(RESOLUTION)) {
                            mResolution = jsonObj_Video.optString(RESOLUTION);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON lands here before any field is touched, leaving ret at 0.
            e.printStackTrace();
        }
        
        return ret;
    }
}
