/*
 * showAlarm reads the extras into mSn and mChannel and fills in the device and detail text. It
 * runs again from onNewIntent, so a later alarm replaces the one shown on the same screen. The
 * buttons check the serial number against DataCenter's device list. A known device opens live view
 * through MonitorActivity, or opens PlayBackActivity with DataCenter's device and channel set and
 * the alarm time passed as extras. An unknown device leads to the start screen.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Opened from an alarm notification (PushService, MyFireBaseMessagingService). Extras: "sn_val"
 * the device's serial number, "channel_val" the channel (-1 for the whole device), and from
 * Firebase "subSn" the sub-device that raised it, "alarm_time" ("yyyy-MM-dd HH:mm:ss") when it
 * happened. Shows which device it was and opens its live view, or its records from the alarm's
 * time, when the device is in the list of the account logged in; otherwise the app's start.
 */
public class PushResultActivity extends BaseActivity {
	private String mSn;
	private int mChannel;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_push_result);
		showAlarm(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that the playback button's later getIntent() reads the alarm_time of this
		// alarm, not of the first one.
		setIntent(intent);
		showAlarm(intent);
	}

	private void showAlarm(Intent intent) {
		mSn = intent.getStringExtra("sn_val");
		mChannel = intent.getIntExtra("channel_val", -1);
		SDBDeviceInfo info = mSn == null ? null : DataCenter.Instance().GetDBDeviceInfo(mSn);
		// An unknown device shows only its serial number, or "null" when none came.
		SetValue(R.id.push_result_device, info == null ? String.valueOf(mSn)
				: G.ToString(info.st_1_Devname) + "(" + mSn + ")");
		StringBuilder detail = new StringBuilder();
		if (mChannel >= 0) {
			// Channels are shown counting from 1, so channel 0 reads as "Channel: 1".
			detail.append(FunSDK.TS("Channel")).append(": ").append(mChannel + 1).append('\n');
		}
		String subSn = intent.getStringExtra("subSn");
		if (subSn != null && !subSn.isEmpty()) {
			detail.append(FunSDK.TS("Sub_Device")).append(": ").append(subSn);
		}
		SetValue(R.id.push_result_detail, detail.toString());
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.push_result_back:
			finish();
			break;
		case R.id.push_result_live:
			if (mSn != null && DataCenter.Instance().GetDBDeviceInfo(mSn) != null) {
				ArrayList<PlayInfo> playInfos = new ArrayList<PlayInfo>();
				// A whole-device alarm (-1) opens channel 0.
				playInfos.add(new PlayInfo(mChannel < 0 ? 0 : mChannel, mSn));
				MonitorActivity.actionStart(this, playInfos);
			} else {
				// Not logged in (or not this account's device): the app's start leads to the login.
				Toast.makeText(this, FunSDK.TS("Please_login_first"), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			// The screen closes in both cases.
			finish();
			break;
		case R.id.push_result_playback:
			if (mSn == null || DataCenter.Instance().GetDBDeviceInfo(mSn) == null) {
				// Falls back to the live branch, which shows the login hint and closes.
				OnClicked(R.id.push_result_live);
				break;
			}
			// Device and channel are passed through DataCenter's shared fields; only the time goes
			// as extras.
			DataCenter.Instance().strOptDevID = mSn;
			DataCenter.Instance().nOptChannel = mChannel < 0 ? 0 : mChannel;
			String time = getIntent().getStringExtra("alarm_time");
			// Parsing with a ParsePosition returns null instead of throwing on text it can't read;
			// a missing or unreadable time falls back to now.
			Date date = time == null ? null
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time, new ParsePosition(0));
			Calendar c = Calendar.getInstance();
			c.setTime(date == null ? new Date() : date);
			// MONTH is Calendar's 0-based month, so a March alarm sends 2.
			startActivity(new Intent(this, PlayBackActivity.class).putExtra("year", c.get(Calendar.YEAR))
					.putExtra("month", c.get(Calendar.MONTH)).putExtra("day", c.get(Calendar.DAY_OF_MONTH))
					.putExtra("hour", c.get(Calendar.HOUR_OF_DAY)).putExtra("min", c.get(Calendar.MINUTE))
					.putExtra("sec", c.get(Calendar.SECOND)).putExtra("fromActivity", getClass().getSimpleName()));
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
}
