/*
 * Stand-in for the vendor UI library's play attribute (com.ui.media.PlayerAttribute): what one
 * video window plays (device, channel, stream) and its play handle and state.
 */
package com.ui.media;

public class PlayerAttribute {
	public String devId;
	public int _userId;
	public int nChnnel;
	/** The handle FunSDK returned for the open stream; 0 when none is open. */
	public int lPlayHandle;
	/** 0 main stream, 1 sub stream. */
	public int nStreamType = 1;
	/** 0 playing, 1 paused. */
	public int nPause;
	public boolean bSound;
	public boolean bRecord;
	public String recordFileName;
	public float videoScale = 1f;
}
