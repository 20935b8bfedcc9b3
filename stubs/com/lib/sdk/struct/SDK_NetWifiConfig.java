/* Stand-in for the device SDK's Wi-Fi settings struct (com.lib.sdk.struct.SDK_NetWifiConfig): the network a device is to join (SSID, security, key). */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_NetWifiConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean st_00_bEnable;
	public byte[] st_01_sSSID = new byte[36];
	/** "AES", "TKIP", "WEP", "NONE". */
	public byte[] st_05_sEncrypType = new byte[32];
	/** "WPA2", "WPA", "SHARED", "OPEN". */
	public byte[] st_06_sAuth = new byte[32];
	/** 0 hex key, 1 text key. */
	public int st_07_nKeyType;
	public byte[] st_08_sKeys = new byte[128];
}
