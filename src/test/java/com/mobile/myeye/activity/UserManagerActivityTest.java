/*
 * Puts the app in the state a third-party login leaves, then drives the account screen and the
 * phone binding screen it opens for a result. weChatLogin talks to FunSDK directly: it registers a
 * callback, registers the user, fetches the device list and idles after each call so the replies
 * arrive. It then writes login type 4 and the credentials into DataCenter and SPUtil, where the
 * screens read them. The test compares the account screen's rows before and after the binding
 * result comes back.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.userlogin.LoginAttribute;
import com.mobile.myeye.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen after a third-party login. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerActivityTest {

	private static void idle() {
		// idle runs everything already queued on the main looper without moving the clock, which
		// is how SDK replies posted there get delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rows(UserManagerActivity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.user_manager_List)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is a map whose "MoreId" value names the row; these names are what the test
			// compares.
			rows.add((String) ((Map<?, ?>) adapter.getItem(i)).get("MoreId"));
		}
		return rows;
	}

	/**
	 * The state a WeChat login leaves (login type 4, the account under the WeChat keys): an account
	 * with no phone or email, as binding a new WeChat identity makes, logged in to the stand-in cloud.
	 */
	private static void weChatLogin(String name, String pwd) {
		// The SDK is started and given the server's host and port before any user is registered.
		FunSDK.MyInitNetSDK();
		FunSDK.SysInitNet("arsp.cloud.example", 15010);
		// The returned handle routes the replies of later Sys calls to this callback.
		int user = FunSDK.RegUser(new IFunSDKResult() {
			@Override
			public int OnFunSDKResult(Message msg, MsgContent ex) {
				// Only replies whose what is 5000 are handled: an arg1 below zero fails the test,
				// and otherwise the payload goes to DataCenter.
				if (msg.what == 5000) {
					assertTrue(msg.arg1 >= 0);
					DataCenter.Instance().UpdateData(ex.pData);
				}
				return 0;
			}
		});
		FunSDK.SysRegUserToXM(user, name, pwd, "", "", 0);
		// Each reply is posted to the main looper, so the looper is idled after each call.
		idle();
		FunSDK.SysGetDevList(user, name, pwd, 0);
		idle();
		// The handle is released once its replies have been taken.
		FunSDK.UnRegUser(user);
		LoginAttribute attribute = new LoginAttribute();
		attribute.setLoginType(4);
		attribute.setLoginByInternet(true);
		DataCenter.Instance().setLoginAttribute(attribute);
		SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
		// The same type and credentials are saved under the keys the app reads, so a screen built
		// afterwards sees this login.
		sp.setSettingParam("login_type", 4);
		sp.setSettingParam("user_name_wechat", name);
		sp.setSettingParam("user_password_wechat", pwd);
	}

	@Test
	public void bindingAPhoneAfterAWeChatLoginRemovesTheBindingRow() throws Exception {
		weChatLogin("wx_wei01", "wxPass123");
		// The screen is built only after the login state is in place, and the idle lets its list
		// fill.
		UserManagerActivity a = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		idle();
		// no device-password row after a third-party login: binding is the first row
		List<String> expected = new ArrayList<String>();
		expected.add("binding_account");
		expected.add("Cancel_Account");
		assertEquals(expected, rows(a));

		ListView list = (ListView) a.findViewById(R.id.user_manager_List);
		// Clicking position 0 with that row's view acts as a tap on the binding row, which starts
		// the binding screen for a result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BindngPhoneActivity.class.getName(), forResult.intent.getComponent().getClassName());

		BindngPhoneActivity bind = Robolectric.buildActivity(BindngPhoneActivity.class, forResult.intent).setup().get();
		((EditText) bind.findViewById(R.id.binding_contact)).setText("13800138000");
		bind.findViewById(R.id.binding_send_code).performClick();
		idle();
		// The code sent to the number is read from codes.json in the app's files directory, where
		// it is stored under the phone number.
		File codes = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin"), "codes.json");
		String code = new JSONObject(new String(Files.readAllBytes(codes.toPath()), StandardCharsets.UTF_8))
				.getString("13800138000");
		((EditText) bind.findViewById(R.id.binding_code)).setText(code);
		bind.findViewById(R.id.binding_ok).performClick();
		idle();
		assertTrue(bind.isFinishing());
		// A result code of 1 is what the binding screen sets on success in this flow.
		assertEquals(1, shadowOf(bind).getResultCode());

		// The result is handed back with the intent of the original request, as the system would
		// deliver it; the account screen must then drop the binding row and keep the rest.
		shadowOf(a).receiveResult(forResult.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		expected.remove("binding_account");
		assertEquals(expected, rows(a));
	}
}
