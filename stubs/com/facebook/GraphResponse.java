/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a Graph request, its
 * error (null when it succeeded) and the connection it came over.
 */
package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphResponse {
	private final FacebookRequestError mError;
	private final HttpURLConnection mConnection;

	GraphResponse(final int code, FacebookRequestError error) {
		mError = error;
		HttpURLConnection connection = null;
		try {
			// Unlike the SDK's, this connection never connects: only getResponseCode answers, with
			// the status given.
			connection = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
				@Override
				public int getResponseCode() throws IOException {
					return code;
				}

				@Override
				public void disconnect() {
				}

				@Override
				public boolean usingProxy() {
					return false;
				}

				@Override
				public void connect() throws IOException {
				}
			};
		} catch (java.net.MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		mConnection = connection;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	public HttpURLConnection getConnection() {
		return mConnection;
	}
}
