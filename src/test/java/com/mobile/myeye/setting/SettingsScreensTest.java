/*
 * Robolectric tests that drive the device settings screens for one camera serial, FRONT_DOOR, on
 * channel 0. open() builds an activity with that serial and channel as extras, then drains the
 * main looper so that posted work runs before a test reads the views. A typical test changes a
 * control, presses save through save(), checks that the screen finished, and then confirms the
 * value by reopening the screen or by reading the config with device(). device() also seeds a
 * config, so a test that needs some device state must call it before open().
 */
package com.mobile.myeye.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.basic.G;
import com.lib.DevSDK;
import com.lib.FunSDK;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.NetWorkConfigActivity;
import com.mobile.myeye.service.DeviceUpdateService;
import com.mobile.myeye.setting.humandetect.view.HumanDetectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";

	@Before
	public void device() {
		// This runs before every test, so each one starts with this device and channel 0 in the
		// DataCenter singleton, matching the extras that open() puts in the intent.
		DataCenter.Instance().strOptDevID = FRONT_DOOR;
		DataCenter.Instance().nOptChannel = 0;
	}

	private <T extends Activity> T open(Class<T> cls) {
		Intent intent = new Intent().putExtra("devSn", FRONT_DOOR).putExtra("channel", 0);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// This runs every task queued on the main looper, including any the screen posted while
		// starting, before the caller looks at the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	@Test
	public void imageFlipIsSavedAndReadBack() {
		DevImageSettingActivity a = open(DevImageSettingActivity.class);
		assertFalse(a.isFinishing());
		// The click should toggle flip. If flip starts at 0, the reopened screen must show 1 - 0 =
		// 1; if it starts at 1, it must show 0.
		int flip = a.GetIntValue(R.id.iv_picture_flip);
		a.findViewById(R.id.iv_picture_flip).performClick();
		a.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		DevImageSettingActivity b = open(DevImageSettingActivity.class);
		assertEquals(1 - flip, b.GetIntValue(R.id.iv_picture_flip));
	}

	@Test
	public void recordScreenFills() {
		DevVideoSettingActivity a = open(DevVideoSettingActivity.class);
		assertFalse(a.isFinishing());
		assertEquals(3, ((Spinner) a.findViewById(R.id.sp_record_mode)).getAdapter().getCount());
		assertTrue(((TextView) a.findViewById(R.id.st_0_iPreRecord_tv)).getText().length() > 0);
	}

	@Test
	public void preRecordIsSavedAndReadBack() {
		DevVideoSettingActivity a = open(DevVideoSettingActivity.class);
		((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).setProgress(7);
		a.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		DevVideoSettingActivity b = open(DevVideoSettingActivity.class);
		assertEquals(7, ((SeekBar) b.findViewById(R.id.st_0_iPreRecord)).getProgress());
	}

	@Test
	public void aboutShowsSystemInfo() {
		DevAboutActivity a = open(DevAboutActivity.class);
		assertTrue(((TextView) a.findViewById(R.id.tv_dev_about_sn)).getText().toString().contains("a1b2c3d4e5f60011"));
	}

	@Test
	public void anUpgradeShowsItsEndInTheUpdateChannel() {
		DevAboutActivity a = open(DevAboutActivity.class);
		a.findViewById(R.id.rl_dev_about_video_update).performClick();
		// Robolectric records the services an activity starts instead of running them, so the test
		// takes the intent that the update click sent and runs the service itself.
		Intent sent = shadowOf(a).getNextStartedService();
		Robolectric.buildService(DeviceUpdateService.class, sent).create().startCommand(0, 1);
		// This advances the looper clock by ten seconds, so tasks the service posts with a delay
		// inside that window also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// the notification rebuilt when the camera reconnects keeps the update channel, so Android shows it
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(30);
		assertEquals("1004", n.getChannelId());
		assertEquals("Device_Update_Success", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void networkAddressIsShownDotted() {
		NetWorkConfigActivity a = open(NetWorkConfigActivity.class);
		assertFalse(a.isFinishing());
		assertEquals("192.168.1.20", ((TextView) a.findViewById(R.id.et_network_ip)).getText().toString());
	}

	@Test
	public void otherScreensOpen() {
		// Each screen is only opened here. The simple class name is the assertion message, so a
		// failure names the screen that closed itself.
		for (Class<? extends Activity> cls : new Class[] { DevSettingActivity.class, DevAlarmSettingActivity.class, HumanDetectActivity.class, DevModifyPwd.class,
				DevEncodeSettingActivity.class, WirelessModulesActivity.class, DevAudioVolumeSettingActivity.class }) {
			assertFalse(cls.getSimpleName(), open(cls).isFinishing());
		}
	}

	/** A config of the front door as the device keeps it, read or written through the SDK as the screens do. */
	private static JSONObject device(String name, int chn, JSONObject set) {
		JSONObject[] reply = new JSONObject[1];
		// The id returned by RegUser is passed with the request so that the reply reaches this
		// lambda. reply[0] stays null when the reply carries no data.
		int user = FunSDK.RegUser((msg, ex) -> {
			reply[0] = ex.pData == null ? null : JSON.parseObject(G.ToString(ex.pData));
			return 0;
		});
		if (set == null) {
			FunSDK.DevGetConfigByJson(user, FRONT_DOOR, name, 4096, chn, 5000, 0);
		} else {
			// The set message wraps the object as {"Name": name, name: set}. This is the same
			// shape the last line unwraps from a reply.
			JSONObject msg = new JSONObject();
			msg.put("Name", name);
			msg.put(name, set);
			// WriteMapNullValue keeps null fields, so a seed such as {"VideoInChannel":null}
			// reaches the SDK as an explicit null instead of being dropped.
			FunSDK.DevSetConfigByJson(user, FRONT_DOOR, name, JSON.toJSONString(msg, SerializerFeature.WriteMapNullValue), chn, 5000, 0);
		}
		// The reply is delivered while the looper drains. The user is unregistered only after
		// that, so the callback is still registered to receive it.
		shadowOf(Looper.getMainLooper()).idle();
		FunSDK.UnRegUser(user);
		// This returns the object under the key the reply names; for example,
		// {"Name":"ExtRecord","ExtRecord":{...}} gives the inner {...}. It returns null when no
		// data came.
		return reply[0] == null ? null : reply[0].getJSONObject(reply[0].getString("Name"));
	}

	private static void save(Activity a) {
		a.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** A finger put on a spinner, which then offers what fits, and the item picked. */
	private static void pick(Activity a, int spinner, int value) {
		// The touch-down reaches the spinner before the value changes, as it would from a finger.
		// The one-second idle lets what the screen posts in response run before the next pick or
		// assertion.
		View v = a.findViewById(spinner);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((DevConfigBase) a).SetValue(spinner, value);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void wirelessSensorSnapshotIsSavedForTheChannel() {
		JSONObject handler = new JSONObject();
		handler.put("SnapEnable", false);
		handler.put("SnapShotMask", "0x00000000");
		JSONObject sensor = new JSONObject();
		sensor.put("Enable", true);
		sensor.put("EventHandler", handler);
		device("Consumer.ConsSensorAlarm", 0, sensor);
		DevAlarmSettingActivity a = open(DevAlarmSettingActivity.class);
		a.findViewById(R.id.wireless_module_image_bEnable).performClick();
		save(a);
		// The mask is read back after saving and must have position 0 selected, which is the
		// test's channel. The mask text is the failure message.
		String mask = device("Consumer.ConsSensorAlarm", 0, null).getJSONObject("EventHandler").getString("SnapShotMask");
		assertTrue(mask, DevSDK.IsSelectHex(mask, 0));
	}

	@Test
	public void subStreamOnlyRecorderSavesItsSubStream() {
		JSONObject ability = new JSONObject();
		ability.put("AbilityPram", "1");
		// The SDK call uses channel -1, like EncodeCapability, SystemInfo, System.TimeZone and
		// General.Location below. The seed is written before the screen opens.
		device("SupportExtRecord", -1, ability);
		DevVideoSettingActivity a = open(DevVideoSettingActivity.class);
		assertEquals(1, ((Spinner) a.findViewById(R.id.sp_dev_video_setting_recording)).getAdapter().getCount());
		a.SetValue(R.id.sp_record_mode, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).setProgress(7);
		save(a);
		JSONObject sub = device("ExtRecord", 0, null);
		assertEquals("ConfigRecord", sub.getString("RecordMode"));
		assertEquals(7, sub.getIntValue("PreRecord"));
	}

	@Test
	public void subStreamThatFitsIsKeptWhenTheMainFrameRateChanges() {
		// the front door's sub stream can be D1 or QCIF
		JSONObject cap = device("EncodeCapability", -1, null);
		// This is the first channel's list of sub-stream sizes. Every entry is replaced by the
		// same mask, and the capability is written back before the screen opens.
		JSONArray sub = cap.getJSONArray("ExImageSizePerChannelEx").getJSONArray(0);
		for (int i = 0; i < sub.size(); i++) {
			sub.set(i, "0x00000011");
		}
		device("EncodeCapability", -1, cap);
		DevEncodeSettingActivity a = open(DevEncodeSettingActivity.class);
		pick(a, R.id.sp_sub_resolution, 4);
		pick(a, R.id.sp_main_frame, 20);
		assertEquals(20, a.GetIntValue(R.id.sp_main_frame));
		assertEquals(4, a.GetIntValue(R.id.sp_sub_resolution));
	}

	@Test
	public void encodeOpensForADeviceThatDoesNotCountItsInputs() {
		device("SystemInfo", -1, JSON.parseObject("{\"VideoInChannel\":null}"));
		DevEncodeSettingActivity a = open(DevEncodeSettingActivity.class);
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_dev_encode_main).getVisibility());
	}

	/**
	 * Depth-first search of a view tree for the first Button whose text equals the given text
	 * exactly. It returns null when nothing matches, and a view that is not a ViewGroup ends the
	 * search at itself.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void deviceTimeIsSyncedWithThePhonesHalfHourZoneAndItsSummerTime() {
		// The JVM default time zone is swapped for this test and restored in the finally block, so
		// a failing assertion does not leave later tests on Newfoundland time.
		TimeZone phone = TimeZone.getDefault();
		// Newfoundland: UTC-3:30, summer time from the second Sunday of March
		TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
		try {
			DevAboutActivity a = open(DevAboutActivity.class);
			a.findViewById(R.id.auto_synctime).performClick();
			// The OK button is found by the text FunSDK.TS gives for "OK". If nothing matches,
			// button() returns null and the click throws.
			button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FunSDK.TS("OK")).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Being 3 h 30 min behind UTC is 3 × 60 + 30 = 210 minutes.
			assertEquals(210, device("System.TimeZone", -1, null).getIntValue("timeMin"));
			JSONObject start = device("General.Location", -1, null).getJSONObject("DSTStart");
			assertEquals(3, start.getIntValue("Month"));
			// A second Sunday always falls on day 8 to 14, so any day above 7 excludes the first
			// Sunday. The start object is the failure message.
			assertTrue(start.toJSONString(), start.getIntValue("Day") > 7);
		} finally {
			TimeZone.setDefault(phone);
		}
	}
}
