package com.mobile.myeye.xinterface;

/** A panel asks its screen to show or close the wait dialog while it talks to the device. */
public interface StateChangeListener {
	void showWaitDialog();

	void dismissDialog();
}
