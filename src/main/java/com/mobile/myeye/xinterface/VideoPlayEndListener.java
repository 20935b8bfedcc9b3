package com.mobile.myeye.xinterface;

/** A record play reached its end. */
public interface VideoPlayEndListener {
	void onPlayEnd();
}
