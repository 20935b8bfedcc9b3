/*
 * Logs into the demo account, creates the app's folders and writes a three-byte clip into the
 * video folder before building the main screen, so the local recordings list has exactly one row.
 * The test then checks that the push service was started with the screen, that tapping the row
 * starts the local player with the clip's absolute path, and that the settings rows start the
 * logging and user manager screens. Each check takes the next started intent from the activity's
 * shadow, so the checks must follow the order in which the intents were started.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's local recordings and settings panels. */
@RunWith(RobolectricTestRunner.class)
public class MainPanelsTest {

	/**
	 * Runs the tasks already queued on the main looper. Work the activity posts runs only when the
	 * test idles the looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsRecordingsAndOpensTheSettingsScreens() throws Exception {
		CloudLogin.login("demo", "demo1234");
		// Runs before the clip is written so that PATH_VIDEO exists. FileOutputStream throws if
		// the folder is missing.
		MyEyeApplication.getInstance().onCreatePath();
		File clip = new File(MyEyeApplication.PATH_VIDEO, "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[] { 1, 2, 3 });
		}

		// setup() runs create, start, postCreate, resume and visible. The idle afterwards lets
		// work posted during those callbacks run before the started intents are read.
		MyEyeMainActivity a = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idle();
		// The alarm link service runs with the Push panel.
		assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

		ListView videos = (ListView) a.findViewById(R.id.local_video_list);
		assertEquals(1, videos.getAdapter().getCount());
		// With a null view, this still calls the list's item click listener, for position 0 (the
		// only row) and id 0.
		videos.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(LocalVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(clip.getAbsolutePath(), play.getStringExtra("localVideoPath"));

		assertEquals(View.VISIBLE, a.findViewById(R.id.setting_account).getVisibility());
		a.findViewById(R.id.setting_logging).performClick();
		assertEquals(LoggingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.setting_account).performClick();
		assertEquals(UserManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
