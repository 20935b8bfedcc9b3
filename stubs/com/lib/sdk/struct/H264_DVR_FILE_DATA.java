/* Stand-in for the device SDK's record-file struct (com.lib.sdk.struct.H264_DVR_FILE_DATA): one recording on a device (channel, size, name, start and end). */
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

public class H264_DVR_FILE_DATA implements Serializable {
	private static final long serialVersionUID = 1L;

	public int st_0_ch;
	/** Size in KB. */
	public int st_1_size;
	public byte[] st_2_fileName = new byte[108];
	public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
	public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();

	public String getFileName() {
		return G.ToString(st_2_fileName);
	}

	/** Start as seconds of its day. */
	public long getLongStartTime() {
		return st_3_beginTime.getSecondsOfDay();
	}

	/** End as seconds of its day (a file running past midnight ends at the day's last second). */
	public long getLongEndTime() {
		boolean nextDay = st_4_endTime.st_2_dwDay != st_3_beginTime.st_2_dwDay
				|| st_4_endTime.st_1_dwMonth != st_3_beginTime.st_1_dwMonth
				|| st_4_endTime.st_0_dwYear != st_3_beginTime.st_0_dwYear;
		return nextDay ? 24 * 3600 - 1 : st_4_endTime.getSecondsOfDay();
	}
}
