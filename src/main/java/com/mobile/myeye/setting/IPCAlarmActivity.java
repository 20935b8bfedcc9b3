/*
 * Reads the person-detection config of the camera channel given in the intent as a plain
 * JSONObject through Dev2ConfigBase. It shows the light and voice switches only where the passed
 * ability allows, and writes them back on save. When voice tips are supported, it also reads the
 * camera's voice list itself, catching that reply in OnFunSDKResult before the base. A voice
 * picked in the fragment is written at once with sequence 1, which keeps its reply apart from a
 * normal save.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.DigitalHumanAbility;
import com.mobile.myeye.R;
import com.mobile.myeye.fragment.AlarmVoiceFragment;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.util.ArrayList;

/**
 * What a camera on a digital channel does when it detects a person (opened from the alarm
 * settings with extras "data" = its DigitalHumanAbility, "devSn", "devChn"): switch its alarm
 * light, switch its voice and pick the voice (AlarmVoiceFragment). The choices live in the
 * EventHandler of the channel's "Detect.HumanDetection" (LightEnable, VoiceEnable, VoiceType);
 * the voices the camera has come from "Ability.VoiceTipType".
 */
public class IPCAlarmActivity extends Dev2ConfigBase {
	public static final String HUMAN_DETECTION = "Detect.HumanDetection";
	public static final String VOICE_TIP_TYPE = "Ability.VoiceTipType";
	private DigitalHumanAbility mAbility;
	private ConfigParam mParam;
	private JSONObject mHuman = new JSONObject();
	private ArrayList<AbilityVoiceTip.VoiceTip> mVoiceTips;
	private AlarmVoiceFragment mVoiceFragment;

	/** The device's BrowserLanguageType for the app's language (MyUtils.getSetLanguage). */
	public static int getLanguageType(String language) {
		// Null maps to 0. Traditional Chinese is checked before simplified, so "zh_tw" returns 2,
		// "zh_CN" returns 1 and "en" returns 0.
		if (language == null) {
			return 0;
		}
		String lang = language.toLowerCase();
		if (lang.contains("trad") || lang.equals("zh_tw") || lang.equals("zh-tw")) {
			return 2;
		} else if (lang.contains("chinese") || lang.startsWith("zh")) {
			return 1;
		}
		return 0;
	}

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ipc_alarm);
		SetTitle("IPC_Alarm");
		Bundle extras = getIntent().getExtras();
		// Without the ability or a channel there is nothing to configure, so the screen closes.
		mAbility = extras == null ? null : (DigitalHumanAbility) extras.get("data");
		int chn = getIntent().getIntExtra("devChn", -1);
		if (mAbility == null || chn < 0) {
			finish();
			return;
		}
		InitImageCheck(R.id.iv_ipc_alarm_light);
		InitImageCheck(R.id.iv_ipc_alarm_voice);
		findViewById(R.id.rl_ipc_alarm_voice).setOnClickListener(this);
		mParam = new ConfigParam(HUMAN_DETECTION, mHuman, null);
		mParam.chnnel = chn;
		AddGetAndSetCfg(mParam);
		GetConfig();
		if (mAbility.isSupportAlarmVoiceTips()) {
			// Uses channel -1 and the intent's device serial; the reply is matched by name in
			// OnFunSDKResult, not through the pending list.
			FunSDK.DevGetConfigByJson(GetId(), getIntent().getStringExtra("devSn"), VOICE_TIP_TYPE, 4096, -1, 5000, 0);
		}
	}

	private JSONObject eventHandler() {
		// Creates and attaches an empty EventHandler when the config has none, so later puts
		// always land in mHuman.
		JSONObject handler = mHuman.getJSONObject("EventHandler");
		if (handler == null) {
			handler = new JSONObject();
			mHuman.put("EventHandler", handler);
		}
		return handler;
	}

	@Override
	public void updateUI(boolean ok, String name, Object obj) {
		if (!ok) {
			removeGetAndSet(mParam);
			Toast.makeText(this, FunSDK.TS("Get_cfg_failed"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The parsed object replaces mHuman, so eventHandler and setValues edit what the base
		// writes back.
		mHuman = (JSONObject) obj;
		JSONObject handler = eventHandler();
		SetViewVisibility(R.id.rl_ipc_alarm_light, mAbility.isSupportAlarmLinkLight() ? View.VISIBLE : View.GONE);
		SetValue(R.id.iv_ipc_alarm_light, handler.getBooleanValue("LightEnable"));
		SetViewVisibility(R.id.rl_ipc_alarm_voice_switch, mAbility.isSupportAlarmVoiceTips() ? View.VISIBLE : View.GONE);
		SetValue(R.id.iv_ipc_alarm_voice, handler.getBooleanValue("VoiceEnable"));
		showVoice();
	}

	/** The voice row: shown while the voice is on and the camera's voices are known. */
	private void showVoice() {
		// The config and voice-list replies can arrive in either order, so this runs after each
		// one and after every tap on the voice switch.
		boolean show = mVoiceTips != null && GetIntValue(R.id.iv_ipc_alarm_voice) == 1;
		SetViewVisibility(R.id.rl_ipc_alarm_voice, show ? View.VISIBLE : View.GONE);
		if (mVoiceTips == null) {
			return;
		}
		int type = eventHandler().getIntValue("VoiceType");
		String text = "";
		for (AbilityVoiceTip.VoiceTip tip : mVoiceTips) {
			// Marks as selected exactly the voices whose enum equals VoiceType; with no match, the
			// text stays empty.
			tip.selected = tip.VoiceEnum == type;
			if (tip.selected) {
				text = tip.VoiceText;
			}
		}
		SetValue(R.id.tv_ipc_alarm_voice_type, text);
	}

	@Override
	public void OnClicked(int id) {
		// onClick has already toggled the switch, so the voice row follows its new value.
		if (id == R.id.iv_ipc_alarm_voice) {
			showVoice();
		} else if (id == R.id.rl_ipc_alarm_voice) {
			openVoices();
		} else {
			super.OnClicked(id);
		}
	}

	private void openVoices() {
		if (mVoiceTips == null) {
			return;
		}
		Bundle args = new Bundle();
		args.putParcelableArrayList("data", mVoiceTips);
		mVoiceFragment = new AlarmVoiceFragment();
		mVoiceFragment.setArguments(args);
		// The voice list is handed to the fragment as its arguments.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_ipc_alarm_voice, mVoiceFragment).commit();
	}

	/** The voice picked in AlarmVoiceFragment: written to the camera at once. */
	public void changeVoiceType(int voiceEnum) {
		eventHandler().put("VoiceType", voiceEnum);
		// Picking a voice also turns the voice on; the switch is set to match once the write
		// succeeds.
		eventHandler().put("VoiceEnable", true);
		FunSDK.DevSetConfigByJson(GetId(), getIntent().getStringExtra("devSn"), HUMAN_DETECTION, getSendMsg(mParam),
				mParam.chnnel, 5000, 1);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		if (msg.what == 5128 && VOICE_TIP_TYPE.equals(msgContent.str)) {
			AbilityVoiceTip tip = new AbilityVoiceTip();
			if (msg.arg1 >= 0 && msgContent.pData != null && tip.onParse(G.ToStringJson(msgContent.pData))) {
				mVoiceTips = new ArrayList<AbilityVoiceTip.VoiceTip>(tip.voiceTipList);
				showVoice();
			}
			return 0;
		} else if (msg.what == 5129 && msgContent.seq == 1 && HUMAN_DETECTION.equals(msgContent.str)) {
			APP.HideProgess();
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
				return 0;
			}
			Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
			SetValue(R.id.iv_ipc_alarm_voice, true);
			showVoice();
			if (mVoiceFragment != null) {
				// On success the picker fragment is removed; on failure it stays open for another
				// pick.
				getSupportFragmentManager().beginTransaction().remove(mVoiceFragment).commit();
				mVoiceFragment = null;
			}
			return 0;
		}
		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	public int setValues() {
		// Stored as booleans taken from the 0/1 switches.
		eventHandler().put("LightEnable", GetIntValue(R.id.iv_ipc_alarm_light) == 1);
		eventHandler().put("VoiceEnable", GetIntValue(R.id.iv_ipc_alarm_voice) == 1);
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
