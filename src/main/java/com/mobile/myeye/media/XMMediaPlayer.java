/*
 * Drives FunSDK play handles for a grid of video windows. Each window's PlayerAttribute holds its
 * handle and its pause, sound and record flags, and this class turns user actions and SDK results
 * into FunSDK calls and per-window play states. Every call goes through wnd(), so an index out of
 * range acts on window 0. A stream is live while lPlayHandle is not 0. stop zeroes the handle,
 * which also makes getIndex drop later SDK results for it. setPlayState is the one place that
 * stores a state, shows it in the grid and tells the listener.
 */
package com.mobile.myeye.media;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.data.fisheye.FishEyeVidType;
import com.mobile.myeye.manager.PwdErrorManager;
import com.mobile.myeye.view.PlayVideoWnd;
import com.mobile.myeye.view.VideoBufferEndListener;
import com.mobile.myeye.xinterface.OnPlayStateListener;
import com.ui.media.IClickVideoWindow;
import com.ui.media.PlayerAttribute;
import com.ui.media.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The base of the app's players: a window grid (VideoWndCtrl) bound to a play attribute, the play
 * handle FunSDK gives for it and its state, sound, snapshot and recording to a file, stream type,
 * fisheye view parameters, talk state and multi-channel mode. Subclasses open the stream (live or
 * record) and hand the handle to the attribute; results come back through OnFunSDKResult.
 *
 * Play states given to OnPlayStateListener.onState(channel, window, state) and kept per window: 0
 * playing, 1 paused, 2 buffering, 4 stopped, 6 cannot play, 13 and up failures (see VideoWndCtrl).
 * States 9 and 10 are sent (not kept) when the sound is opened or closed.
 */
public abstract class XMMediaPlayer<T extends PlayerAttribute> implements IFunSDKResult, IClickVideoWindow,
		PlayVideoWnd.OnPlayerErrorListener, PwdErrorManager.OnRepeatSendMsgListener {
	public static final int STATE_PLAY = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_BUFFER = 2;
	public static final int STATE_STOP = 4;
	public static final int STATE_VOICE_OPEN = 9;
	public static final int STATE_VOICE_CLOSE = 10;

	/** Message numbers of the play results (FunSDK media section). */
	public static final int MSG_START_PLAY = 5501;
	public static final int MSG_SEEK = 5505;
	public static final int MSG_SAVE_IMAGE = 5506;
	public static final int MSG_SAVE_RECORD = 5507;
	public static final int MSG_PLAY_INFO = 5508;
	public static final int MSG_PLAY_END = 5509;
	public static final int MSG_BUFFER_BEGIN = 5516;
	public static final int MSG_BUFFER_END = 5517;

	public interface OnShowErrorPwdListener {
		void onShowErrorPwd(String devId);
	}

	public interface OpenMultiChanelErrorListener {
		void onOpenMultiChanelError();

		void onOpenMultiChanelSuccess();
	}

	public interface ChangeMainStreamErrorListener {
		void onChangeMainStreamError();
	}

	protected Context mContext;
	protected T mPlayerAttribute;
	protected VideoWndCtrl mVideo;
	protected ViewGroup mSurface;
	protected boolean mIsMultiChanel;
	protected int mMultiChannelNo = -1;
	protected OnShowErrorPwdListener mShowErrorPwdLs;
	protected OpenMultiChanelErrorListener mOpenMultiChanelErrorLs;
	protected ChangeMainStreamErrorListener mChangeMainStreamErrorLs;
	protected VideoBufferEndListener mBufferEndListener;
	protected OnPlayStateListener mPlayStateLs;

	private final int mWndCount;
	/**
	 * Holds one state per window, -1 until a first state is set. It is read by getPlayState and by
	 * RecordPlayer's click handling.
	 */
	private final int[] mPlayStates;
	private int mTag;
	private boolean mIsTalking;
	/**
	 * Holds one start time for the whole player, not one per window. startRecord sets it and
	 * stopRecord clears it.
	 */
	private long mRecordStartTime;

	public XMMediaPlayer(Context context, int wndCount) {
		this(context, wndCount, null);
	}

	public XMMediaPlayer(Context context, int wndCount, ViewGroup group) {
		mContext = context;
		// A count of 0 or less still gives one window, so wnd() always has index 0 to fall back
		// to.
		mWndCount = Math.max(1, wndCount);
		mPlayStates = new int[mWndCount];
		for (int i = 0; i < mWndCount; i++) {
			mPlayStates[i] = -1;
		}
		mVideo = new VideoWndCtrl(context, mWndCount, this, this);
		if (group != null) {
			setSurface(group);
		}
	}

	/** Puts the window grid into group (a grid cell or a screen area), out of any earlier one. */
	public void setSurface(ViewGroup group) {
		if (group == null) {
			return;
		}
		// A view can have only one parent, and addView throws if the child is still attached
		// elsewhere, so it is removed from the old group first.
		if (mVideo.getParent() instanceof ViewGroup) {
			((ViewGroup) mVideo.getParent()).removeView(mVideo);
		}
		mSurface = group;
		// Index 0 draws the grid beneath the group's other children, so views the group already
		// holds stay on top.
		group.addView(mVideo, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void createPlayer(T attribute) {
		mPlayerAttribute = attribute;
		// Only window 0 gets the attribute. The other windows stay empty, and attr() returns null
		// for them until something else fills them.
		mVideo.SetObject(0, attribute);
		mVideo.setSelect(0);
	}

	public void createPlayer(int chn, T attribute) {
		attribute.nChnnel = chn;
		createPlayer(attribute);
	}

	public VideoWndCtrl getVideo() {
		return mVideo;
	}

	/** The window index for i; an index or channel out of range names the first window. */
	protected int wnd(int i) {
		// With 4 windows, i = 2 gives 2, while i = 7 or i = -1 gives 0.
		return i >= 0 && i < mWndCount ? i : 0;
	}

	@SuppressWarnings("unchecked")
	protected T attr(int i) {
		Object obj = mVideo.GetObject(wnd(i));
		// The cast is unchecked, so a window holding an object of another type fails only where
		// the result is used as T.
		return obj == null ? null : (T) obj;
	}

	/** The window playing the stream with this handle, or -1. */
	public int getIndex(int sender) {
		for (int i = 0; i < mWndCount; i++) {
			PlayerAttribute a = attr(i);
			// A handle of 0 never matches, so a stopped window never claims a result, even one
			// whose sender is 0.
			if (a != null && a.lPlayHandle != 0 && a.lPlayHandle == sender) {
				return i;
			}
		}
		return -1;
	}

	/** The stream of window i has been asked to open: the window waits for its first frames. */
	public void start(int i) {
		startWnd(i);
	}

	private void startWnd(int i) {
		PlayerAttribute a = attr(i);
		if (a == null || a.lPlayHandle == 0) {
			return;
		}
		// The volume is 100 only when the window's sound is on and no talk runs; otherwise it is
		// 0. A muted window therefore stays muted when reopened.
		FunSDK.MediaSetSound(a.lPlayHandle, a.bSound && !mIsTalking ? 100 : 0, 0);
		mVideo.setState(wnd(i), FunSDK.TS("Play_Opening"));
		// This buffering state lasts until MSG_BUFFER_END in OnFunSDKResult moves it to playing or
		// paused.
		setPlayState(wnd(i), STATE_BUFFER);
	}

	/** Same as start, after a stopped stream was opened again. */
	public void restart(int i) {
		startWnd(i);
	}

	public void stop(int i) {
		PlayerAttribute a = attr(i);
		if (a == null) {
			return;
		}
		// The recording is closed before the stream it writes from is stopped, while the handle is
		// still valid.
		if (a.bRecord) {
			stopRecord(i);
		}
		if (a.lPlayHandle != 0) {
			FunSDK.MediaStop(a.lPlayHandle);
			// start() opens a new stream only when the handle is 0.
			a.lPlayHandle = 0;
		}
		// nPause is cleared so that a later stream on this attribute starts unpaused.
		a.nPause = 0;
		setPlayState(wnd(i), STATE_STOP);
	}

	/** Stops window i and shows state (a failure such as 13 offline, 14 ...). */
	public void stop(int i, int state) {
		stop(i);
		// The listener is called twice: first with STATE_STOP from stop(i), then with the given
		// state, for example 4 and then 13.
		setPlayState(wnd(i), state);
	}

	/** Pauses a playing stream, or plays a paused one. */
	public void pause(int i) {
		PlayerAttribute a = attr(i);
		if (a == null || a.lPlayHandle == 0) {
			return;
		}
		// nPause works as the toggle. 0 pauses (MediaPause with 1) and sets it to 1; any other
		// value resumes (MediaPause with 0) and sets it to 0.
		if (a.nPause == 0) {
			FunSDK.MediaPause(a.lPlayHandle, 1, 0);
			a.nPause = 1;
			setPlayState(wnd(i), STATE_PAUSE);
		} else {
			FunSDK.MediaPause(a.lPlayHandle, 0, 0);
			a.nPause = 0;
			setPlayState(wnd(i), STATE_PLAY);
		}
	}

	/** Stops window i and drops its video view; the player can be started again. */
	public void destroy(int i) {
		stop(i);
		// Stopping first releases the handle before the view it draws on is dropped.
		mVideo.DestorySurfaceView(wnd(i));
	}

	public void setPlayState(int i, int state) {
		int n = wnd(i);
		// The state is stored under the clamped index, so getPlayState(i) with the same i reads
		// back the same value.
		mPlayStates[n] = state;
		mVideo.setState(n, state);
		if (mPlayStateLs != null) {
			// The channel reported is always the primary attribute's channel, whichever window
			// changed.
			mPlayStateLs.onState(getCurrentPlayerChnnel(), n, state);
		}
	}

	public int getPlayState(int i) {
		return mPlayStates[wnd(i)];
	}

	public void setOnPlayStateListener(OnPlayStateListener ls) {
		mPlayStateLs = ls;
	}

	// ---------------------------------------------------------------- sound and talk

	public boolean openVoice(int i) {
		PlayerAttribute a = attr(i);
		if (a == null) {
			return false;
		}
		// The flag is set even when no stream is open, so startWnd applies it once a stream opens.
		a.bSound = true;
		// During a talk only the flag changes here. A later isTalking(false) raises the volume,
		// but only for window 0.
		if (a.lPlayHandle != 0 && !mIsTalking) {
			FunSDK.MediaSetSound(a.lPlayHandle, 100, 0);
		}
		if (mPlayStateLs != null) {
			mPlayStateLs.onState(getCurrentPlayerChnnel(), wnd(i), STATE_VOICE_OPEN);
		}
		return true;
	}

	public boolean closeVoice(int i) {
		PlayerAttribute a = attr(i);
		if (a == null) {
			return false;
		}
		a.bSound = false;
		// Closing the sound mutes the stream at once, whether or not a talk is running.
		if (a.lPlayHandle != 0) {
			FunSDK.MediaSetSound(a.lPlayHandle, 0, 0);
		}
		if (mPlayStateLs != null) {
			mPlayStateLs.onState(getCurrentPlayerChnnel(), wnd(i), STATE_VOICE_CLOSE);
		}
		return true;
	}

	public boolean isVoice(int i) {
		PlayerAttribute a = attr(i);
		return a != null && a.bSound;
	}

	/** While this player's device is talked to, its sound is muted (one way at a time). */
	public void isTalking(boolean talking) {
		mIsTalking = talking;
		// Only window 0's stream changes volume here. Other windows pick up the talk state only
		// when startWnd or openVoice runs for them.
		PlayerAttribute a = attr(0);
		if (a != null && a.lPlayHandle != 0) {
			FunSDK.MediaSetSound(a.lPlayHandle, a.bSound && !talking ? 100 : 0, 0);
		}
	}

	public boolean isTalking() {
		return mIsTalking;
	}

	// ---------------------------------------------------------------- snapshot and record

	private String fileName(PlayerAttribute a, String dir, String ext) {
		new File(dir).mkdirs();
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		// For device D1, channel 0 and ".jpg", the result is dir/D1_0_ followed by the 14-digit
		// local time and .jpg.
		return dir + File.separator + a.devId + "_" + a.nChnnel + "_" + time + ext;
	}

	/** Saves the picture shown in window i as a JPEG in dir; returns its path, or null if nothing plays. */
	public String capture(int i, String dir) {
		PlayerAttribute a = attr(i);
		if (a == null || a.lPlayHandle == 0 || dir == null) {
			return null;
		}
		String path = fileName(a, dir, ".jpg");
		// A negative SDK result gives null; any other result returns the path built above.
		return FunSDK.MediaSnapImage(a.lPlayHandle, path, 0) < 0 ? null : path;
	}

	public boolean startRecord(int i, String dir) {
		PlayerAttribute a = attr(i);
		// A window that is already recording is refused, so one window never runs two recordings.
		if (a == null || a.lPlayHandle == 0 || a.bRecord || dir == null) {
			return false;
		}
		String path = fileName(a, dir, ".mp4");
		if (FunSDK.MediaStartRecord(a.lPlayHandle, path, 0) < 0) {
			return false;
		}
		// The flag, the path and the start time are set only after the SDK has accepted the
		// recording.
		a.bRecord = true;
		a.recordFileName = path;
		mRecordStartTime = System.currentTimeMillis();
		return true;
	}

	/** Ends window i's recording and keeps the file; returns its path, or null if none ran. */
	public String stopRecord(int i) {
		PlayerAttribute a = attr(i);
		if (a == null || !a.bRecord) {
			return null;
		}
		FunSDK.MediaStopRecord(a.lPlayHandle, 0);
		// recordFileName is left on the attribute; only bRecord tells whether a recording is
		// running.
		a.bRecord = false;
		mRecordStartTime = 0;
		return a.recordFileName;
	}

	/** Ends the recording of the first window; the file is kept only if save. */
	public String stopRecord(boolean save) {
		String path = stopRecord(0);
		if (!save && path != null) {
			// When the file is not kept, the finished file is deleted and null is returned, as if
			// nothing had been recorded.
			new File(path).delete();
			return null;
		}
		return path;
	}

	public boolean isRecord(int i) {
		PlayerAttribute a = attr(i);
		return a != null && a.bRecord;
	}

	/** Milliseconds since the running recording began, 0 when none runs. */
	public long getRecordTime() {
		// For example, a recording started at t and read at t + 2500 ms gives 2500.
		return mRecordStartTime == 0 ? 0 : System.currentTimeMillis() - mRecordStartTime;
	}

	// ---------------------------------------------------------------- stream, channel, tag

	public int getStreamType(int i) {
		PlayerAttribute a = attr(i);
		// A window with no attribute reports stream type 1.
		return a == null ? 1 : a.nStreamType;
	}

	public void setStreamType(int i, int type) {
		PlayerAttribute a = attr(i);
		if (a != null) {
			a.nStreamType = type;
		}
	}

	public void setIsMultiChanel(boolean isMultiChanel, int channelNo) {
		mIsMultiChanel = isMultiChanel;
		mMultiChannelNo = channelNo;
	}

	public int getCurrentPlayerChnnel() {
		// The channel comes from the attribute given to createPlayer, not from any particular
		// window.
		return mPlayerAttribute == null ? 0 : mPlayerAttribute.nChnnel;
	}

	public int getlPlayHandle() {
		return mPlayerAttribute == null ? 0 : mPlayerAttribute.lPlayHandle;
	}

	public int getTag() {
		return mTag;
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	// ---------------------------------------------------------------- fisheye

	/** Binds the windows to a view made for params, moving the open stream over if the view changes. */
	public boolean updateFishEyeParams(FishEyeParams params) {
		PlayerAttribute a = attr(0);
		if (a == null || params == null) {
			return false;
		}
		SurfaceView view = mVideo.GetView(0);
		// A missing view, or one that does not fit params, is rebuilt. A view that fits only takes
		// the new parameters.
		if (view == null || !params.isSurfaceViewMatched(view)) {
			if (a.lPlayHandle != 0) {
				// With a stream open, the stream's attribute 10015 is set to 0 before the view is
				// dropped. It is set back to 1 after MediaSetPlayView binds the stream to the view
				// rebuilt for params.
				FunSDK.SetIntAttr(a.lPlayHandle, 10015, 0);
			}
			mVideo.DestorySurfaceView(0);
			mVideo.setFishEyeParams(-1, params);
			if (a.lPlayHandle != 0) {
				FunSDK.MediaSetPlayView(a.lPlayHandle, mVideo.GetView(0), 0);
				FunSDK.SetIntAttr(a.lPlayHandle, 10015, 1);
			}
		} else {
			mVideo.setFishEyeParams(-1, params);
		}
		return true;
	}

	/** The fisheye frame a device sends with its stream sets the window's view. */
	public void detectPrivateFrameData(SDK_FishEyeFrame frame) {
		if (frame != null) {
			// A new FishEyeParams is built from every frame; updateFishEyeParams rebuilds the view
			// only when the current one no longer fits.
			updateFishEyeParams(new FishEyeParams(frame));
		}
	}

	public boolean isFishSW360(int i) {
		FishEyeParams p = mVideo.getFishEyeParams(wnd(i));
		return p != null && (p.vidType == FishEyeVidType.GENERAL_360VR || p.vidType == FishEyeVidType.FISHEYE_360VR);
	}

	public boolean isFishSW180(int i) {
		FishEyeParams p = mVideo.getFishEyeParams(wnd(i));
		return p != null && (p.vidType == FishEyeVidType.GENERAL_180VR || p.vidType == FishEyeVidType.FISHEYE_180VR);
	}

	// ---------------------------------------------------------------- grid support

	public void setOnViewSimpleGestureListener(VideoWndCtrl.OnViewSimpleGestureListener ls) {
		mVideo.setOnViewSimpleGestureListener(ls);
	}

	/** Pinch zooms on window i's view go to ls (GL views; VR views if ls also takes VR zooms). */
	public void setOnZoomListener(int i, GLSurfaceView20.OnZoomListener ls) {
		View view = mVideo.GetView(wnd(i));
		// A plain view, or a VR view given a listener that is not a VR zoom listener, gets no zoom
		// listener.
		if (view instanceof GLSurfaceView20) {
			((GLSurfaceView20) view).setOnZoomListener(ls);
		} else if (view instanceof VRSoftGLView && ls instanceof VRSoftGLView.OnVRSoftZoomListener) {
			((VRSoftGLView) view).setOnZoomListener((VRSoftGLView.OnVRSoftZoomListener) ls);
		}
	}

	public void showWnd() {
		mVideo.setVisibility(View.VISIBLE);
	}

	public void hideWnd() {
		mVideo.setVisibility(View.GONE);
	}

	// ---------------------------------------------------------------- listeners

	public void setShowErrorPwdListener(OnShowErrorPwdListener ls) {
		mShowErrorPwdLs = ls;
	}

	public void setOpenMultiChanelErrorLs(OpenMultiChanelErrorListener ls) {
		mOpenMultiChanelErrorLs = ls;
	}

	public void setChangeMainStreamErrorLs(ChangeMainStreamErrorListener ls) {
		mChangeMainStreamErrorLs = ls;
	}

	public void setVideoBufferEndListener(VideoBufferEndListener ls) {
		mBufferEndListener = ls;
	}

	/**
	 * The results every player shares: buffering begins (2) and ends (0, then videoBufferEnd), the
	 * play ends (4). Results for a handle no window holds any more are dropped.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		int i = getIndex(ex.sender);
		if (i < 0) {
			return 0;
		}
		switch (msg.what) {
		case MSG_START_PLAY:
			// A negative arg1 means the open failed: the window is stopped and shown as 13. On
			// success nothing changes here, because the buffering messages set the state.
			if (msg.arg1 < 0) {
				stop(i, 13);
			}
			break;
		case MSG_BUFFER_BEGIN:
			setPlayState(i, STATE_BUFFER);
			break;
		case MSG_BUFFER_END:
			PlayerAttribute a = attr(i);
			// A stream that was paused during buffering ends in the paused state, not the playing
			// one.
			setPlayState(i, a != null && a.nPause == 1 ? STATE_PAUSE : STATE_PLAY);
			if (mBufferEndListener != null) {
				mBufferEndListener.videoBufferEnd(ex);
			}
			break;
		case MSG_PLAY_END:
			// stop clears the handle, so getIndex drops any later results for it.
			stop(i);
			break;
		default:
			break;
		}
		return 0;
	}

	@Override
	public void onPlayerError(PlayVideoWnd wnd, int what) {
		// A window whose view cannot decode is stopped; subclasses may rebuild it instead.
		if (wnd != null && wnd.getTag() instanceof Integer) {
			// Only a window whose tag is an Integer is handled. The tag is used as the window
			// index and passes through wnd().
			stop((Integer) wnd.getTag(), 13);
		}
	}

	@Override
	public void onClickPlayBtn(View v, int index) {
		// A tap on a window's play button toggles pause; pause() ignores windows that have no
		// stream.
		pause(index);
	}
}
