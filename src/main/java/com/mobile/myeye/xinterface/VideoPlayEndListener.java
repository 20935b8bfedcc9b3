/*
 * No arguments are passed, so the listener has to know which record it watches.
 */
package com.mobile.myeye.xinterface;

/** Told when a played record reaches its end. */
public interface VideoPlayEndListener {
	void onPlayEnd();
}
