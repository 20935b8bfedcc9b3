/* Stand-in for the device SDK's hardware fish-eye frame (com.lib.sdk.struct.SDK_FishEyeFrameHW): the device dewarps itself and reports how it is mounted and shown. */
package com.lib.sdk.struct;

public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
	private static final long serialVersionUID = 1L;

	/** 0 ceiling, 1 wall, 2 desk. */
	public int st_1_mountMode;
	/** The device's own view mode. */
	public int st_2_viewMode;
}
