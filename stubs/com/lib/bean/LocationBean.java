/*
 * Stand-in for the device SDK's "General.Location" bean (com.lib.bean.LocationBean): video standard,
 * language, date and time formats and the daylight-saving rule. All of it is kept, so a bean read
 * from the device and sent back changes only what the caller set.
 */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class LocationBean {
	@JSONField(name = "VideoFormat")
	private String videoFormat;
	@JSONField(name = "Language")
	private String language;
	@JSONField(name = "DateFormat")
	private String dateFormat;
	@JSONField(name = "DateSeparator")
	private String dateSeparator;
	@JSONField(name = "TimeFormat")
	private String timeFormat;
	@JSONField(name = "WorkDay")
	private int workDay;
	/** "On" or "Off". */
	@JSONField(name = "DSTRule")
	private String dSTRule;
	@JSONField(name = "DSTStart")
	private DSTimeBean dSTStart;
	@JSONField(name = "DSTEnd")
	private DSTimeBean dSTEnd;

	public String getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(String v) {
		videoFormat = v;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String v) {
		language = v;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String v) {
		dateFormat = v;
	}

	public String getDateSeparator() {
		return dateSeparator;
	}

	public void setDateSeparator(String v) {
		dateSeparator = v;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String v) {
		timeFormat = v;
	}

	public int getWorkDay() {
		return workDay;
	}

	public void setWorkDay(int v) {
		workDay = v;
	}

	public String getdSTRule() {
		return dSTRule;
	}

	public void setdSTRule(String v) {
		dSTRule = v;
	}

	public DSTimeBean getdSTStart() {
		return dSTStart;
	}

	public void setdSTStart(DSTimeBean v) {
		dSTStart = v;
	}

	public DSTimeBean getdSTEnd() {
		return dSTEnd;
	}

	public void setdSTEnd(DSTimeBean v) {
		dSTEnd = v;
	}
}
