/*
 * Plain value holder for one crash report: when the exception happened, the phone model, the app
 * version name, the Android system version and the stack trace. It has getters and setters, and a
 * toString that prints all five values on one line.
 */
package com.mobile.myeye.entity;

public class Logging {

	/** 发生异常时间 */
	private String date;

	/** 手机型号 */
	private String mobile;

	/** 版本号 */
	private String versionName;

	/** 系统版本 */
	private int androidVsrsion;

	/** 异常堆栈信息 */
	private String log;

	/**
	 * Stores each argument exactly as given. A null string is kept and shows as "null" in
	 * toString.
	 */
	public Logging(String date, String mobile, String versionName,
			int androidVsrsion, String log) {
		super();
		this.date = date;
		this.mobile = mobile;
		this.versionName = versionName;
		this.androidVsrsion = androidVsrsion;
		this.log = log;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getAndroidVsrsion() {
		return androidVsrsion;
	}

	public void setAndroidVsrsion(int androidVsrsion) {
		this.androidVsrsion = androidVsrsion;
	}

	/**
	 * Puts the whole stack trace inline after log=, so the result can span many lines when the
	 * trace contains line breaks.
	 */
	@Override
	public String toString() {
		return "Logging [date=" + date + ", mobile=" + mobile
				+ ", versionName=" + versionName + ", androidVsrsion="
				+ androidVsrsion + ", log=" + log + "]";
	}


}
