/* Stand-in for Firebase Cloud Messaging's RemoteMessage: one push and its data pairs. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> mData;

	public RemoteMessage(Map<String, String> data) {
		mData = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	/** The data pairs of a push carried in an intent's extras, as FCM delivers them. */
	static RemoteMessage fromExtras(Bundle extras) {
		Map<String, String> data = new HashMap<String, String>();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Drops only "from"; Firebase's getData also omits google. and gcm. keys,
				// collapse_key and message_type.
				if (value != null && !"from".equals(key)) {
					data.put(key, String.valueOf(value));
				}
			}
		}
		return new RemoteMessage(data);
	}

	public Map<String, String> getData() {
		return mData;
	}
}
