/* Stand-in for the Facebook SDK's com.facebook.FacebookRequestError: why a Graph request failed. */
package com.facebook;

public class FacebookRequestError {
	private final String mMessage;

	FacebookRequestError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		// Only the message, unlike the SDK's, which also lists status and codes.
		return "FacebookRequestError: " + mMessage;
	}
}
