/*
 * Joins networks through a WifiManager that is either passed in or taken from a context's
 * application context. Each factory call creates a new object. connectByExists enables a saved
 * configuration. connectByDefault forgets any saved network of the same name and adds a fresh WPA
 * configuration with the factory password. Both look networks up by the initSSID name wrapped in
 * quotes.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/** Joins a Wi-Fi network: one the phone has saved, or a device's own hotspot with its default password. */
public class WifiConnect {
	/** The password of a device's own hotspot as it leaves the factory. */
	public static final String DEVICE_DEFAULT_PASSWORD = "1234567890";
	private final WifiManager mWifiManager;

	private WifiConnect(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	public static WifiConnect getInstanceByContext(Context context) {
		return new WifiConnect((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
	}

	public static WifiConnect getInstanceByWifiManager(WifiManager wifiManager) {
		return new WifiConnect(wifiManager);
	}

	/** Joins the saved network with this name; false when it is not saved or cannot be joined. */
	public boolean connectByExists(String ssid) {
		WifiConfiguration config = find(ssid);
		// When nothing is saved under that name, enableNetwork is never called.
		return config != null && mWifiManager.enableNetwork(config.networkId, true);
	}

	/** Joins a device's hotspot with the default password (WPA). */
	public boolean connectByDefault(String ssid) {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// Removed first, so that the configuration added below is the only one saved under this
		// name.
		WifiConfiguration old = find(ssid);
		if (old != null) {
			mWifiManager.removeNetwork(old.networkId);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + MyUtils.initSSID(ssid) + "\"";
		config.preSharedKey = "\"" + DEVICE_DEFAULT_PASSWORD + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int id = mWifiManager.addNetwork(config);
		// addNetwork returns -1 when the phone refuses the network; the result is then false and
		// nothing is enabled.
		return id >= 0 && mWifiManager.enableNetwork(id, true);
	}

	private WifiConfiguration find(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		// A null name is answered with null before initSSID is called.
		if (configs == null || ssid == null) {
			return null;
		}
		String quoted = "\"" + MyUtils.initSSID(ssid) + "\"";
		for (WifiConfiguration config : configs) {
			if (quoted.equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}
}
