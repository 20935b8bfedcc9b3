/*
 * Stand-in for the device SDK's device-information struct (com.lib.sdk.struct.H264_DVR_DEVICEINFO):
 * what a device says of itself once logged in (versions, serial number, channel counts, type). It
 * comes as bytes (DevGetAttr) or as the device's "SystemInfo" JSON (ParserFromJson).
 */
package com.lib.sdk.struct;

import com.basic.G;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class H264_DVR_DEVICEINFO implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] st_0_sSoftWareVersion = new byte[64];
	public byte[] st_1_sHardWare = new byte[64];
	public byte[] st_2_sEncryptVersion = new byte[64];
	public SDK_SYSTEM_TIME st_3_tmBuildTime = new SDK_SYSTEM_TIME();
	public byte[] st_4_sSerialNumber = new byte[64];
	public int st_5_byChanNum;
	public int st_6_iVideoOutChannel;
	public int st_7_byAlarmInPortNum;
	public int st_8_byAlarmOutPortNum;
	public int st_9_iTalkInChannel;
	public int st_10_iTalkOutChannel;
	public int st_11_iExtraChannel;
	public int st_12_iAudioInChannel;
	public int st_13_iCombineSwitch;
	public int st_14_iDigChannel;
	/** Minutes the device has run. */
	public int st_15_uiDeviceRunTime;
	/** 0 IPC, 1 DVR/NVR, 2 a device with a loudspeaker (volume settings), ... */
	public int st_16_deviceTye;
	/** Status values; [0] caps how many windows may play at once over a relay (0 or less: no cap). */
	public int[] st_23_status = new int[4];

	/**
	 * Fills the fields from a "SystemInfo" reply ({"Name":"SystemInfo","SystemInfo":{...}} or the bare
	 * object). Returns false when the bytes hold no such JSON.
	 */
	public boolean ParserFromJson(byte[] data) {
		try {
			JSONObject root = new JSONObject(G.ToStringJson(data));
			JSONObject si = root.optJSONObject("SystemInfo");
			if (si == null) {
				si = root;
			}
			G.SetValue(st_0_sSoftWareVersion, si.optString("SoftWareVersion"));
			G.SetValue(st_1_sHardWare, si.optString("HardWare"));
			G.SetValue(st_2_sEncryptVersion, si.optString("EncryptVersion"));
			G.SetValue(st_4_sSerialNumber, si.optString("SerialNo"));
			parseBuildTime(si.optString("BuildTime"));
			st_5_byChanNum = si.optInt("VideoInChannel", st_5_byChanNum);
			st_6_iVideoOutChannel = si.optInt("VideoOutChannel", st_6_iVideoOutChannel);
			st_7_byAlarmInPortNum = si.optInt("AlarmInChannel", st_7_byAlarmInPortNum);
			st_8_byAlarmOutPortNum = si.optInt("AlarmOutChannel", st_8_byAlarmOutPortNum);
			st_9_iTalkInChannel = si.optInt("TalkInChannel", st_9_iTalkInChannel);
			st_10_iTalkOutChannel = si.optInt("TalkOutChannel", st_10_iTalkOutChannel);
			st_11_iExtraChannel = si.optInt("ExtraChannel", st_11_iExtraChannel);
			st_12_iAudioInChannel = si.optInt("AudioInChannel", st_12_iAudioInChannel);
			st_13_iCombineSwitch = si.optInt("CombineSwitch", st_13_iCombineSwitch);
			st_14_iDigChannel = si.optInt("DigChannel", st_14_iDigChannel);
			st_15_uiDeviceRunTime = G.getIntFromHex(si.optString("DeviceRunTime"));
			st_16_deviceTye = si.optInt("DeviceType", st_16_deviceTye);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** "2020-01-02 03:04:05" into st_3_tmBuildTime; other texts leave it as it was. */
	private void parseBuildTime(String s) {
		String[] p = s.trim().split("[-: ]+");
		if (p.length < 6) {
			return;
		}
		try {
			st_3_tmBuildTime.st_0_dwYear = Integer.parseInt(p[0]);
			st_3_tmBuildTime.st_1_dwMonth = Integer.parseInt(p[1]);
			st_3_tmBuildTime.st_2_dwDay = Integer.parseInt(p[2]);
			st_3_tmBuildTime.st_3_dwHour = Integer.parseInt(p[3]);
			st_3_tmBuildTime.st_4_dwMinute = Integer.parseInt(p[4]);
			st_3_tmBuildTime.st_5_dwSecond = Integer.parseInt(p[5]);
		} catch (NumberFormatException e) {
			// not a build time in the device's form
		}
	}
}
