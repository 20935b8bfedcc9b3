/*
 * A callback with no data; listeners re-read the current selection themselves.
 */
package com.mobile.myeye.xinterface;

/** Told when the channels picked in a device list change. */
public interface DeviceSelectChangeListener {
	void selectChange();
}
