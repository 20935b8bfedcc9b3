/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager: the host activity passes its
 * activity results here, and the one for the sign-in request reaches the registered callback.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** Callbacks by request code, as the Facebook SDK's own manager keeps them. */
	void registerCallback(int requestCode, Callback callback);

	interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					Callback callback = mCallbacks.get(requestCode);
					return callback != null && callback.onActivityResult(resultCode, data);
				}

				@Override
				public void registerCallback(int requestCode, Callback callback) {
					mCallbacks.put(requestCode, callback);
				}
			};
		}
	}
}
