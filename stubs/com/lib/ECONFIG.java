/* Stand-in for the device SDK's config numbers (com.lib.ECONFIG): the ids of the byte-struct configs a screen is told about. */
package com.lib;

public class ECONFIG {
	/** General settings (SDK_CONFIG_NORMAL). */
	public static final int SYSNORMAL = 1;
	/** Disks and partitions (SDK_StorageDeviceInformationAll). */
	public static final int DISK_INFO = 2;
}
