/* Stand-in for the device SDK's "General.Location" bean as read for the video standard (com.lib.bean.GeneralLocation). */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GeneralLocation {
	/** "PAL" or "NTSC". */
	@JSONField(name = "VideoFormat")
	private String videoFormat = "";

	public String getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(String v) {
		videoFormat = v;
	}
}
