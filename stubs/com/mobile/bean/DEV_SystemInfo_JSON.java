/* Stand-in for the device SDK's "SystemInfo" JSON bean (com.mobile.bean.DEV_SystemInfo_JSON): serial number, versions, build time, run time (hex minutes) and the number of local video inputs. */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_SystemInfo_JSON {
	@JSONField(name = "SerialNo")
	private String serialNo = "";
	@JSONField(name = "HardWare")
	private String hardWare = "";
	@JSONField(name = "SoftWareVersion")
	private String softWareVersion = "";
	@JSONField(name = "BuildTime")
	private String buildTime = "";
	@JSONField(name = "DeviceRunTime")
	private String deviceRunTime = "0x0";
	/** Channels below this are the device's own inputs; the rest are cameras it links to. */
	@JSONField(name = "VideoInChannel")
	public Integer videoInChannel;

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String v) {
		serialNo = v;
	}

	public String getHardWare() {
		return hardWare;
	}

	public void setHardWare(String v) {
		hardWare = v;
	}

	public String getSoftWareVersion() {
		return softWareVersion;
	}

	public void setSoftWareVersion(String v) {
		softWareVersion = v;
	}

	public String getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(String v) {
		buildTime = v;
	}

	public String getDeviceRunTime() {
		return deviceRunTime;
	}

	public void setDeviceRunTime(String v) {
		deviceRunTime = v;
	}
}
