/* Stand-in for the device SDK's "EncyptChipInfo" bean (com.lib.bean.EncryptChipInfoBean): the OEM id burnt into the device's chip. */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class EncryptChipInfoBean {
	@JSONField(name = "OEMID")
	private int oEMID;

	public int getoEMID() {
		return oEMID;
	}

	public void setoEMID(int v) {
		oEMID = v;
	}
}
