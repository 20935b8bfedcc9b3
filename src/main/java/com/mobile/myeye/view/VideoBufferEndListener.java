/*
 * A callback with a single method, which receives the SDK message of the player that has buffered.
 */
package com.mobile.myeye.view;

import com.lib.MsgContent;

/** Told when a player has buffered enough and its first pictures show (msg.sender is the play handle). */
public interface VideoBufferEndListener {
	void videoBufferEnd(MsgContent msg);
}
