/*
 * Covers registration by phone, the version shown in settings and in the log header, and sharing
 * the log file. Registration reads the sent code from codes.txt under the app's files folder,
 * where the latest line ends with the number and holds the code as its second word. It then walks
 * the register screen by typing into fields and clicking. The log check saves the logging
 * settings, runs the service they start through Robolectric's service controller, and reads the
 * rows the logging screen lists. Upload is followed to the chooser's wrapped intent, whose stream
 * must be a content Uri with the same bytes as logging.log.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.service.LoggingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration by phone, the app's version, and the stand-in cloud's accounts on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

	/**
	 * Runs the tasks already queued on the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets a field's text. The cast fails at once if the id is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registersByPhoneWithHiddenPasswordsRefusingDemoAndLogsIn() throws Exception {
		RegitsterActivity reg = Robolectric.buildActivity(RegitsterActivity.class).setup().get();
		type(reg, R.id.register_mobile, "13912345678");
		reg.findViewById(R.id.btn_get_code).performClick();
		idle();
		List<String> codes = Files.readAllLines(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin/codes.txt").toPath());
		// The file may already hold earlier codes, so the last line is taken as the one just sent.
		String last = codes.get(codes.size() - 1);
		assertTrue(last, last.endsWith("sent to 13912345678"));
		// The second space-separated word of that line is the code.
		type(reg, R.id.etRegCode, last.split(" ")[1]);
		reg.findViewById(R.id.btn_next_step).performClick();
		// the data file's account is already the cloud's
		type(reg, R.id.et_reg_username, "demo");
		// Three seconds let the screen's delayed name check run and show its error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("EE_AS_REGISTER_USER_EXIST", ((TextView) reg.findViewById(R.id.tvErrorInfo)).getText().toString());
		type(reg, R.id.et_reg_username, "phoneuser");
		type(reg, R.id.register_passwd, "secret123");
		type(reg, R.id.register_passwd2, "secret123");
		// Both password fields must mask their text.
		assertTrue(((EditText) reg.findViewById(R.id.register_passwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
		assertTrue(((EditText) reg.findViewById(R.id.register_passwd2)).getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		// Register is tapped with the agreement box checked, and on success the screen finishes.
		reg.findViewById(R.id.register_ok_btn).performClick();
		idle();
		assertTrue(reg.isFinishing());

		// The controller is kept so the login screen can be paused, stopped and destroyed at the
		// end.
		ActivityController<LoginPageActivity> c = Robolectric.buildActivity(LoginPageActivity.class).setup();
		type(c.get(), R.id.login_username, "phoneuser");
		type(c.get(), R.id.login_password, "secret123");
		c.get().findViewById(R.id.btnLogin).performClick();
		Intent next = null;
		// Real time must pass for the login to finish. The test polls up to 100 times, 50 ms apart
		// (five seconds at most), idling each time, until the main screen is started.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			idle();
			next = shadowOf(c.get()).getNextStartedActivity();
		}
		assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
		// Ends the login screen's lifecycle once the check is done.
		c.pause().stop().destroy();
	}

	@Test
	public void theSettingsPanelAndTheLogRowsShowTheVersionAndUploadSharesTheLog() throws Exception {
		CloudLogin.login("demo", "demo1234");
		MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		// The settings panel shows the app's version name.
		assertEquals("Version: 1.0.0", ((TextView) main.findViewById(R.id.setting_version)).getText().toString());

		LoggingSettingActivity settings = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
		settings.findViewById(R.id.logging_setting_save).performClick();
		// Saving starts the logging service, but the test only captures that intent. It runs the
		// service itself with startId 1.
		Intent start = shadowOf(settings).getNextStartedService();
		Robolectric.buildService(LoggingService.class, start).create().startCommand(0, 1);
		idle();
		LoggingActivity log = Robolectric.buildActivity(LoggingActivity.class).setup().get();
		ListView rows = (ListView) log.findViewById(R.id.lv_logging_content);
		// The list wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter is read to
		// count only the log rows.
		ListAdapter list = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertTrue(list.getCount() > 0);
		// The first child of the first row holds its text, which must contain the version and
		// Android separated by double spaces.
		TextView head = (TextView) ((ViewGroup) list.getView(0, null, rows)).getChildAt(0);
		assertTrue(head.getText().toString(), head.getText().toString().contains("  1.0.0  Android "));

		// Upload shares the log through the app's file provider: Android refuses a file Uri to another app
		log.findViewById(R.id.tv_logging_upload).performClick();
		// The activity started is a chooser, and its EXTRA_INTENT is the send intent that carries
		// the stream.
		Intent send = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());
		// Reading through the content resolver checks that the provider serves the same bytes as
		// the log file on disk.
		try (InputStream in = log.getContentResolver().openInputStream(shared)) {
			assertEquals(new String(Files.readAllBytes(new File(MyEyeApplication.DEFAULT_PATH + "logging.log").toPath())),
					new String(in.readAllBytes()));
		}
	}
}
