/* Stand-in for the device SDK's channel-name struct (com.lib.sdk.struct.SDK_ChannelNameConfigAll): the titles of a device's channels. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_ChannelNameConfigAll implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Most channels a device has. */
	public static final int MAX_CHANNELS = 64;
	/** Bytes of one title, with its closing zero. */
	public static final int TITLE_LENGTH = 64;

	/** The channel count; the SDK reports it beside the titles (the reply's arg1), so it is not on the wire. */
	public int nChnCount;
	public byte[][] st_channelTitle = new byte[MAX_CHANNELS][TITLE_LENGTH];

	/** The channels that have a title slot: the count, within the slots there are. */
	public int getCanUsedChannelSize() {
		return Math.max(0, Math.min(nChnCount, st_channelTitle.length));
	}
}
