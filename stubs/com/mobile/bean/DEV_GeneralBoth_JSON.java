/* Stand-in for the device SDK's "General.General" JSON bean (com.mobile.bean.DEV_GeneralBoth_JSON): what the device does when its disk is full ("OverWrite" or "StopRecord"; older devices "1" / "0"). */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_GeneralBoth_JSON {
	@JSONField(name = "OverWrite")
	private String overWrite = "";

	public String getOverWrite() {
		return overWrite;
	}

	public void setOverWrite(String v) {
		overWrite = v;
	}
}
