/* Stand-in for the device SDK's "MultiChannel" bean (com.lib.bean.MultiChannel): whether a device can compose several channels into one stream, and how many at most. */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MultiChannel {
	@JSONField(name = "Enable")
	private boolean enable;
	@JSONField(name = "MaxChannel")
	private int maxChannel;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean v) {
		enable = v;
	}

	public int getMaxChannel() {
		return maxChannel;
	}

	public void setMaxChannel(int v) {
		maxChannel = v;
	}
}
