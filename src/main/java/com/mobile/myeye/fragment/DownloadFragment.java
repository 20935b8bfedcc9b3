/*
 * Base for download pages. initFindInfo fills the record search criteria that a subclass then
 * uses, and subclasses implement IFunSDKResult to take the SDK's answers. findInfo stays null
 * until initFindInfo runs, so it must be called before any search.
 */
package com.mobile.myeye.fragment;

import com.lib.IFunSDKResult;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.DataCenter;

/**
 * A page that downloads recorded video of the chosen device's channel between two times: findInfo
 * says which (channel, span, main stream).
 */
public abstract class DownloadFragment extends BaseFragment implements IFunSDKResult {
	protected H264_DVR_FINDINFO findInfo;

	/** The span from (y1-m1-d1 h1:mi1:s1) to (y2-...); months 1-12; channel the chosen one. */
	protected void initFindInfo(int y1, int m1, int d1, int h1, int mi1, int s1, int y2, int m2, int d2, int h2,
			int mi2, int s2) {
		findInfo = new H264_DVR_FINDINFO();
		// The channel is read at call time, so changing the chosen channel later needs another
		// call.
		findInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		findInfo.st_1_nFileType = 0;
		findInfo.st_2_startTime.st_0_dwYear = y1;
		findInfo.st_2_startTime.st_1_dwMonth = m1;
		findInfo.st_2_startTime.st_2_dwDay = d1;
		findInfo.st_2_startTime.st_3_dwHour = h1;
		findInfo.st_2_startTime.st_4_dwMinute = mi1;
		findInfo.st_2_startTime.st_5_dwSecond = s1;
		findInfo.st_3_endTime.st_0_dwYear = y2;
		findInfo.st_3_endTime.st_1_dwMonth = m2;
		findInfo.st_3_endTime.st_2_dwDay = d2;
		findInfo.st_3_endTime.st_3_dwHour = h2;
		findInfo.st_3_endTime.st_4_dwMinute = mi2;
		findInfo.st_3_endTime.st_5_dwSecond = s2;
		findInfo.st_6_StreamType = 0;
	}
}
