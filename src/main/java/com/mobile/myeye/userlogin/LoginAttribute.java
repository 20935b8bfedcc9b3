/*
 * Holds the sign-in type code and the by-internet flag as two independent values. Nothing checks
 * the code's range or keeps the flag in step with the type, so callers must set both.
 */
package com.mobile.myeye.userlogin;

/**
 * How the user signed in: 1 account, 2 local (devices kept on the phone), 3 direct to a device's
 * own Wi-Fi (AP mode), 4 WeChat, 5 third-party code, 6 Facebook; 0 not signed in. Account-based
 * types are "by internet".
 */
public class LoginAttribute {
	private int mLoginType;
	private boolean mLoginByInternet;

	public int getLoginType() {
		return mLoginType;
	}

	public void setLoginType(int loginType) {
		mLoginType = loginType;
	}

	public boolean isLoginByInternet() {
		return mLoginByInternet;
	}

	public void setLoginByInternet(boolean byInternet) {
		mLoginByInternet = byInternet;
	}
}
