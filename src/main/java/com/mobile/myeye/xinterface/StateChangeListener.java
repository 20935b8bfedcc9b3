/*
 * Each show call is meant to be paired with one later dismissDialog call.
 */
package com.mobile.myeye.xinterface;

/** A panel that talks to the device asks its host to show and hide the wait dialog. */
public interface StateChangeListener {
	void showWaitDialog();

	void dismissDialog();
}
