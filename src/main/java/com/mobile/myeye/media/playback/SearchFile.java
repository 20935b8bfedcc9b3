/*
 * Wraps FunSDK record searches under its own registered user id. searchByTime asks for one whole
 * day and searchByFile for a list of files. OnFunSDKResult turns each answer into a char table, a
 * list of H264_DVR_FILE_DATA, or an error for the listener. The caller's seq travels with the
 * request and comes back in ex.seq, so answers can be matched to requests. After onDestroy the
 * listener is null, and answers are ignored.
 */
package com.mobile.myeye.media.playback;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a device's recordings, by time (the day's record map for the time bar) or by file (the
 * list of files between two times), for record types and a caller's seq, and hands the answers to
 * its listener.
 */
public class SearchFile implements IFunSDKResult {
	/** A record search by file answered: pData the files, arg1 their count. */
	public static final int MSG_FIND_FILE = 5107;
	/** A record search by time answered: pData 144 rows of 5 bytes (one row per ten minutes). */
	public static final int MSG_FIND_FILE_BY_TIME = 5108;
	/** The device has no recording there. */
	public static final int EE_NO_RECORD = -400010;
	/** All record types, as a type mask. */
	public static final int ALL_TYPES = 67108863;
	public static final int MAX_FILE_COUNT = 1000;
	private static final int TIMEOUT = 10000;

	public interface OnSearchResultListener {
		/** obj: char[144][5] for a search by time (null: no recording that day), a List of files by file. */
		void searchResult(Object obj, int seq);

		void searchError(Message msg, MsgContent ex);
	}

	public interface OnExSearchResultListener extends OnSearchResultListener {
		/** What the device tells of each file found, as JSON: [{"FileName":..., "Type":"Regular"|"Motion"|...}]. */
		void searchExInfo(String jsonStr);
	}

	private final int mUserId;
	private OnSearchResultListener mListener;

	public SearchFile(OnSearchResultListener listener) {
		mListener = listener;
		mUserId = FunSDK.RegUser(this);
	}

	public void setOnSearchResultListener(OnSearchResultListener listener) {
		mListener = listener;
	}

	/**
	 * The type mask of record types: none given means all; one value of ALL_TYPES or more is a mask
	 * already; otherwise each value is a type's bit number.
	 */
	public static int typeMask(int... types) {
		if (types == null || types.length == 0) {
			return 0;
		}
		// A single value this large is taken as a ready mask. Otherwise, for example, typeMask(1,
		// 3) gives 2 | 8 = 10.
		if (types.length == 1 && types[0] >= ALL_TYPES) {
			return types[0];
		}
		int mask = 0;
		for (int t : types) {
			// Bit numbers outside 0..30 are skipped, so 1 << t never reaches the sign bit.
			if (t >= 0 && t < 31) {
				mask |= 1 << t;
			}
		}
		return mask;
	}

	/** Searches channel chn of devId on the day ymd ({year, month 1-12, day}) for the types in mask. */
	public void searchByTime(String devId, int chn, int[] ymd, int mask, int seq) {
		H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
		info.st_0_nChannelN0 = chn;
		// ymd must hold at least three values. The end is set to 23:59:59 of that day, while the
		// start keeps the hour, minute and second the new struct holds.
		info.st_2_startTime.st_0_dwYear = ymd[0];
		info.st_2_startTime.st_1_dwMonth = ymd[1];
		info.st_2_startTime.st_2_dwDay = ymd[2];
		info.st_3_endTime.st_0_dwYear = ymd[0];
		info.st_3_endTime.st_1_dwMonth = ymd[1];
		info.st_3_endTime.st_2_dwDay = ymd[2];
		info.st_3_endTime.st_3_dwHour = 23;
		info.st_3_endTime.st_4_dwMinute = 59;
		info.st_3_endTime.st_5_dwSecond = 59;
		FunSDK.DevFindFileByTime(mUserId, devId, G.ObjToBytes(info), mask, TIMEOUT, seq);
	}

	/** Searches for the files info names (channel, span, type mask in st_1_nFileType). */
	public void searchByFile(String devId, H264_DVR_FINDINFO info, int seq) {
		// At most MAX_FILE_COUNT files are asked for, within TIMEOUT milliseconds.
		FunSDK.DevFindFile(mUserId, devId, G.ObjToBytes(info), MAX_FILE_COUNT, TIMEOUT, seq);
	}

	public void onDestroy() {
		FunSDK.UnRegUser(mUserId);
		// The listener is cleared so that an answer arriving after destroy is dropped by the check
		// in OnFunSDKResult.
		mListener = null;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (mListener == null) {
			return 0;
		}
		switch (msg.what) {
		case MSG_FIND_FILE_BY_TIME:
			// No recording on that day is not treated as an error: the listener gets null with the
			// seq.
			if (msg.arg1 == EE_NO_RECORD) {
				mListener.searchResult(null, ex.seq);
			} else if (msg.arg1 < 0 || ex.pData == null) {
				mListener.searchError(msg, ex);
			} else {
				char[][] map = new char[144][5];
				// Byte i lands in row i / 5, column i % 5; for example, byte 12 goes to map[2][2].
				// A short pData leaves the rest 0, and a long one is cut at 720 bytes.
				for (int i = 0; i < 144 * 5 && i < ex.pData.length; i++) {
					// The & 0xff keeps each value in 0..255, so byte -1 becomes char 255.
					map[i / 5][i % 5] = (char) (ex.pData[i] & 0xff);
				}
				mListener.searchResult(map, ex.seq);
			}
			break;
		case MSG_FIND_FILE:
			if (msg.arg1 < 0 || ex.pData == null) {
				mListener.searchError(msg, ex);
				break;
			}
			List<H264_DVR_FILE_DATA> files = new ArrayList<H264_DVR_FILE_DATA>();
			int size = G.Sizeof(new H264_DVR_FILE_DATA());
			// Reads arg1 records of size bytes each, stopping early when pData cannot hold the
			// next whole record. For example, arg1 3 with room for only 2 records gives 2 files.
			for (int i = 0; i < msg.arg1 && (i + 1) * size <= ex.pData.length; i++) {
				H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
				G.BytesToObj(file, ex.pData, i * size);
				files.add(file);
			}
			mListener.searchResult(files, ex.seq);
			// The extended listener also gets ex.str, after the file list has been delivered.
			if (mListener instanceof OnExSearchResultListener) {
				((OnExSearchResultListener) mListener).searchExInfo(ex.str);
			}
			break;
		default:
			break;
		}
		return 0;
	}
}
