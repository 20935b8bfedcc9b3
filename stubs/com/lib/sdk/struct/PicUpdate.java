/* Stand-in for the device SDK's picture-update struct (com.lib.sdk.struct.PicUpdate): one picture (ad or splash) the server offers, following the APPUpdate in the same reply. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class PicUpdate implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] st_0_name = new byte[64];
	public byte[] st_1_url = new byte[256];
	public byte[] st_2_link = new byte[256];
}
