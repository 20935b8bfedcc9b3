/*
 * Checks the main screen after a demo login. The device panel shows the account's five devices in
 * order, each with an icon colored by online state. The side menu switches both the panel and the
 * title. Back presses open the menu and then exit, and the logout control returns to the login
 * page. Rows are built directly through the adapters' getGroupView and getView, so the checks do
 * not depend on which rows are laid out on screen.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.view.MyExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEyeMainActivityTest {
	/**
	 * The two fill colors expected on a row's state icon. They are compared with the
	 * GradientDrawable's default color.
	 */
	private static final int ONLINE = 0xFF1E88E5, OFFLINE = 0xFFBDBDBD;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheAccountsDevicesWithTheirOnlineState() {
		CloudLogin.login("demo", "demo1234");
		// The data center already holds the five devices before the screen is built, so the list's
		// group count can be checked against that number.
		assertEquals(5, DataCenter.Instance().GetDevList().size());

		MyEyeMainActivity a = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idle();
		assertEquals("DeviceList", ((TextView) a.findViewById(R.id.txt_choose)).getText().toString());
		MyExpandableListView list = (MyExpandableListView) a.findViewById(R.id.MyListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(5, adapter.getGroupCount());
		// The online devices first, then the offline one, each with its state's icon.
		String[] names = { "Front door", "Shop recorder", "Lobby fisheye", "Warehouse NVR", "Garage" };
		int[] states = { ONLINE, ONLINE, ONLINE, ONLINE, OFFLINE };
		for (int i = 0; i < names.length; i++) {
			// A null convertView makes the adapter inflate a fresh row for each group.
			View row = adapter.getGroupView(i, false, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.device_list_name)).getText().toString());
			GradientDrawable icon = (GradientDrawable) row.findViewById(R.id.device_list_ico).getBackground();
			// getColor returns a ColorStateList, and its default color is the solid fill set for
			// the device's state.
			assertEquals(states[i], icon.getColor().getDefaultColor());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_preview).getVisibility());
	}

	@Test
	public void theMenuOpensEachPanelLogoutReturnsToLoginAndBackTwiceExits() {
		CloudLogin.login("demo", "demo1234");
		MyEyeMainActivity a = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idle();
		ListView menu = (ListView) a.findViewById(R.id.listview_listshow);
		int[] panels = { R.id.relativeLayout_new_device_list, R.id.relativeLayout_video, R.id.relativeLayout_photo,
				R.id.relativeLayout_push, R.id.relativeLayout_retrieve_pwd, R.id.relativeLayout_setting };
		String[] titles = { "DeviceList", "Local_Records", "LocalAlbum", "Push", "reset_Dev_Pwd", "Settings" };
		// Finds each title's row by its text rather than assuming the menu order. If a title
		// repeated, the last match would win.
		for (int p = 0; p < panels.length; p++) {
			int row = -1;
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				View v = menu.getAdapter().getView(i, null, menu);
				if (((TextView) v).getText().toString().equals(titles[p])) {
					row = i;
				}
			}
			// The title is used as the failure message, so a failure names the missing menu entry.
			assertTrue(titles[p], row >= 0);
			// A built row view is passed so the listener gets a non-null view. Both position and
			// id equal the row index.
			menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
			idle();
			assertEquals(titles[p], ((TextView) a.findViewById(R.id.txt_choose)).getText().toString());
			assertEquals(titles[p], View.VISIBLE, a.findViewById(panels[p]).getVisibility());
		}

		// back opens the menu first, then twice within 3 s exits
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		// A fresh main screen is built because the first one is already finishing.
		MyEyeMainActivity b = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		b.findViewById(R.id.cancellationimage).performClick();
		Intent next = shadowOf(b).getNextStartedActivity();
		assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
		// Logout resets the login type in the data center's login attributes to 0.
		assertEquals(0, DataCenter.Instance().getLoginAttribute().getLoginType());
		assertTrue(b.isFinishing());
	}
}
