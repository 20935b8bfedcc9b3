/*
 * Render modes a window can be in, which FishEyeParams derives from frames and matches against
 * view classes.
 */
package com.mobile.myeye.data.fisheye;

/**
 * How a window's video is drawn: plain video, a VR panorama from a plain lens (180 or 360
 * degrees), a dewarped fish-eye picture, or UNSTEED while the type is not known yet.
 */
public enum FishEyeVidType {
	UNSTEED, GENERAL_VIDEO, GENERAL_180VR, GENERAL_360VR, FISHEYE_180VR, FISHEYE_360VR
}
