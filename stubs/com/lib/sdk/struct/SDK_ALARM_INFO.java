/* Stand-in for the device SDK's alarm struct (com.lib.sdk.struct.SDK_ALARM_INFO): which channel raised which event, its state and when. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_ALARM_INFO implements Serializable {
	private static final long serialVersionUID = 1L;

	public int st_0_nChannel;
	/** The event kind (the callers switch on it: 6 motion, ...). */
	public int st_1_iEvent;
	/** 1 started, 0 stopped. */
	public int st_2_iStatus;
	public SDK_SYSTEM_TIME st_3_SysTime = new SDK_SYSTEM_TIME();
}
