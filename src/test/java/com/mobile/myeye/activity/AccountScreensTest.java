/*
 * Drives the account-password change, email binding, device password reset (by security code and
 * by security questions) and log-setting screens with Robolectric. Each result is checked where it
 * lands: in the JSON files kept under the app's files dir in the "standin" folder, in SPUtil
 * settings, or in the toast and finishing state of the screen. The account tests first register a
 * user through FunSDK and store it in SPUtil as a name login, because the screens work on that
 * current user. The main looper is idled after each click so that posted callbacks run before the
 * asserts.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account and device-reset screens against the account cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Parses a whole JSON file from filesDir/standin. A file that was never written makes
	 * Files.readAllBytes throw, which fails the test, so any read must follow the call that writes
	 * the file.
	 */
	private static JSONObject read(String name) throws Exception {
		File f = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin"), name);
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	private static void idle() {
		// Runs the tasks queued on the main looper that are due now; it does not advance the
		// clock, so delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** An account made without a phone or email, logged in by name. */
	private static void account(String name, String pwd) {
		// The host and port are set before the register call so that the request goes to that
		// address.
		FunSDK.SysInitNet("arsp.cloud.example", 15010);
		// RegUser returns the id that the SDK answers to; the lambda accepts every message and
		// returns 0.
		FunSDK.SysRegUserToXM(FunSDK.RegUser((msg, ex) -> 0), name, pwd, "", "", 0);
		idle();
		// Stores the login the screens read as the current user: type 1 with name and password.
		// The change-password test later expects user_password here to be rewritten.
		SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
		sp.setSettingParam("login_type", 1);
		sp.setSettingParam("user_username", name);
		sp.setSettingParam("user_password", pwd);
	}

	@Test
	public void changesTheAccountPassword() throws Exception {
		account("bob01", "oldPass123");
		// setup() runs create, start, resume and makes the window visible, so the fields can be
		// found and typed into.
		ModifyUserPwdActivity a = Robolectric.buildActivity(ModifyUserPwdActivity.class).setup().get();
		type(a, R.id.modify_pwd_old, "oldPass123");
		type(a, R.id.modify_pwd_new, "newPass456");
		type(a, R.id.modify_pwd_confirm, "newPass456");
		a.findViewById(R.id.modify_pwd_ok).performClick();
		idle();
		assertTrue(a.isFinishing());
		// The new password must reach both places: the account record in accounts.json and the
		// password saved on the phone.
		assertEquals("newPass456", read("accounts.json").getJSONObject("bob01").getString("password"));
		assertEquals("newPass456", SPUtil.getInstance(a).getSettingParam("user_password", ""));
	}

	@Test
	public void bindsAnEmailWithTheCodeSentToIt() throws Exception {
		account("cat01", "catPass123");
		BindngPhoneActivity a = Robolectric.buildActivity(BindngPhoneActivity.class).setup().get();
		type(a, R.id.binding_contact, "cat@mail.example");
		a.findViewById(R.id.binding_send_code).performClick();
		// The idle lets the send finish, so codes.json holds this email's code before it is read
		// on the next line.
		idle();
		type(a, R.id.binding_code, read("codes.json").getString("cat@mail.example"));
		a.findViewById(R.id.binding_ok).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Besides finishing, the screen must return result code 1 to its caller.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("cat@mail.example", read("accounts.json").getJSONObject("cat01").getString("email"));
	}

	@Test
	public void resetsADevicePasswordWithItsSecurityCode() throws Exception {
		// The code the reset-code check answers for the device's QR code (the stand-in server).
		String sn = "a1b2c3d4e5f60011";
		// securityCode(sn) computes the code that the check accepts for this serial, and it is
		// passed in the intent as "code", the same way the QR scan would provide it.
		String code = com.standin.HttpServerStandIn.securityCode(sn);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckVerifyCodeActivity.class)
				.putExtra("DevSN", sn).putExtra("code", code);
		CheckVerifyCodeActivity a = Robolectric.buildActivity(CheckVerifyCodeActivity.class, intent).setup().get();
		type(a, R.id.check_code_pwd, "dev12345");
		type(a, R.id.check_code_confirm, "dev12345");
		a.findViewById(R.id.check_code_ok).performClick();
		idle();
		// The toast text is matched against the literal string "Reset_S".
		assertEquals("Reset_S", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetsARecordersPasswordWithTheAnswersToItsTwoQuestions() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity.class)
				.putExtra("DevSN", "a1b2c3d4e5f60022");
		RetrievePasswordActivity a = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
		// Idles before the hint check so that the device's questions are loaded into the answer
		// fields.
		idle();
		// each answer goes with the question its field shows
		assertEquals("City you were born in?", ((EditText) a.findViewById(R.id.et_answer1)).getHint().toString());
		// The answers are typed in field order; the hint check above fixes which question the
		// first field holds.
		type(a, R.id.et_answer1, "lyon");
		type(a, R.id.et_answer2, "st mary");
		type(a, R.id.et_pwd, "dev12345");
		type(a, R.id.et_confirmPwd, "dev12345");
		a.findViewById(R.id.btn_save).performClick();
		idle();
		assertEquals("Reset_S", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void keepsTheLogOutputsAsBits() {
		// The asserts follow the click without an idle, so the save must write every setting
		// inside the click.
		LoggingSettingActivity a = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.logging_setting_ui)).setChecked(false);
		((CheckBox) a.findViewById(R.id.logging_setting_net)).setChecked(true);
		type(a, R.id.logging_setting_server, "127.0.0.1");
		type(a, R.id.logging_setting_port, "9000");
		a.findViewById(R.id.logging_setting_save).performClick();
		SPUtil sp = SPUtil.getInstance(a);
		// Each output is stored as its own bit value, with 0 when it is off. UI is unchecked, so
		// it stores 0. File is untouched and stores 2. Net is checked and stores 4.
		assertEquals(0, sp.getSettingParam("logging_ui", -1));
		assertEquals(2, sp.getSettingParam("logging_file", -1));
		assertEquals(4, sp.getSettingParam("logging_net", -1));
		assertEquals("127.0.0.1", sp.getSettingParam("logging_server", ""));
		// The port text "9000" is stored as the int 9000, not as a string.
		assertEquals(9000, sp.getSettingParam("logging_port", 0));
		assertTrue(a.isFinishing());
	}
}
