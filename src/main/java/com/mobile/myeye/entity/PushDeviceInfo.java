/*
 * Pairs a device serial number with its device info, and reads or stores whether that device's
 * alarms are pushed under a setting key built from the serial number. Equality and hash use the
 * serial number alone, so the same device with different info is one entry in a set.
 */
package com.mobile.myeye.entity;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.utils.SPUtil;

/**
 * A device that may push alarms to this phone, with the user's choice for it (SP
 * "device_push_" + serial number). Two entries are equal when their serial numbers are.
 */
public class PushDeviceInfo {
	private final String mSn;
	private final SDBDeviceInfo mInfo;

	public PushDeviceInfo(String sn, SDBDeviceInfo info) {
		mSn = sn;
		mInfo = info;
	}

	public String getSn() {
		return mSn;
	}

	public SDBDeviceInfo getInfo() {
		return mInfo;
	}

	public boolean getPush(Context context, boolean def) {
		return SPUtil.getInstance(context).getSettingParam("device_push_" + mSn, def);
	}

	public void setPush(Context context, boolean push) {
		SPUtil.getInstance(context).setSettingParam("device_push_" + mSn, push);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PushDeviceInfo && mSn != null && mSn.equals(((PushDeviceInfo) o).mSn);
	}

	@Override
	public int hashCode() {
		return mSn == null ? 0 : mSn.hashCode();
	}
}
