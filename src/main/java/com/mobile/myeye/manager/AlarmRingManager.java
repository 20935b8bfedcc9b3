/*
 * Keeps one ringtone per application and plays the default notification sound for alarm pushes.
 * getInstance and play are both synchronized, so pushes that arrive together cannot create two
 * managers or start two sounds.
 */
package com.mobile.myeye.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Rings when an alarm push arrives (PushService, MyFireBaseMessagingService). One ring at a time:
 * an alarm that comes while the ring still sounds does not start a second one.
 */
public class AlarmRingManager {
	private static AlarmRingManager sInstance;

	private final Context mContext;
	private Ringtone mRingtone;

	private AlarmRingManager(Context context) {
		// The application context is kept, so the singleton holds on to no activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized AlarmRingManager getInstance(Context context) {
		// one per application: a new application (a new process, or a test) gets its own
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new AlarmRingManager(context);
		}
		return sInstance;
	}

	/** Plays the phone's alarm-notification sound, unless it is already playing. */
	public synchronized void play() {
		if (mRingtone != null && mRingtone.isPlaying()) {
			return;
		}
		// The notification sound is preferred, and the alarm sound is used when the phone has
		// none. With neither sound, play does nothing.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (uri == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		mRingtone = uri == null ? null : RingtoneManager.getRingtone(mContext, uri);
		if (mRingtone == null) {
			return;
		}
		// Marked as a notification event, so the system routes it and sets its volume as a
		// notification sound.
		mRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
		mRingtone.play();
	}
}
