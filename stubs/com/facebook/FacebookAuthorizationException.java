/* Stand-in for the Facebook SDK's com.facebook.FacebookAuthorizationException: a refused or stale sign-in. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
