/*
 * One mutable record per device id, created and filled by DataCenter. Its fields are public and
 * written in place, so every holder of the record sees the latest reply.
 */
package com.mobile.myeye;

import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.bean.DEV_SystemInfo_JSON;

/**
 * What the app has learnt about one device after connecting to it: the SDK's device info
 * (channels, limits), its SystemInfo config and how the phone is connected to it. Until the
 * device answers, info and sysInfoJson are empty.
 */
public class DeviceInfo {
	public String devDevId;
	public H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
	public DEV_SystemInfo_JSON sysInfoJson = new DEV_SystemInfo_JSON();
	/** The connection type the SDK reports with the device info (arg2 of its reply). */
	public int nNetConnnectType;

	public DeviceInfo(String devId) {
		devDevId = devId;
	}
}
