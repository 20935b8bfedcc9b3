/*
 * Holds one string, set once in the constructor and read through getCode.
 */
package com.mobile.myeye.pro.wxapi;

/** Posted on the event bus when WeChat sign-in returns: the authorization code to sign in with. */
public class WXEntryMessageEvent {
	private final String mCode;

	public WXEntryMessageEvent(String code) {
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}
}
