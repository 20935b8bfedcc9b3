package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.media.playback.RecordPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Live view of the front door's channel 1, playing. */
	private static MonitorActivity liveView() {
		CloudLogin.login("demo", "demo1234");
		List<PlayInfo> list = new ArrayList<PlayInfo>();
		list.add(new PlayInfo(0, FRONT_DOOR));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		MonitorActivity live = Robolectric.buildActivity(MonitorActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		idle(3);
		return live;
	}

	/** Taps live view's playback button and opens the screen it starts, as the app does. */
	private static RemotePlayActivity openPlayback(MonitorActivity live) {
		live.findViewById(R.id.playback).performClick();
		Intent started = shadowOf(live).getNextStartedActivity();
		assertNotNull("playback not started", started);
		assertEquals(RemotePlayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(RemotePlayActivity.class, started).setup().get();
	}

	private static RecordPlayer selectedPlayer(RemotePlayActivity a) {
		return ReflectionHelpers.<RecordPlayer[]>getField(a, "mRecordPlayers")[0];
	}

	private static Set<String> names(String dir) {
		String[] names = new File(dir).list();
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	/** The one file in dir that was not there before. */
	private static File newFile(String dir, Set<String> before) {
		Set<String> now = names(dir);
		now.removeAll(before);
		assertEquals("new files in " + dir + ": " + now, 1, now.size());
		return new File(dir, now.iterator().next());
	}

	private static void assertJpeg(File f) throws Exception {
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			assertTrue(f + " too short", in.length() > 100);
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void playbackFromLiveViewFindsTodaysRecordsAndPlaysThem() {
		RemotePlayActivity a = openPlayback(liveView());
		assertEquals(FRONT_DOOR, DataCenter.Instance().strOptDevID);
		// onStart searched today's records; the answer seeks the player into them.
		idle(3);
		Map<Integer, char[][]> found = ReflectionHelpers.getField(a, "mRecordInfo");
		assertNotNull("no records found for today", found.get(0));
		// The file strip lists the day's files of the channel.
		PlayBackByFileFragment files = (PlayBackByFileFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.record_by_file_fragment);
		assertFalse("file strip empty", files.getmModel().mList.isEmpty());

		RecordPlayer player = selectedPlayer(a);
		assertTrue(player.getlPlayHandle() != 0);
		assertEquals(XMMediaPlayer.STATE_PLAY, player.getPlayState(0));
		// Play info moved the timeline's label into the first record (08:00).
		String shown = ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
		assertTrue("time shown: " + shown, shown.startsWith("08:0"));
		idle(2);
		assertFalse(shown.equals(((TextView) a.findViewById(R.id.tv_tip)).getText().toString()));
	}

	@Test
	public void snapshotsAndRecordingsOfLiveViewAndPlaybackAreWrittenAsFiles() throws Exception {
		MonitorActivity live = liveView();
		Set<String> photos = names(MyEyeApplication.PATH_PHOTO);
		live.findViewById(R.id.btn_capture).performClick();
		idle(1);
		File liveShot = newFile(MyEyeApplication.PATH_PHOTO, photos);
		assertJpeg(liveShot);
		assertTrue(liveShot.getName().startsWith(FRONT_DOOR));

		RemotePlayActivity a = openPlayback(live);
		idle(3);
		// a picture's name counts whole seconds of the clock: the second one is taken a second later
		Thread.sleep(1000);
		photos = names(MyEyeApplication.PATH_PHOTO);
		a.findViewById(R.id.capture_picture).performClick();
		idle(1);
		assertJpeg(newFile(MyEyeApplication.PATH_PHOTO, photos));

		Set<String> videos = names(MyEyeApplication.PATH_VIDEO);
		a.findViewById(R.id.record_video).performClick();
		assertTrue("not recording", selectedPlayer(a).isRecord(0));
		idle(5);
		a.findViewById(R.id.record_video).performClick();
		idle(1);
		assertFalse("still recording", selectedPlayer(a).isRecord(0));
		File video = newFile(MyEyeApplication.PATH_VIDEO, videos);
		assertTrue(video.getName().startsWith(FRONT_DOOR));
		// The SDK reads the recording back: it spans the seconds recorded.
		String span = FunSDK.MediaGetDecParam(video.getAbsolutePath());
		assertNotNull("not a recording: " + video, span);
		long seconds = Long.parseLong(span.split(",")[1]) - Long.parseLong(span.split(",")[0]);
		assertTrue("recorded " + seconds + " s", seconds >= 4);
	}
}
