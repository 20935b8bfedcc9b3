/*
 * Holds the picture flip and mirror settings of one device channel and converts them to and from
 * the JSON exchanged with the device. onParse must run first: it keeps the received sub-object
 * under the key derived from mName. getSendMsg only writes the two values back into that kept
 * object, so before any parse it returns "{}".
 */
package com.mobile.myeye.entity;

import com.mobile.myeye.setting.IConfigBase;
import com.mobile.myeye.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像设置配置文件
 *
 */
public class ImageConfig implements IConfigBase {
	
	private String mName;
	private String mDevSn;
	private int mChn;
	private int mPictureFlip;
	private int mPicureMirror;
	private JSONObject mConfig;
	
	public ImageConfig(String name) {
		mName = name;
	}
	
	public ImageConfig(String name, String devSn, int chn) {
		mName = name;
		mDevSn = devSn;
		mChn = chn;
	}
	
	public String getDevSn() {
		return mDevSn;
	}

	public void setDevSn(String mDevSn) {
		this.mDevSn = mDevSn;
	}

	public int getChn() {
		return mChn;
	}

	public void setChn(int mChn) {
		this.mChn = mChn;
	}
	
	public int getPictureFlip() {
		return mPictureFlip;
	}

	public void setPictureFlip(int mPictureFlip) {
		this.mPictureFlip = mPictureFlip;
	}

	public int getPicureMirror() {
		return mPicureMirror;
	}

	public void setPicureMirror(int mPicureMirror) {
		this.mPicureMirror = mPicureMirror;
	}

	@Override
	public String getSendMsg() {
		JSONObject obj = new JSONObject();
		try {
			if (null != mConfig) {
				obj.put("Name", MyUtils.getKey(mName));
				// Values are sent as strings built by plain concatenation, e.g. flip 1 becomes
				// "0x00000001".
				mConfig.put("PictureFlip", "0x0000000" + mPictureFlip);
				mConfig.put("PictureMirror", "0x0000000" + mPicureMirror);
				obj.put(MyUtils.getKey(mName), mConfig);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	/**
	 * Returns the reply's Ret, or 0 when Ret is absent or the text is not valid JSON. Flip and
	 * mirror change only when the reply contains the config key.
	 */
	public int onParse(String json) {
		int ret = 0;
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("Ret")) {
				ret = obj.optInt("Ret");
			}
			if (obj.has(MyUtils.getKey(mName))) {
				mConfig = obj.optJSONObject(MyUtils.getKey(mName));
				mPictureFlip = getValue("PictureFlip");
				mPicureMirror = getValue("PictureMirror");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * A string longer than two characters is read as hex after dropping its first two characters,
	 * e.g. "0x00000001" gives 1. Anything shorter is read with optInt. A missing config or key
	 * gives 0. A non-hex string throws NumberFormatException, which onParse does not catch.
	 */
	private int getValue(String key) {
		int value = 0;
		if (null == mConfig) {
			return value;
		}
		if (!mConfig.has(key)) {
			return value;
		}
		
		String str = mConfig.optString(key);
		if (null != str && str.length() > 2) {
			value = Integer.parseInt(str.substring(2, str.length()), 16); 
        } else {
        	value = mConfig.optInt(key);
        }
		
		return value;
	}
}
