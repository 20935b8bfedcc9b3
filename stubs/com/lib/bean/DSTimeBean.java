/* Stand-in for the device SDK's daylight-saving start/end bean (com.lib.bean.DSTimeBean), part of "General.Location". */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DSTimeBean {
	@JSONField(name = "Year")
	private int year;
	@JSONField(name = "Month")
	private int month;
	@JSONField(name = "Day")
	private int day;

	public int getYear() {
		return year;
	}

	public void setYear(int v) {
		year = v;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int v) {
		month = v;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int v) {
		day = v;
	}
}
