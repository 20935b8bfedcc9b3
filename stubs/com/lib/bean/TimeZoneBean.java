/* Stand-in for the device SDK's "System.TimeZone" bean (com.lib.bean.TimeZoneBean): the zone as minutes from UTC, and whether the user set it first. */
package com.lib.bean;

public class TimeZoneBean {
	public int timeMin;
	public int FirstUserTimeZone;
}
