/*
 * The receiver is registered in onCreate and removed in onDestroy, and it calls onNetStateChanged
 * on each connectivity broadcast. That method reduces the active network to one number and toasts
 * only when the number differs from mLastState. START_STICKY asks the system to recreate the
 * service if it is killed, which registers the receiver again.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.lib.FunSDK;

/**
 * Started by the main screen: watches the phone's network and tells the user when it is lost and
 * when it is back (and whether it is Wi-Fi or mobile data), as long as the app runs.
 */
public class ListenNetStateService extends Service {
	/** The last state told: -1 none yet, 0 no network, else the network type + 1. */
	private int mLastState = -1;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				onNetStateChanged();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering for this sticky broadcast delivers the current state at once, and the code
		// treats that as the first change.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void onNetStateChanged() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// TYPE_MOBILE is 0 on Android, so the +1 keeps mobile data apart from no network: none
		// gives 0, mobile gives 1 and Wi-Fi gives 2.
		int state = info == null || !info.isConnected() ? 0 : info.getType() + 1;
		// Repeated broadcasts for the same state are dropped, so the user is told once per change.
		if (state == mLastState) {
			return;
		}
		// The first broadcast only tells the state the app started in, if it has no network.
		boolean first = mLastState < 0;
		mLastState = state;
		if (state == 0) {
			Toast.makeText(this, FunSDK.TS("net_disabled"), Toast.LENGTH_LONG).show();
		} else if (!first) {
			// info is not null here, because the state is not 0.
			Toast.makeText(this, FunSDK.TS(info.getType() == ConnectivityManager.TYPE_WIFI ? "Network_Wifi"
					: "Notice_Flow"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
