/*
 * Opens device settings screens under Robolectric and checks that their settings are read and
 * saved. open() sets DataCenter's chosen device and channel, passes the same values as extras, and
 * drains the looper. save() taps the shared save button. A finished activity counts as success,
 * and the newest alert dialog holds any error text. The face entry tests register a front camera
 * with ShadowCamera, draw the window once, and feed NV21 preview frames into the face view until
 * it captures. Not every test logs in first.
 */
package com.mobile.myeye.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.ShadowNv21YuvImage;
import com.mobile.myeye.setting.faceentry.contact.FeatureExtractProxy;
import com.mobile.myeye.setting.faceentry.view.CameraActivity;
import com.mobile.myeye.setting.faceentry.widget.FaceFeatureExtractView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

	/**
	 * Builds the screen through resume, then drains the main looper so that tasks posted during
	 * setup have run before the test reads it.
	 */
	private <T extends Activity> T open(Class<T> cls, String sn, int channel) {
		DataCenter.Instance().strOptDevID = sn;
		DataCenter.Instance().nOptChannel = channel;
		T a = Robolectric.buildActivity(cls, new Intent().putExtra("devSn", sn).putExtra("channel", channel)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Every screen saved here uses iv_dev_video_setting_save_btn as its save button.
	 */
	private void save(Activity a) {
		a.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The message of the newest AlertDialog, taken as the error the screen showed.
	 */
	private String errorText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void changedPasswordKeepsWorking() {
		DevModifyPwd a = open(DevModifyPwd.class, "a1b2c3d4e5f60011", 0);
		((EditText) a.findViewById(R.id.etPwd1)).setText("wrong");
		((EditText) a.findViewById(R.id.etPwd2)).setText("door5678");
		((EditText) a.findViewById(R.id.etPwd3)).setText("door5678");
		// A wrong old password keeps the screen open, and the error text must start with the SDK
		// error name.
		save(a);
		assertFalse(a.isFinishing());
		assertTrue(errorText(), errorText().startsWith("EE_DVR_PASSWORD_NOT_VALID"));
		((EditText) a.findViewById(R.id.etPwd1)).setText("");
		// With the old password emptied, the save succeeds and the screen finishes.
		save(a);
		assertTrue(a.isFinishing());
		// Another screen then opens and saves on the same device, which checks that it can still
		// be reached after the change.
		DevImageSettingActivity image = open(DevImageSettingActivity.class, "a1b2c3d4e5f60011", 0);
		assertFalse(image.isFinishing());
		save(image);
		assertTrue(image.isFinishing());
	}

	@Test
	public void recorderEncodeIsReadAndSaved() {
		CloudLogin.login("demo", "demo1234");
		DevEncodeSettingActivity a = open(DevEncodeSettingActivity.class, "a1b2c3d4e5f60022", 0);
		assertEquals(View.GONE, a.findViewById(R.id.TxtNotSupport).getVisibility());
		// Values as read from the device: index 4 in the main definition spinner and 1 for the
		// voice check box.
		assertEquals(4, a.GetIntValue(R.id.sp_main_definition));
		assertEquals(1, a.GetIntValue(R.id.ck_main_voice));
		// Sets the spinner to 2 and flips the check box with a click before saving.
		a.SetValue(R.id.sp_main_definition, 2);
		a.findViewById(R.id.ck_main_voice).performClick();
		save(a);
		assertTrue(a.isFinishing());
		// A fresh screen must read back what was saved: 2 and 0.
		DevEncodeSettingActivity b = open(DevEncodeSettingActivity.class, "a1b2c3d4e5f60022", 0);
		assertEquals(2, b.GetIntValue(R.id.sp_main_definition));
		assertEquals(0, b.GetIntValue(R.id.ck_main_voice));
	}

	@Test
	public void wrongDevicePasswordHasItsOwnText() {
		// Opened without a login, this screen must show an alert whose text starts with
		// EE_DVR_PASSWORD_NOT_VALID.
		open(DevEncodeSettingActivity.class, "a1b2c3d4e5f60022", 0);
		assertTrue(errorText(), errorText().startsWith("EE_DVR_PASSWORD_NOT_VALID"));
	}

	@Test
	public void frontDoorOffersVolumeFaceAndNetworkRows() {
		CloudLogin.login("demo", "demo1234");
		DevSettingActivity menu = open(DevSettingActivity.class, "a1b2c3d4e5f60011", 0);
		ListView list = menu.findViewById(R.id.DevSet_List);
		int found = 0;
		// Walks every row of the settings list, names each one by its MoreId entry, and opens only
		// the three wanted rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String row = (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("MoreId");
			if (row.equals("Set_Dev_Audio_Volume") || row.equals("network_set") || row.equals("import_Face_Image")) {
				// The click queues the next activity, which is built from that intent and must
				// stay open.
				list.performItemClick(null, i, i);
				Intent next = shadowOf(menu).getNextStartedActivity();
				Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(row, screen.isFinishing());
				// The face import row is only opened; the other two must also finish on save.
				if (!row.equals("import_Face_Image")) {
					save(screen);
					assertTrue(row, screen.isFinishing());
				}
				found++;
			}
		}
		// All three rows must be in the list.
		assertEquals(3, found);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The face entry screen of the front door, on a phone with a front camera or without one. */
	private ActivityController<CameraActivity> faceEntry(boolean frontCamera) {
		// Only the front-camera feature flag follows the argument; camera 1 is always registered
		// as front facing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("devSn", "a1b2c3d4e5f60011")
				.putExtra("channel", 0).putExtra("name", "Ann").putExtra("sex", "female").putExtra("birth_year", 1990)).setup();
		View root = c.get().getWindow().getDecorView();
		// Draws the decor view into a bitmap once and dispatches onDraw, so draw-time listeners
		// run before any frame is sent.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		root.getViewTreeObserver().dispatchOnDraw();
		return c;
	}

	/** The front camera shows a face in the middle until the screen has captured it. */
	private void showFace(CameraActivity a) {
		// An NV21 preview frame of the front camera: grey, with a skin-toned face in the middle.
		Camera.Size size = Camera.open(1).getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 layout: w·h luma bytes, then w·h/2 bytes of V and U pairs at half resolution.
		// Example: a 640×480 frame is 460,800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The face box is the middle quarter of the width and third of the height, |x −
				// w/2| < w/8 and |y − h/2| < h/6.
				boolean face = Math.abs(x - w / 2) < w / 8 && Math.abs(y - h / 2) < h / 6;
				frame[y * w + x] = (byte) (face ? 155 : 60);
				// Each 2×2 block shares the V byte at the even index and the U byte at the odd
				// index of chroma row y/2; 128 leaves the background grey, while 160 and 103 tint
				// the face.
				frame[w * h + (y / 2) * w + (x & ~1)] = (byte) (face ? 160 : 128);
				frame[w * h + (y / 2) * w + (x | 1)] = (byte) (face ? 103 : 128);
			}
		}
		FaceFeatureExtractView camera = a.findViewById(R.id.face_detect_view_camera_activity);
		// The same frame is sent FeatureExtractProxy.STEPS times, once for each step.
		for (int i = 0; i < FeatureExtractProxy.STEPS; i++) {
			camera.onPreviewFrame(frame, null);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowNv21YuvImage.class)
	public void centredFaceIsCapturedOnTheDefaultScreenAndSent() throws InterruptedException {
		ActivityController<CameraActivity> c = faceEntry(true);
		CameraActivity a = c.get();
		showFace(a);
		// the face picture is kept in the app's own files while the screen is open, and only there
		File kept = new File(a.getFilesDir(), "faceImage/tempFaceImage.jpg");
		for (int i = 0; i < 50 && !kept.isFile(); i++) {
			Thread.sleep(100);
		}
		assertTrue(kept.isFile());
		// Nothing is written under external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "faceImage").exists());
		a.findViewById(R.id.tv_camera_activity_skip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Skip ends the screen with result code 200.
		assertEquals(200, shadowOf(a).getResultCode());
		c.pause().stop().destroy();
		// Destroying the screen removes the kept picture.
		assertFalse(kept.exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowNv21YuvImage.class)
	public void faceRefusedByTheDeviceCanBeSentAgain() {
		CameraActivity a = faceEntry(true).get();
		showFace(a);
		// A different local password for the admin account makes the send fail with the password
		// error.
		FunSDK.DevSetLocalPwd("a1b2c3d4e5f60011", "admin", "changed elsewhere");
		a.findViewById(R.id.iv_camera_activity_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(errorText(), errorText().startsWith("EE_DVR_PASSWORD_NOT_VALID"));
		// With the empty password back, a second send goes through and the hint asks for the left
		// side of the face.
		FunSDK.DevSetLocalPwd("a1b2c3d4e5f60011", "admin", "");
		a.findViewById(R.id.iv_camera_activity_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FunSDK.TS("Please_enter_the_left_side_face"), ((TextView) a.findViewById(R.id.tv_camera_activity_hint)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void faceEntryOpensOnAPhoneWithoutAFrontCamera() {
		// Only the feature flag is off; opening must not finish the screen.
		CameraActivity a = faceEntry(false).get();
		assertFalse(a.isFinishing());
	}
}
