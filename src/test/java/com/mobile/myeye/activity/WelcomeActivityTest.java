/*
 * Checks that the launcher entry resolves to WelcomeActivity, that its countdown then starts
 * LoginPageActivity with automatic login asked for, and that the welcome screen finishes.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void theLauncherCountsDownAndOpensTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted before the screen starts, so the test follows the path
		// where they are already held.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// the activity Android starts from the launcher icon
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity uses the manifest's intent filters, so this checks which activity the
		// manifest makes the launcher entry.
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		assertEquals(WelcomeActivity.class.getName(), info.activityInfo.name);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, main.setClassName(app, info.activityInfo.name))
				.setup().get();

		// the countdown runs on a timer thread: wait for it in real time, at most 5 s
		Intent next = null;
		// At most 50 rounds of 100 ms, about 5 s of real time; each round idles the main looper so
		// that a start the timer posted can run, then looks for it.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
		// The extra key is spelled "is_aoto_login", as the app reads it.
		assertTrue(next.getBooleanExtra("is_aoto_login", false));
		assertTrue(welcome.isFinishing());
	}
}
