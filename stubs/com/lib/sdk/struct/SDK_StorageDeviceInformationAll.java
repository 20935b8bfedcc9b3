/* Stand-in for the device SDK's all-disks struct (com.lib.sdk.struct.SDK_StorageDeviceInformationAll): the number of disks and each disk. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_StorageDeviceInformationAll implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int MAX_DISKS = 8;

	public int st_0_iDiskNumber;
	public SDK_StorageDeviceInformation[] st_1_vStorageDeviceInfoAll = new SDK_StorageDeviceInformation[MAX_DISKS];

	public SDK_StorageDeviceInformationAll() {
		for (int i = 0; i < st_1_vStorageDeviceInfoAll.length; i++) {
			st_1_vStorageDeviceInfoAll[i] = new SDK_StorageDeviceInformation();
		}
	}
}
