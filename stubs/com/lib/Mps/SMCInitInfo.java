/* Stand-in for the device SDK's push-client login struct (com.lib.Mps.SMCInitInfo): the account, its password and the phone's push token. */
package com.lib.Mps;

import java.io.Serializable;

public class SMCInitInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] st_0_user = new byte[512];
	public byte[] st_1_password = new byte[512];
	public byte[] st_2_token = new byte[256];
}
