/* Stand-in for the device SDK's "SetLanguage" bean (com.lib.bean.SetLanguage): the language the device is to answer in (safety questions, ...). */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SetLanguage {
	@JSONField(name = "Language")
	private String language = "";

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String v) {
		language = v;
	}
}
