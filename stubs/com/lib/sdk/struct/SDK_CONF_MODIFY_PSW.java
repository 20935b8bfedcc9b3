/* Stand-in for the device SDK's change-password struct (com.lib.sdk.struct.SDK_CONF_MODIFY_PSW): the user, the old and the new password. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_CONF_MODIFY_PSW implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] st_0_sUserName = new byte[32];
	public byte[] st_1_sPassword = new byte[80];
	public byte[] st_2_sNewPassword = new byte[80];
}
