/*
 * Combines commands to the host (onSeekToTime, onLive) with boolean queries the strip can make
 * about the host's playback state.
 */
package com.mobile.myeye.xinterface;

/** What the playback file strip asks of the playback screen that hosts it. */
public interface OnNetPlayBackListener {
	/** Seek the player to time (seconds in the day); from is the class that asks. */
	void onSeekToTime(Class<?> from, int time);

	boolean isSeekToFirstPlay();

	boolean isSeekToLastPlay();

	boolean isSortFileShow();

	void onLive(boolean isLive);

	boolean isUnNormalPlay();
}
