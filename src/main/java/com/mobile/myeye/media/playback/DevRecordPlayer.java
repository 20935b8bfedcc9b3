/*
 * Opens and seeks one channel's device recordings by time of day, keeping the day in mFindInfo.
 * searchFileByTime stores the day. With no stream open, seekToTime opens a record stream at that
 * day's hour, minute and second; with a stream open, it seeks by epoch seconds. MSG_PLAY_INFO
 * keeps mLastSecInDay current, so restart can reopen where play stood after the handle was
 * cleared.
 */
package com.mobile.myeye.media.playback;

import android.content.Context;
import android.view.ViewGroup;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.myeye.data.fisheye.FishEyeVidType;
import com.ui.media.PlayerAttribute;

import java.util.Calendar;

/**
 * Plays a device's recordings of one channel by time: searches the day (the time bar's map),
 * opens the record stream at a time of that day and seeks in it. The speed label shown beside it
 * is kept here.
 */
public class DevRecordPlayer extends RecordPlayer {
	private final H264_DVR_FINDINFO mFindInfo;
	private String mPlayBackSpeed = "";
	/** Where the play stood (seconds of the day), to play on from there after a stop. */
	private int mLastSecInDay = -1;

	public DevRecordPlayer(Context context, int wndCount, ViewGroup group, H264_DVR_FINDINFO findInfo, String devId,
			int chn) {
		super(context, wndCount, group);
		mFindInfo = findInfo == null ? new H264_DVR_FINDINFO() : findInfo;
		mFindInfo.st_0_nChannelN0 = chn;
		// createPlayer must run before the attribute fields below are set, because
		// mPlayerAttribute is assigned only there.
		createPlayer(chn, new PlayerAttribute());
		mPlayerAttribute.devId = devId;
		// This registration routes SDK results to this player; RecordPlayer.onDestroy unregisters
		// it.
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		mPlayerAttribute.nStreamType = mFindInfo.st_6_StreamType;
	}

	@Override
	protected void searchFileByTime(int[] ymd, int seq, int typeMask) {
		if (ymd == null || ymd.length < 3) {
			return;
		}
		// Later opens and epoch() read the day stored here. A seek made before any search uses
		// whatever day mFindInfo already held.
		mFindInfo.st_2_startTime.st_0_dwYear = ymd[0];
		mFindInfo.st_2_startTime.st_1_dwMonth = ymd[1];
		mFindInfo.st_2_startTime.st_2_dwDay = ymd[2];
		mSearchFile.searchByTime(mPlayerAttribute.devId, mPlayerAttribute.nChnnel, ymd, typeMask, seq);
	}

	/** The moment secInDay of the searched day, in epoch seconds. */
	private long epoch(int secInDay) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mFindInfo.st_2_startTime.st_0_dwYear, mFindInfo.st_2_startTime.st_1_dwMonth - 1,
				mFindInfo.st_2_startTime.st_2_dwDay);
		// The result is local midnight of that day plus secInDay; for example, secInDay 3661 is
		// 01:01:01 local time.
		return c.getTimeInMillis() / 1000 + secInDay;
	}

	@Override
	public void seekToTime(int secInDay, int absTime) {
		mLastSecInDay = secInDay;
		PlayerAttribute a = mPlayerAttribute;
		if (a.lPlayHandle == 0) {
			// secInDay 3661 gives 3661 / 3600 = 1 hour, 3661 % 3600 / 60 = 1 minute and 3661 % 60
			// = 1 second.
			mFindInfo.st_2_startTime.st_3_dwHour = secInDay / 3600;
			mFindInfo.st_2_startTime.st_4_dwMinute = secInDay % 3600 / 60;
			mFindInfo.st_2_startTime.st_5_dwSecond = secInDay % 60;
			a.lPlayHandle = FunSDK.MediaNetRecordPlayByTime(a._userId, a.devId, G.ObjToBytes(mFindInfo),
					mVideo.GetView(0), 0);
			// A 0 handle means the open failed: nothing more is set, and the window keeps its
			// state.
			if (a.lPlayHandle == 0) {
				return;
			}
			FunSDK.SetIntAttr(a.lPlayHandle, 10012, 100);
			a.nPause = 0;
			// A speed chosen while no stream was running is applied to the new stream.
			if (mPlaySpeed != 0) {
				FunSDK.MediaSetPlaySpeed(a.lPlayHandle, mPlaySpeed, 0);
			}
			start(0);
		} else {
			FunSDK.MediaSeekToTime(a.lPlayHandle, 0, (int) epoch(secInDay), 0);
			a.nPause = 0;
			// A seek always plays on, even if the stream was paused.
			setPlayState(0, STATE_PLAY);
		}
	}

	/** Opens the record stream again where it stood (or at the start of the day). */
	@Override
	public void restart(int i) {
		if (mPlayerAttribute.lPlayHandle == 0) {
			// If no position has been kept yet, -1 becomes 0, the start of the day.
			seekToTime(Math.max(0, mLastSecInDay), 0);
		} else {
			super.restart(i);
		}
	}

	@Override
	public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent ex) {
		if (msg.what == MSG_PLAY_INFO && getIndex(ex.sender) >= 0) {
			String[] parts = ex.str.split(" ");
			if (parts.length >= 2) {
				String[] hms = parts[1].split(":");
				try {
					// A time of "01:02:03" gives 3600 + 120 + 3 = 3723. Only the first two
					// characters of the seconds part are read.
					mLastSecInDay = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60
							+ Integer.parseInt(hms[2].substring(0, 2));
				} catch (RuntimeException e) {
					// A time that does not read leaves the last one.
				}
			}
		}
		// The position is stored before RecordPlayer passes the same message on to the play info
		// listener.
		return super.OnFunSDKResult(msg, ex);
	}

	@Override
	public void switchSurfaceView(String devId) {
		SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(devId);
		if (frame != null) {
			detectPrivateFrameData(frame);
		} else {
			// A device with no cached fisheye frame is shown as plain video.
			updateFishEyeParams(new FishEyeParams(FishEyeVidType.GENERAL_VIDEO));
		}
	}

	/** The speed label ("1x", "-2x", ...) shown for this player. */
	public void setPlayBackSpeed(String speed) {
		mPlayBackSpeed = speed == null ? "" : speed;
	}

	public String getPlayBackSpeed() {
		return mPlayBackSpeed;
	}
}
