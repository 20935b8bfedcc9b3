/*
 * Parses a device's encoding-capability reply for one channel into flat fields that the getters
 * read. onParse takes the object under the name given at construction and keeps it in
 * mJsonobj_EncodeCapability. It then reads the top-level limits, the first entry of the
 * CombEncodeInfo and EncodeInfo arrays, and per-channel arrays indexed by the channel argument.
 * Mask and per-channel values may arrive as hex strings, which the getValue/getValues helpers
 * convert; those helpers read objects that onParse has just stored. Fields persist across calls,
 * and only keys present in a reply overwrite them.
 */
package com.mobile.myeye.entity;

import android.util.Log;

import com.mobile.myeye.setting.IConfigBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncodeConfigAbility implements IConfigBase {
    public static final String ENCODE_INFO = "EncodeInfo";
    public static final String COMB_ENCODE_INFO = "CombEncodeInfo";
    public static final String IMAGE_SIZE_PERCHANNEL = "ImageSizePerChannel";
    public static final String MAX_BITRATE = "MaxBitrate";
    public static final String EXIMAGE_SIZE_PERCHANNEL = "ExImageSizePerChannel";
    public static final String COMPRESSION_MASK = "CompressionMask";
    public static final String RESOLUTION_MASK = "ResolutionMask";
    public static final String MAX_ENCODEPOWER = "MaxEncodePower";
    public static final String CHANNEL_MAX_SETSYNC = "ChannelMaxSetSync";
    public static final String MAX_ENCODE_POWER_PERCHANNEL = "MaxEncodePowerPerChannel";
    public static final String EXIMAGE_SIZE_PERCHANNELEX = "ExImageSizePerChannelEx";
    public static final String HAVE_AUDIO = "HaveAudio";
    public static final String STREAM_TYPE = "StreamType";
    public static final String ENABLE = "Enable";
    public static final String RET = "Ret";
    public static final String NAME = "Name";
    /**
     * Top-level key whose object in the reply holds the capability data.
     */
    private String mName;
    /**
     * Scratch state shared with getValue(String) and getValues. onParse points these at the
     * CombEncodeInfo array and its first entry, then at the EncodeInfo ones, just before calling
     * those helpers, so the helpers read whichever block is being parsed.
     */
    private JSONObject encodeInfo_Obj;
    private JSONArray encodeInfo_Array;
    // EncodeInfo下的数据
    private boolean mEnable;
    private String mStreamType;
    private int mCompressionMask;
    private long mImageSizePerChannel;
    private long mExImageSizePerChannel;
    private long mResolutionMask;
    private boolean mHaveAudio;
    // CombEncodeInfo下的数据
    private boolean mComb_Enable;
    private String mComb_StreamType;
    private int mComb_CompressionMask;
    private long mComb_ResolutionMask;
    // json数据
    private JSONObject mJsonobj_EncodeCapability;
    // MaxBitrate下的数据
    private int mMaxBitrate;
    // MaxEncodePower下的数据
    private int mMaxEncodePower;
    private boolean mComb_HaveAudio;
    private int mChannelMaxSetSync;
    // MaxEncodePowerPerChannel
    private long mMaxEncodePowerPerChannel;
    /**
     * The channel's inner array, stored exactly as received with no hex conversion.
     */
    private JSONArray mExImageSizePerChannelEx;

    /**
     * Only records the reply key; every field keeps its Java default until onParse runs.
     */
    public EncodeConfigAbility(String name) {
        mName = name;
    }

    /**
     * @return int the mComb_CompressionMask
     */
    public int getComb_CompressionMask() {
        return mComb_CompressionMask;
    }

    /**
     * @return long the mComb_ResolutionMask
     */
    public long getComb_ResolutionMask() {
        return mComb_ResolutionMask;
    }
    
    /**
     * @return boolean the mComb_Enable
     */
    public boolean isComb_Enable() {
        return mComb_Enable;
    }

    /**
     * @return boolean the mComb_HaveAudio
     */
    public boolean isComb_HaveAudio() {
        return mComb_HaveAudio;
    }

    /**
     * @return String the mComb_StreamType
     */
    public String getComb_StreamType() {
        return mComb_StreamType;
    }
    /**
     * @return long the mMaxEncodePowerPerChannel
     */
    public long getMaxEncodePowerPerChannel() {
        return mMaxEncodePowerPerChannel;
    }

    /**
     * @return int the mMaxBitrate
     */
    public int getMaxBitrate() {
        return mMaxBitrate;
    }
    
    /**
     * @return int the mMaxEncodePower
     */
    public int getMaxEncodePower() {
        return mMaxEncodePower;
    }

    /**
     * @return int the mChannelMaxSetSync
     */
    public int getChannelMaxSetSync() {
        return mChannelMaxSetSync;
    }

    /**
     * @return long the mImageSizePerChannel
     */
    public long getImageSizePerChannel() {
        return mImageSizePerChannel;
    }


    /**
     * @return long the mExImageSizePerChannel
     */
    public long getExImageSizePerChannel() {
        return mExImageSizePerChannel;
    }


    /**
     * @return JSONArray the mExImageSizePerChannelEx
     */
    public JSONArray getExImageSizePerChannelEx() {
        return mExImageSizePerChannelEx;
    }
    
    /**
     * @return int the mCompressionMask
     */
    public int getCompressionMask() {
        return mCompressionMask;
    }

    /**
     * @return long the mResolutionMask
     */
    public long getResolutionMask() {
        return mResolutionMask;
    }

    /**
     * Builds no request: this class is only filled from replies, so there is no outgoing message.
     */
    @Override
    public String getSendMsg() {
        return null;
    }
    
    /**
     * @return the mEnable
     */
    public boolean isEnable() {
        return mEnable;
    }

    /**
     * @return boolean the mHaveAudio
     */
    public boolean isHaveAudio() {
        return mHaveAudio;
    }

    /**
     * @return String the mStreamType
     */
    public String getStreamType() {
        return mStreamType;
    }

    /**
     * @return int
     */
    public int onParse(String json, int channel) {
        // Stays 0 when the reply has no Ret key, and is returned both on success and after a JSON
        // error.
        int ret = 0;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(RET)) {
                ret = object.optInt(RET);
            }
            // If the reply lacks the mName key, the capability object from the previous call is
            // reused. With none yet, the reply's return code is all there is to return.
            if (object.has(mName)) {
                mJsonobj_EncodeCapability = object.optJSONObject(mName);
            }
            if (mJsonobj_EncodeCapability == null) {
                return ret;
            }
            // 最大码流
            if (mJsonobj_EncodeCapability.has(MAX_BITRATE)) {
                mMaxBitrate = mJsonobj_EncodeCapability.optInt(MAX_BITRATE);
            }
            // 最大编码能力
            if (mJsonobj_EncodeCapability.has(MAX_ENCODEPOWER)) {
                mMaxEncodePower = mJsonobj_EncodeCapability.optInt(MAX_ENCODEPOWER);
            }
            // CombEncodeInfo数据
            if (mJsonobj_EncodeCapability.has(COMB_ENCODE_INFO)) {
                encodeInfo_Array = mJsonobj_EncodeCapability.optJSONArray(COMB_ENCODE_INFO);
                // Only entry 0 of the array is read, whatever the channel. The loop body runs once
                // when channel is 0 to 4 and never otherwise, so other channel numbers leave the
                // Comb fields unchanged.
                encodeInfo_Obj = encodeInfo_Array.optJSONObject(0);
                for (int nIndex = 0; nIndex < 5; nIndex++) {
                    if (nIndex == channel) {
                        if (encodeInfo_Obj.has(ENABLE)) {
                            mComb_Enable = encodeInfo_Obj.optBoolean(ENABLE);
                        }
                        if (encodeInfo_Obj.has(COMPRESSION_MASK)) {
                            // The compression mask goes through the int helper and the resolution
                            // mask through the long one. Either turns a string such as "0x1F" into
                            // 31.
                            mComb_CompressionMask = getValues(COMPRESSION_MASK);
                        }
                        if (encodeInfo_Obj.has(HAVE_AUDIO)) {
                            mComb_HaveAudio = encodeInfo_Obj.optBoolean(HAVE_AUDIO);
                        }
                        if (encodeInfo_Obj.has(STREAM_TYPE)) {
                            mComb_StreamType = encodeInfo_Obj.optString(STREAM_TYPE);
                        }
                        if (encodeInfo_Obj.has(RESOLUTION_MASK)) {
                            mComb_ResolutionMask = getValue(RESOLUTION_MASK);
                        }
                    }
                }
            }
            
            if (mJsonobj_EncodeCapability.has(ENCODE_INFO)) {
                encodeInfo_Array = mJsonobj_EncodeCapability.optJSONArray(ENCODE_INFO);
                // Reassigns the shared scratch fields to the EncodeInfo block. This must happen
                // before the getValue/getValues calls below, which read encodeInfo_Obj.
                encodeInfo_Obj = encodeInfo_Array.optJSONObject(0);
                for (int nIndex = 0; nIndex < 5; nIndex++) {
                    if (nIndex == channel) {
                        if (encodeInfo_Obj.has(ENABLE)) {
                            mEnable = encodeInfo_Obj.optBoolean(ENABLE);
                        }
                        if (encodeInfo_Obj.has(COMPRESSION_MASK)) {
                            mCompressionMask = getValues(COMPRESSION_MASK);
                        }
                        if (encodeInfo_Obj.has(HAVE_AUDIO)) {
                            mHaveAudio = encodeInfo_Obj.optBoolean(HAVE_AUDIO);
                        }
                        if (encodeInfo_Obj.has(STREAM_TYPE)) {
                            mStreamType = encodeInfo_Obj.optString(STREAM_TYPE);
                        }
                        if (encodeInfo_Obj.has(RESOLUTION_MASK)) {
                            mResolutionMask = getValue(RESOLUTION_MASK);
                        }
                    }
                }
            }
            
            if (mJsonobj_EncodeCapability.has(CHANNEL_MAX_SETSYNC)) {
                mChannelMaxSetSync = mJsonobj_EncodeCapability.optInt(CHANNEL_MAX_SETSYNC);
            }
            if (mJsonobj_EncodeCapability.has(MAX_ENCODE_POWER_PERCHANNEL)) {
                // Picks the channel-th string from the array under this key. For example,
                // ["0x10","0x3"] with channel 1 gives "0x3", which becomes 3.
                mMaxEncodePowerPerChannel = getValue(MAX_ENCODE_POWER_PERCHANNEL, channel);
            }
            if (mJsonobj_EncodeCapability.has(EXIMAGE_SIZE_PERCHANNEL)) {
                mExImageSizePerChannel = getValue(EXIMAGE_SIZE_PERCHANNEL, channel);
            }
            if (mJsonobj_EncodeCapability.has(EXIMAGE_SIZE_PERCHANNELEX)) {
                // Null when the outer array has no inner array at this channel index.
                mExImageSizePerChannelEx = mJsonobj_EncodeCapability.optJSONArray(EXIMAGE_SIZE_PERCHANNELEX).optJSONArray((channel));
            }
            if (mJsonobj_EncodeCapability.has(IMAGE_SIZE_PERCHANNEL)) {
                mImageSizePerChannel = getValue(IMAGE_SIZE_PERCHANNEL, channel);
            }
            Log.d("TTT", "TTTmImageSizePerChannel: " + mImageSizePerChannel + " mResolutionMask: " + mResolutionMask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Values longer than two chars are hex strings with a "0x" prefix
    private long getValue(String key, int nPosition) {
        if (mJsonobj_EncodeCapability == null) {
            return 0;
        }
        long value = 0;
        if (mJsonobj_EncodeCapability.has(key)) {
            JSONArray jsonArr = mJsonobj_EncodeCapability.optJSONArray(key);
            String byteStrValue = jsonArr.optString(nPosition);
            // Any string of three or more characters loses its first two characters, and the rest
            // is read as base 16.
            if (null != byteStrValue && byteStrValue.length() > 2) {
                value = Long.parseLong(byteStrValue.substring(2, byteStrValue.length()), 16);
            } else {
                value = mJsonobj_EncodeCapability.optInt(key);
            }
        }
        return value;
    }
    
    /**
     * Reads the shared encodeInfo_Obj; the guard checks only the array. The long result lets
     * eight-digit masks such as "0xFFFFFFFF" become 4294967295.
     */
    private long getValue(String key) {
        if (encodeInfo_Array == null) {
            return 0;
        }
        long value = 0;
        if (encodeInfo_Obj.has(key)) {
            String byteStrValue = encodeInfo_Obj.optString(key);
            if (null != byteStrValue && byteStrValue.length() > 2) {
                value = Long.parseLong(byteStrValue.substring(2, byteStrValue.length()), 16);
            } else {
                value = encodeInfo_Obj.optInt(key);
            }
        }
        return value;
    }
    
    /**
     * Int variant used for compression masks. "0x80000000" and larger exceed Integer.parseInt's
     * range and throw NumberFormatException.
     */
    private int getValues(String key) {
        if (encodeInfo_Array == null) {
            return 0;
        }
        int value = 0;
        if (encodeInfo_Obj.has(key)) {
            String byteStrValue = encodeInfo_Obj.optString(key);
            if (null != byteStrValue && byteStrValue.length() > 2) {
                value = Integer.parseInt(byteStrValue.substring(2, byteStrValue.length()), 16);
            } else {
                value = encodeInfo_Obj.optInt(key);
            }
        }
        return value;
    }
}
