/*
 * A single callback carrying three int values whose meanings are set by the caller.
 */
package com.mobile.myeye.xinterface;

/** Told when a player's state changes: the player (window or channel), what changed and its new value. */
public interface OnPlayStateListener {
	void onState(int index, int what, int state);
}
