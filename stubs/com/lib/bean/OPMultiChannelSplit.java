/* Stand-in for the device SDK's "OPMultiChannelSplit" bean (com.lib.bean.OPMultiChannelSplit): how the composed stream splits its picture (windows, which channels). */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPMultiChannelSplit {
	/** Number of windows: 1, 4, 9, ... */
	@JSONField(name = "SplitWinType")
	private int splitWinType;
	@JSONField(name = "ChannelNumber")
	private int channelNumber;
	@JSONField(name = "SplitChannel")
	private int[] splitChannel = new int[0];

	public int getSplitWinType() {
		return splitWinType;
	}

	public void setSplitWinType(int v) {
		splitWinType = v;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int v) {
		channelNumber = v;
	}

	public int[] getSplitChannel() {
		return splitChannel;
	}

	public void setSplitChannel(int[] v) {
		splitChannel = v;
	}
}
