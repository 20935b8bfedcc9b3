/* Stand-in for the device SDK's "SystemInfo" bean (com.lib.bean.SystemInfoBean): a device's versions, build time and serial number. */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SystemInfoBean {
	@JSONField(name = "SoftWareVersion")
	private String softWareVersion = "";
	@JSONField(name = "HardWare")
	private String hardWare = "";
	@JSONField(name = "BuildTime")
	private String buildTime = "";
	@JSONField(name = "SerialNo")
	private String serialNo = "";

	public String getSoftWareVersion() {
		return softWareVersion;
	}

	public void setSoftWareVersion(String v) {
		softWareVersion = v;
	}

	public String getHardWare() {
		return hardWare;
	}

	public void setHardWare(String v) {
		hardWare = v;
	}

	public String getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(String v) {
		buildTime = v;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String v) {
		serialNo = v;
	}
}
