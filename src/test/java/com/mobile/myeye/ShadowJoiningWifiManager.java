/*
 * Overrides enableNetwork so that a request to connect to a saved network sets the connection info
 * to that network's SSID and id before Robolectric's own handling runs. Unknown network ids, and
 * enable calls without attemptConnect, change nothing here.
 */
package com.mobile.myeye;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's WifiManager: Robolectric's only notes a network enabled, where Android's joins it when
 * asked to connect (enableNetwork(id, true)), so the connection info then names it. This one does
 * that, so screens that join a device's access point and come back (AP config) go on as on a phone.
 */
@Implements(WifiManager.class)
public class ShadowJoiningWifiManager extends ShadowWifiManager {

	@Implementation
	@Override
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		WifiConfiguration config = getWifiConfiguration(netId);
		if (attemptConnect && config != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			// Saved SSIDs are quoted; the regex strips one pair of surrounding quotes, so the
			// quoted "home" becomes home, and an unquoted SSID stays as it is.
			shadowOf(info).setSSID(config.SSID.replaceAll("^\"(.*)\"$", "$1"));
			shadowOf(info).setNetworkId(netId);
			setConnectionInfo(info);
		}
		return super.enableNetwork(netId, attemptConnect);
	}
}
