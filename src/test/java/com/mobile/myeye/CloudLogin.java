/*
 * Performs a real login through FunSDK for tests: it sets the login attribute and the saved
 * account in SPUtil, registers a result callback, starts the network SDK and asks for the device
 * list. The main looper then runs for one second so the SDK's result reaches the callback. On
 * success the callback fills DataCenter and saves the user id. The callback is unregistered before
 * the asserts, so a reply arriving later is not seen.
 */
package com.mobile.myeye;

import android.os.Looper;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.userlogin.LoginAttribute;
import com.mobile.myeye.utils.SPUtil;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logs in to the stand-in cloud as LoginPageActivity does: login type, saved account, the device list in DataCenter. */
public class CloudLogin {

	public static void login(String name, String pwd) {
		LoginAttribute attribute = new LoginAttribute();
		attribute.setLoginType(1);
		attribute.setLoginByInternet(true);
		DataCenter.Instance().setLoginAttribute(attribute);
		final SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
		sp.setSettingParam("login_type", 1);
		sp.setSettingParam("user_username", name);
		sp.setSettingParam("user_password", pwd);
		// A one-element array lets the anonymous callback pass its result out; null means no
		// result arrived.
		final Integer[] result = { null };
		int user = FunSDK.RegUser(new IFunSDKResult() {
			@Override
			public int OnFunSDKResult(Message msg, MsgContent ex) {
				// Only the message whose what is 5000 is taken as the login result. An arg1 of
				// zero or more is success and is saved as the user id.
				if (msg.what == 5000) {
					result[0] = msg.arg1;
					if (msg.arg1 >= 0) {
						DataCenter.Instance().UpdateData(ex.pData);
						sp.setSettingParam("user_id", msg.arg1);
					}
				}
				return 0;
			}
		});
		FunSDK.MyInitNetSDK();
		FunSDK.SysInitNet("arsp.cloud.example;arsp1.cloud.example;arsp2.cloud.example", 15010);
		FunSDK.SysGetDevList(user, name, pwd, 0);
		// Robolectric's paused main looper runs posted work only when idled, so the callback runs
		// here if the SDK answers within that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FunSDK.UnRegUser(user);
		// Fails when no reply came in time or when the reply was negative.
		assertNotNull("no login result", result[0]);
		assertTrue("login refused: " + result[0], result[0] >= 0);
	}
}
