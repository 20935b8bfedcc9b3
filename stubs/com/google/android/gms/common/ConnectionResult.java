/* Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: why a connection failed. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + mErrorCode + "}";
	}
}
