/*
 * Drives the live-view screen through its static actionStart entry. Each test logs in, builds a
 * list of PlayInfo channel and device pairs, lets a plain activity start the screen, and then
 * builds the screen from the captured intent. Playback state is read by reflection from the
 * private mMonitorPlayers array and mState field. The looper clock is advanced by whole seconds so
 * the screen's delayed work runs. The cases are: one channel reaching play, a light mode refused
 * after a failed config read, a four-channel recorder playing after two password prompts, and the
 * light switch shown for one window of a two-device grid.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lib.FunSDK;

import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.monitor.MonitorPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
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

	/**
	 * FRONT_DOOR is the device whose light controls are tested. SHOP is opened on channels 0 to 3.
	 */
	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";
	private static final String SHOP = "a1b2c3d4e5f60022";

	/**
	 * Moves the main looper's clock forward and runs every task that falls due, so the screen's
	 * delayed messages fire.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void opensTheChannelOfALoggedInDeviceAndPlaysIt() {
		CloudLogin.login("demo", "demo1234");
		// Fails early if the login did not load the device into the data center, which is where
		// the screen looks the device up.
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
		// Three seconds are allowed for the state to move from buffer to play.
		idle(3);
		assertFalse(a.isFinishing());
		assertEquals(XMMediaPlayer.STATE_PLAY, player.getPlayState(0));
		// A nonzero handle shows that a play session was opened for the channel.
		assertTrue(player.getlPlayHandle() != 0);
		// OnPlayStateListener.onState keeps the last state the screen was told.
		assertEquals(XMMediaPlayer.STATE_PLAY, (int) ReflectionHelpers.<Integer>getField(a, "mState"));
		// Opening the channel also makes its device the one the data center operates on.
		assertEquals(FRONT_DOOR, DataCenter.Instance().strOptDevID);
	}

	@Test
	public void aLightModeIsNotSentWhenTheLightsConfigCouldNotBeRead() {
		CloudLogin.login("demo", "demo1234");
		List<PlayInfo> list = new ArrayList<PlayInfo>();
		list.add(new PlayInfo(0, FRONT_DOOR));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// The channel reaches play before the light is touched.
		idle(3);
		// the password kept on the phone goes wrong before the light panel is opened: its config is not read
		FunSDK.DevSetLocalPwd(FRONT_DOOR, "admin", "wrong");
		// Both taps set the pressed state before the click, as a finger would.
		a.findViewById(R.id.light_switch).setPressed(true);
		a.findViewById(R.id.light_switch).performClick();
		idle(1);
		// One second lets the failed read's reply reach the screen and show its toast.
		assertEquals("Data_exception", ShadowToast.getTextOfLatestToast());
		// a mode picked then is not sent over the light's settings
		a.findViewById(R.id.switch_open_white_light).setPressed(true);
		a.findViewById(R.id.switch_open_white_light).performClick();
		assertEquals("no_data", ShadowToast.getTextOfLatestToast());
	}

	/** Types pwd into the password prompt and taps OK (the prompt: title, tips, field, link, Cancel and OK). */
	static void answerPasswordPrompt(String pwd) {
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The content view's only child is the prompt layout, and its children are picked by
		// position in the order the doc comment lists. The field is child 2, and the Cancel/OK row
		// is child 4, with OK at index 1. Reordering that layout breaks this helper.
		ViewGroup root = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(2)).setText(pwd);
		((ViewGroup) root.getChildAt(4)).getChildAt(1).performClick();
	}

	@Test
	public void channelsPlayAfterTheRightPasswordIsGivenAgain() {
		CloudLogin.login("demo", "demo1234");
		// A wrong password kept on the phone for the recorder, as its Edit form keeps it.
		FunSDK.DevSetLocalPwd(SHOP, "admin", "wrong");
		List<PlayInfo> list = new ArrayList<PlayInfo>();
		// Channels 0 to 3 of the one recorder, so the screen opens four players.
		for (int chn = 0; chn < 4; ++chn) {
			list.add(new PlayInfo(chn, SHOP));
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		idle(1);
		// admin is still wrong for this recorder, so a second prompt must be showing after two
		// seconds. Only shop1234 lets the channels open.
		answerPasswordPrompt("admin");
		idle(2);
		answerPasswordPrompt("shop1234");
		idle(3);
		MonitorPlayer[] players = ReflectionHelpers.getField(a, "mMonitorPlayers");
		// There is one player for each PlayInfo passed in.
		assertEquals(4, players.length);
		for (MonitorPlayer player : players) {
			assertEquals(XMMediaPlayer.STATE_PLAY, player.getPlayState(0));
		}
	}

	@Test
	public void theFrontDoorsLightSwitchShowsWhenItsWindowOfAGridOfTwoDevicesIsShownAlone() {
		CloudLogin.login("demo", "demo1234");
		List<PlayInfo> list = new ArrayList<PlayInfo>();
		// SHOP is listed first and FRONT_DOOR second, which puts the front door in the upper-right
		// window of the two-window grid.
		list.add(new PlayInfo(0, SHOP));
		list.add(new PlayInfo(0, FRONT_DOOR));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		idle(3);
		// A tap on the front door's window (upper right), then one window.
		View grid = a.findViewById(R.id.mywndviews);
		// Both events share one down time, and the up event comes 50 ms later: a short tap, not a
		// long press.
		long at = SystemClock.uptimeMillis();
		// Three quarters of the width and a quarter of the height land in the upper-right
		// quadrant, which is the front door's window.
		grid.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, grid.getWidth() * 3 / 4f, grid.getHeight() / 4f, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, grid.getWidth() * 3 / 4f, grid.getHeight() / 4f, 0));
		idle(1);
		// Switches to a single window that shows the selected window's device alone.
		a.findViewById(R.id.btnWndSelect1).performClick();
		idle(3);
		// The tapped window's device becomes the one operated on, and its light switch is shown.
		assertEquals(FRONT_DOOR, DataCenter.Instance().strOptDevID);
		assertEquals(View.VISIBLE, a.findViewById(R.id.light_switch).getVisibility());
	}
}
