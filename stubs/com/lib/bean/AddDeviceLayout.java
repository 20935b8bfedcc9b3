/*
 * Stand-in for the vendor library's com.lib.bean.AddDeviceLayout: the holder of the add-device
 * form in the device list panel. It puts the app's AddDeviceFragment (made for that list and its
 * activity) into the panel's container, through the activity's fragment manager.
 */
package com.lib.bean;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.myeye.dialog.NewDeviceList;
import com.mobile.myeye.fragment.AddDeviceFragment;

public class AddDeviceLayout {
	private final AddDeviceFragment mAddDeviceFragment;

	public AddDeviceLayout(NewDeviceList deviceList, RelativeLayout container, FragmentActivity activity) {
		mAddDeviceFragment = new AddDeviceFragment(deviceList, activity);
		if (container.getId() == View.NO_ID) {
			container.setId(View.generateViewId());
		}
		activity.getSupportFragmentManager().beginTransaction().replace(container.getId(), mAddDeviceFragment)
				.commitAllowingStateLoss();
	}

	public AddDeviceFragment getAddDeviceFragment() {
		return mAddDeviceFragment;
	}
}
