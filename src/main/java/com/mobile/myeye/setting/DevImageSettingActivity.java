/*
 * Reads and writes the selected channel's Camera.Param through an ImageConfig that parses itself.
 * Its flip and mirror values drive two image switches, and save copies the switches back into it.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.ImageConfig;

/**
 * Image settings of the selected channel: picture flip and mirror, from the channel's
 * "Camera.Param".
 */
public class DevImageSettingActivity extends DevConfigBase {
	public static final String CAMERA_PARAM = "Camera.Param";
	private ImageConfig mImageConfig;
	private ConfigParam mImageParam;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_image_setting);
		SetTitle("Configure_Image");
		InitImageCheck(R.id.iv_picture_flip);
		InitImageCheck(R.id.iv_picture_mirror);
		mImageConfig = new ImageConfig(CAMERA_PARAM);
		mImageParam = new ConfigParam(CAMERA_PARAM, mImageConfig);
		AddGetAndSetCfg(mImageParam);
		GetConfig();
	}

	@Override
	public void updateUI(String json, String name) {
		// Only a parse result of 100 counts as a good read. Any other result drops the config from
		// the write list and closes the screen.
		if (mImageConfig.onParse(json) == 100) {
			SetValue(R.id.iv_picture_flip, mImageConfig.getPictureFlip());
			SetValue(R.id.iv_picture_mirror, mImageConfig.getPicureMirror());
		} else {
			removeSet(mImageParam);
			Toast.makeText(this, FunSDK.TS("Get_cfg_failed"), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public int setValues() {
		// The switches hold 0 or 1, which go straight into the config.
		mImageConfig.setPictureFlip(GetIntValue(R.id.iv_picture_flip));
		mImageConfig.setPicureMirror(GetIntValue(R.id.iv_picture_mirror));
		return 0;
	}

	@Override
	@Deprecated
	public void updateUI(int id, boolean isSetting) {
	}

	@Override
	public void updateUIByJson(String name, boolean isSuccess) {
	}
}
