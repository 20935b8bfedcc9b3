/* Stand-in for the device SDK's "Detect.HumanDetection" bean (com.lib.bean.HumanDetectionBean): whether human detection is on. */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class HumanDetectionBean {
	@JSONField(name = "Enable")
	private boolean enable;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean v) {
		enable = v;
	}
}
