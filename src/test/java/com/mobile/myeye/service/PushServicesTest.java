/*
 * Drives the app's two alarm paths under Robolectric and checks the notifications they post. The
 * first is PushService, which gets SDK results through OnFunSDKResult. The second is
 * MyFireBaseMessagingService, which gets Firebase message intents. Each test logs in with
 * CloudLogin first so that DataCenter holds the devices whose names appear in the notification
 * text. Per-device push switches are stored with PushDeviceInfo.setPush before a service runs.
 * What was shown is read from the notification manager's shadow, which cancelAll empties between
 * cases.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.basic.G;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lib.MsgContent;
import com.lib.StandinDevices;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ALARM_INFO;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.entity.PushDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm notifications: the alarm link service (SDK alarms) and the Firebase push service. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
	/**
	 * Serial numbers of three devices in the demo account. Each one appears in notification text
	 * after the device name in brackets, and as the sn_val extra of the intent a tap opens.
	 */
	private static final String SHOP = "a1b2c3d4e5f60022", GARAGE = "a1b2c3d4e5f60033", DOOR = "a1b2c3d4e5f60011";

	/**
	 * Runs every task queued on the paused main looper, so work the services post there is done
	 * before the assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	/**
	 * Gives null when the extra is absent, so a failed assertion shows null rather than throwing
	 * here.
	 */
	private static String text(Notification n, String key) {
		CharSequence s = n.extras.getCharSequence(key);
		return s == null ? null : s.toString();
	}

	/**
	 * The Intent a tap on the notification would send, taken from its PendingIntent through the
	 * shadow.
	 */
	private static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** An alarm as the SDK posts it to the service: what, the device's serial number and its bytes. */
	private static void alarm(PushService service, int what, String sn, byte[] data) {
		// Only what is set on the message; the serial number and payload travel in the MsgContent,
		// whose other two arguments are 0.
		Message msg = Message.obtain();
		msg.what = what;
		service.OnFunSDKResult(msg, new MsgContent(0, sn, data, 0));
	}

	@Test
	public void anAlarmNamesItsDeviceWhenItsSwitchIsOnAndIsDroppedWhenOff() {
		CloudLogin.login("demo", "demo1234");
		Context app = RuntimeEnvironment.getApplication();
		List<SDBDeviceInfo> devices = DataCenter.Instance().GetDevList();
		// The demo login is expected to give five devices, and the index choices below rest on
		// that count.
		assertEquals(5, devices.size());
		// a first entry without a serial number: the push list skips it, so its indexes differ
		SDBDeviceInfo bare = new SDBDeviceInfo();
		G.SetValue(bare.st_1_Devname, "No serial");
		// Inserted at index 0, so every original entry moves up by one: get(2) and get(3) are the
		// second and third devices of the login.
		devices.add(0, bare);
		// the per-device switches as the push panel (PushDlg) sets them
		new PushDeviceInfo(SHOP, devices.get(2)).setPush(app, true);
		new PushDeviceInfo(GARAGE, devices.get(3)).setPush(app, false);

		// Created only after both switches are stored; idle then drains whatever its creation
		// posted to the main looper.
		PushService service = Robolectric.buildService(PushService.class).create().get();
		idle();

		// 6007: the alarm server's JSON alarm
		alarm(service, 6007, SHOP, "{\"AlarmInfo\":{\"Channel\":0,\"Event\":\"VideoMotion\",\"Status\":\"Start\"}}"
				.getBytes(StandardCharsets.UTF_8));
		// Exactly one notification, for SHOP, whose switch is on.
		List<Notification> shown = notifications().getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		// The text starts with the device's name and an opening bracket and contains the serial,
		// the form the Firebase tests check exactly.
		assertTrue(text(n, Notification.EXTRA_TEXT), text(n, Notification.EXTRA_TEXT).startsWith("Shop recorder("));
		assertTrue(text(n, Notification.EXTRA_TEXT).contains(SHOP));
		Intent open = opens(n);
		assertEquals(PushResultActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(SHOP, open.getStringExtra("sn_val"));

		// 5132: a device's alarm struct on the LAN
		manager().cancelAll();
		// A struct alarm on channel 0 with event 4, turned into bytes by G.ObjToBytes as the
		// payload of a 5132 result.
		SDK_ALARM_INFO info = new SDK_ALARM_INFO();
		info.st_0_nChannel = 0;
		info.st_1_iEvent = 4;
		alarm(service, 5132, SHOP, G.ObjToBytes(info));
		shown = notifications().getAllNotifications();
		assertEquals(1, shown.size());
		// For this struct the title is expected to be Push_Motion, unlike the Motion_detection
		// title of the alarm link path.
		assertEquals("Push_Motion", text(shown.get(0), Notification.EXTRA_TITLE));
		assertTrue(text(shown.get(0), Notification.EXTRA_TEXT).startsWith("Shop recorder("));
		assertEquals(SHOP, opens(shown.get(0)).getStringExtra("sn_val"));

		// the garage's switch is off: neither kind of alarm shows anything
		manager().cancelAll();
		// A 6008 JSON payload and the same struct are both sent for GARAGE; an empty list means
		// neither path posted anything.
		alarm(service, 6008, GARAGE, "{\"AlarmInfo\":{\"Channel\":0,\"Event\":\"VideoMotion\"}}"
				.getBytes(StandardCharsets.UTF_8));
		alarm(service, 5132, GARAGE, G.ObjToBytes(info));
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void aCameraAlarmReachesTheAppOnlyWhileItsSwitchLinksIt() throws InterruptedException {
		CloudLogin.login("demo", "demo1234");
		Context app = RuntimeEnvironment.getApplication();
		// the push panel's switches: on for the shop, off for the front door
		new PushDeviceInfo(SHOP, DataCenter.Instance().GetDBDeviceInfo(SHOP)).setPush(app, true);
		new PushDeviceInfo(DOOR, DataCenter.Instance().GetDBDeviceInfo(DOOR)).setPush(app, false);
		// The controller is kept so that a later startCommand delivers the switch-off intent to
		// this same service instance.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		// Polls in real time, up to 200 × 50 ms (10 s), until PushService.openedVector has an
		// entry, idling the looper each pass so posted work runs. If it never fills, the loop just
		// ends and the assertions below decide.
		for (int i = 0; i < 200 && PushService.openedVector.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}

		// Channel 2 for SHOP (switch on) and channel 0 for DOOR (switch off); only the first is
		// expected to reach the app.
		StandinDevices.raiseAlarm(SHOP, "VideoMotion", 2);
		StandinDevices.raiseAlarm(DOOR, "VideoMotion", 0);
		idle();
		List<Notification> shown = notifications().getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Motion_detection", text(shown.get(0), Notification.EXTRA_TITLE));
		assertTrue(text(shown.get(0), Notification.EXTRA_TEXT).startsWith("Shop recorder("));
		// the alarm's channel and time, for its playback
		assertEquals(2, opens(shown.get(0)).getIntExtra("channel_val", -1));
		// Only the yyyy-MM-dd HH:mm:ss shape is checked, since the value is the time the alarm was
		// raised.
		assertTrue(opens(shown.get(0)).getStringExtra("alarm_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Builds the result screen from the saved intent; it must show the device as its name with
		// the serial in brackets.
		PushResultActivity result = Robolectric.buildActivity(PushResultActivity.class, opens(shown.get(0))).setup().get();
		assertEquals("Shop recorder(" + SHOP + ")",
				((TextView) result.findViewById(R.id.push_result_device)).getText().toString());

		// the shop's switch turned off: unlinked, its alarms no longer come
		push.withIntent(new Intent(app, PushService.class).putExtra("pushFlag", false).putExtra("sn", SHOP)).startCommand(0, 2);
		idle();
		// Emptied after the idle, so nothing posted while unlinking is counted.
		manager().cancelAll();
		StandinDevices.raiseAlarm(SHOP, "VideoMotion", 0);
		idle();
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void aFirebasePushShowsANotificationThatOpensThePushResult() {
		CloudLogin.login("demo", "demo1234");
		// The extras are the message's data: AlarmEvent, SerialNumber, and an AlarmMsg JSON whose
		// Msg and SubSn fields the assertions below trace.
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("from", "sender")
				.putExtra("AlarmEvent", "VideoMotion")
				.putExtra("SerialNumber", SHOP)
				.putExtra("AlarmMsg", "{\"Msg\":\"Door sensor opened\",\"SubSn\":\"sub01\"}");
		// Built with the push intent and started with start id 1, which hands the intent to the
		// messaging handling.
		Robolectric.buildService(MyFireBaseMessagingService.class, push).create().startCommand(0, 1);
		idle();

		List<Notification> shown = notifications().getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		// Posted on channel id 1011, and at least one channel is registered, which Android 8 and
		// later need before a notification can show.
		assertEquals("1011", n.getChannelId());
		assertFalse(notifications().getNotificationChannels().isEmpty());
		// AlarmMsg's Msg becomes the title, and its SubSn becomes the subSn extra of the intent a
		// tap opens.
		assertEquals("Door sensor opened", text(n, Notification.EXTRA_TITLE));
		assertEquals("Shop recorder(" + SHOP + ")", text(n, Notification.EXTRA_TEXT));
		Intent open = opens(n);
		assertEquals(PushResultActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(SHOP, open.getStringExtra("sn_val"));
		assertEquals("sub01", open.getStringExtra("subSn"));
	}

	@Test
	public void twoFirebasePushesEachNameTheirOwnCamera() {
		CloudLogin.login("demo", "demo1234");
		// One service instance gets both start commands, so the second notification comes from a
		// service that has already handled SHOP.
		ServiceController<MyFireBaseMessagingService> fcm = Robolectric.buildService(MyFireBaseMessagingService.class).create();
		fcm.withIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("SerialNumber", SHOP).putExtra("AlarmEvent", "VideoMotion")).startCommand(0, 1);
		// Read without idling the looper, so this checks a notification posted during startCommand
		// itself.
		assertEquals("Shop recorder(" + SHOP + ")", text(notifications().getAllNotifications().get(0), Notification.EXTRA_TEXT));
		fcm.withIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("SerialNumber", DOOR).putExtra("AlarmEvent", "LocalAlarm")).startCommand(0, 2);
		// Entry 0 must now carry DOOR's name, serial and sn_val, not SHOP's.
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("Front door(" + DOOR + ")", text(n, Notification.EXTRA_TEXT));
		assertEquals(DOOR, opens(n).getStringExtra("sn_val"));
	}
}
