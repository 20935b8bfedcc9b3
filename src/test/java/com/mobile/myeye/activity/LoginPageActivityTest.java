/*
 * Runs each way into the app from the login screen: registering and then logging in, an account
 * login, a wrong password and empty fields, local login, direct login over the camera's Wi-Fi, and
 * WeChat sign-in with account binding. Each flow is judged by the next activity started on the
 * application, by the login_type SPUtil stores (1 account, 2 local, 3 direct, 4 WeChat) and by
 * what DataCenter holds. Every login page opened is kept and destroyed after the test, because a
 * page left alive would still receive the next test's WeChat answer.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.basic.G;
import com.tencent.mm.opensdk.openapi.WXAuthActivity;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.pro.wxapi.WXEntryActivity;
import com.mobile.myeye.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPageActivityTest {

	/**
	 * This is static so the static helpers can use it, and it is reset before every test because
	 * each Robolectric test gets its own application.
	 */
	private static Application app;

	@Before
	public void takeApplication() {
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * JUnit makes a new instance for each test method, so this list starts empty every time.
	 */
	private final List<ActivityController<LoginPageActivity>> opened = new ArrayList<>();

	private LoginPageActivity open() {
		ActivityController<LoginPageActivity> c = Robolectric.buildActivity(LoginPageActivity.class).setup();
		opened.add(c);
		return c.get();
	}

	/** Closes the login pages, so none is left listening for the WeChat answer of the next test. */
	@After
	public void close() {
		for (ActivityController<LoginPageActivity> c : opened) {
			// A page built with setup() is resumed, so this runs the rest of its lifecycle in
			// order.
			c.pause().stop().destroy();
		}
	}

	/** The next screen the app opened, waiting (in real time, for background work) at most 10 s. */
	private static Intent nextStarted() throws InterruptedException {
		Intent next = null;
		// Up to 100 rounds of idle, check, then sleep 100 ms, for about 10 s of real time. The
		// check comes before the sleep, so an intent already started returns with no wait. It
		// returns null if nothing starts, which the callers assert against. Reading from the
		// application catches starts made by any activity or service.
		for (int i = 0; i < 100 && next == null; i++) {
			idle();
			next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
			}
		}
		return next;
	}

	@Test
	public void logsInWithAnAccountRegisteredThroughTheAppAndOpensTheMainScreen() throws Exception {
		LoginPageActivity login = open();
		login.findViewById(R.id.register_user).performClick();
		// Register is started for a result, so the intent is taken from the for-result list and
		// not the plain one.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegitsterActivity.class.getName(), toRegister.getComponent().getClassName());

		// register by email with the code the stand-in cloud "sent"
		RegitsterActivity reg = Robolectric.buildActivity(RegitsterActivity.class, toRegister).setup().get();
		type(reg, R.id.register_mobile, "lee@example.com");
		reg.findViewById(R.id.btn_get_code).performClick();
		idle();
		// Takes the newest line of codes.txt and uses its second space-separated field as the
		// code; a line "a b" gives "b".
		List<String> codes = Files.readAllLines(new File(app.getFilesDir(), "standin/codes.txt").toPath());
		type(reg, R.id.etRegCode, codes.get(codes.size() - 1).split(" ")[1]);
		// The next step opens the name and password part of the form; that part is filled only
		// after the code step.
		reg.findViewById(R.id.btn_next_step).performClick();
		type(reg, R.id.et_reg_username, "leeuser");
		type(reg, R.id.register_passwd, "secret123");
		type(reg, R.id.register_passwd2, "secret123");
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		reg.findViewById(R.id.register_ok_btn).performClick();
		idle();
		assertTrue(reg.isFinishing());
		// Robolectric does not route results between activities built separately, so the register
		// result is passed to the login page by hand; it fills in the user name.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("leeuser", ((TextView) login.findViewById(R.id.login_username)).getText().toString());

		type(login, R.id.login_password, "secret123");
		login.findViewById(R.id.btnLogin).performClick();
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// An account login stores type 1 and the user name for the next start.
		assertEquals(1, SPUtil.getInstance(app).getSettingParam("login_type", 0));
		assertEquals("leeuser", SPUtil.getInstance(app).getSettingParam("user_username", ""));
	}

	@Test
	public void logsInWithTheStandinAccountAndGetsItsDevices() throws Exception {
		LoginPageActivity login = open();
		type(login, R.id.login_username, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.btnLogin).performClick();
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
		// The account's five devices are in DataCenter once the main screen is reached, the first
		// being the front door serial.
		assertEquals(5, DataCenter.Instance().GetDevList().size());
		assertEquals("a1b2c3d4e5f60011", G.ToString(DataCenter.Instance().GetDevList().get(0).st_0_Devmac));
	}

	@Test
	public void refusesAWrongPasswordWithTheErrorShown() throws Exception {
		LoginPageActivity login = open();
		type(login, R.id.login_username, "demo");
		type(login, R.id.login_password, "not-the-password");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(error);
		assertTrue(error.isShowing());
		// The dialog's message starts with the error name the login returned.
		assertTrue(shadowOf(error).getMessage().toString().startsWith("EE_AS_LOGIN_PASSWORD_ERROR"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void refusesEmptyFields() throws Exception {
		LoginPageActivity login = open();
		// With an empty user name the name check speaks first; the password check is reached only
		// once a name is given.
		type(login, R.id.login_username, "");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		assertEquals("UserNameEmpty", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, "demo");
		type(login, R.id.login_password, "");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		assertEquals("Password_empty", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void localLoginNeedsNoAccount() throws Exception {
		LoginPageActivity login = open();
		login.findViewById(R.id.Local_login).performClick();
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, SPUtil.getInstance(app).getSettingParam("login_type", 0));
		// A local login stores type 2 and leaves DataCenter marked as not logged in over the
		// internet.
		assertFalse(DataCenter.Instance().getLoginAttribute().isLoginByInternet());
	}

	@Test
	public void directLoginJoinsTheDeviceWifiAndOpensItsLiveView() throws Exception {
		// the phone sees the stand-in camera's own Wi-Fi, and is on it once it joins
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Two networks are visible; the camera's one is named IPC_ followed by its serial. The
		// connectivity shadow reports Wi-Fi as connected, so the join is seen to succeed.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2]", -40, 2412),
				ShadowScanResult.newInstance("IPC_a1b2c3d4e5f60011", "00:12:31:a5:60:11", "[WPA2]", -55, 2437)));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		LoginPageActivity login = open();
		login.findViewById(R.id.direct_login).performClick();
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, SPUtil.getInstance(app).getSettingParam("login_type", 0));
		// The direct-login device takes its name from the network name.
		assertEquals("IPC_a1b2c3d4e5f60011", G.ToString(DataCenter.Instance().GetDevList().get(0).st_1_Devname));
		// Only checks that the app enabled some network, not which one.
		assertTrue(shadowOf(wifi).getLastEnabledNetwork() != null);
	}

	/** On the WeChat page the app opened: allows sign-in as name; WeChat answers the app's WXEntryActivity. */
	private static void allowOnWeChat(Intent toWeChat, String name) throws Exception {
		// The WeChat page is read by position: the content's first child holds the name field at
		// index 1 and the allow button at index 2, so the test depends on that layout.
		assertEquals(WXAuthActivity.class.getName(), toWeChat.getComponent().getClassName());
		WXAuthActivity wechat = Robolectric.buildActivity(WXAuthActivity.class, toWeChat).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) wechat.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) page.getChildAt(1)).setText(name);
		((Button) page.getChildAt(2)).performClick();
		Intent answer = nextStarted();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXEntryActivity from WeChat's answer delivers the code to the app, as WeChat
		// returning to it would.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	@Test
	public void weChatSignInBindsANewAccountAndOpensTheMainScreen() throws Exception {
		LoginPageActivity login = open();
		login.findViewById(R.id.weixin_login).performClick();
		allowOnWeChat(nextStarted(), "wei");
		// the WeChat code reached the login page (one event class); the identity is not bound yet
		Intent toBind = nextStarted();
		assertEquals(BindXMAccountActivity.class.getName(), toBind.getComponent().getClassName());
		assertEquals(4, toBind.getIntExtra("Login_type", -1));
		// The same start is also recorded for a result on the login page, and that record is
		// needed to hand back the bind screen's result.
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		BindXMAccountActivity bind = Robolectric.buildActivity(BindXMAccountActivity.class, toBind).setup().get();
		bind.findViewById(R.id.bind_xm_skip).performClick();
		// Skip ends the bind screen; its result is passed back to the login page by hand, which
		// then asks WeChat again.
		shadowOf(login).receiveResult(forResult.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		// bound to a new account: WeChat is asked again, and this time the login goes through
		allowOnWeChat(nextStarted(), "wei");
		Intent next = nextStarted();
		assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, SPUtil.getInstance(app).getSettingParam("login_type", 0));
		// A WeChat login stores type 4, and the WeChat name is kept under wx_QQ_wibo_name.
		assertEquals("wei", SPUtil.getInstance(app).getSettingParam("wx_QQ_wibo_name", ""));
	}
}
