/*
 * Stand-in for the device SDK's network-settings struct (com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2),
 * as a LAN search or a quick (Wi-Fi) config finds a device: name, address, ports, MAC and serial
 * number. Two entries are equal when they are the same device (same serial number, or same MAC when
 * neither has one).
 */
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class SDK_CONFIG_NET_COMMON_V2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] st_00_HostName = new byte[64];
	/** IPv4 address, its bytes in order. */
	public byte[] st_01_HostIP = new byte[4];
	public byte[] st_02_Submask = new byte[4];
	public byte[] st_03_Gateway = new byte[4];
	public int st_04_HttpPort;
	public int st_05_TCPPort;
	public int st_07_UDPPort;
	public int st_08_MaxConn;
	public int st_10_MaxBps;
	public byte[] st_13_sMac = new byte[32];
	public byte[] st_14_sSn = new byte[64];
	public int st_16_DeviceType;

	private String key() {
		String sn = G.ToString(st_14_sSn);
		return sn.isEmpty() ? "mac:" + G.ToString(st_13_sMac) : sn;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SDK_CONFIG_NET_COMMON_V2 && key().equals(((SDK_CONFIG_NET_COMMON_V2) o).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}
}
