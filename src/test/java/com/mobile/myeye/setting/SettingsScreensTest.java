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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Before
	public void device() {
		DataCenter.Instance().strOptDevID = "a1b2c3d4e5f60011";
		DataCenter.Instance().nOptChannel = 0;
	}

	private <T extends Activity> T open(Class<T> cls) {
		Intent intent = new Intent().putExtra("devSn", "a1b2c3d4e5f60011").putExtra("channel", 0);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	@Test
	public void imageFlipIsSavedAndReadBack() {
		DevImageSettingActivity a = open(DevImageSettingActivity.class);
		assertFalse(a.isFinishing());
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
		Intent sent = shadowOf(a).getNextStartedService();
		Robolectric.buildService(DeviceUpdateService.class, sent).create().startCommand(0, 1);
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
		for (Class<? extends Activity> cls : new Class[] { DevSettingActivity.class, DevAlarmSettingActivity.class, HumanDetectActivity.class, DevModifyPwd.class,
				DevEncodeSettingActivity.class, WirelessModulesActivity.class, DevAudioVolumeSettingActivity.class }) {
			assertFalse(cls.getSimpleName(), open(cls).isFinishing());
		}
	}
}
