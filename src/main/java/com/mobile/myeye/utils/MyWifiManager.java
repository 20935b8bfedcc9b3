/*
 * Wraps the system WifiManager for one application: it reports whether Wi-Fi is connected, turns
 * it on, scans and filters the results, and builds and joins network configurations. Joining takes
 * two steps. CreateWifiInfo builds a configuration and forgets any saved network of the same name.
 * addNetwork then saves and enables that configuration. Scan results stay in mWifiList from
 * startScan until getWifiList reads them. Names go through MyUtils.initSSID and are wrapped in
 * double quotes before they are compared with the SSID field of saved configurations.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** The phone's Wi-Fi: on/off, the network joined, scans, and joining a network by name and password. */
public class MyWifiManager {
	/**
	 * Replaced whenever getInstance is called with a different application context; only
	 * getInstance writes it, under the class lock.
	 */
	private static MyWifiManager sInstance;
	private final Context mContext;
	private final WifiManager mWifiManager;
	private List<ScanResult> mWifiList;

	private MyWifiManager(Context context) {
		// Keeps the application context rather than the caller's, so the instance holds no
		// reference to an activity; getInstance compares against this same object.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized MyWifiManager getInstance(Context context) {
		// one per application: a new application (a new process, or a test) gets its own
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new MyWifiManager(context);
		}
		return sInstance;
	}

	/** Whether the phone is on a Wi-Fi network now. */
	public boolean isWifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// cm can be null, and so can the Wi-Fi NetworkInfo; in both cases the answer below is
		// false.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * Scans and keeps the results; with level > 0 only networks at least that strong (in dBm, as a
	 * positive number: 70 keeps -70 and better) are kept.
	 */
	public void startScan(int level) {
		mWifiManager.startScan();
		// The list is the one getScanResults returned, and the filter below removes from it in
		// place, so getWifiList hands out the filtered list.
		mWifiList = mWifiManager.getScanResults();
		if (level > 0 && mWifiList != null) {
			// Walks backwards so that removing index i does not shift entries still to be checked.
			// Example with level 70: a result at -65 has abs 65 and stays, while one at -80 has
			// abs 80 and is removed.
			for (int i = mWifiList.size() - 1; i >= 0; --i) {
				if (Math.abs(mWifiList.get(i).level) > level) {
					mWifiList.remove(i);
				}
			}
		}
	}

	/** The networks found by the last scan. */
	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	/** The phone's saved network with this name, or null. */
	public WifiConfiguration IsExsits(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			// Computed once outside the loop. It is compared by equals against each saved SSID,
			// and the first match is returned.
			String quoted = quote(MyUtils.initSSID(ssid));
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * A network to join: type 1 open, 2 WEP, 3 WPA/WPA2 with the password. A saved network of the
	 * same name is forgotten first, so the new password is used.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quote(MyUtils.initSSID(ssid));
		// Passes the unquoted name, because IsExsits quotes it itself.
		WifiConfiguration old = IsExsits(ssid);
		if (old != null) {
			// The result of removeNetwork is not checked; the new config is returned either way.
			mWifiManager.removeNetwork(old.networkId);
		}
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = quote(password);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			// Every type other than 1 and 2 lands here, so 0 or 4 also builds a WPA configuration.
			config.preSharedKey = quote(password);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/** Saves the network (if not saved yet) and joins it; false when the phone refuses it. */
	public boolean addNetwork(WifiConfiguration config) {
		// A config that already has an id, and whose name is found among the saved networks, is
		// reused. Otherwise it is added; a fresh WifiConfiguration has networkId -1, and
		// addNetwork returns -1 when the phone refuses the network.
		int id = config.networkId >= 0 && IsExsits(config.SSID) != null ? config.networkId
				: mWifiManager.addNetwork(config);
		// Passing true to enableNetwork disables the other saved networks, so the phone tries only
		// this one.
		return id >= 0 && mWifiManager.enableNetwork(id, true);
	}

	/**
	 * Quotes inside s are not escaped.
	 */
	private static String quote(String s) {
		return "\"" + s + "\"";
	}
}
