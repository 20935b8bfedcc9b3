package com.mobile.myeye.xinterface;

/** A player's window changed state: (channel, window, state). */
public interface OnPlayStateListener {
	void onState(int channel, int window, int state);
}
