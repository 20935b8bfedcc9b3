/* Stand-in for the device SDK's "Status.NatInfo" JSON bean (com.mobile.bean.DEV_StatusNatInfo_JSON): the device's cloud connection ("Conneted", "Connecting", "Probing", "Disenable"). */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_StatusNatInfo_JSON {
	@JSONField(name = "NatStatus")
	private String natStatus = "";

	public String getNatStatus() {
		return natStatus;
	}

	public void setNatStatus(String v) {
		natStatus = v;
	}
}
