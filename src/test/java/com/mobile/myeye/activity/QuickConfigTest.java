/*
 * Adds a camera over Wi-Fi for a newly registered account that has no devices, with
 * ShadowJoiningWifiManager installed through @Config. The quick-config path taps the add form's
 * buttons, types the Wi-Fi key into a dialog and builds the result screen from the intent started.
 * The AP-link path ends the quick-config countdown, follows its dialog to the direct-link list and
 * joins the camera's access point. Both paths end in addFound, which taps the found camera, names
 * it and checks that the intent back to the main screen carries its id and name. The find helper
 * locates dialog widgets by their text or type instead of by id.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.R;
import com.mobile.myeye.ShadowJoiningWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Quick Wi-Fi config from the add-device form, and the AP link it offers, each adding the camera found. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJoiningWifiManager.class)
public class QuickConfigTest {
	/**
	 * The serial of the camera that joins. The access point's name is built from it, and the added
	 * device's id must equal it.
	 */
	private static final String CAMERA = "a1b2c3d4e5f60011";

	/**
	 * Moves the main looper's clock by whole seconds and runs every task that falls due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A fresh account (no devices yet), logged in. */
	private static void freshAccount() {
		// Points the SDK at the cloud server before registering. The register callback returns 0,
		// and its result is not examined.
		FunSDK.SysInitNet("arsp.cloud.example", 15010);
		FunSDK.SysRegUserToXM(FunSDK.RegUser((msg, ex) -> 0), "qcuser01", "qcPass123", "", "", 0);
		// One second lets the registration finish before the same name and password are used to
		// log in.
		idle(1);
		CloudLogin.login("qcuser01", "qcPass123");
	}

	/** The phone on its home Wi-Fi, with the camera's access point around. */
	private static WifiManager homeWifi() {
		// The application's Wi-Fi service. Its shadow lets the test set scan results, DHCP info
		// and the joined network.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Two networks: the home one the phone joins, and the camera's, whose SSID is IPC_
		// followed by its serial.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
				ShadowScanResult.newInstance("IPC_" + CAMERA, "00:12:31:a5:60:11", "[WPA2-PSK-CCMP]", -55, 2437)));
		// DhcpInfo holds each IPv4 address packed into an int with the first octet in the low
		// byte, as the comment on ipAddress shows.
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0A01A8C0; // 192.168.1.10
		dhcp.gateway = 0x0101A8C0;
		dhcp.netmask = 0x00FFFFFF;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiConfiguration home = new WifiConfiguration();
		// The SSID and key are wrapped in double quotes, the form WifiConfiguration uses for text
		// values.
		home.SSID = "\"HomeNet\"";
		home.preSharedKey = "\"homePass1\"";
		// addNetwork returns the new network's id, and enabling it with disableOthers true joins
		// the phone to HomeNet. Later checks read HomeNet back as the connected SSID.
		wifi.enableNetwork(wifi.addNetwork(home), true);
		return wifi;
	}

	/** Taps the camera found on the config screen, names it on the add screen and adds it to the account. */
	private static void addFound(QuickConfigResultActivity config) {
		// The found camera is drawn as the content layout's last child, after the radar and the
		// countdown. The ImageView check guards against anything else having been added last.
		RelativeLayout content = (RelativeLayout) config.findViewById(R.id.content);
		View found = content.getChildAt(content.getChildCount() - 1);
		assertEquals(ImageView.class, found.getClass());
		found.performClick();
		// The tap starts the add-by-search screen, which is then built from that intent so it
		// receives the found device.
		Intent toAdd = shadowOf(config).getNextStartedActivity();
		AddDeviceBySearchActivity add = Robolectric.buildActivity(AddDeviceBySearchActivity.class, toAdd).setup().get();
		((EditText) add.findViewById(R.id.add_search_name)).setText("Hallway");
		add.findViewById(R.id.add_search_ok).performClick();
		// One second lets the add request finish before the main screen is started.
		idle(1);
		Intent main = shadowOf(add).getNextStartedActivity();
		assertEquals(MyEyeMainActivity.class.getName(), main.getComponent().getClassName());
		// G.ToString turns the struct's id and name fields into strings so they can be compared.
		SDBDeviceInfo info = (SDBDeviceInfo) main.getSerializableExtra("info");
		assertEquals(CAMERA, G.ToString(info.st_0_Devmac));
		assertEquals("Hallway", G.ToString(info.st_1_Devname));
	}

	@Test
	public void theAddFormsQuickConfigAsksTheWifiPasswordAndAddsTheCameraFound() {
		freshAccount();
		MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		// The add form opens, and quick config is pressed while the phone has no Wi-Fi yet.
		main.findViewById(R.id.add_dev_btn).performClick();
		main.findViewById(R.id.quick_config_btn).performClick();
		// off Wi-Fi there is nothing to configure
		assertEquals("Wifi_Connect_Failed2", ShadowToast.getTextOfLatestToast());

		homeWifi();
		// with a key that is not the Wi-Fi's no camera joins it
		QuickConfigResultActivity config = quickConfig(main, "notHomePass");
		// Ten seconds pass without any camera joining.
		idle(10);
		assertEquals(2, ((ViewGroup) config.findViewById(R.id.content)).getChildCount()); // the radar and the countdown
		// Finishing this screen lets the next attempt start a new result screen.
		config.finish();
		config = quickConfig(main, "homePass1");
		// Four seconds are allowed for the camera to appear on the screen.
		idle(4);
		addFound(config);
		config.finish();
	}

	/** Quick config from the add form with the Wi-Fi password typed. */
	private static QuickConfigResultActivity quickConfig(MyEyeMainActivity main, String password) {
		// With the phone on HomeNet, the button now opens a dialog instead of showing a toast.
		main.findViewById(R.id.quick_config_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ViewGroup page = (ViewGroup) ask.getWindow().getDecorView();
		// The dialog names the connected network. find(page, null) then returns the first
		// EditText, which is the key field.
		assertEquals("HomeNet", ((android.widget.TextView) find(page, "HomeNet")).getText().toString());
		((EditText) find(page, null)).setText(password);
		find(page, "OK").performClick();
		Intent toConfig = shadowOf(main).getNextStartedActivity();
		assertEquals(QuickConfigResultActivity.class.getName(), toConfig.getComponent().getClassName());
		// linkType 0 marks quick config, while the AP link passes 1.
		assertEquals(0, toConfig.getIntExtra("linkType", -1));
		return Robolectric.buildActivity(QuickConfigResultActivity.class, toConfig).setup().get();
	}

	@Test
	public void theApLinkListsTheCamerasAccessPointConfiguresItAndAddsIt() throws Exception {
		freshAccount();
		WifiManager wifi = homeWifi();
		// quick config, as the add form starts it, whose countdown runs out before any camera answered
		Intent toQuick = new Intent(RuntimeEnvironment.getApplication(), QuickConfigResultActivity.class)
				.putExtra("wifiInfo", wifi.getConnectionInfo()).putExtra("wifiResult", wifi.getScanResults().get(0))
				.putExtra("wifiDhcp", wifi.getDhcpInfo()).putExtra("password", "homePass1").putExtra("linkType", 0);
		// The intent carries the extras the result screen reads: connection info, the first scan
		// result (HomeNet), DHCP info, the key and link type 0.
		QuickConfigResultActivity quick = Robolectric.buildActivity(QuickConfigResultActivity.class, toQuick).setup().get();
		// Message 0 on the private handler ends the countdown at once instead of waiting for it to
		// run out.
		ReflectionHelpers.<Handler>getField(quick, "mHandler").sendEmptyMessage(0);
		// idle(0) runs only the tasks already due, which delivers that message and shows the
		// dialog whose OK leads to the direct link.
		idle(0);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
		Intent toLink = shadowOf(quick).getNextStartedActivity();
		assertEquals(DirectLinkActivity.class.getName(), toLink.getComponent().getClassName());
		DirectLinkActivity link = Robolectric.buildActivity(DirectLinkActivity.class, toLink).setup().get();
		ListView list = (ListView) link.findViewById(R.id.lv_pderect_link_list);
		assertEquals(2, list.getAdapter().getCount()); // the header row and the camera's access point
		// Position 1 is the camera's access point, just past the header row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent toConfig = null;
		// Real time must pass, not only looper time. The test polls up to 100 times with a 100 ms
		// sleep (ten seconds at most), running due tasks each time, until the next screen is
		// started.
		for (int i = 0; i < 100 && toConfig == null; i++) {
			Thread.sleep(100);
			idle(0);
			toConfig = shadowOf(link).getNextStartedActivity();
		}
		assertNotNull(toConfig);
		// By now the phone is on the camera's access point. The quotes around the SSID are
		// stripped before comparing.
		assertEquals("IPC_" + CAMERA, wifi.getConnectionInfo().getSSID().replace("\"", ""));
		// linkType 1 marks the AP link into the result screen.
		assertEquals(1, toConfig.getIntExtra("linkType", -1));

		QuickConfigResultActivity config = Robolectric.buildActivity(QuickConfigResultActivity.class, toConfig).setup().get();
		// Seven seconds of looper time are allowed before the connection is read back.
		idle(7);
		// the camera took the home Wi-Fi, and the phone went back to it
		assertEquals("HomeNet", wifi.getConnectionInfo().getSSID().replace("\"", ""));
		addFound(config);
		config.finish();
	}

	/** The view showing text, or the first EditText when text is null. */
	private static View find(View v, String text) {
		// A depth-first search in which the first match in child order wins. A group with no match
		// below it returns null.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
			return null;
		}
		// When text is null, only an EditText matches.
		if (text == null) {
			return v instanceof EditText ? v : null;
		}
		// EditText extends TextView, so it is excluded: otherwise a typed key could match a
		// button's label.
		return v instanceof android.widget.TextView && !(v instanceof EditText)
				&& text.equals(((android.widget.TextView) v).getText().toString()) ? v : null;
	}
}
