/* Stand-in for the device SDK's daylight-saving summary (com.lib.bean.DayLightTimeBean): whether a zone uses it this year, and from which month and day to which. */
package com.lib.bean;

public class DayLightTimeBean {
	public boolean useDLT;
	public int year;
	public int beginMonth;
	public int beginDay;
	public int endMonth;
	public int endDay;
}
