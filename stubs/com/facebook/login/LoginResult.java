/* Stand-in for the Facebook SDK's com.facebook.login.LoginResult: what a sign-in gives, its token. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken mAccessToken;

	LoginResult(AccessToken token) {
		mAccessToken = token;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}
