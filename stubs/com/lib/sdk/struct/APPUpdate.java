/* Stand-in for the device SDK's app-update struct (com.lib.sdk.struct.APPUpdate): the newest app version the server offers, and where to get it. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class APPUpdate implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] st_0_version = new byte[32];
	public byte[] st_1_url = new byte[256];
	public byte[] st_2_info = new byte[512];
}
