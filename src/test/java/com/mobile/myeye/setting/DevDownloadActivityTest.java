/*
 * Exercises the front door's record download screen. open() logs in and sets DataCenter's chosen
 * device and channel, and pick() drives the date picker dialog to set the end of the range shown.
 * A tap on download queues a DownLoadService start, and the tests then run that intent themselves.
 * Results are checked as new names in MyEyeApplication.PATH_VIDEO against a snapshot taken before,
 * and by reading the file back with FunSDK.MediaGetDecParam. Virtual time advanced with idleFor
 * lets the service's work and the screen's updates run.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.lib.FunSDK;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.service.DownLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevDownloadActivityTest {

	/**
	 * The device whose screen is opened; its downloaded files are expected to start with n- and
	 * this serial.
	 */
	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";

	/**
	 * Advances the main looper's clock by the given seconds, running tasks due in that span,
	 * delayed ones included.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Today at hour:minute:00 local time in Unix seconds, the unit the decoded span is compared
	 * in. Example: todayAt(7, 50) is midnight plus 28,200 s on a day without a clock change.
	 */
	private static long todayAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Empty when the folder is missing (list() gives null), so the before and after diff also
	 * works on a first run.
	 */
	private static Set<String> videos() {
		String[] names = new File(MyEyeApplication.PATH_VIDEO).list();
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	/** The download screen of the front door, as the device settings open it. */
	private static ActivityController<DevDownloadActivity> open() {
		CloudLogin.login("demo", "demo1234");
		// The device settings open this screen for the device picked in the device list.
		DataCenter.Instance().strOptDevID = FRONT_DOOR;
		DataCenter.Instance().nOptChannel = 0;
		// The same device and channel are passed again as the devSn and channel extras.
		Intent open = new Intent().putExtra("devSn", FRONT_DOOR).putExtra("channel", 0);
		ActivityController<DevDownloadActivity> c = Robolectric.buildActivity(DevDownloadActivity.class, open).setup();
		idle(1);
		return c;
	}

	/** Picks today at hour:minute in the date picker and returns the range shown. */
	private static String pick(DevDownloadActivity a, int hour, int minute) {
		// Tapping tv_time opens the picker; the last DialogFragment in the fragment list is taken
		// as it.
		a.findViewById(R.id.tv_time).performClick();
		idle(1);
		DialogFragment picker = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) {
				picker = (DialogFragment) f;
			}
		}
		assertNotNull("no date picker", picker);
		// Rests on the dialog's layout: child 1 is the TimePicker and child 2 the button row,
		// whose child 1 is tapped to confirm.
		ViewGroup root = (ViewGroup) picker.getView();
		TimePicker time = (TimePicker) root.getChildAt(1);
		time.setHour(hour);
		time.setMinute(minute);
		ViewGroup buttons = (ViewGroup) root.getChildAt(2);
		buttons.getChildAt(1).performClick();
		idle(1);
		// The range the screen now shows, read back from tv_time.
		return ((TextView) a.findViewById(R.id.tv_time)).getText().toString();
	}

	/** Opens the front door's download screen, picks today 07:50 ~ 08:20 and taps download; the service started runs it. */
	private static ActivityController<DevDownloadActivity> downloadHalfHour() {
		ActivityController<DevDownloadActivity> c = open();
		DevDownloadActivity a = c.get();
		// Pick today 08:20: the range is 07:50 ~ 08:20 (the stand-in front door recorded 08:00-08:20).
		String range = pick(a, 8, 20);
		// The dates are matched as any MM-dd, so the pattern holds on whichever day the test runs.
		assertTrue(range, range.matches("\\d\\d-\\d\\d 07:50 ~ \\d\\d-\\d\\d 08:20"));

		a.findViewById(R.id.tv_download).performClick();
		// The click only queues a service start; getNextStartedService takes it, and building the
		// service with it runs the download.
		Intent sent = shadowOf(a).getNextStartedService();
		assertNotNull("no download started", sent);
		assertEquals(DownLoadService.class.getName(), sent.getComponent().getClassName());
		Robolectric.buildService(DownLoadService.class, sent).create().startCommand(0, 1);
		return c;
	}

	@Test
	public void downloadsThePickedHalfHourOfTodayIntoTheVideoFolder() {
		File folder = new File(MyEyeApplication.PATH_VIDEO);
		// Snapshot first, so only files this download adds are counted.
		Set<String> before = videos();
		DevDownloadActivity a = downloadHalfHour().get();
		// The progress panel shows as soon as the download starts.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_download_result).getVisibility());
		// Five seconds of looper time for the download to finish.
		idle(5);

		// Done: the screen says so and the file is in the video folder under its final name.
		assertEquals(FunSDK.TS("Done"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.rl_download_result).getVisibility());
		Set<String> now = videos();
		now.removeAll(before);
		assertEquals("new files: " + now, 1, now.size());
		String name = now.iterator().next();
		assertTrue(name, name.startsWith("n-" + FRONT_DOOR));
		// The SDK reads it back as a recording of the picked range's recorded part.
		String span = FunSDK.MediaGetDecParam(new File(folder, name).getAbsolutePath());
		assertNotNull("not a recording: " + name, span);
		long begin = Long.parseLong(span.split(",")[0]);
		long end = Long.parseLong(span.split(",")[1]);
		// The recording must lie inside 07:50 to 08:20 and last at least 600 s, which is ten
		// minutes.
		assertTrue(span, begin >= todayAt(7, 50) && end <= todayAt(8, 20) && end - begin >= 600);
	}

	@Test
	public void aDownloadEndingAfterAnotherCameraIsPickedKeepsItsCamerasName() {
		Set<String> before = videos();
		// the user goes back and picks another camera in the device list before the download ends
		downloadHalfHour().pause().stop().destroy();
		// Changed after the screen is gone and before idling, so a name read only at the end would
		// get this serial.
		DataCenter.Instance().strOptDevID = "a1b2c3d4e5f60022";
		idle(5);
		Set<String> now = videos();
		now.removeAll(before);
		assertEquals("new files: " + now, 1, now.size());
		assertTrue(now.toString(), now.iterator().next().startsWith("n-" + FRONT_DOOR));
	}

	@Test
	public void theScreenOpenedAgainDuringADownloadKeepsRunning() {
		DevDownloadActivity a = open().get();
		pick(a, 8, 20);
		a.findViewById(R.id.tv_download).performClick();
		Intent sent = shadowOf(a).getNextStartedService();
		// The start intent is taken before finish, and the service only runs once the second
		// screen is open.
		a.finish();
		// The download goes on in the service while the screen is opened again, with no range picked yet.
		DevDownloadActivity b = open().get();
		Robolectric.buildService(DownLoadService.class, sent).create().startCommand(0, 1);
		idle(5);
		// The new screen, with no range picked, must still end with its result panel hidden.
		assertEquals(View.GONE, b.findViewById(R.id.rl_download_result).getVisibility());
	}

	@Test
	public void anotherDateKeepsTheRangeThePinsGive() {
		DevDownloadActivity a = open().get();
		pick(a, 8, 20);
		// The left pin moved to its tenth tick: 20 minutes before the date.
		View bar = a.findViewById(R.id.rangebar);
		// The track is taken as the bar's width less 16 dp at each side, split into 30 ticks, and
		// x lands on tick 10. Example: a 360 px bar at density 2 gives a pad of 32 and x = 32 +
		// 296 × 10 / 30 ≈ 130.7.
		float pad = 16 * bar.getResources().getDisplayMetrics().density;
		float x = pad + (bar.getWidth() - 2 * pad) * 10 / 30;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart; the range text is read at once, with no idle.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		String range = ((TextView) a.findViewById(R.id.tv_time)).getText().toString();
		assertTrue(range, range.matches("\\d\\d-\\d\\d 08:00 ~ \\d\\d-\\d\\d 08:20"));

		// Picking 09:00 keeps the 20-minute width the pins set, so the range becomes 08:40 to
		// 09:00.
		range = pick(a, 9, 0);
		assertTrue(range, range.matches("\\d\\d-\\d\\d 08:40 ~ \\d\\d-\\d\\d 09:00"));
	}
}
