package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.monitor.MonitorPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {

	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void opensTheChannelOfALoggedInDeviceAndPlaysIt() {
		CloudLogin.login("demo", "demo1234");
		assertNotNull(DataCenter.Instance().GetDBDeviceInfo(FRONT_DOOR));

		List<PlayInfo> list = new ArrayList<PlayInfo>();
		list.add(new PlayInfo(0, FRONT_DOOR));
		// The device list and the login page start it from their own screen.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(MonitorActivity.class.getName(), started.getComponent().getClassName());

		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, started).setup().get();
		// onResume opened the channel: the window buffers until the stand-in camera's stream comes.
		MonitorPlayer player = ReflectionHelpers.<MonitorPlayer[]>getField(a, "mMonitorPlayers")[0];
		assertEquals(XMMediaPlayer.STATE_BUFFER, player.getPlayState(0));
		idle(3);
		assertFalse(a.isFinishing());
		assertEquals(XMMediaPlayer.STATE_PLAY, player.getPlayState(0));
		assertTrue(player.getlPlayHandle() != 0);
		// OnPlayStateListener.onState keeps the last state the screen was told.
		assertEquals(XMMediaPlayer.STATE_PLAY, (int) ReflectionHelpers.<Integer>getField(a, "mState"));
		assertEquals(FRONT_DOOR, DataCenter.Instance().strOptDevID);
	}
}
