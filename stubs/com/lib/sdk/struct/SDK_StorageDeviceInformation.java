/* Stand-in for the device SDK's disk struct (com.lib.sdk.struct.SDK_StorageDeviceInformation): one disk and its partitions. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_StorageDeviceInformation implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int MAX_PARTITIONS = 4;

	public int st_0_iPhysicalNo;
	public int st_1_iPartNumber;
	public SDK_DriverInformation[] st_2_diPartitions = new SDK_DriverInformation[MAX_PARTITIONS];

	public SDK_StorageDeviceInformation() {
		for (int i = 0; i < st_2_diPartitions.length; i++) {
			st_2_diPartitions[i] = new SDK_DriverInformation();
		}
	}
}
