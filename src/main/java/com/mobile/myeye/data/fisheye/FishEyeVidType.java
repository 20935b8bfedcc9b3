package com.mobile.myeye.data.fisheye;

/** How a video is shown: plain, or one of the VR/fisheye dewarps; UNSTEED while not known yet. */
public enum FishEyeVidType {
	GENERAL_VIDEO, GENERAL_360VR, GENERAL_180VR, FISHEYE_360VR, FISHEYE_180VR, UNSTEED
}
