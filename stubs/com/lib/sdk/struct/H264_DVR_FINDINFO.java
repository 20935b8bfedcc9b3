/* Stand-in for the device SDK's record-search struct (com.lib.sdk.struct.H264_DVR_FINDINFO): which channel, file type, time span and stream to search or download. */
package com.lib.sdk.struct;

import java.io.Serializable;

public class H264_DVR_FINDINFO implements Serializable {
	private static final long serialVersionUID = 1L;

	public int st_0_nChannelN0;
	/** 0 all files, other values a kind of recording. */
	public int st_1_nFileType;
	public SDK_SYSTEM_TIME st_2_startTime = new SDK_SYSTEM_TIME();
	public SDK_SYSTEM_TIME st_3_endTime = new SDK_SYSTEM_TIME();
	/** 0 main stream, 1 extra stream. */
	public int st_6_StreamType;
}
