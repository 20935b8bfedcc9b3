/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. A push reaches the app the
 * way FCM delivers it: an intent with the action com.google.firebase.MESSAGING_EVENT to the app's
 * service, its data pairs as string extras (and "from"), which becomes one onMessageReceived call.
 * Anything on this machine can deliver one with startService (see the README).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only messaging events are handled: onNewToken is never called, unlike FCM, which calls
		// it on token changes.
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			onMessageReceived(RemoteMessage.fromExtras(intent.getExtras()));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called once for each push delivered. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	/** Called when the push token of this install changes. */
	public void onNewToken(String token) {
	}
}
