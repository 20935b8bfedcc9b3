/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the token a Facebook sign-in gives, for
 * one Facebook user. The current one is kept until log-out.
 */
package com.facebook;

public class AccessToken {
	private static AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;
	final String mUserName;

	public AccessToken(String token, String userId, String userName) {
		mToken = token;
		mUserId = userId;
		mUserName = userName;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	/**
	 * Not persisted, unlike the Facebook SDK, which caches the current token.
	 */
	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}
