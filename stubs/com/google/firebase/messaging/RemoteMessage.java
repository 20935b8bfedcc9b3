/* Stand-in for Firebase Cloud Messaging's RemoteMessage: one push, its sender and its data pairs. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String mFrom;
	private final Map<String, String> mData;

	public RemoteMessage(String from, Map<String, String> data) {
		mFrom = from;
		mData = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	/** The data pairs of a push carried in an intent's extras, as FCM delivers them. */
	static RemoteMessage fromExtras(Bundle extras) {
		Map<String, String> data = new HashMap<String, String>();
		String from = null;
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if ("from".equals(key)) {
					from = String.valueOf(value);
				} else if (value != null) {
					data.put(key, String.valueOf(value));
				}
			}
		}
		return new RemoteMessage(from, data);
	}

	public String getFrom() {
		return mFrom;
	}

	public Map<String, String> getData() {
		return mData;
	}
}
