/*
 * Tests email registration on the three-page register screen. namePage types the address, requests
 * a code, checks that the flipper moved to its second page, reads the code from the last line of
 * codes.txt and moves on to the name page. register then fills in the name and matching passwords,
 * accepts the agreement and taps register. The tests check a successful registration's result, the
 * refusal of a taken name and of a wrong code, and that the availability mark stays set when a
 * free name is typed back.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobile.myeye.R;
import com.ui.controls.ButtonCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegitsterActivityTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Sends the code to email and types it in: the page of name and passwords. */
	private static RegitsterActivity namePage(String email) throws Exception {
		// setup() brings the screen to the resumed state, so its views take input.
		ActivityController<RegitsterActivity> c = Robolectric.buildActivity(RegitsterActivity.class).setup();
		RegitsterActivity a = c.get();
		type(a, R.id.register_mobile, email);
		a.findViewById(R.id.btn_get_code).performClick();
		idle();
		// The flipper's child 1 is the code page; child 0 is where the address was typed.
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.viewflipper)).getDisplayedChild());
		File codes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin/codes.txt");
		List<String> lines = Files.readAllLines(codes.toPath());
		String last = lines.get(lines.size() - 1);
		// The line must end with this address, so the code read belongs to this request.
		assertTrue(last.endsWith(email));
		type(a, R.id.etRegCode, last.split(" ")[1]);
		a.findViewById(R.id.btn_next_step).performClick();
		return a;
	}

	/** Walks the three pages by email; returns the activity after tapping register. */
	private static RegitsterActivity register(String email, String name) throws Exception {
		RegitsterActivity a = namePage(email);
		type(a, R.id.et_reg_username, name);
		type(a, R.id.register_passwd, "secret123");
		type(a, R.id.register_passwd2, "secret123");
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.register_ok_btn).performClick();
		idle();
		return a;
	}

	@Test
	public void registersByEmailWithTheSentCodeAndRefusesTheNameAfterwards() throws Exception {
		RegitsterActivity first = register("ann@example.com", "annuser");
		assertTrue(first.isFinishing());
		// A caller that started the screen for a result receives this result code and the username
		// extra.
		assertEquals(RegitsterActivity.RegisterResultCode, shadowOf(first).getResultCode());
		Intent data = shadowOf(first).getResultIntent();
		assertEquals("annuser", data.getStringExtra("username"));

		// Only the address differs from the first registration, so the refusal comes from the name
		// already being registered.
		RegitsterActivity second = register("bob@example.com", "annuser");
		// The screen stays open and shows the error's name in tvErrorInfo.
		assertTrue(!second.isFinishing());
		assertEquals("EE_AS_REGISTER_USER_EXIST", ((TextView) second.findViewById(R.id.tvErrorInfo)).getText().toString());
	}

	@Test
	public void refusesAWrongCode() throws Exception {
		RegitsterActivity a = Robolectric.buildActivity(RegitsterActivity.class).setup().get();
		type(a, R.id.register_mobile, "cat@example.com");
		a.findViewById(R.id.btn_get_code).performClick();
		idle();
		// The test goes past a wrong code to the register tap, which is where the refusal appears.
		type(a, R.id.etRegCode, "not-the-code");
		a.findViewById(R.id.btn_next_step).performClick();
		type(a, R.id.et_reg_username, "catuser");
		type(a, R.id.register_passwd, "secret123");
		type(a, R.id.register_passwd2, "secret123");
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.register_ok_btn).performClick();
		idle();
		assertTrue(!a.isFinishing());
		assertEquals("EE_AS_REGISTER_CODE_ERROR", ((TextView) a.findViewById(R.id.tvErrorInfo)).getText().toString());
	}

	@Test
	public void aFreeNameTypedBackWithinTwoSecondsStaysMarkedFree() throws Exception {
		RegitsterActivity a = namePage("dan@example.com");
		ButtonCheck mark = (ButtonCheck) a.findViewById(R.id.btnUserCheck);
		type(a, R.id.et_reg_username, "danuser");
		// Three seconds let the delayed name check mark the name as free.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(mark.IsChecked());
		// No clock time passes between these two edits, so both fall within the two-second wait.
		// The mark must then stay visible and checked for the same free name.
		type(a, R.id.et_reg_username, "danuse");
		type(a, R.id.et_reg_username, "danuser");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertTrue(mark.IsChecked());
	}
}
