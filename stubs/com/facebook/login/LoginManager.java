/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. A sign-in opens the stand-in
 * Facebook sign-in screen (com.facebook.FacebookActivity) for a result; its answer comes back
 * through the host activity's onActivityResult and the CallbackManager, which hands the registered
 * callback a LoginResult with the user's token, or a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	/** The request code of the sign-in screen, the one the Facebook SDK uses (0xface). */
	public static final int REQUEST_CODE = 0xface;

	private static LoginManager sInstance;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				// Any other result counts as a cancel; unlike the SDK, onError is never called.
				if (resultCode != Activity.RESULT_OK || data == null) {
					callback.onCancel();
					return true;
				}
				AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
						data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
						data.getStringExtra(FacebookActivity.EXTRA_USER_NAME));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
				return true;
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		// Clears only the token; the SDK's logOut also clears the current Profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
