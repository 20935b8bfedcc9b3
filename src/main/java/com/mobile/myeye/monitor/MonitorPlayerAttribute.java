/*
 * A PlayerAttribute with one extra public field, which callers set and read.
 */
package com.mobile.myeye.monitor;

import com.ui.media.PlayerAttribute;

/** What a live-view window plays, with the device's name shown on it. */
public class MonitorPlayerAttribute extends PlayerAttribute {
	public String devName;
}
