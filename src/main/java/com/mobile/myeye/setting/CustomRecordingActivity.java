/*
 * The record button toggles between startRecording and stopRecording. A worker thread fills a byte
 * stream from the microphone, and stopRecording waits for it, releases the recorder and enables
 * play and send once mVoice holds audio. Send shows progress and posts the command. OnFunSDKResult
 * hides the progress on the matching reply and closes the screen on success, while an error leaves
 * the recording for another try.
 */
package com.mobile.myeye.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.io.ByteArrayOutputStream;

/**
 * Records the user's own alarm voice (the "custom" entry, enum 550, of AlarmVoiceFragment) and
 * sends it to the camera of the selected channel: 8 kHz mono 16-bit PCM, at most 10 seconds,
 * base64 in a "CustomAlarmVoice" command. It can be played back before it is sent.
 */
public class CustomRecordingActivity extends BaseActivity {
	public static final String CUSTOM_ALARM_VOICE = "CustomAlarmVoice";
	private static final int RATE = 8000;
	/**
	 * 8000 samples a second × 2 bytes × 10 seconds = 160000 bytes, the cap on one recording.
	 */
	private static final int MAX_BYTES = RATE * 2 * 10;
	private AudioRecord mRecord;
	/**
	 * The flag is volatile because the UI thread clears it while the worker thread reads it.
	 */
	private volatile boolean mRecording;
	private Thread mThread;
	private byte[] mVoice;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custom_recording);
		((TextView) findViewById(R.id.tv_config_title)).setText(FunSDK.TS("Custom_Alarm_Voice"));
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_custom_recording_back) {
			finish();
		} else if (id == R.id.btn_custom_recording_record) {
			if (mRecording) {
				stopRecording();
			} else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// The request code is 1, and onRequestPermissionsResult starts recording only when
				// the first result is a grant.
				requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
			} else {
				startRecording();
			}
		} else if (id == R.id.btn_custom_recording_play) {
			play();
		} else if (id == R.id.btn_custom_recording_send) {
			APP.ShowProgess(FunSDK.TS("Saving"));
			// The command goes to the selected device and channel, and the progress stays up until
			// its reply.
			FunSDK.DevCmdGeneral(GetId(), DataCenter.Instance().strOptDevID, 1660, CUSTOM_ALARM_VOICE, 0, 10000,
					voiceCommand().getBytes(), DataCenter.Instance().nOptChannel, 0);
		}
	}

	/** {"Name":"CustomAlarmVoice","CustomAlarmVoice":{"Format":"PCM","SampleRate","Bits","Data": base64}}. */
	private String voiceCommand() {
		JSONObject voice = new JSONObject();
		voice.put("Format", "PCM");
		voice.put("SampleRate", RATE);
		voice.put("Bits", 16);
		// NO_WRAP keeps the base64 text on one line inside the JSON string.
		voice.put("Data", Base64.encodeToString(mVoice, Base64.NO_WRAP));
		JSONObject cmd = new JSONObject();
		cmd.put("Name", CUSTOM_ALARM_VOICE);
		cmd.put("SessionID", "0x00000001");
		cmd.put(CUSTOM_ALARM_VOICE, voice);
		return cmd.toJSONString();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		}
	}

	private void startRecording() {
		// getMinBufferSize returns a negative code on failure, and the floor of 1024 bytes also
		// covers that case.
		int min = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1024);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, min);
		final byte[] buffer = new byte[min];
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The flag is set before the thread starts, so its loop does not end at once.
		mRecording = true;
		mRecord.startRecording();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when the flag is cleared, when 10 seconds are stored, or on a
				// failed read.
				while (mRecording && out.size() < MAX_BYTES) {
					int n = mRecord.read(buffer, 0, buffer.length);
					if (n <= 0) {
						break;
					}
					// The last write is trimmed to the cap: with 159500 bytes stored and 1024
					// read, only 500 are kept.
					out.write(buffer, 0, Math.min(n, MAX_BYTES - out.size()));
				}
				// mVoice is written on the worker. The queued stopRecording then finds mRecord
				// already null if the user stopped first, and returns.
				mVoice = out.toByteArray();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopRecording();
					}
				});
			}
		});
		mThread.start();
		((TextView) findViewById(R.id.btn_custom_recording_record)).setText(FunSDK.TS("Stop_record"));
		SetValue(R.id.tv_custom_recording_state, FunSDK.TS("Recording"));
	}

	private void stopRecording() {
		// With nothing recording it returns at once, which makes the calls from the worker and
		// from onDestroy harmless.
		if (mRecord == null) {
			return;
		}
		mRecording = false;
		try {
			// This waits up to a second for the worker to store mVoice before the checks below
			// read it.
			mThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mRecord.stop();
		mRecord.release();
		mRecord = null;
		boolean ok = mVoice != null && mVoice.length > 0;
		((TextView) findViewById(R.id.btn_custom_recording_record)).setText(FunSDK.TS("Start_record"));
		// The length is shown in seconds at 16000 bytes a second: 48000 bytes gives "3.0 s", and a
		// full recording gives "10.0 s".
		SetValue(R.id.tv_custom_recording_state, ok ? String.format("%.1f s", mVoice.length / (RATE * 2f)) : FunSDK.TS("Press_to_record"));
		SetEnable(R.id.btn_custom_recording_play, ok);
		SetEnable(R.id.btn_custom_recording_send, ok);
	}

	private void play() {
		AudioTrack track = new AudioTrack.Builder()
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
				.setAudioFormat(new AudioFormat.Builder().setSampleRate(RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
				.setTransferMode(AudioTrack.MODE_STATIC).setBufferSizeInBytes(mVoice.length).build();
		track.write(mVoice, 0, mVoice.length);
		track.play();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only the reply naming this command is handled; all other replies are ignored.
		if (msg.what == 5131 && CUSTOM_ALARM_VOICE.equals(msgContent.str)) {
			APP.HideProgess();
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			} else {
				Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		// This stops a recording still under way, so the worker and the microphone are released
		// with the screen.
		stopRecording();
		super.onDestroy();
	}
}
