/* Stand-in for the device SDK's disk-partition struct (com.lib.sdk.struct.SDK_DriverInformation): one partition's kind, state and space in MB. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_DriverInformation implements Serializable {
	private static final long serialVersionUID = 1L;

	public int st_00_iDriverType;
	public int st_01_bIsCurrent;
	public int st_02_uiStatus;
	public int st_03_uiTotalSpace;
	public int st_04_uiRemainSpace;
}
