/* Stand-in for the device SDK's disk-partition JSON bean (com.mobile.bean.DEV_Partition_JSON): total and free space in MB, as hex texts. */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_Partition_JSON {
	@JSONField(name = "TotalSpace")
	private String totalSpace = "0x0";
	@JSONField(name = "RemainSpace")
	private String remainSpace = "0x0";

	public String getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(String v) {
		totalSpace = v;
	}

	public String getRemainSpace() {
		return remainSpace;
	}

	public void setRemainSpace(String v) {
		remainSpace = v;
	}
}
