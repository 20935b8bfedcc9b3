/*
 * A single Robolectric test drives the whole run: it grants every permission the manifest
 * requests, optionally fakes the Wi-Fi around the phone, builds the start intent and launches that
 * activity. It then advances the main looper and real time together in 100 ms slices. In each
 * slice, new activity starts in this package become the front screen, and started or stopped
 * services are created, given start commands or destroyed. At the end it draws the front activity,
 * or a showing dialog, into a 1080x1920 bitmap, saves it and walks its views for text.
 */
package com.mobile.myeye;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as Android would, from the manifest's Application and
 * its LAUNCHER activity (or -Dactivity=..., with -Dextras=key=value,...), lets the main looper and
 * timers run for -Dseconds (default 8), follows the activities the app opens itself, then writes a
 * PNG of the screen in front to target/screens/ and prints the texts visible on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowPageLoadingWebView.class, ShadowJoiningWifiManager.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Granting everything up front lets permission checks pass without any runtime prompt.
		if (pkg.requestedPermissions != null) {
			shadowOf(app).grantPermissions(pkg.requestedPermissions);
		}
		// -Dwifi=<ssid>:<password>;<ssid>;...: the phone on the first Wi-Fi (saved and joined), the
		// others (e.g. a camera's access point, IPC_<serial>) around it
		String wifi = System.getProperty("wifi", "");
		// A value starting with ${ is an unfilled build placeholder and counts as unset, here and
		// for activity, extras and seconds.
		if (!wifi.isEmpty() && !wifi.startsWith("${")) {
			WifiManager wm = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
			List<ScanResult> around = new ArrayList<>();
			for (String ssid : wifi.split(";")) {
				// Each SSID becomes a WPA2 scan result with level -50 and frequency 2412, and a
				// BSSID ending in its list index; the password after the colon is not used here.
				around.add(ShadowScanResult.newInstance(ssid.split(":")[0], "02:00:00:00:00:0" + around.size(), "[WPA2-PSK-CCMP]", -50, 2412));
			}
			shadowOf(wm).setScanResults(around);
			WifiConfiguration home = new WifiConfiguration();
			home.SSID = "\"" + around.get(0).SSID + "\"";
			// For "home:secret;IPC_1" the first entry yields the password secret, stored in quotes
			// as WifiConfiguration expects.
			home.preSharedKey = "\"" + (wifi.split(";")[0] + ":").split(":")[1] + "\"";
			// With attemptConnect true, ShadowJoiningWifiManager makes this network the current
			// connection.
			wm.enableNetwork(wm.addNetwork(home), true);
		}
		Intent intent = new Intent();
		String activity = System.getProperty("activity", "");
		// Without -Dactivity the manifest's launcher activity is resolved, the same one a home
		// screen would start.
		if (activity.isEmpty() || activity.startsWith("${")) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
			intent = main.setClassName(app, info.activityInfo.name);
		} else {
			// A leading dot is relative to the app package, as in the manifest, so .Foo becomes
			// the package name followed by .Foo.
			intent.setClassName(app, activity.startsWith(".") ? app.getPackageName() + activity : activity);
		}
		String extras = System.getProperty("extras", "");
		if (!extras.startsWith("${")) {
			for (String pair : extras.split(",")) {
				if (pair.contains("=")) {
					// Each key=value pair becomes a string extra split at the first =, so values
					// may themselves contain =; pairs without = are skipped.
					intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			}
		}
		// An unfilled ${…} value is replaced by 8 before parsing.
		int seconds = Integer.parseInt(System.getProperty("seconds", "8").replaceAll("\\$\\{.*", "8"));
		Activity front = launch(intent);
		Map<String, ServiceController<?>> services = new HashMap<>();
		// seconds*10 slices of 100 ms each: the sleep lets the app's real threads run, while
		// idleFor moves the looper's clock by the same amount.
		for (int i = 0; i < seconds * 10; ++i) {
			// the looper's clock and the app's own timer threads (java.util.Timer) both move on
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			// All activities started during a slice are launched in order, so the last one opened
			// becomes the front screen. Starts without a component, or for other packages, are
			// only logged.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					System.out.println("[start] opened " + next.getComponent().getShortClassName());
					front = launch(next);
				} else {
					System.out.println("[start] asked another app: " + next);
				}
			}
			// the services the app starts run as Android runs them: created once, a start command for each start
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				// Services are keyed by class name. The first start builds and creates the
				// service, and every start, including the first, delivers onStartCommand with the
				// slice number plus one as start id. Intents that resolve to no service are
				// dropped.
				ResolveInfo info = app.getPackageManager().resolveService(next, 0);
				if (info != null) {
					ServiceController<?> s = services.get(info.serviceInfo.name);
					if (s == null) {
						s = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), next).create();
						services.put(info.serviceInfo.name, s);
					}
					s.withIntent(next).startCommand(0, i + 1);
				}
			}
			while ((next = shadowOf(app).getNextStoppedService()) != null) {
				// A stop for a service this loop created destroys it and forgets it, so a later
				// start creates it anew.
				ServiceController<?> s = next.getComponent() == null ? null : services.remove(next.getComponent().getClassName());
				if (s != null) {
					s.destroy();
				}
			}
		}
		System.out.println("[start] screen in front: " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
		View root = front.getWindow().getDecorView();
		// A dialog still showing is captured instead of the activity, because it lies on top of
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[start] dialog showing:");
			root = dialog.getWindow().getDecorView();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// The view is measured and laid out at a fixed 1080x1920 before drawing, so the picture
		// does not depend on the host's display. NATIVE graphics mode is what makes draw produce
		// real pixels.
		int w = 1080, h = 1920;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named after the front activity, so a later run that ends on the same screen
		// overwrites it.
		File png = new File(dir, front.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot: " + png.getAbsolutePath());
		printTexts(root);
	}

	// Builds the named activity through Robolectric's setup (create, start, resume) with the
	// intent, so getIntent returns it; an unknown class fails the run.
	private static Activity launch(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void printTexts(View view) {
		// Hidden subtrees are skipped, including everything under a hidden group; INVISIBLE and
		// GONE both count as hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				printTexts(group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text wins over hint, and a TextView with neither prints nothing. Buttons and
			// EditTexts are TextViews too, so their labels and hints appear.
			if (text.getText().length() > 0) {
				System.out.println("[text] " + text.getText());
			} else if (text.getHint() != null && text.getHint().length() > 0) {
				System.out.println("[hint] " + text.getHint());
			}
		}
	}
}
