/*
 * Process-wide singleton mapping a device serial to the last fish-eye frame it sent. Both
 * accessors synchronize on the one instance, so players on different threads can share it. A later
 * put replaces the earlier frame for that id, and nothing here ever removes an entry.
 */
package com.mobile.myeye.data.fisheye;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * The fish-eye frame info each device last sent with its video (lens type, circle), kept by
 * serial number so a new player of the same device can draw it right away.
 */
public class FishEyeParamsCache {
	private static final FishEyeParamsCache sInstance = new FishEyeParamsCache();
	/**
	 * Stores the frame objects as given; null is returned for a device never put.
	 */
	private final Map<String, SDK_FishEyeFrame> mFrames = new HashMap<String, SDK_FishEyeFrame>();

	public static FishEyeParamsCache getInstance() {
		return sInstance;
	}

	/** The frame info last kept for the device, or null. */
	public synchronized SDK_FishEyeFrame getFishFrame(String devId) {
		return mFrames.get(devId);
	}

	/** Keeps the frame info a device's video carried. */
	public synchronized void putFishFrame(String devId, SDK_FishEyeFrame frame) {
		mFrames.put(devId, frame);
	}
}
