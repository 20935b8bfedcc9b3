package com.mobile.myeye.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.userlogin.LoginAttribute;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.MyExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEyeMainActivityTest {
	private static final int ONLINE = 0xFF1E88E5, OFFLINE = 0xFFBDBDBD;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in to the stand-in cloud as LoginPageActivity does, filling DataCenter from the 5000 reply. */
	private static void login(final String name, String pwd) {
		LoginAttribute attribute = new LoginAttribute();
		attribute.setLoginType(1);
		attribute.setLoginByInternet(true);
		DataCenter.Instance().setLoginAttribute(attribute);
		final SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
		sp.setSettingParam("login_type", 1);
		sp.setSettingParam("user_username", name);
		int user = FunSDK.RegUser(new IFunSDKResult() {
			@Override
			public int OnFunSDKResult(Message msg, MsgContent ex) {
				assertEquals(5000, msg.what);
				assertEquals(true, msg.arg1 >= 0);
				DataCenter.Instance().UpdateData(ex.pData);
				sp.setSettingParam("user_id", msg.arg1);
				return 0;
			}
		});
		FunSDK.MyInitNetSDK();
		FunSDK.SysInitNet("arsp.cloud.example;arsp1.cloud.example;arsp2.cloud.example", 15010);
		FunSDK.SysGetDevList(user, name, pwd, 0);
		idle();
		FunSDK.UnRegUser(user);
	}

	@Test
	public void showsTheAccountsDevicesWithTheirOnlineState() {
		login("demo", "demo1234");
		assertEquals(3, DataCenter.Instance().GetDevList().size());

		MyEyeMainActivity a = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idle();
		assertEquals("DeviceList", ((TextView) a.findViewById(R.id.txt_choose)).getText().toString());
		MyExpandableListView list = (MyExpandableListView) a.findViewById(R.id.MyListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		// The online devices first, then the offline one, each with its state's icon.
		String[] names = { "Front door", "Shop recorder", "Garage" };
		int[] states = { ONLINE, ONLINE, OFFLINE };
		for (int i = 0; i < names.length; i++) {
			View row = adapter.getGroupView(i, false, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.device_list_name)).getText().toString());
			GradientDrawable icon = (GradientDrawable) row.findViewById(R.id.device_list_ico).getBackground();
			assertEquals(states[i], icon.getColor().getDefaultColor());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_preview).getVisibility());
	}
}
