/*
 * Reads the human detection config into a JSON object and shows Enable and ShowTrack on two image
 * toggles. setValues writes the toggles back into the same object so the base class can save it.
 * The track row is hidden when the device's config has no ShowTrack key, and setValues then leaves
 * that key out, so it adds no key the device did not send.
 */
package com.mobile.myeye.setting.humandetect.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.setting.ConfigParam;
import com.mobile.myeye.setting.Dev2ConfigBase;

/**
 * Human detection of the selected channel ("Detect.HumanDetection"): the detection switch, and
 * whether the tracks of detected people are drawn on the video (ShowTrack, when the device has
 * it).
 */
public class HumanDetectActivity extends Dev2ConfigBase {
	public static final String HUMAN_DETECTION = "Detect.HumanDetection";
	private JSONObject mHuman = new JSONObject();

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_human_detect);
		SetTitle("Human_detection");
		InitImageCheck(R.id.iv_human_detect_enable);
		InitImageCheck(R.id.iv_human_detect_track);
		AddGetAndSetCfg(new ConfigParam(HUMAN_DETECTION, mHuman, null));
		GetConfig();
	}

	@Override
	public void updateUI(boolean ok, String name, Object obj) {
		// A failed read closes the screen, since there is no config to edit.
		if (!ok) {
			Toast.makeText(this, FunSDK.TS("Not_support"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The object delivered with the result replaces mHuman, so setValues edits the device's
		// own fields and keeps any it does not show.
		mHuman = (JSONObject) obj;
		SetValue(R.id.iv_human_detect_enable, mHuman.getBooleanValue("Enable"));
		SetValue(R.id.iv_human_detect_track, mHuman.getBooleanValue("ShowTrack"));
		// Visibility follows the key's presence, not its value, so a device sending ShowTrack
		// false still shows the row.
		SetViewVisibility(R.id.rl_human_detect_track, mHuman.containsKey("ShowTrack") ? View.VISIBLE : View.GONE);
	}

	@Override
	public int setValues() {
		mHuman.put("Enable", GetIntValue(R.id.iv_human_detect_enable) == 1);
		if (mHuman.containsKey("ShowTrack")) {
			mHuman.put("ShowTrack", GetIntValue(R.id.iv_human_detect_track) == 1);
		}
		return 0;
	}

	@Override
	public void updateUI(String json, String name) {
	}

	@Override
	@Deprecated
	public void updateUI(int id, boolean isSetting) {
	}
}
