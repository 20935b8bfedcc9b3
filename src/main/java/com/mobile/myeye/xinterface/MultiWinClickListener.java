/*
 * A single callback with no arguments, so the tapped pane is not passed on.
 */
package com.mobile.myeye.xinterface;

/** Told when the empty pane of the window grid is tapped (to pick something to play there). */
public interface MultiWinClickListener {
	void OnClickEvents();
}
