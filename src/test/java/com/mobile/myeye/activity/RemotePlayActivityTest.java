/*
 * Drives live view and remote playback under Robolectric, advancing the main looper's clock
 * instead of waiting in real time. liveView logs in and starts MonitorActivity from the intent its
 * own actionStart builds. playback then taps the live view's button and builds RemotePlayActivity
 * from the intent that tap recorded, so each test reaches playback the way a user does. State the
 * UI does not show (mRecordPlayers, mRecordInfo, mModel, mCountService) is read by reflection.
 * Files the app writes are found by comparing a directory listing taken just before the action
 * with one taken after it.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.media.playback.RecordPlayer;
import com.mobile.myeye.model.PlayBackByTimeModel;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.myeye.widget.NewMultiWinLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote playback opened from live view, and the snapshots and recordings taken in both.
 * The media package is instrumented so that its record timer (System.currentTimeMillis) follows
 * Robolectric's clock: a 5 s recording takes no real 5 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.mobile.myeye.media" })
public class RemotePlayActivityTest {

	// Serial of the front door device: its snapshot and recording names start with it, and
	// DataCenter's selected device is compared with it.
	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";

	private static void idle(int seconds) {
		// idleFor runs every main-looper task that falls due within the given seconds and moves
		// Robolectric's clock forward; because the media package is instrumented, its record timer
		// sees the same time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Live view of the front door's channel 1, playing. */
	private static MonitorActivity liveView() {
		// The session is opened before any screen is built, so the screens below start logged in.
		CloudLogin.login("demo", "demo1234");
		List<PlayInfo> list = new ArrayList<PlayInfo>();
		list.add(new PlayInfo(0, FRONT_DOOR));
		// A bare Activity is built only to be the caller of actionStart; the intent it would start
		// is read back from its shadow, so MonitorActivity gets exactly the extras actionStart
		// puts in.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		MonitorActivity live = Robolectric.buildActivity(MonitorActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// Three seconds of looper time let the live stream connect and reach play before a caller
		// taps anything.
		idle(3);
		return live;
	}

	/** Taps live view's playback button; the screen it starts, as the app does. */
	private static ActivityController<RemotePlayActivity> playback(MonitorActivity live) {
		// performClick runs the handler synchronously, and Robolectric records the started intent
		// instead of launching it, so the intent is read back from the shadow.
		live.findViewById(R.id.playback).performClick();
		Intent started = shadowOf(live).getNextStartedActivity();
		// getNextStartedActivity gives null when nothing was started; the message names that
		// failure before any NullPointerException could.
		assertNotNull("playback not started", started);
		assertEquals(RemotePlayActivity.class.getName(), started.getComponent().getClassName());
		// setup drives create, start, resume and visible; the controller is returned so a test can
		// later drive pause, stop and destroy itself.
		return Robolectric.buildActivity(RemotePlayActivity.class, started).setup();
	}

	private static RemotePlayActivity openPlayback(MonitorActivity live) {
		return playback(live).get();
	}

	private static RecordPlayer selectedPlayer(RemotePlayActivity a) {
		// Index 0 is the player of the first window, which the tests keep selected; the array has
		// one player per playing window.
		return ReflectionHelpers.<RecordPlayer[]>getField(a, "mRecordPlayers")[0];
	}

	private static Set<String> names(String dir) {
		// File.list gives null for a directory that does not exist yet, which counts as empty
		// here, so the first file written into a new directory still shows up as one new name.
		String[] names = new File(dir).list();
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	/** The one file in dir that was not there before. */
	private static File newFile(String dir, Set<String> before) {
		Set<String> now = names(dir);
		now.removeAll(before);
		// Exactly one new name is required: none means nothing was written, two means the action
		// wrote an extra file; either way the message lists what appeared.
		assertEquals("new files in " + dir + ": " + now, 1, now.size());
		return new File(dir, now.iterator().next());
	}

	private static void assertJpeg(File f) throws Exception {
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			assertTrue(f + " too short", in.length() > 100);
			// A JPEG begins with the marker bytes FF D8; together with the length check this tells
			// a written image from an empty or cut-off file.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void playbackFromLiveViewFindsTodaysRecordsAndPlaysThem() {
		// Playback opened from a live view must select that view's device as the current one.
		RemotePlayActivity a = openPlayback(liveView());
		assertEquals(FRONT_DOOR, DataCenter.Instance().strOptDevID);
		// onStart searched today's records; the answer seeks the player into them.
		idle(3);
		// mRecordInfo maps a window index to the record rows found for that window; key 0 is the
		// first window.
		Map<Integer, char[][]> found = ReflectionHelpers.getField(a, "mRecordInfo");
		assertNotNull("no records found for today", found.get(0));
		// The file strip lists the day's files of the channel.
		PlayBackByFileFragment files = (PlayBackByFileFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.record_by_file_fragment);
		assertFalse("file strip empty", files.getmModel().mList.isEmpty());

		RecordPlayer player = selectedPlayer(a);
		// A zero play handle would mean the player never opened a stream.
		assertTrue(player.getlPlayHandle() != 0);
		// getPlayState takes the window index, and 0 is the first window.
		assertEquals(XMMediaPlayer.STATE_PLAY, player.getPlayState(0));
		// Play info moved the timeline's label into the first record (08:00).
		String shown = ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
		// Only the prefix "08:0" is fixed, so the seconds may already have moved on after the
		// seek.
		assertTrue("time shown: " + shown, shown.startsWith("08:0"));
		idle(2);
		// Two more seconds of looper time must change the label, which shows the timeline follows
		// playback instead of staying where the seek put it.
		assertFalse(shown.equals(((TextView) a.findViewById(R.id.tv_tip)).getText().toString()));
	}

	@Test
	public void snapshotsAndRecordingsOfLiveViewAndPlaybackAreWrittenAsFiles() throws Exception {
		MonitorActivity live = liveView();
		Set<String> photos = names(MyEyeApplication.PATH_PHOTO);
		// The live snapshot is taken before playback opens, so it is the only new file in the
		// photo directory.
		live.findViewById(R.id.btn_capture).performClick();
		idle(1);
		File liveShot = newFile(MyEyeApplication.PATH_PHOTO, photos);
		assertJpeg(liveShot);
		assertTrue(liveShot.getName().startsWith(FRONT_DOOR));

		RemotePlayActivity a = openPlayback(live);
		idle(3);
		// a picture's name counts whole seconds of the clock: the second one is taken a second later
		Thread.sleep(1000);
		// The listing is taken again so that only the playback snapshot counts as new.
		photos = names(MyEyeApplication.PATH_PHOTO);
		a.findViewById(R.id.capture_picture).performClick();
		idle(1);
		assertJpeg(newFile(MyEyeApplication.PATH_PHOTO, photos));

		Set<String> videos = names(MyEyeApplication.PATH_VIDEO);
		a.findViewById(R.id.record_video).performClick();
		// Recording starts within the click itself, before any idling.
		assertTrue("not recording", selectedPlayer(a).isRecord(0));
		// Five seconds of looper time make a recording of five seconds, because the record timer
		// reads the instrumented clock.
		idle(5);
		a.findViewById(R.id.record_video).performClick();
		idle(1);
		assertFalse("still recording", selectedPlayer(a).isRecord(0));
		File video = newFile(MyEyeApplication.PATH_VIDEO, videos);
		assertTrue(video.getName().startsWith(FRONT_DOOR));
		// The SDK reads the recording back: it spans the seconds recorded.
		String span = FunSDK.MediaGetDecParam(video.getAbsolutePath());
		assertNotNull("not a recording: " + video, span);
		// The first two comma-separated fields are read as start and end, and the span is their
		// difference: for example "100,105" gives 5. At least 4 of the 5 recorded seconds must be
		// present.
		long seconds = Long.parseLong(span.split(",")[1]) - Long.parseLong(span.split(",")[0]);
		assertTrue("recorded " + seconds + " s", seconds >= 4);
	}

	/** Taps window i of the playback grid. */
	private static void tapWindow(RemotePlayActivity a, int i) {
		View wnd = ((NewMultiWinLayout) a.findViewById(R.id.mywndviews)).getWnd(i);
		long at = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart and timed from uptimeMillis as
		// MotionEvent expects, make a tap.
		wnd.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wnd.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// One second lets the work the selection posts run before the caller acts on the newly
		// selected window.
		idle(1);
	}

	/** Four panes, the add button of an empty one, the shop recorder's channel 2 ticked beside the front door's, start. */
	private static void playTwoWindows(RemotePlayActivity a) {
		// The switch goes to four panes, which leaves window 1 empty; its first child is the add
		// button that opens the device dialog.
		a.findViewById(R.id.switch_window).performClick();
		((ViewGroup) ((NewMultiWinLayout) a.findViewById(R.id.mywndviews)).getWnd(1)).getChildAt(0).performClick();
		idle(1);
		// The dialog fragment is looked up by its tag, so the idle above must already have run the
		// transaction that shows it.
		DeviceListDialog dialog = (DeviceListDialog) a.getSupportFragmentManager().findFragmentByTag("mDeviceListDialog");
		MyExpandableListView devices = (MyExpandableListView) dialog.getView().findViewById(R.id.expand_list_view);
		// A pull on the list asks which devices are online.
		dialog.onRefresh();
		idle(1);
		ExpandableListAdapter adapter = devices.getExpandableListAdapter();
		int group = 0;
		// The loop has no upper bound and depends on the shop recorder being listed.
		while (!"Shop recorder".equals(((TextView) adapter.getGroupView(group, false, null, devices)
				.findViewById(R.id.device_list_name)).getText().toString())) {
			group++;
		}
		// The first tap fetches its channels, the second opens them.
		for (int tap = 0; tap < 2; tap++) {
			// performItemClick on a group's flat position acts as a tap on its row; two seconds
			// between taps let the channel request answer.
			devices.performItemClick(null, devices.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
			idle(2);
		}
		// The flat position of channel 2 also counts the rows that expanded groups above it show.
		int child = devices.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 2));
		// getChildAt counts only the rows on screen, hence the offset by getFirstVisiblePosition.
		devices.performItemClick(devices.getChildAt(child - devices.getFirstVisiblePosition()), child, 2);
		dialog.getView().findViewById(R.id.start_back_play).performClick();
		idle(3);
		// Starting playback leaves one player per window, two here.
		assertEquals(2, ReflectionHelpers.<RecordPlayer[]>getField(a, "mRecordPlayers").length);
	}

	@Test
	public void twoWindowsKeepTheSelectedOnesTimelineAndEachItsOwnRecording() throws Exception {
		// The controller is kept so the test can destroy the screen at the end.
		ActivityController<RemotePlayActivity> c = playback(liveView());
		RemotePlayActivity a = c.get();
		idle(3);
		playTwoWindows(a);
		// Both windows found records; the timeline shows the selected (first) one's.
		Map<Integer, char[][]> found = ReflectionHelpers.getField(a, "mRecordInfo");
		assertNotNull(found.get(0));
		assertNotNull(found.get(1));
		// assertSame requires the timeline model to hold the very array found for window 0.
		assertSame(found.get(0), ReflectionHelpers.<PlayBackByTimeModel>getField(a, "mModel").getData());

		// The second window records 5 s; a switch to one window while the first is selected keeps its file.
		Set<String> videos = names(MyEyeApplication.PATH_VIDEO);
		// Selecting window 1 first makes the record button act on that window.
		tapWindow(a, 1);
		a.findViewById(R.id.record_video).performClick();
		idle(5);
		tapWindow(a, 0);
		// With window 0 selected, the switch to one window removes window 1 from the screen, and
		// its recording must still be closed into a file.
		a.findViewById(R.id.switch_window).performClick();
		idle(1);
		// The name starts with the shop recorder's serial, not the front door's, so the file
		// belongs to window 1.
		assertTrue(newFile(MyEyeApplication.PATH_VIDEO, videos).getName().startsWith("a1b2c3d4e5f60022"));

		// Two windows again: the second one's recording timer ends with the screen.
		a.findViewById(R.id.switch_window).performClick();
		// Three seconds let both windows start playing again before window 1 records.
		idle(3);
		tapWindow(a, 1);
		a.findViewById(R.id.record_video).performClick();
		idle(2);
		tapWindow(a, 0);
		// mCountService holds one scheduled executor per window; index 1 is the record timer of
		// window 1, which must exist while that window records.
		ScheduledExecutorService timer = ReflectionHelpers.<ScheduledExecutorService[]>getField(a, "mCountService")[1];
		assertNotNull(timer);
		c.pause().stop().destroy();
		// Driving the lifecycle through destroy must shut that timer down.
		assertTrue(timer.isShutdown());
	}
}

