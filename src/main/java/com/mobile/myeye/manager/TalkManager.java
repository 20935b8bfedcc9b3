/*
 * Runs a microphone capture thread and a talk session with the device as two separate pieces that
 * meet in capture: sound goes out only while mSending is set and a talk handle exists.
 * onStartThread starts capture, onStartTalk opens or reuses the handle and starts sending,
 * onOpenVoice stops sending and sets the device's volume, onStopTalk closes the handle, and
 * onStopThread ends capture. The SDK's answer to the talk request arrives through OnFunSDKResult.
 */
package com.mobile.myeye.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.ui.base.ErrorManager;

/**
 * Push-to-talk with one device, one way at a time: while the button is held the microphone's
 * sound goes to the device and the device's sound is muted; on release the device is heard again.
 * The talk is opened with the device on the first press and closed by onStopTalk.
 */
public class TalkManager implements IFunSDKResult {
	/** The device answered the talk request: arg1 < 0 refused. */
	public static final int MSG_START_TALK = 5112;
	/**
	 * 8 kHz mono 16-bit PCM: the 640-byte minimum buffer holds 320 samples, which is 40 ms of
	 * sound.
	 */
	private static final int SAMPLE_RATE = 8000;

	public interface OnTalkButtonListener {
		boolean isPressed();

		/** The talk or sound state changed: the screen shows it again. */
		void onUpdateUI();
	}

	private final String mDevId;
	private final OnTalkButtonListener mListener;
	private final int mUserId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mTalkHandle;
	private volatile boolean mSending;
	private volatile boolean mRunning;
	private boolean mVoiceOpen;
	private Thread mThread;

	public TalkManager(String devId, OnTalkButtonListener listener) {
		mDevId = devId;
		mListener = listener;
		// Registers this object with the SDK; the returned id is passed to DevStarTalk so that its
		// replies reach OnFunSDKResult.
		mUserId = FunSDK.RegUser(this);
	}

	/** Starts taking sound from the microphone (sent only while talking). */
	public synchronized void onStartThread() {
		// Only one capture thread runs at a time; a second call does nothing.
		if (mThread != null) {
			return;
		}
		mRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				capture();
			}
		}, "talk-" + mDevId);
		mThread.start();
	}

	public synchronized void onStopThread() {
		mRunning = false;
		mSending = false;
		if (mThread != null) {
			mThread.interrupt();
			// Cleared so onStartThread can start a new thread. The old thread ends once its
			// current read returns and it sees mRunning false.
			mThread = null;
		}
	}

	private void capture() {
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 640));
			recorder.startRecording();
		} catch (RuntimeException e) {
			// No microphone (or no permission): nothing can be sent.
			mRunning = false;
			return;
		}
		byte[] buffer = new byte[Math.max(size, 640)];
		try {
			while (mRunning) {
				int n = recorder.read(buffer, 0, buffer.length);
				if (n <= 0) {
					Thread.sleep(20);
					continue;
				}
				// Sound read while not talking, or before a handle exists, is read and dropped.
				if (mSending && mTalkHandle != 0) {
					FunSDK.DevSendTalkData(mDevId, buffer, n);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// Stopping and releasing in finally frees the microphone however the loop ends.
			recorder.stop();
			recorder.release();
		}
	}

	/** After delay ms the microphone stops and the device is heard (open) or not. */
	public void onOpenVoice(final boolean open, int delay) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sending stops as soon as the delay ends, before the volume changes.
				mSending = false;
				mVoiceOpen = open;
				if (mTalkHandle != 0) {
					FunSDK.MediaSetSound(mTalkHandle, open ? 100 : 0, 0);
				}
				if (mListener != null) {
					mListener.onUpdateUI();
				}
			}
		}, Math.max(0, delay));
	}

	/** Talks to the device (isIPC: to its channel chn, -1 every channel); its sound is muted meanwhile. */
	public void onStartTalk(boolean isIPC, int chn) {
		if (mTalkHandle == 0) {
			// Opened once and reused for later presses until onStopTalk or a refusal clears the
			// handle; 0 means the SDK did not open a talk.
			mTalkHandle = FunSDK.DevStarTalk(mUserId, mDevId, isIPC, chn, 0);
		}
		if (mTalkHandle != 0) {
			mSending = true;
			// Volume 0 mutes the device's sound while talking.
			FunSDK.MediaSetSound(mTalkHandle, 0, 0);
		}
	}

	/** Closes the talk with the device. */
	public void onStopTalk() {
		mSending = false;
		mVoiceOpen = false;
		if (mTalkHandle != 0) {
			FunSDK.DevStopTalk(mTalkHandle);
			mTalkHandle = 0;
		}
	}

	public boolean isTalking() {
		return mSending;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (msg.what == MSG_START_TALK && msg.arg1 < 0) {
			// The device refused (no talk, wrong channel, offline).
			onStopThread();
			// Cleared so the next onStartTalk opens a new talk.
			mTalkHandle = 0;
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
			if (mListener != null) {
				mListener.onUpdateUI();
			}
		}
		return 0;
	}
}
