package com.mobile.myeye.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

	private <T extends Activity> T open(Class<T> cls, String sn, int channel) {
		DataCenter.Instance().strOptDevID = sn;
		DataCenter.Instance().nOptChannel = channel;
		T a = Robolectric.buildActivity(cls, new Intent().putExtra("devSn", sn).putExtra("channel", channel)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void save(Activity a) {
		a.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String errorText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void changedPasswordKeepsWorking() {
		DevModifyPwd a = open(DevModifyPwd.class, "a1b2c3d4e5f60011", 0);
		((EditText) a.findViewById(R.id.etPwd1)).setText("wrong");
		((EditText) a.findViewById(R.id.etPwd2)).setText("door5678");
		((EditText) a.findViewById(R.id.etPwd3)).setText("door5678");
		save(a);
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.etPwd1)).setText("");
		save(a);
		assertTrue(a.isFinishing());
		assertFalse(open(DevImageSettingActivity.class, "a1b2c3d4e5f60011", 0).isFinishing());
	}

	@Test
	public void recorderEncodeIsReadAndSaved() {
		CloudLogin.login("demo", "demo1234");
		DevEncodeSettingActivity a = open(DevEncodeSettingActivity.class, "a1b2c3d4e5f60022", 0);
		assertEquals(View.GONE, a.findViewById(R.id.TxtNotSupport).getVisibility());
		assertEquals(4, a.GetIntValue(R.id.sp_main_definition));
		assertEquals(1, a.GetIntValue(R.id.ck_main_voice));
		a.SetValue(R.id.sp_main_definition, 2);
		a.findViewById(R.id.ck_main_voice).performClick();
		save(a);
		assertTrue(a.isFinishing());
		DevEncodeSettingActivity b = open(DevEncodeSettingActivity.class, "a1b2c3d4e5f60022", 0);
		assertEquals(2, b.GetIntValue(R.id.sp_main_definition));
		assertEquals(0, b.GetIntValue(R.id.ck_main_voice));
	}

	@Test
	public void wrongDevicePasswordHasItsOwnText() {
		open(DevEncodeSettingActivity.class, "a1b2c3d4e5f60022", 0);
		assertTrue(errorText(), errorText().startsWith("EE_DVR_PASSWORD_NOT_VALID"));
	}
}
