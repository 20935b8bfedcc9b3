/* Stand-in for the device SDK's software fish-eye frame (com.lib.sdk.struct.SDK_FishEyeFrameSW): the app dewarps, from the lens kind and the image circle given here. */
package com.lib.sdk.struct;

public class SDK_FishEyeFrameSW extends SDK_FishEyeFrame {
	private static final long serialVersionUID = 1L;

	/** 0 none, 1 180-degree lens, 2 360-degree lens. */
	public int st_1_lensType;
	public int st_2_centerOffsetX;
	public int st_3_centerOffsetY;
	public int st_4_radius;
	public int st_5_imageWidth;
	public int st_6_imageHeight;
}
