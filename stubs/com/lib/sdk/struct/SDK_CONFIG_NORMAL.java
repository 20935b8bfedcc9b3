/* Stand-in for the device SDK's general-settings struct (com.lib.sdk.struct.SDK_CONFIG_NORMAL): device number, language, whether a full disk is overwritten, ... */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_CONFIG_NORMAL implements Serializable {
	private static final long serialVersionUID = 1L;

	public int st_00_iLocalNo;
	public int st_01_iLanguage;
	/** 1 overwrite the oldest recordings when the disk is full, 0 stop recording. */
	public int st_02_iOverWrite;
}
