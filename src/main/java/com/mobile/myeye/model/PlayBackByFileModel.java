/*
 * One SearchFile runs every search and reports to the inner listener, which stores each result in
 * mWndFiles under its seq before passing it on to the caller's listener. With at most one window,
 * or a negative seq, a result goes straight into mList. With several windows the caller picks one
 * through changeData. mList is shared with the adapter and guarded by synchronized in setList and
 * seekFilePosition, and seekFilePosition leaves the matching file in mCurData for later reads.
 */
package com.mobile.myeye.model;

import android.content.Context;
import android.content.Intent;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.media.playback.SearchFile;
import com.mobile.myeye.service.DownLoadService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The record files of the playback file strip: searched by file for one device and day (or for
 * each window's device and channel), kept per window, the one played found by time, and files
 * handed to the download service.
 */
public class PlayBackByFileModel {
	/** The record kinds the strip can be asked for: all, alarm, regular. */
	public static final int ALL_RECORD = 0, ALARM_RECORD = 1, GENERAL_RECORD = 2;
	/**
	 * These are record type codes that SearchFile.typeMask combines into the search's file type.
	 */
	private static final int[] ALARM_TYPES = { 0, 12, 8, 18 };
	private static final int[] GENERAL_TYPES = { 17, 7 };

	/** The files shown (the adapter reads this list; it is only ever refilled). */
	public final List<H264_DVR_FILE_DATA> mList = new ArrayList<H264_DVR_FILE_DATA>();
	/**
	 * This is the device the shown files belong to, set by searchFile and changeData.
	 * popDownloadData does nothing while it is null.
	 */
	public String mDevId;
	public boolean mIsSupportLive;
	/** The file the play is in, set by seekFilePosition. */
	public H264_DVR_FILE_DATA mCurData;

	private final Context mContext;
	private final SearchFile.OnExSearchResultListener mListener;
	private final SearchFile mSearchFile;
	/**
	 * Its size decides the mode: one window or none shows results directly, while more windows
	 * wait for changeData.
	 */
	private List<PlayInfo> mPlayInfos = new ArrayList<PlayInfo>();
	/** Each window's files, by window index (the seq of its search). */
	private final Map<Integer, List<H264_DVR_FILE_DATA>> mWndFiles = new HashMap<Integer, List<H264_DVR_FILE_DATA>>();
	private boolean mIsSupportThumb;

	public PlayBackByFileModel(Context context, List<PlayInfo> playInfos, SearchFile.OnExSearchResultListener ls) {
		mContext = context;
		mListener = ls;
		if (playInfos != null) {
			mPlayInfos = playInfos;
		}
		mSearchFile = new SearchFile(new SearchFile.OnExSearchResultListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void searchResult(Object obj, int seq) {
				// A null result becomes an empty list, so neither the map nor the caller's
				// listener ever sees null.
				List<H264_DVR_FILE_DATA> files = obj == null ? new ArrayList<H264_DVR_FILE_DATA>()
						: (List<H264_DVR_FILE_DATA>) obj;
				mWndFiles.put(seq, files);
				// With a single window, or a search made with a negative seq, the result is shown
				// at once. Otherwise it only waits in mWndFiles.
				if (mPlayInfos.size() <= 1 || seq < 0) {
					setList(files);
				}
				if (mListener != null) {
					mListener.searchResult(files, seq);
				}
			}

			@Override
			public void searchError(android.os.Message msg, com.lib.MsgContent ex) {
				// Storing an empty list means changeData for this window shows nothing rather than
				// stale files.
				mWndFiles.put(ex.seq, new ArrayList<H264_DVR_FILE_DATA>());
				if (mPlayInfos.size() <= 1) {
					setList(null);
				}
				if (mListener != null) {
					mListener.searchError(msg, ex);
				}
			}

			@Override
			public void searchExInfo(String jsonStr) {
				if (mListener != null) {
					mListener.searchExInfo(jsonStr);
				}
			}
		});
	}

	/**
	 * The same list object is refilled rather than replaced because the adapter keeps a reference
	 * to it. mCurData is cleared since the old file may no longer be listed.
	 */
	private void setList(List<H264_DVR_FILE_DATA> files) {
		synchronized (mList) {
			mList.clear();
			if (files != null) {
				mList.addAll(files);
			}
			mCurData = null;
		}
	}

	/** The day {year, month 1-12, day}, from its first moment to its last, on channel chn. */
	private static H264_DVR_FINDINFO findInfo(int chn, int year, int month, int day, int typeMask) {
		H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
		info.st_0_nChannelN0 = chn;
		info.st_1_nFileType = typeMask;
		info.st_2_startTime.st_0_dwYear = year;
		info.st_2_startTime.st_1_dwMonth = month;
		info.st_2_startTime.st_2_dwDay = day;
		info.st_3_endTime.st_0_dwYear = year;
		info.st_3_endTime.st_1_dwMonth = month;
		info.st_3_endTime.st_2_dwDay = day;
		info.st_3_endTime.st_3_dwHour = 23;
		info.st_3_endTime.st_4_dwMinute = 59;
		info.st_3_endTime.st_5_dwSecond = 59;
		// The day's end is set to 23:59:59, so files starting late in the day are still found.
		info.st_6_StreamType = 0;
		return info;
	}

	/**
	 * Searches the day ymd ({year, month 1-12, day}) for each window's device and channel; each
	 * answer carries its window index.
	 */
	public void refreshData(int[] ymd, List<PlayInfo> playInfos) {
		mPlayInfos = playInfos == null ? new ArrayList<PlayInfo>() : playInfos;
		// Results of the previous day are dropped, and the strip stays empty until answers come.
		mWndFiles.clear();
		setList(null);
		// A short or null day clears the strip and searches nothing.
		if (ymd == null || ymd.length < 3) {
			return;
		}
		for (int i = 0; i < mPlayInfos.size(); i++) {
			PlayInfo info = mPlayInfos.get(i);
			// Mask 0 is the same mask searchFile uses for ALL_RECORD. The window index is the seq,
			// which is how each answer finds its window.
			mSearchFile.searchByFile(info.getDevId(), findInfo(info.getChannel(), ymd[0], ymd[1], ymd[2], 0), i);
		}
	}

	/** Shows window index's files. */
	public void changeData(int index) {
		// A window that has not answered, or an unknown index, gives null, and the strip is
		// emptied.
		List<H264_DVR_FILE_DATA> files = mWndFiles.get(index);
		setList(files);
		if (index >= 0 && index < mPlayInfos.size()) {
			mDevId = mPlayInfos.get(index).getDevId();
		}
	}

	/** Searches devId's files of the day of date, of kind avIndex (ALL/ALARM/GENERAL_RECORD). */
	public void searchFile(String devId, Date date, int seq, int avIndex) {
		// ALL_RECORD and any unknown kind pass no types, which the other overload turns into mask
		// 0.
		searchFile(devId, date, seq, avIndex, avIndex == ALARM_RECORD ? ALARM_TYPES
				: avIndex == GENERAL_RECORD ? GENERAL_TYPES : new int[0]);
	}

	/** Searches devId's files of the day of date, of the record types given (see SearchFile.typeMask). */
	public void searchFile(String devId, Date date, int seq, int avIndex, int... types) {
		if (devId == null || date == null) {
			return;
		}
		mDevId = devId;
		// Emptying the windows makes this search's result show directly, since the size is then 0.
		mPlayInfos = new ArrayList<PlayInfo>();
		mWndFiles.clear();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Explicit types win. Without them the kind decides, so ALARM_RECORD with no types gives
		// typeMask(ALARM_TYPES), and ALL_RECORD gives 0.
		int mask = types == null || types.length == 0 ? (avIndex == ALARM_RECORD ? SearchFile.typeMask(ALARM_TYPES)
				: avIndex == GENERAL_RECORD ? SearchFile.typeMask(GENERAL_TYPES) : 0) : SearchFile.typeMask(types);
		// Calendar months start at 0, hence the +1. The channel is the one selected in DataCenter.
		mSearchFile.searchByFile(devId, findInfo(DataCenter.Instance().nOptChannel, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), mask), seq);
	}

	/** The position of the file playing at {hours, minutes, seconds}. */
	public int seekFilePosition(String[] hms) {
		if (hms == null || hms.length < 3) {
			return 0;
		}
		try {
			// Only the first two characters of the seconds count. {"01", "02", "07.5"} gives 3600
			// + 120 + 7 = 3727.
			String sec = hms[2].trim();
			return seekFilePosition(Integer.parseInt(hms[0].trim()) * 3600 + Integer.parseInt(hms[1].trim()) * 60
					+ Integer.parseInt(sec.substring(0, Math.min(2, sec.length()))));
		} catch (NumberFormatException e) {
			// Unparseable parts fall back to position 0.
			return 0;
		}
	}

	/**
	 * The position of the file playing at secInDay: the one holding it, else the next one after
	 * it, else the last; mCurData becomes that file (null when there is none).
	 */
	public int seekFilePosition(int secInDay) {
		synchronized (mList) {
			int next = -1;
			for (int i = 0; i < mList.size(); i++) {
				H264_DVR_FILE_DATA f = mList.get(i);
				if (f == null) {
					continue;
				}
				// secInDay is compared directly with the file's start and end values, both ends
				// included.
				if (secInDay >= f.getLongStartTime() && secInDay <= f.getLongEndTime()) {
					mCurData = f;
					return i;
				}
				// This keeps the earliest start after secInDay regardless of list order. For
				// starts 100, 500 and 300 and secInDay 200, the file starting at 300 wins.
				if (f.getLongStartTime() > secInDay
						&& (next < 0 || f.getLongStartTime() < mList.get(next).getLongStartTime())) {
					next = i;
				}
			}
			// With no later file the last one is taken. An empty list gives -1 here, a null
			// mCurData and a returned 0.
			int pos = next >= 0 ? next : mList.size() - 1;
			mCurData = pos >= 0 ? mList.get(pos) : null;
			return Math.max(0, pos);
		}
	}

	public void setSupportThumb(boolean support) {
		mIsSupportThumb = support;
	}

	/** Hands file (the i-th chosen) to the download service and lists it as downloading. */
	public void popDownloadData(int i, H264_DVR_FILE_DATA file) {
		if (file == null || mDevId == null) {
			return;
		}
		DownloadInfo<H264_DVR_FILE_DATA> info = new DownloadInfo<H264_DVR_FILE_DATA>(i, mDevId, file);
		if (DataCenter.Instance().mDownloadList == null) {
			DataCenter.Instance().mDownloadList = new ArrayList<Object>();
		}
		// An entry equal to one already listed, as DownloadInfo's equals decides, is not added
		// twice. The service is still started for it.
		if (!DataCenter.Instance().mDownloadList.contains(info)) {
			DataCenter.Instance().mDownloadList.add(info);
		}
		Intent intent = new Intent(mContext, DownLoadService.class);
		// The service receives the whole DownloadInfo under the key "download_info".
		intent.putExtra("download_info", info);
		mContext.startService(intent);
	}
}
