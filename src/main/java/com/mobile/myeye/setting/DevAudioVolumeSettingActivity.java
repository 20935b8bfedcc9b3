/*
 * Shows and writes the selected channel's audio volume through one JSONObject config that is both
 * read and written. The read reply's object becomes mVolume, the slider and its label show
 * LeftVolume, and saving copies the slider position into both channels.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.myeye.R;

/**
 * The device's audio volume (0 to 100) of the selected channel, kept in "fVideo.Volume" as
 * LeftVolume and RightVolume; the slider sets both.
 */
public class DevAudioVolumeSettingActivity extends Dev2ConfigBase {
	public static final String VOLUME = "fVideo.Volume";
	private JSONObject mVolume = new JSONObject();

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_audio_volume_setting);
		SetTitle("Set_Dev_Audio_Volume");
		AddGetAndSetCfg(new ConfigParam(VOLUME, mVolume, null));
		GetConfig();
	}

	@Override
	public void updateUI(boolean ok, String name, Object obj) {
		if (!ok) {
			// A failed read closes the screen, so a save never runs without a device value.
			Toast.makeText(this, FunSDK.TS("Not_support"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Replacing the field keeps setValues editing the same instance the base writes back.
		mVolume = (JSONObject) obj;
		SetValue(R.id.sb_audio_volume, mVolume.getIntValue("LeftVolume"));
		SetValue(R.id.tv_audio_volume, String.valueOf(mVolume.getIntValue("LeftVolume")));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		SetValue(R.id.tv_audio_volume, String.valueOf(progress));
	}

	@Override
	public int setValues() {
		mVolume.put("LeftVolume", GetIntValue(R.id.sb_audio_volume));
		mVolume.put("RightVolume", GetIntValue(R.id.sb_audio_volume));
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
