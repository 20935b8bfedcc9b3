/* Stand-in for the device SDK's "SupportExtRecord" JSON bean (com.mobile.bean.DEV_SupportExtRecordJSON_JSON): which streams can record: "0x00000000" main only, "0x00000001" sub only, "0x00000002" both. */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_SupportExtRecordJSON_JSON {
	@JSONField(name = "AbilityPram")
	private String abilityPram = "";

	public String getAbilityPram() {
		return abilityPram;
	}

	public void setAbilityPram(String v) {
		abilityPram = v;
	}
}
