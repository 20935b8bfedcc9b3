/*
 * Android screen that edits the alarm settings of the device and channel chosen in DataCenter.
 * Five detection configs (motion, blind, loss, human, sensor) are registered with the base class,
 * shown in updateUI and written back from the switches in setValues. OnFunSDKResult chains
 * capability replies into further requests: SystemFunction leads either to
 * NetUse.DigitalHumanAbility and then Detect.HumanDetection, or to BrowserLanguage and then
 * Ability.VoiceTipType. The per-channel face capability leads to Detect.FaceDetection. Phone push
 * and WeChat alarm toggles go through their own SDK calls, and their results come back through
 * OnFunSDKResult.
 */
package com.mobile.myeye.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.basic.G;
import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.HumanDetectionBean;
import com.lib.bean.SystemFunctionBean;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.CommonAlarmConfig;
import com.mobile.myeye.entity.FaceDetectionConfig;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.ui.base.ErrorManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevAlarmSettingActivity extends DevConfigBase
        implements IFunSDKResult {
	public static final String MOTIONDETECT = "Detect.MotionDetect";
	public static final String BLINDDETECT = "Detect.BlindDetect";
	public static final String LOSSDETECT = "Detect.LossDetect";
	public static final String SENSORDETECT = "Consumer.ConsSensorAlarm";
	public static final String HUMAN_DETECT_DVR = "Detect.HumanDetectionDVR";
	/**
	 * Wrappers that register each alarm object with the base class, and that removeSet drops when
	 * that config fails to parse.
	 */
	private ConfigParam mMotionConfig, mBlindConfig, mLossConfig,
			mSensorConfig, mHumanConfig;
	private CommonAlarmConfig mMotion, mSensor, mLoss, mHuman, mBlind;
	/**
	 * Counts configs whose parse failed in updateUI; when it reaches 4 the screen finishes.
	 */
	private int failedCount;
	/**
	 * Channel and device ID are read from DataCenter once, when the activity object is built, and
	 * every request in this class targets them.
	 */
	private int _chn = DataCenter.Instance().nOptChannel;
	private String currentDevId = DataCenter.Instance().strOptDevID;// 当前设备ID
	private DigitalHumanAbility mDigitalHumanAbility; //人体检测的能力
	/**
	 * Stays null until Ability.VoiceTipType parses; while null, the voice switch and voice type
	 * are neither shown from nor written into mMotion.
	 */
	private List<AbilityVoiceTip.VoiceTip> mVoiceTips;
	private PushDeviceInfo mPushDeviceInfo;
	/**
	 * Null until Detect.HumanDetection is received; setValues sends it only when it has been
	 * loaded.
	 */
	private HumanDetectionBean mHumanDetection; //人形检测
	/**
	 * Created only when the 5128 reply for Detect.FaceDetection arrives; setValues writes it back
	 * only when non-null.
	 */
	private FaceDetectionConfig mFace;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_dev_alarm_setting);
		SetTitle("Configure_Alarm");
		// Spinner values pair with the three labels in order: advanced is 6, middle is 3, lower is
		// 1. updateUI folds device levels onto these three values.
		int[] value = new int[] { 6, 3, 1 };
		String[] key = new String[] { FunSDK.TS("Alarm_Anvanced"),
				FunSDK.TS("Alarm_Middle"), FunSDK.TS("Alarm_Lower") };
		InitSpinnerText(R.id.motion_alarm_grade, key, value);
		failedCount = 0;
		mMotion = new CommonAlarmConfig(MOTIONDETECT);
		mMotionConfig = new ConfigParam(MOTIONDETECT, mMotion);
		AddGetAndSetCfg(mMotionConfig);
		mBlind = new CommonAlarmConfig(BLINDDETECT);
		mBlindConfig = new ConfigParam(BLINDDETECT, mBlind);
		AddGetAndSetCfg(mBlindConfig);
		mLoss = new CommonAlarmConfig(LOSSDETECT);
		mLossConfig = new ConfigParam(LOSSDETECT, mLoss);
		AddGetAndSetCfg(mLossConfig);
		mHuman = new CommonAlarmConfig(HUMAN_DETECT_DVR);
		mHumanConfig = new ConfigParam(HUMAN_DETECT_DVR, mHuman);
		AddGetAndSetCfg(mHumanConfig);
		mSensor = new CommonAlarmConfig(SENSORDETECT);
		mSensorConfig = new ConfigParam(SENSORDETECT, mSensor);
		AddGetAndSetCfg(mSensorConfig);

		// Registers each switch with the base class so that GetIntValue and SetValue can read and
		// set it.
		InitImageCheck(R.id.wx_st_0_bEnable);
		InitImageCheck(R.id.loss_st_0_bEnable);
		InitImageCheck(R.id.motion_st_0_bEnable);
		InitImageCheck(R.id.motion_record_bEnable);
		InitImageCheck(R.id.motion_image_bEnable);
		InitImageCheck(R.id.motion_pushmsg_bEnable);
		InitImageCheck(R.id.blind_st_0_bEnable);
		InitImageCheck(R.id.blind_record_bEnable);
		InitImageCheck(R.id.blind_image_bEnable);
		InitImageCheck(R.id.blind_pushmsg_bEnable);
		InitImageCheck(R.id.wireless_module_st_0_bEnable);
		InitImageCheck(R.id.wireless_module_pushmsg_bEnable);
		InitImageCheck(R.id.wireless_module_image_bEnable);
		InitImageCheck(R.id.human_st_0_bEnable);
		InitImageCheck(R.id.human_record_bEnable);
		InitImageCheck(R.id.human_image_bEnable);
		InitImageCheck(R.id.human_pushmsg_bEnable);
		findViewById(R.id.rl_ipc_alarm).setOnClickListener(this);
		InitImageCheck(R.id.iv_humanDection);
		InitImageCheck(R.id.iv_ipc_alarm_voice_enable);
		InitImageCheck(R.id.iv_face_detection_enable);
		findViewById(R.id.iv_ipc_alarm_voice_enable).setOnClickListener(this);
		findViewById(R.id.wx_st_0_bEnable).setOnClickListener(this);
		findViewById(R.id.iv_wechat_tip).setOnClickListener(this);
		findViewById(R.id.iv_no_longer_hint).setOnClickListener(this);
		findViewById(R.id.iv_i_known).setOnClickListener(this);
		InitImageCheck(R.id.phone_push_enable);
		findViewById(R.id.phone_push_enable).setOnClickListener(this);
		// May be null if DataCenter holds no push info for this device; changeLink then does
		// nothing.
		mPushDeviceInfo = DataCenter.Instance().getPushInfo(currentDevId);
		if (mPushDeviceInfo != null){
			SetValue(R.id.phone_push_enable, mPushDeviceInfo.getPush(this ,false));
		}
		// 支持手机推送按钮
		if (DataCenter.Instance().getLoginAttribute().getLoginType() != 1) {
			findViewById(R.id.rl_dev_alarm_video_phone_push)
					.setVisibility(View.GONE);
		}
		// the WeChat alarm is hidden when the app does not support WeChat login
		if (MacroUtils.isSuportWXLogin(this)) {
			// Login type 4 checks the WeChat alarm state at once. Other login types first fetch
			// user info with the stored credentials, and the 5049 reply shows the row only when
			// the account reports wxbind.
			if (DataCenter.Instance().getLoginAttribute().getLoginType() == 4) {
				findViewById(R.id.rl_dev_alarm_video_wx_alarm)
						.setVisibility(View.VISIBLE);
				FunSDK.SysWXAlarmStateCheck(GetId(), currentDevId, 0);
			} else {
				String user_name = SPUtil.getInstance(this).getSettingParam(
						"user_username", "");
				String pass = SPUtil.getInstance(this).getSettingParam(
						"user_password", "");
				FunSDK.SysGetUerInfo(GetId(), user_name, pass, 0);
			}
		} else
			findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(
					View.GONE);
		// Capability requests whose replies are handled in the 5131 branch of OnFunSDKResult and
		// start the request chains there.
		FunSDK.DevCmdGeneral(GetId(), currentDevId, 1360, "SystemFunction",
				4096, 5000, null, 0, 0);
		FunSDK.DevCmdGeneral(GetId(), currentDevId, 1362, "ChannelSystemFunction@SupportFaceDetectV2",
				4096, 5000, null, _chn, 0);
		GetConfig();
	}

	@Override
	public void onClick(View v) {
		// The rl_ipc_alarm case returns early, so super.onClick is skipped for it; every other
		// case falls through to super.onClick at the end.
		switch (v.getId()) {
			case R.id.rl_ipc_alarm: {
				Intent intent = new Intent(DevAlarmSettingActivity.this, IPCAlarmActivity.class);
				// Passes the parsed human ability, which is null if NetUse.DigitalHumanAbility
				// never arrived or was never requested.
				intent.putExtra("data", mDigitalHumanAbility);
				intent.putExtra("devSn", currentDevId);
				intent.putExtra("devChn", _chn);
				startActivity(intent);
			}
			return;
			case R.id.iv_ipc_alarm_voice_enable: {
				// The switch is read here, before super.onClick runs at the end of this method.
				if (GetIntValue(R.id.iv_ipc_alarm_voice_enable) == 0) {
					findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(View.GONE);
					findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(View.GONE);
				}
			}
			break;

			case R.id.phone_push_enable:
				changeLink();
				break;
			case R.id.wx_st_0_bEnable:
				// The tip is shown only while the user has not chosen "no longer hint" and the
				// switch reads 0 before super.onClick handles the click. The tip also copies a
				// fixed text to the clipboard.
				if (!SPUtil.getInstance(this).getSettingParam("no_need_show_wechat_tip", false) && GetIntValue(R.id.wx_st_0_bEnable) == 0) {
					findViewById(R.id.rl_wechat_tip).setVisibility(View.VISIBLE);
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("示例家居助手");
					Toast.makeText(this, FunSDK.TS("WeChat_Alarm_Follow_public_Tip"), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.iv_wechat_tip:
			case R.id.iv_no_longer_hint:
			case R.id.iv_i_known: {
				// All three tip controls close the tip, but only iv_no_longer_hint also stores the
				// flag that stops it from showing again.
				if (v.getId() == R.id.iv_no_longer_hint) {
					SPUtil.getInstance(this).setSettingParam("no_need_show_wechat_tip", true);
				}
				findViewById(R.id.rl_wechat_tip).setVisibility(View.GONE);
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * Flips the stored push flag and asks for the matching link or unlink. The SDK reply comes
	 * back as 6000 or 6001 and updates PushService's vectors. The local flag is changed before any
	 * reply, so a failed request still leaves it flipped.
	 */
	private void changeLink(){
		if (mPushDeviceInfo == null){
			return;
		}
		// Devices whose ID passes MyUtils.isSn go through MpsClient link or unlink; any other
		// device gets a one-byte alarm attribute, 1 to enable and 0 to disable.
		if (MyUtils.isSn(mPushDeviceInfo.getSn())) {
			if (mPushDeviceInfo.getPush(this ,false)) {
				mPushDeviceInfo.setPush(this,false);
				// Results go to PushService's handler when it holds a non-negative ID, otherwise
				// to this activity.
				MpsClient.UnlinkDev(PushService.getId() >= 0 ? PushService.getId()
						: GetId(), mPushDeviceInfo.getSn(), 0);
			} else {
				mPushDeviceInfo.setPush(this,true);
				MpsClient
						.LinkDev(PushService.getId() >= 0 ? PushService.getId()
								: GetId(), G.ToString(mPushDeviceInfo.getInfo().st_0_Devmac),
								G.ToString(mPushDeviceInfo.getInfo().st_4_loginName),
								G.ToString(mPushDeviceInfo.getInfo().st_5_loginPsw), 0);
			}
		} else {
			byte[] pbData = new byte[1];
			if (mPushDeviceInfo.getPush(this ,false)) {
				mPushDeviceInfo.setPush(this,false);
				pbData[0] = (byte) 0;
			} else {
				mPushDeviceInfo.setPush(this,true);
				pbData[0] = (byte) 1;
			}
			FunSDK.DevSetAttrAlarm(PushService.getId() >= 0 ? PushService.getId()
						: GetId(),G.ToString(mPushDeviceInfo.getInfo().st_0_Devmac), 2, pbData,
						pbData.length, 1, 10000, 0);
		}
	}

	@Override
	public int setValues() {
		if (GetIntValue(R.id.wx_st_0_bEnable) != 0) {
			FunSDK.SysOpenWXAlarmListen(GetId(), currentDevId, 0);
		} else {
			FunSDK.SysCloseWXAlarmListen(GetId(), currentDevId, 0);
		}

		if (mHumanDetection != null) {
			// The human detection switch is compared with 1 rather than tested for non-zero,
			// unlike the alarm switches below.
			mHumanDetection.setEnable(GetIntValue(R.id.iv_humanDection) == 1);
			String sendMsg = HandleConfigData.getSendData(
					HandleConfigData.getFullName("Detect.HumanDetection", _chn),
					"0x08", mHumanDetection);
			FunSDK.DevSetConfigByJson(GetId(), currentDevId,
					"Detect.HumanDetection", sendMsg, _chn, 5000, 0);
		}

		// face detection
		if (mFace != null) {
			mFace.setEnable(GetIntValue(R.id.iv_face_detection_enable) == 1);
			FunSDK.DevSetConfigByJson(GetId(), currentDevId, "Detect.FaceDetection", mFace.getSendMsg(), _chn, 5000, 0);
		}

		mSensor.setEnable(GetIntValue(R.id.wireless_module_st_0_bEnable) != 0);
		mSensor.setMessage(GetIntValue(R.id.wireless_module_pushmsg_bEnable) != 0);
		mSensor.setSnap(GetIntValue(R.id.wireless_module_image_bEnable) != 0);
		// Each mask is rebuilt by DevSDK.SetSelectHex from the current mask, the channel and the
		// new flag, so the entries for other channels are passed back in with it.
		mSensor.setSnapShotMask(DevSDK.SetSelectHex(mSensor.getSnapShotMask(),_chn,mSensor.isSnap()));

		mLoss.setEnable(GetIntValue(R.id.loss_st_0_bEnable) != 0);

		mMotion.setEnable(GetIntValue(R.id.motion_st_0_bEnable) != 0);
		mMotion.setRecord(GetIntValue(R.id.motion_record_bEnable) != 0);
		mMotion.setMessage(GetIntValue(R.id.motion_pushmsg_bEnable) != 0);
		// Spinner value 1 gives level 1, 3 gives level 3, and anything else, including the 6 of
		// the advanced entry, gives level 6.
		if (GetIntValue(R.id.motion_alarm_grade) == 1) {
			mMotion.setLevel(1);
		} else if (GetIntValue(R.id.motion_alarm_grade) == 3) {
			mMotion.setLevel(3);
		} else
			mMotion.setLevel(6);
		mMotion.setRecordMask(DevSDK.SetSelectHex(mMotion.getRecordMask(),_chn,mMotion.isRecord()));
		mMotion.setSnap(GetIntValue(R.id.motion_image_bEnable) != 0);
		mMotion.setSnapShotMask(DevSDK.SetSelectHex(mMotion.getSnapShotMask(),_chn,mMotion.isSnap()));
		// Voice fields are written only after the device has reported its voice tip types.
		if (mVoiceTips != null) {
			mMotion.setVoiceEnable(GetIntValue(R.id.iv_ipc_alarm_voice_enable) != 0);
			mMotion.setVoiceType(GetIntValue(R.id.sp_ipc_alarm_voice_type));
		}

		mBlind.setEnable(GetIntValue(R.id.blind_st_0_bEnable) != 0);
		mBlind.setRecord(GetIntValue(R.id.blind_record_bEnable) != 0);
		mBlind.setMessage(GetIntValue(R.id.blind_pushmsg_bEnable) != 0);
		mBlind.setRecordMask(DevSDK.SetSelectHex(mBlind.getRecordMask(),_chn,mBlind.isRecord()));
		mBlind.setSnap(GetIntValue(R.id.blind_image_bEnable) != 0);
		mBlind.setSnapShotMask(DevSDK.SetSelectHex(mBlind.getSnapShotMask(),_chn,mBlind.isSnap()));

		mHuman.setEnable(GetIntValue(R.id.human_st_0_bEnable) != 0);
		mHuman.setRecord(GetIntValue(R.id.human_record_bEnable) != 0);
		mHuman.setRecordMask(DevSDK.SetSelectHex(mHuman.getRecordMask(),_chn,mHuman.isRecord()));
		mHuman.setSnap(GetIntValue(R.id.human_image_bEnable) != 0);
		mHuman.setSnapShotMask(DevSDK.SetSelectHex(mHuman.getSnapShotMask(),_chn,mHuman.isSnap()));
		mHuman.setMessage(GetIntValue(R.id.human_pushmsg_bEnable) != 0);

		return 0;
	}

	/**
	 * Parses "0x"-prefixed text as base 16, for example "0x1F" gives 31. Null or empty gives 0,
	 * and any other text goes to Integer.parseInt as decimal, which throws NumberFormatException
	 * for non-decimal input.
	 */
	private int getIntFromHex(String hex) {
		int value = 0;
		if (hex != null && hex.length() > 2 && hex.startsWith("0x")) {
			value = Integer.parseInt(hex.substring(2, hex.length()), 16);
		} else if (hex != null && hex.isEmpty() || hex == null) {
			value = 0;
		} else
			value = Integer.parseInt(hex);
		return value;
	}

	/**
	 * Lower-case hex with a "0x" prefix, for example 31 gives "0x1f" and -1 gives "0xffffffff".
	 */
	private String getHexFromInt(int value) {
		// 获取16进制数据的字符串
		return "0x" + Integer.toHexString(value);
	}

	@Override
	@Deprecated
	public void updateUI(int seq, boolean result) {

	}

	@Override
	public void updateUIByJson(String json, boolean result) {

	}

	@Override
	public void updateUI(String json, String jsonName) {
		// Called per config name with the device JSON. A parse result of 100 fills the switches;
		// any other result counts a failure, drops that config from saving and hides its section.
		switch (jsonName) {
		case MOTIONDETECT:
			if (mMotion.onParse(json) == 100) {
				SetValue(R.id.motion_st_0_bEnable, mMotion.getEnable());

				// Device levels are folded to the spinner's values: 5 or 6 become 6, 3 or 4 become
				// 3, 1 or 2 become 1. Any other level stays -1, for example a level of 0 is stored
				// as -1.
				int level = -1;
				switch (mMotion.getLevel()) {
				case 6:
				case 5:
					level = 6;
					break;
				case 3:
				case 4:
					level = 3;
					break;
				case 1:
				case 2:
					level = 1;
					break;
				}
				mMotion.setLevel(level);

				SetValue(R.id.motion_st_0_bEnable, mMotion.getEnable());
				SetValue(R.id.motion_record_bEnable, mMotion.isRecord());
				SetValue(R.id.motion_image_bEnable, mMotion.isSnap());
				SetValue(R.id.motion_pushmsg_bEnable, mMotion.getMessage());
				SetValue(R.id.motion_alarm_grade, mMotion.getLevel());
				// Voice settings are applied here only if the voice tip list arrived first;
				// otherwise the Ability.VoiceTipType branch applies them later.
				if (mVoiceTips != null) {
					SetValue(R.id.iv_ipc_alarm_voice_enable, mMotion.isVoiceEnable());
					findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(mMotion.isVoiceEnable() ? View.VISIBLE : View.GONE);
					findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(mMotion.isVoiceEnable() ? View.VISIBLE : View.GONE);
					SetValue(R.id.sp_ipc_alarm_voice_type, mMotion.getVoiceType());
				}
			} else {
				failedCount++;
				removeSet(mMotionConfig);
				findViewById(R.id.ll_dev_alarm_main).setVisibility(View.GONE);
			}
			break;
		case BLINDDETECT:
			if (mBlind.onParse(json) == 100) {
				SetValue(R.id.blind_st_0_bEnable, mBlind.getEnable());
				SetValue(R.id.blind_record_bEnable, mBlind.isRecord());
				SetValue(R.id.blind_image_bEnable, mBlind.isSnap());
				SetValue(R.id.blind_pushmsg_bEnable, mBlind.getMessage());
			} else {
				failedCount++;
				removeSet(mBlindConfig);
				findViewById(R.id.ll_blind_record_layout).setVisibility(
						View.GONE);
			}
			break;
		case LOSSDETECT:
			if (mLoss.onParse(json) == 100) {
				SetValue(R.id.loss_st_0_bEnable, mLoss.getEnable());
			} else {
				failedCount++;
				removeSet(mLossConfig);
				findViewById(R.id.ll_dev_alarm_video_loss_alarm).setVisibility(
						View.GONE);
			}
			break;
		case SENSORDETECT:
			if (mSensor.onParse(json) == 100) {
				// 独立鱼眼的方案里面也要屏蔽无线报警接口和功能

				if (!DataCenter.s_instance.isFishEye(this)) {
					findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.VISIBLE);
				}

				SetValue(R.id.wireless_module_st_0_bEnable, mSensor.getEnable());
				SetValue(R.id.wireless_module_image_bEnable, mSensor.isSnap());
				SetValue(R.id.wireless_module_pushmsg_bEnable, mSensor.getMessage());
			} else {
				failedCount++;
				removeSet(mSensorConfig);
				findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.GONE);
			}

			break;
		case HUMAN_DETECT_DVR:
			if (mHuman.onParse(json) == 100) {
				findViewById(R.id.ll_dev_alarm_main_human).setVisibility(
						View.VISIBLE);
				SetValue(R.id.human_st_0_bEnable, mHuman.getEnable());
				SetValue(R.id.human_record_bEnable, mHuman.isRecord());
				SetValue(R.id.human_image_bEnable, mHuman.isSnap());
				SetValue(R.id.human_pushmsg_bEnable, mHuman.getMessage());
			} else {
				failedCount++;
				removeSet(mHumanConfig);
				findViewById(R.id.ll_dev_alarm_main_human).setVisibility(
						View.GONE);
			}
			break;
		}
		// Compared with exactly 4 of the five configs, so finish runs when the fourth failure is
		// counted.
		if (failedCount == 4) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 5049: {
			// user info: show the WeChat alarm when the account is bound to WeChat
			if (msg.arg1 >= 0) {
				try {
					JSONObject object = new JSONObject(msgContent.str);
					JSONObject data = object.getJSONObject("data");
					JSONObject authorizes = data.getJSONObject("authorizes");
					if (authorizes.getBoolean("wxbind")) {
						findViewById(R.id.rl_dev_alarm_video_wx_alarm)
								.setVisibility(View.VISIBLE);
						FunSDK.SysWXAlarmStateCheck(GetId(), currentDevId, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(
						View.GONE);
			}
		}
			break;

		case 5066: {
			// Result -604600 turns the switch off but keeps the row. Any other negative result
			// hides the WeChat row, and a non-negative result turns the switch on.
			if (msg.arg1 < 0) {
				if (msg.arg1 == -604600) {
					SetValue(R.id.wx_st_0_bEnable, false);
				} else {
					findViewById(R.id.rl_dev_alarm_video_wx_alarm)
							.setVisibility(View.GONE);
				}
			} else {
				SetValue(R.id.wx_st_0_bEnable, true);
			}
		}
			break;
		case 5064: {
			Log.i(TAG, "OnFunSDKResult: OpenWxAlarm =" + msg.arg1);
		}
			break;

		case 5065: {
			Log.i(TAG, "OnFunSDKResult: CloseWxAlarm =" + msg.arg1);
		}
			break;

		case 6000:
			// 6000 and 6001 move mPushDeviceInfo between PushService's opened and closed vectors
			// in opposite directions, each depending on whether the result is negative.
			if (msg.arg1 >= 0) {
				PushService.addOrRemoveElement(PushService.openedVector,
						PushService.closedVector, mPushDeviceInfo);
			} else {
				PushService.addOrRemoveElement(PushService.closedVector,
						PushService.openedVector, mPushDeviceInfo);
			}
			break;
		case 6001:
			if (msg.arg1 >= 0) {
				PushService.addOrRemoveElement(PushService.closedVector,
						PushService.openedVector, mPushDeviceInfo);
			} else {
				PushService.addOrRemoveElement(PushService.openedVector,
						PushService.closedVector, mPushDeviceInfo);
			}
			break;

		case 5129: {
			// Handled set results return 0 without calling super.OnFunSDKResult. A successful
			// BrowserLanguage set is what triggers the Ability.VoiceTipType request.
			if (msgContent.str.equals("Detect.HumanDetection")) {
				if (msg.arg1 < 0) {
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
				}
				return 0;
			} else if (msgContent.str.equals("BrowserLanguage")) {
				if (msg.arg1 < 0) {
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
				} else {
					FunSDK.DevGetConfigByJson(GetId(), currentDevId, "Ability.VoiceTipType", 4096, -1, 5000, 0);
				}
				return 0;
			}
		}
			break;
		case 5128: {
			// Only non-empty, successful replies are parsed. Each handled name returns 0 except
			// Detect.FaceDetection, which falls through to super.OnFunSDKResult.
			if (msg.arg1 >= 0 && msgContent.pData != null && msgContent.pData.length > 0) {
				byte[] bytes = msgContent.pData;
				if (msgContent.str.equals("NetUse.DigitalHumanAbility")) {
					mDigitalHumanAbility = new DigitalHumanAbility();
					if (mDigitalHumanAbility.onParse(G.ToString(bytes), "NetUse.DigitalHumanAbility")) {
						// The human detection row is shown only when the ability reports human
						// detection. The IPC alarm row also needs alarm-linked light or voice tip
						// support.
						if (mDigitalHumanAbility.isHumanDection()){
							FunSDK.DevGetConfigByJson(GetId(), currentDevId, "Detect.HumanDetection", 4096, _chn, 5000, 0);
							findViewById(R.id.line1).setVisibility(View.VISIBLE);
							findViewById(R.id.rl_humanDection).setVisibility(View.VISIBLE);
							if (mDigitalHumanAbility.isSupportAlarmLinkLight() || mDigitalHumanAbility.isSupportAlarmVoiceTips()) {
								findViewById(R.id.line2).setVisibility(View.VISIBLE);
								findViewById(R.id.rl_ipc_alarm).setVisibility(View.VISIBLE);
							}
						}
					}
					return 0;
				} else if (msgContent.str.equals("Detect.HumanDetection")){
					HandleConfigData backObjData = new HandleConfigData();
					if (backObjData.getDataObj(G.ToString(bytes), HumanDetectionBean.class)) {
						mHumanDetection = (HumanDetectionBean) backObjData.getObj();
						if (mHumanDetection != null) {
							SetValue(R.id.iv_humanDection, mHumanDetection.isEnable());
						}
					}
					return 0;
				} else if (msgContent.str.equals("Ability.VoiceTipType")) {
					AbilityVoiceTip tip = new AbilityVoiceTip();
					// The spinner labels and values come from the device list in order, so
					// selecting an item stores that tip's VoiceEnum as the motion voice type.
					if (tip.onParse(G.ToStringJson(bytes))) {
						findViewById(R.id.line_ipc_alarm_voice_enable).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_ipc_alarm_voice_enable).setVisibility(View.VISIBLE);
						findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
						mVoiceTips = tip.voiceTipList;
						String[] voiceNames = new String[mVoiceTips.size()];
						int[] voiceEnums = new int[mVoiceTips.size()];
						for (int i = 0; i < mVoiceTips.size(); i++) {
							AbilityVoiceTip.VoiceTip voiceTip = mVoiceTips.get(i);
							voiceNames[i] = voiceTip.VoiceText;
							voiceEnums[i] = voiceTip.VoiceEnum;
						}
						InitSpinnerText(R.id.sp_ipc_alarm_voice_type, voiceNames, voiceEnums);
						// A voice type of -1 is read as "motion config not applied yet". When the
						// motion config arrives later, updateUI fills these controls instead.
						if (mMotion.getVoiceType() != -1) {
							SetValue(R.id.iv_ipc_alarm_voice_enable, mMotion.isVoiceEnable());
							findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(mMotion.isVoiceEnable() ? View.VISIBLE : View.GONE);
							findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(mMotion.isVoiceEnable() ? View.VISIBLE : View.GONE);
							SetValue(R.id.sp_ipc_alarm_voice_type, mMotion.getVoiceType());
						}
					}
					return 0;
				} else if (msgContent.str.equals("Detect.FaceDetection")){
					mFace = new FaceDetectionConfig("Detect.FaceDetection");
					// mFace is assigned before parsing, so even a failed parse leaves it non-null
					// and setValues will still send it.
					if (mFace.onParse(G.ToString(bytes)) == 100) {
						findViewById(R.id.ll_face_detection).setVisibility(View.VISIBLE);
						SetValue(R.id.iv_face_detection_enable, mFace.getEnable());
					}
				}
			}
		}
			break;
		case 5131: {
			if (msg.arg1 >= 0 && msgContent.pData != null && msgContent.pData.length > 0) {
				if (msgContent.str.equals("SystemFunction")) {
					HandleConfigData<SystemFunctionBean> data = new HandleConfigData<>();
					if (data.getDataObj(G.ToStringJson(msgContent.pData), SystemFunctionBean.class)) {
						SystemFunctionBean systemFunctionBean = data.getObj();
						// When HumanDectionNVRNew is set, the BrowserLanguage and voice tip chain
						// is not started from this reply.
						if (systemFunctionBean.AlarmFunction.HumanDectionNVRNew) {
							FunSDK.DevGetConfigByJson(GetId(), currentDevId, "NetUse.DigitalHumanAbility", 4096, _chn, 5000, 1);
						} else if (systemFunctionBean.OtherFunction.SupportAlarmVoiceTipsType) {
							JSONObject reqJson = new JSONObject();
							try {
								reqJson.put("Name", "BrowserLanguage");
								JSONObject entryJson = new JSONObject();
								reqJson.put("BrowserLanguage", entryJson);
								// The app's language setting is turned into a device language type
								// by IPCAlarmActivity.getLanguageType. The device's reply arrives
								// in the 5129 branch.
								entryJson.put("BrowserLanguageType", IPCAlarmActivity.getLanguageType(MyUtils.getSetLanguage(DevAlarmSettingActivity.this)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							FunSDK.DevSetConfigByJson(GetId(), currentDevId, "BrowserLanguage", reqJson.toString(), -1, 5000, 0);
						}
					}
				} else if (msgContent.str.equals("ChannelSystemFunction@SupportFaceDetectV2")) {
					try {
						JSONObject jsonObject = new JSONObject(G.ToString(msgContent.pData));
						if (jsonObject.has("ChannelSystemFunction@SupportFaceDetectV2")) {
							JSONArray faceAbility = jsonObject.getJSONArray("ChannelSystemFunction@SupportFaceDetectV2");
							int[] faceSupport = new int[faceAbility.length()];
							for (int i = 0; i < faceAbility.length(); i++) {
								faceSupport[i] = faceAbility.getInt(i);
							}
							// The array holds one entry per channel. Face detection is requested
							// only when this channel's index is inside it and its entry is 1; for
							// example, with [0,1] and channel 1 it is requested.
							if (_chn < faceSupport.length && faceSupport[_chn] == 1) {
								FunSDK.DevGetConfigByJson(GetId(), currentDevId, "Detect.FaceDetection", 4096, _chn, 5000, 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		break;
		}
		// Everything not returned above, including the face detection reply and unhandled
		// messages, is passed on to the base class.
		return super.OnFunSDKResult(msg, msgContent);
	}
}
