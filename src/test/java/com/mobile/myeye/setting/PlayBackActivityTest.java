/*
 * Checks remote playback of recorded video under Robolectric. An alarm opens PushResultActivity,
 * whose playback button starts PlayBackActivity on the alarm's device, channel and time. The
 * calendar dialog, opened by a tap on the title bar's right end, changes the day. The file
 * fragment's menu downloads and deletes files, and RemotePlayActivity's time line is labelled by
 * hour. The helpers tap views, read the time shown, and search a dialog's view tree for a
 * clickable cell with a given text. Virtual time advanced with idleFor lets playback move on.
 */
package com.mobile.myeye.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lib.FunSDK;
import com.lib.StandinDevices;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.service.MyFireBaseMessagingService;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote playback of one channel: opened from an alarm, its file menu, and the hour labels of the time line. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {
	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";
	private static final String SHOP = "a1b2c3d4e5f60022";

	/**
	 * Advances the main looper's clock by the given seconds, running tasks due in that span.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Formats now with an English locale, so the text doesn't depend on the machine's locale.
	 */
	private static String today(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(Calendar.getInstance().getTime());
	}

	private static String timeShown(PlayBackActivity a) {
		return ((TextView) a.findViewById(R.id.playback_time_tv)).getText().toString();
	}

	private static PlayBackByFileFragment files(PlayBackActivity a) {
		return (PlayBackByFileFragment) a.getSupportFragmentManager().findFragmentById(R.id.record_by_file_fragment);
	}

	/**
	 * Empty when the folder is missing, so before and after diffs still work.
	 */
	private static Set<String> names(String dir) {
		String[] names = new File(dir).list();
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	/** A user's tap at x on a view (the title bar's ends are its buttons). */
	private static void tap(View v, float x) {
		// y 5 keeps the tap inside the top of the view, and the up comes 50 ms after the down, far
		// short of a long press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** The calendar dialog, which the title bar's right end opens. */
	private static View calendar(PlayBackActivity a) {
		View title = a.findViewById(R.id.playback_title);
		// 5 px in from the right edge.
		tap(title, title.getWidth() - 5);
		idle(1);
		// The decor view of the newest dialog, which cell() searches.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The cell with this text that a tap reaches, in the calendar dialog's head or the month page in front. */
	private static View cell(View view, String text) {
		// A match needs the exact text and a click listener, so plain labels with the same text
		// are passed over.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewPager) {
			// its month pages lie side by side, the one in front where the pager has scrolled to
			ViewPager pager = (ViewPager) view;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Only the page whose left edge equals the pager's scroll offset is searched, so a
				// day number on a neighbouring month never matches; if no page lines up, the
				// search falls through to all children.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					return cell(pager.getChildAt(i), text);
				}
			}
		}
		// Depth first over the children in order; the first hit wins, and null means none was
		// found.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = cell(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void anAlarmOpensThePlaybackOfItsCameraAtItsTimeAndADayWithoutRecordsSaysSo() {
		CloudLogin.login("demo", "demo1234");
		// The front door recorded today 08:00-08:20; its alarm came at 08:05:00.
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "sender")
				.putExtra("AlarmEvent", "VideoMotion").putExtra("SerialNumber", FRONT_DOOR)
				.putExtra("AlarmTime", today("yyyy-MM-dd") + " 08:05:00");
		// The Firebase service turns the push into a notification whose saved intent opens
		// PushResultActivity.
		Robolectric.buildService(MyFireBaseMessagingService.class, push).create().startCommand(0, 1);
		idle(1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		PushResultActivity alarm = Robolectric.buildActivity(PushResultActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		alarm.findViewById(R.id.push_result_playback).performClick();
		// The playback button only queues PlayBackActivity; the test builds it from that intent.
		Intent started = shadowOf(alarm).getNextStartedActivity();
		assertEquals(PlayBackActivity.class.getName(), started.getComponent().getClassName());
		PlayBackActivity a = Robolectric.buildActivity(PlayBackActivity.class, started).setup().get();
		idle(2);
		assertEquals(FRONT_DOOR, a.mRecordPlayer.GetOptDevSN());
		// The player is on the alarm's device and playing.
		assertEquals(XMMediaPlayer.STATE_PLAY, a.mRecordPlayer.getPlayState(0));
		String shown = timeShown(a);
		// It starts at the alarm time, with the last seconds digit left free: 08:05:0x.
		assertTrue(shown, shown.startsWith(today("yyyy-MM-dd") + " 08:05:0"));
		idle(2);
		// Two seconds later the time shown must have moved on.
		assertFalse(shown.equals(timeShown(a)));

		// The calendar: the 1st of last month has no records.
		View days = calendar(a);
		// ‹ moves the calendar one month back, and the pager's front page then holds that month.
		cell(days, "\u2039").performClick();
		idle(1);
		// Day 1 of that month has no records, which gives a Video_Not_Found toast and an empty
		// file list.
		cell(days, "1").performClick();
		idle(2);
		assertEquals(FunSDK.TS("Video_Not_Found"), ShadowToast.getTextOfLatestToast());
		assertTrue(files(a).getFileList().isEmpty());
	}

	@Test
	public void afterAnAlarmLateInTheDayTodayCanBePickedAndEachFileHasItsOwnChannelsThumbnail() {
		CloudLogin.login("demo", "demo1234");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// the alarm link's alarm of Shop recorder's fourth channel, yesterday 23:58
		Intent push = new Intent(RuntimeEnvironment.getApplication(), PushResultActivity.class)
				.putExtra("sn_val", SHOP).putExtra("channel_val", 3).putExtra("alarm_time",
						new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday.getTime()) + " 23:58:00");
		// Built straight from the extras the alarm link puts in its notification: sn_val,
		// channel_val and alarm_time.
		PushResultActivity alarm = Robolectric.buildActivity(PushResultActivity.class, push).setup().get();
		alarm.findViewById(R.id.push_result_playback).performClick();
		PlayBackActivity a = Robolectric.buildActivity(PlayBackActivity.class, shadowOf(alarm).getNextStartedActivity())
				.setup().get();
		idle(3);
		// its file of yesterday 11:00
		assertTrue(names(MyEyeApplication.PATH_PHOTO_TEMP).contains(SHOP + "_3_39600.jpg"));

		View days = calendar(a);
		// If yesterday was in another month, › first brings the calendar forward to today's month.
		if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			cell(days, "\u203A").performClick();
			idle(1);
		}
		// today("d") is the day number without a leading zero, as the cell shows it.
		cell(days, today("d")).performClick();
		idle(3);
		// Picking today moves playback to today, at a time in the 09 hour.
		assertTrue(timeShown(a), timeShown(a).startsWith(today("yyyy-MM-dd") + " 09:"));
	}

	@Test
	public void twoFilesPickedInTheFileMenuAreDownloadedAndOneIsDeleted() {
		CloudLogin.login("demo", "demo1234");
		DataCenter.Instance().strOptDevID = FRONT_DOOR;
		DataCenter.Instance().nOptChannel = 0;
		// Opened with an empty intent, so the device and channel come from DataCenter's selection
		// set above.
		PlayBackActivity a = Robolectric.buildActivity(PlayBackActivity.class, new Intent()).setup().get();
		idle(2);
		// The front door is expected to have two files for the day.
		assertEquals(2, files(a).getFileList().size());
		AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.record_file_fg);
		View menu = a.findViewById(R.id.playback_file_menu);

		// A long press on a file shows the menu (cancel hides it); taps then pick files.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		a.findViewById(R.id.playback_file_cancel).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getChildAt(0), 0, 0);
		// Both taps pass child 0 as the view; positions 0 and 1 pick the two files.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		gallery.performItemClick(gallery.getChildAt(0), 1, 1);
		Set<String> before = names(MyEyeApplication.PATH_VIDEO);
		// Download hides the menu and queues service starts for the picked files.
		a.findViewById(R.id.playback_file_download).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class).create();
		Intent sent;
		// Every queued start goes to one service instance, each with start id 1.
		while ((sent = shadowOf(a).getNextStartedService()) != null) {
			service.withIntent(sent).startCommand(0, 1);
		}
		// Twenty seconds of looper time for both downloads to finish.
		idle(20);
		Set<String> now = names(MyEyeApplication.PATH_VIDEO);
		now.removeAll(before);
		assertEquals("new files: " + now, 2, now.size());
		for (String name : now) {
			assertTrue(name, name.startsWith("n-" + FRONT_DOOR));
		}

		// All picked, then the first one again (it drops out): the second one is deleted.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getChildAt(0), 0, 0);
		// All picks both files; tapping position 0 again drops it, leaving only the second file
		// picked.
		a.findViewById(R.id.playback_file_all).performClick();
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		// The name is taken before the delete, from list position 1.
		String gone = files(a).getFileList().get(1).getFileName();
		a.findViewById(R.id.playback_file_delete).performClick();
		idle(2);
		assertEquals(1, files(a).getFileList().size());
		assertFalse(gone.equals(files(a).getFileList().get(0).getFileName()));
		// The device's own record list no longer holds the deleted name.
		assertFalse(StandinDevices.recordFiles(FRONT_DOOR).toString().contains(gone));
	}

	@Test
	public void theTimeLineOfRemotePlaybackIsLabelledByTheHour() {
		CloudLogin.login("demo", "demo1234");
		DataCenter.Instance().strOptDevID = FRONT_DOOR;
		DataCenter.Instance().nOptChannel = 0;
		RemotePlayActivity a = Robolectric.buildActivity(RemotePlayActivity.class, new Intent()).setup().get();
		idle(3);
		// The private mHorizontalListView is read by reflection.
		AdapterView<?> line = ReflectionHelpers.getField(a, "mHorizontalListView");
		// Four empty cells lead the day's 24 hours.
		assertEquals("00:00:00", ((Map<?, ?>) line.getAdapter().getItem(4)).get("time"));
		assertEquals("01:00:00", ((Map<?, ?>) line.getAdapter().getItem(5)).get("time"));
		assertEquals("23:00:00", ((Map<?, ?>) line.getAdapter().getItem(27)).get("time"));
	}

	@Test
	public void playbackGoesOnWhenTheUserComesBackToIt() {
		CloudLogin.login("demo", "demo1234");
		DataCenter.Instance().strOptDevID = FRONT_DOOR;
		DataCenter.Instance().nOptChannel = 0;
		ActivityController<PlayBackActivity> c = Robolectric.buildActivity(PlayBackActivity.class, new Intent()).setup();
		idle(2);
		assertEquals(XMMediaPlayer.STATE_PLAY, c.get().mRecordPlayer.getPlayState(0));
		// the home button, then back to the app
		c.pause().stop();
		idle(2);
		// restart comes before start and resume, the order Android uses when a stopped activity
		// comes back.
		c.restart().start().resume();
		idle(2);
		// Playing again after the return, and the time shown must go on moving.
		assertEquals(XMMediaPlayer.STATE_PLAY, c.get().mRecordPlayer.getPlayState(0));
		String shown = timeShown(c.get());
		idle(2);
		assertFalse(shown.equals(timeShown(c.get())));
	}
}
