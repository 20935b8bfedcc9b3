/*
 * Shares the handling of recorded play among subclasses. Search requests go to a SearchFile, and
 * speed and pause/resume act on the primary attribute's handle. SDK results are sorted here first:
 * play info, file saves and play end go to listeners, and the rest falls through to XMMediaPlayer.
 * Reopening a stopped stream is the subclass's restart, reached from taps, the play button and a
 * new password.
 */
package com.mobile.myeye.media.playback;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.xinterface.OnMediaFileOperationListener;
import com.mobile.myeye.xinterface.VideoPlayEndListener;
import com.ui.base.ErrorManager;
import com.ui.media.PlayerAttribute;

/**
 * A player of recorded video: searches (through SearchFile), seeks, speed, pause and resume, the
 * play time as it runs (OnPlayInfoListener), the end of the records (VideoPlayEndListener) and the
 * snapshots and recordings saved (OnMediaFileOperationListener). Where the records come from is
 * the subclass's (DevRecordPlayer: a device's storage).
 */
public abstract class RecordPlayer extends XMMediaPlayer<PlayerAttribute> {

	public interface OnPlayInfoListener {
		/**
		 * The play time: allTimes {"yyyy-MM-dd", "HH:mm:ss"}, currentTime {hours, minutes,
		 * seconds}; msg.sender is the play handle.
		 */
		void onPlayInfo(String[] allTimes, String[] currentTime, MsgContent msg);
	}

	protected SearchFile mSearchFile;
	protected OnPlayInfoListener mPlayInfoLs;
	protected VideoPlayEndListener mPlayEndLs;
	protected OnMediaFileOperationListener mMediaSaveLs;
	/** -3..3: a second of play covers 2^speed seconds of record (backwards below 0). */
	protected int mPlaySpeed;

	public RecordPlayer(Context context, int wndCount, ViewGroup group) {
		super(context, wndCount, group);
		// The SearchFile is built with no listener, and its answers are dropped until
		// setOnSearchResultListener gives it one.
		mSearchFile = new SearchFile(null);
	}

	public void setOnSearchResultListener(SearchFile.OnSearchResultListener ls) {
		mSearchFile.setOnSearchResultListener(ls);
	}

	public void setOnPlayInfoListener(OnPlayInfoListener ls) {
		mPlayInfoLs = ls;
	}

	public void setPlayEndListener(VideoPlayEndListener ls) {
		mPlayEndLs = ls;
	}

	public void setMediaSaveListener(OnMediaFileOperationListener ls) {
		mMediaSaveLs = ls;
	}

	/** Searches the day {year, month 1-12, day} for every record type. */
	public void searchFileByTime(int[] ymd) {
		searchFileByTime(ymd, 0, SearchFile.typeMask());
	}

	/** Searches the day for every record type; the answer carries seq. */
	public void searchFileByTime(int[] ymd, int seq) {
		searchFileByTime(ymd, seq, SearchFile.typeMask());
	}

	/** Searches the day for the record types given (bit numbers, or one whole mask). */
	public void searchFileByTime(int[] ymd, int... types) {
		// For example, types 0 and 2 give the mask 1 | 4 = 5, while a single value of ALL_TYPES or
		// more is used as it is.
		searchFileByTime(ymd, 0, SearchFile.typeMask(types));
	}

	protected abstract void searchFileByTime(int[] ymd, int seq, int typeMask);

	/** Plays from secInDay of the searched day; absTime is the same moment as the SDK counts it. */
	public abstract void seekToTime(int secInDay, int absTime);

	public String GetOptDevSN() {
		return mPlayerAttribute.devId;
	}

	/** Pauses a playing stream (a paused one stays paused). */
	public void videoPause(int i) {
		PlayerAttribute a = attr(i);
		// Only a playing stream (nPause 0) is toggled, so unlike pause() this call works one way
		// only.
		if (a != null && a.lPlayHandle != 0 && a.nPause == 0) {
			pause(i);
		}
	}

	/** Plays on a paused stream (a playing one plays on). */
	public void videoResume(int i) {
		PlayerAttribute a = attr(i);
		if (a != null && a.lPlayHandle != 0 && a.nPause == 1) {
			pause(i);
		}
	}

	public void setPlaySpeed(int speed) {
		// The speed is clamped, so 5 becomes 3 and -7 becomes -3. It is kept even with no stream,
		// so a subclass can apply it when it opens one.
		mPlaySpeed = Math.max(-3, Math.min(3, speed));
		if (mPlayerAttribute.lPlayHandle != 0) {
			FunSDK.MediaSetPlaySpeed(mPlayerAttribute.lPlayHandle, mPlaySpeed, 0);
		}
	}

	public int getPlaySpeed() {
		return mPlaySpeed;
	}

	/** Shows the device's video in the view its kind needs (fisheye or plain). */
	public abstract void switchSurfaceView(String devId);

	public void destroy() {
		destroy(0);
	}

	/** The player is done with: nothing more is played or searched. */
	public void onDestroy() {
		// The stream is stopped before the search and the user id are unregistered.
		destroy(0);
		mSearchFile.onDestroy();
		FunSDK.UnRegUser(mPlayerAttribute._userId);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		int i = getIndex(ex.sender);
		if (i < 0) {
			return 0;
		}
		switch (msg.what) {
		case MSG_START_PLAY:
			if (msg.arg1 < 0) {
				stop(i, 13);
				// After the error is shown the method returns early, so XMMediaPlayer does not
				// stop the window a second time.
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
				return 0;
			}
			break;
		case MSG_PLAY_INFO:
			// Play info ends here and is not passed to the base class. With fewer than two parts,
			// or with no listener, it is dropped.
			String[] allTimes = ex.str.split(" ");
			if (allTimes.length >= 2 && mPlayInfoLs != null) {
				mPlayInfoLs.onPlayInfo(allTimes, allTimes[1].split(":"), ex);
			}
			return 0;
		case MSG_PLAY_END:
			// The base class stops the window first, so the end listener sees the handle already
			// cleared.
			super.OnFunSDKResult(msg, ex);
			if (mPlayEndLs != null) {
				mPlayEndLs.onPlayEnd();
			}
			return 0;
		case MSG_SAVE_IMAGE:
		case MSG_SAVE_RECORD:
			if (mMediaSaveLs != null) {
				// The last argument is 0 for a snapshot and 1 for a recording; arg1 and ex.str are
				// passed on unchanged.
				mMediaSaveLs.onMediaSave(msg.arg1, ex.str, msg.what == MSG_SAVE_IMAGE ? 0 : 1);
			}
			return 0;
		default:
			break;
		}
		return super.OnFunSDKResult(msg, ex);
	}

	@Override
	public void onSendMsg(int fun, String devId) {
		// After a new password: the listener restarts what it plays, else this player plays on.
		if (mShowErrorPwdLs != null) {
			mShowErrorPwdLs.onShowErrorPwd(devId);
		} else {
			restart(0);
		}
	}

	@Override
	public int OnWndRoll(int nChannel, int x, int y) {
		// Every roll returns 0; record windows do not react to it.
		return 0;
	}

	@Override
	public void OnClickWnd(Object param, boolean bDoubleClick) {
		// A tap on a stopped record window plays it again from where it stood.
		PlayerAttribute a = (PlayerAttribute) param;
		// Play reopens only on a single tap, on a window whose handle is 0, while window 0's state
		// is STATE_STOP.
		if (a != null && !bDoubleClick && a.lPlayHandle == 0 && getPlayState(0) == STATE_STOP) {
			restart(0);
		}
	}

	@Override
	public void OnVisibility(Object param, boolean visible) {
		if (!visible) {
			// Hiding the window pauses play; showing it again does not resume.
			videoPause(0);
		}
	}

	@Override
	public void onClickPlayBtn(View v, int index) {
		PlayerAttribute a = attr(index);
		// With no stream, the button reopens play; otherwise it toggles pause.
		if (a != null && a.lPlayHandle == 0) {
			restart(index);
		} else {
			pause(index);
		}
	}
}
