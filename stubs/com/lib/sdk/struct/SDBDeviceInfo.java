/*
 * Stand-in for the device SDK's device-list entry (com.lib.sdk.struct.SDBDeviceInfo): one device of
 * an account, as the cloud lists it (serial number or address, name, login, port, type). The online
 * state, the talk support per channel and the channel names are kept beside it by the app.
 */
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class SDBDeviceInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** Serial number, or "ip:port" / a domain for a device reached by address. */
	public byte[] st_0_Devmac = new byte[64];
	public byte[] st_1_Devname = new byte[128];
	public byte[] st_4_loginName = new byte[32];
	/** The device password; "MD5_..." for a password given as its digest. */
	public byte[] st_5_loginPsw = new byte[80];
	public int st_6_nDMZTcpPort;
	public int st_7_nType;

	public boolean isOnline;
	/** Per channel, 1 where the device supports talk with the camera behind that channel. */
	public int[] SupportIPCTalk;
	private SDK_ChannelNameConfigAll channel;

	public SDK_ChannelNameConfigAll getChannel() {
		return channel;
	}

	public void setChannel(SDK_ChannelNameConfigAll channel) {
		this.channel = channel;
	}

	/** The name the device was given, or its serial number / address when it has none. */
	public String getDeviceName() {
		String name = G.ToString(st_1_Devname);
		return name.isEmpty() ? G.ToString(st_0_Devmac) : name;
	}

	@Override
	public Object clone() {
		try {
			SDBDeviceInfo c = (SDBDeviceInfo) super.clone();
			c.st_0_Devmac = st_0_Devmac.clone();
			c.st_1_Devname = st_1_Devname.clone();
			c.st_4_loginName = st_4_loginName.clone();
			c.st_5_loginPsw = st_5_loginPsw.clone();
			c.SupportIPCTalk = SupportIPCTalk == null ? null : SupportIPCTalk.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
