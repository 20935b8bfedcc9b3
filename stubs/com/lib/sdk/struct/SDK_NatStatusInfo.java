/* Stand-in for the device SDK's cloud-connection struct (com.lib.sdk.struct.SDK_NatStatusInfo): the device's connection to the cloud (NAT) and its code. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_NatStatusInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The states st_0_iNatStatus takes. */
	public interface SDK_NatStatusInfo_Status {
		int SDK_NAT_STATUS_DISENABLE = 0;
		int SDK_NAT_STATUS_PROBING = 1;
		int SDK_NAT_STATUS_CONNECTING = 2;
		int SDK_NAT_STATUS_CONNECTED = 3;
	}

	public int st_0_iNatStatus;
	public byte[] st_1_NatInfoCode = new byte[64];
}
