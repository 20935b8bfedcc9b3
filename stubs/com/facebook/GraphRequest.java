/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. Only the "me" request is made: it
 * answers, later on the main looper, with the id and name of the user the token belongs to, or
 * with an error (HTTP 400) for a token that is no longer current.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mToken;
	private final GraphJSONObjectCallback mCallback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		mToken = token;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	/**
	 * Returns void, unlike the SDK's executeAsync, which returns its GraphRequestAsyncTask.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || mToken != AccessToken.getCurrentAccessToken()) {
					mCallback.onCompleted(null, new GraphResponse(400, new FacebookRequestError("Invalid OAuth access token")));
					return;
				}
				try {
					JSONObject me = new JSONObject().put("id", mToken.getUserId()).put("name", mToken.mUserName);
					mCallback.onCompleted(me, new GraphResponse(200, null));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
