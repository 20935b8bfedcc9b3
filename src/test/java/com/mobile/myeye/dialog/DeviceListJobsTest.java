/*
 * Drives the main screen's device list, add form and favourites, and the LAN device password
 * reset, through real taps. Views are found by their text, and the tap goes to the nearest
 * ancestor with a click listener. main logs in and builds MyEyeMainActivity, while open, menu and
 * scan repeat a user's gestures. The reset tests start HttpServerStandIn once per JVM on a free
 * port and store its address in the settings before the screen is built. Web replies come from
 * other threads, so waitFor sleeps in real time and idles the main looper until a condition holds.
 */
package com.mobile.myeye.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.CheckVerifyCodeActivity;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.activity.RetrievePasswordActivity;
import com.mobile.myeye.utils.SPUtil;
import com.standin.HttpServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list's edit, state refreshes and add form's scan, the favourites' device tree and the
 * device password reset by reset code.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
	/**
	 * Address of the server once started; it is static so that later tests in the same JVM reuse
	 * it.
	 */
	private static String sServer;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's web calls (other threads) come back to the main looper. */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s; on timeout it returns without failing and leaves
		// the caller's assertion to report.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Depth-first, the view itself before its children; the first match wins, and null means none.
	 */
	private static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		// The instanceof in the loop condition stops the descent at views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = find(((ViewGroup) v).getChildAt(i), p);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static View text(View v, String text) {
		return find(v, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
	}

	private static View clickable(View v) {
		// Text labels in dialogs carry no listener themselves, so the tap goes to the nearest
		// ancestor that has one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static MyEyeMainActivity main() {
		CloudLogin.login("demo", "demo1234");
		MyEyeMainActivity a = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idle();
		return a;
	}

	/** Taps a device in the device list, as a user opens it. */
	private static int open(MyEyeMainActivity a, String name) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.MyListView);
		// Rows are matched by their name text; the group index is returned so callers can check
		// expansion.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			View row = list.getExpandableListAdapter().getGroupView(g, false, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.device_list_name)).getText().toString())) {
				// performItemClick with the group's flat position acts as a tap on the row.
				list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
				idle();
				return g;
			}
		}
		// Reached only when no row has that name.
		throw new AssertionError("no device " + name);
	}

	@Test
	public void renamingADeviceKeepsItsPasswordAndItStillOpens() {
		MyEyeMainActivity a = main();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.MyListView);
		// Group 1 is the shop recorder in the demo account's list, as the next line asserts.
		View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals("Shop recorder", ((TextView) row.findViewById(R.id.device_list_name)).getText().toString());
		row.findViewById(R.id.device_list_edit).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The row's edit button opens a menu dialog, and its "Edit" item opens the form on the
		// main screen.
		clickable(text(menu.getWindow().getDecorView(), "Edit")).performClick();
		// The form comes filled in with the stored password.
		assertEquals("shop1234", ((EditText) a.findViewById(R.id.et_passwd)).getText().toString());
		((EditText) a.findViewById(R.id.et_name)).setText("Shop back room");
		a.findViewById(R.id.btn_confirm).performClick();
		idle();

		int g = open(a, "Shop back room");
		// Opening by the new name proves the rename reached the list; expanding with channels
		// shows the device still connects with the password it kept.
		assertTrue(list.isGroupExpanded(g));
		assertTrue(list.getExpandableListAdapter().getChildrenCount(g) > 0);
	}

	/** Taps an item of a device row's menu. */
	private static void menu(MyEyeMainActivity a, int group, String item) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.MyListView);
		list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.device_list_edit).performClick();
		clickable(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item)).performClick();
		idle();
	}

	@Test
	public void anEditTheServerRefusesLeavesTheDeviceAsItWas() {
		MyEyeMainActivity a = main();
		// Another phone of the account removed the device meanwhile, so the cloud refuses the change.
		FunSDK.SysDeleteDev(FunSDK.RegUser((m, e) -> 0), "a1b8cf13dbea5d47", "", "", 0);
		idle();
		// The local password is read before the edit so it can be compared afterwards.
		String password = FunSDK.DevGetLocalPwd("a1b8cf13dbea5d47");
		menu(a, 1, "Edit");
		((EditText) a.findViewById(R.id.et_name)).setText("Shop back room");
		((EditText) a.findViewById(R.id.et_passwd)).setText("other999");
		a.findViewById(R.id.btn_confirm).performClick();
		idle();

		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.MyListView);
		View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals("Shop recorder", ((TextView) row.findViewById(R.id.device_list_name)).getText().toString());
		// Both the name and the locally stored password must stay as they were before the refused
		// edit.
		assertEquals(password, FunSDK.DevGetLocalPwd("a1b8cf13dbea5d47"));
	}

	@Test
	public void aPullRefreshEndsAfterRowRefreshesAndADelete() {
		MyEyeMainActivity a = main();
		// Four row refreshes of group 0, then the delete of group 4; afterwards the list has 4
		// groups, so there were 5 before.
		for (int i = 0; i < 4; i++) {
			menu(a, 0, "Flush_Device");
		}
		menu(a, 4, "Delete");
		clickable(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes")).performClick();
		idle();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.MyListView);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());

		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 400, sent straight to onTouchEvent, acts as a pull down at the top
		// of the list.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		assertNotNull("no pull refresh", text(list, "Refreshing"));
		idle();
		// After the looper runs, the header text must be gone: the pull refresh has to end even
		// after the earlier row refreshes and the delete.
		assertNull("the refresh never ends", text(list, "Refreshing"));
	}

	/** Scans a device code whose text is {@code info} into the add form. */
	private static void scan(MyEyeMainActivity a, String info) {
		// The text is URL-safe Base64 encoded and sent as the "sv" parameter of the scanner's
		// "core_result", as a camera scan would return it.
		String code = Base64.getUrlEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8));
		a.findViewById(R.id.ib_core_btn).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("core_result", "http://dev.example/?sv=" + code));
		idle();
	}

	@Test
	public void aScannedCodeWithAFieldWithoutValueFillsTheAddForm() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MyEyeMainActivity a = main();
		a.findViewById(R.id.add_dev_btn).performClick();
		// "user" is a field with no '=' and no value; the username must stay empty, and the "pw"
		// after it must still be read.
		scan(a, "sn=a1b2c3d4e5f60077&user&pw=abc123");
		assertEquals("a1b2c3d4e5f60077", ((EditText) a.findViewById(R.id.et_device_sn_sn)).getText().toString());
		assertEquals("", ((EditText) a.findViewById(R.id.et_device_sn_username)).getText().toString());
		assertEquals("abc123", ((EditText) a.findViewById(R.id.et_device_sn_password)).getText().toString());
		// The bare "admin" field must not be taken as a user name, while the serial still replaces
		// the earlier one.
		scan(a, "sn=a1b2c3d4e5f60088&admin");
		assertEquals("a1b2c3d4e5f60088", ((EditText) a.findViewById(R.id.et_device_sn_sn)).getText().toString());
		assertEquals("", ((EditText) a.findViewById(R.id.et_device_sn_username)).getText().toString());
	}

	@Test
	public void oneTapShowsTheChannelsOfAKnownDeviceInTheFavouriteDialog() {
		MyEyeMainActivity a = main();
		open(a, "Shop recorder");
		// The shop recorder is opened first, so the favourite created here holds its channels.
		a.findViewById(R.id.add_favori_btn).performClick();
		View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) find(input, v -> v instanceof EditText)).setText("Shop");
		clickable(text(input, "OK")).performClick();
		ListView favourites = (ListView) a.findViewById(R.id.lv_favori);
		// Tapping the first favourite opens the dialog with the device tree.
		favourites.performItemClick(null, 0, 0);
		idle();

		View tree = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A collapsed device row starts with ▸ and an expanded one with ▾, so one tap must change
		// the arrow.
		View device = text(tree, "\u25B8 Shop recorder");
		device.performClick();
		idle();
		assertEquals("\u25BE Shop recorder", ((TextView) device).getText().toString());
		// The channel list is the second child of the device row's parent, and it must become
		// visible with rows in it.
		ViewGroup channels = (ViewGroup) ((ViewGroup) device.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, channels.getVisibility());
		assertTrue(channels.getChildCount() > 0);
	}

	/** Starts the stand-in web server once and points the app at it. */
	private static void server() throws Exception {
		if (sServer == null) {
			int port;
			// Port 0 asks the system for a free port; the socket is closed again so the server can
			// bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			HttpServerStandIn.main(new String[] { String.valueOf(port) });
			sServer = "http://127.0.0.1:" + port;
		}
		// The address is written on every call, not only the first, before main() builds the
		// screen that reads it.
		SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("http_server", sServer);
	}

	/** From the main screen's reset panel: the reset screen of the LAN device in that row. */
	private static RetrievePasswordActivity resetScreen(int row) throws Exception {
		server();
		MyEyeMainActivity a = main();
		ListView found = (ListView) a.findViewById(R.id.pslv_search_result);
		// row is the position in the LAN search result list; the tap opens the reset screen for
		// that device.
		found.performItemClick(null, row, row);
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RetrievePasswordActivity.class.getName(), next.getComponent().getClassName());
		RetrievePasswordActivity r = Robolectric.buildActivity(RetrievePasswordActivity.class, next).setup().get();
		idle();
		// The reset panel must be showing for the taps that follow.
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_retrieve_pwd).getVisibility());
		return r;
	}

	/** Asks the device for its reset QR code, which the app sends to the reset code check. */
	private static Activity askResetCode(int row) throws Exception {
		RetrievePasswordActivity r = resetScreen(row);
		// The tap sends the device's reset QR to the check; the reply comes on another thread, and
		// peekNextStartedActivity waits for it without using up the intent.
		r.findViewById(R.id.btn_retrieve_pwd_ap).performClick();
		idle();
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent next = shadowOf(r).getNextStartedActivity();
		assertNotNull("no reply from the reset code check", next);
		return Robolectric.buildActivity(CheckVerifyCodeActivity.class, next).setup().get();
	}

	private static void setNewPassword(Activity c, String code) {
		((EditText) c.findViewById(R.id.check_code_code)).setText(code);
		((EditText) c.findViewById(R.id.check_code_pwd)).setText("new12345");
		((EditText) c.findViewById(R.id.check_code_confirm)).setText("new12345");
		c.findViewById(R.id.check_code_ok).performClick();
		idle();
		// A "Reset_S" toast and a finishing screen mark a reset the device accepted.
		assertEquals("Reset_S", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
	}

	@Test
	public void theOwnerReceivesTheResetCodeAndTheDeviceTakesIt() throws Exception {
		Activity c = askResetCode(1);
		// For row 1 the code goes to the owner's email, so the code field stays empty.
		assertEquals("code_send_to:owner@example.com  pls_check", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) c.findViewById(R.id.check_code_code)).getText().toString());
		List<String> codes = Files.readAllLines(new File("target/standin-http/codes.txt").toPath());
		// The last line of codes.txt is the newest code sent; its second space-separated word is
		// the code itself.
		String last = codes.get(codes.size() - 1);
		assertTrue(last, last.endsWith("sent to owner@example.com for a1b2c3d4e5f60011"));
		setNewPassword(c, last.split(" ")[1]);
	}

	@Test
	public void anotherDeviceIsResetByTheSecurityCodeGiven() throws Exception {
		Activity c = askResetCode(2);
		// For row 2 the reply carries the code, which arrives already filled in with 6 characters.
		String code = ((EditText) c.findViewById(R.id.check_code_code)).getText().toString();
		assertEquals(6, code.length());
		setNewPassword(c, code);
	}

	@Test
	public void aForeignQrTextIsAnIllegalCode() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		RetrievePasswordActivity r = resetScreen(1);
		r.findViewById(R.id.retrieve_pwd_btn).performClick();
		Intent scan = shadowOf(r).getNextStartedActivity();
		// A scan that is not a device reset code; the toast may come only after a web round trip,
		// hence the waitFor.
		shadowOf(r).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("core_result", "https://shop.example/item/12345678"));
		waitFor(() -> "Illegal_QR_code".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Illegal_QR_code", ShadowToast.getTextOfLatestToast());
	}
}
