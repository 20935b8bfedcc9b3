/*
 * Opens the general settings screen, clicks the row tagged as the device-update-type setting, and
 * checks that the choice fragment it shows covers the list fully and holds its own settings list
 * of five children.
 */
package com.mobile.myeye.activity;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.mobile.myeye.R;
import com.mobile.myeye.dialog.SettingDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingActivityTest {

	@Test
	public void updateTypeChoiceHidesTheListBelowIt() {
		GeneralSettingActivity a = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_settings);
		for (int i = 0; i < rows.getChildCount(); ++i) {
			// Rows are matched by the identity of their tag. This works because the tag is the
			// enum constant itself, and every row with that tag is clicked.
			if (rows.getChildAt(i).getTag() == SettingDlg.SettingType.DEVICE_UPDATE_TYPE) {
				rows.getChildAt(i).performClick();
			}
		}
		// The fragment transaction started by the click runs on the looper; without this idle,
		// findFragmentByTag would find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment choice = a.getFragmentManager().findFragmentByTag("DevFragment");
		// An opaque screen: three rows and two lines between them, nothing of the list behind.
		assertEquals(0xFF, ((ColorDrawable) choice.getView().getBackground()).getAlpha());
		assertEquals(5, ((ViewGroup) choice.getView().findViewById(R.id.ll_settings)).getChildCount());
	}
}
