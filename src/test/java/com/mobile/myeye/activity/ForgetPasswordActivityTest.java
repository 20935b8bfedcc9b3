/*
 * Registers an account by email through FunSDK, then runs the forgot-password screen end to end:
 * it sends a code to that email, types the code with a new password twice, and checks that
 * accounts.json now holds the new password.
 */
package com.mobile.myeye.activity;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.myeye.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password is reset with the code sent to the account's email. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	/**
	 * Reads and parses a JSON file from the standin folder under the app's files dir; a missing
	 * file throws and fails the test.
	 */
	private static JSONObject read(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File f = new File(new File(app.getFilesDir(), "standin"), name);
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void resetsThePasswordWithTheCodeSent() throws Exception {
		// An account registered with its email, as the register page does.
		int user = FunSDK.RegUser((msg, ex) -> 0);
		FunSDK.SysInitNet("reg0.example", 15010);
		// The email code is sent first. The argument to SysRegisteByEmail reads codes.json right
		// after this call with no idle in between, so the send must write the code straight away.
		FunSDK.SysSendEmailCode(user, "ann@mail.example", 0);
		FunSDK.SysRegisteByEmail(user, "ann01", "oldPass123", "ann@mail.example",
				read("codes.json").getString("ann@mail.example"), 0);
		// Drains the registration callbacks before the forgot-password screen opens.
		shadowOf(Looper.getMainLooper()).idle();

		ActivityController<ForgetPasswordActivity> c = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		ForgetPasswordActivity a = c.get();
		((EditText) a.findViewById(R.id.forget_pwd_contact)).setText("ann@mail.example");
		// The code is read again after this send and its idle, so the screen gets whatever this
		// send stored rather than the one used at registration.
		a.findViewById(R.id.forget_pwd_send_code).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) a.findViewById(R.id.forget_pwd_code)).setText(read("codes.json").getString("ann@mail.example"));
		((EditText) a.findViewById(R.id.forget_pwd_new)).setText("newPass456");
		((EditText) a.findViewById(R.id.forget_pwd_confirm)).setText("newPass456");
		a.findViewById(R.id.forget_pwd_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(a.isFinishing());
		// The record is looked up by the user name "ann01", although the screen was only given the
		// email.
		assertEquals("newPass456", read("accounts.json").getJSONObject("ann01").getString("password"));
	}
}
