/*
 * Checks two live-view flows of MonitorActivity: a fish-eye camera started through actionStart,
 * and a composed multi-channel camera opened by tapping its row in the main device list. Private
 * state is read through ReflectionHelpers (mMonitorPlayers, mSwitchFishEyeView, mMultiWndCount),
 * so those field names must match the activity. The current channel is shared through
 * DataCenter.Instance().nOptChannel. Time moves with idleFor, so delayed and periodic work on the
 * main looper runs as virtual seconds pass.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.monitor.MonitorPlayer;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.myeye.widget.SplitRelativeLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.xmgl.vrsoft.VRSoftGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view of the fish-eye camera (VR modes) and of the camera that composes its channels in one picture (split). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewModesTest {

	private static void idle(int seconds) {
		// idleFor advances the main looper clock by the given seconds and runs every task that
		// falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static MonitorPlayer player(MonitorActivity a) {
		// Only the first player of the activity's array is used; both flows play in it.
		return ReflectionHelpers.<MonitorPlayer[]>getField(a, "mMonitorPlayers")[0];
	}

	@Test
	public void theFishEyeCamerasVrSwitchShowsAndItsModesShapeTheView() {
		CloudLogin.login("demo", "demo1234");
		List<PlayInfo> list = new ArrayList<PlayInfo>();
		list.add(new PlayInfo(0, "a1b2c3d4e5f60044"));
		// A bare activity exists only to launch from. actionStart starts an intent, which is then
		// taken back and used to build MonitorActivity.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MonitorActivity.actionStart(from, list);
		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		// Three virtual seconds give the stream time to start and report its lens before the view
		// is inspected.
		idle(3);
		// The camera's stream carried its 360° lens: the window draws a VR view and the switch offers its modes.
		VRSoftGLView view = (VRSoftGLView) player(a).getVideo().GetView(0);
		assertEquals(0, view.getType());
		SwitchFishEyeView vr = ReflectionHelpers.getField(a, "mSwitchFishEyeView");
		assertEquals(View.VISIBLE, vr.getVisibility());
		// The first child of the switch opens the mode list, and the second child holds the five
		// mode entries.
		vr.getChildAt(0).performClick();
		ViewGroup modes = (ViewGroup) vr.getChildAt(1);
		assertEquals(5, modes.getChildCount());
		assertEquals("Fish_Cylinder", ((TextView) modes.getChildAt(2)).getText().toString());
		// The shape set equals the index of the mode clicked: the entry at index 2 gives shape 2,
		// and the entry at index 1 below gives shape 1.
		modes.getChildAt(2).performClick();
		assertEquals(2, view.getShape());
		// The switch is clicked again, and the mode list is fetched anew before the second pick.
		vr.getChildAt(0).performClick();
		((ViewGroup) vr.getChildAt(1)).getChildAt(1).performClick();
		assertEquals(1, view.getShape());
	}

	private static void tap(View v, float x, float y, long at) {
		// A tap is a down event at time at and an up event 50 ms later at the same point, with no
		// meta state.
		MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	@Test
	public void theComposedCameraSplitsInFourAndInOneAndADoubleTapZoomsToAWindow() {
		CloudLogin.login("demo", "demo1234");
		// Opens the main screen, which shows the device list of the logged-in account.
		MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idle(1);
		// Its row in the device list, then its first channel, as a user opens it.
		MyExpandableListView devices = (MyExpandableListView) main.findViewById(R.id.MyListView);
		ExpandableListAdapter adapter = devices.getExpandableListAdapter();
		// Walks the group views until one shows "Warehouse NVR"; that device must be in the list.
		int group = 0;
		while (!"Warehouse NVR".equals(((TextView) adapter.getGroupView(group, false, null, devices)
				.findViewById(R.id.device_list_name)).getText().toString())) {
			group++;
		}
		// The first click expands the device's group. The idle lets its channels load, and the
		// click on child 0 starts MonitorActivity.
		devices.performItemClick(null, devices.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		idle(2);
		devices.performItemClick(null, devices.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		MonitorActivity a = Robolectric.buildActivity(MonitorActivity.class, started).setup().get();
		idle(3);
		SplitRelativeLayout split = (SplitRelativeLayout) a.findViewById(R.id.relative_split);
		// One channel of the composed picture: no split over the window, which plays.
		assertEquals(View.GONE, split.getVisibility());
		assertTrue(a.findViewById(R.id.mywndviews).isShown());
		assertEquals(XMMediaPlayer.STATE_PLAY, player(a).getPlayState(0));

		a.findViewById(R.id.btnWndSelect4).performClick();
		idle(3);
		assertEquals(View.VISIBLE, split.getVisibility());
		assertFalse(split.isSingleWnd());
		// A tap on the lower right window makes its channel (4) current; a double tap on the lower left one (3) zooms to it.
		View video = a.findViewById(R.id.fl);
		// The point (3/4 of the width, 3/4 of the height) lies in the lower right quarter of the
		// 2×2 grid. With a 400×300 view that is (300, 225), and nOptChannel counts from 0, so the
		// fourth channel is 3.
		tap(video, video.getWidth() * 3 / 4f, video.getHeight() * 3 / 4f, SystemClock.uptimeMillis());
		idle(1);
		assertEquals(3, DataCenter.Instance().nOptChannel);
		long now = SystemClock.uptimeMillis();
		// The second tap goes down at now+150, 100 ms after the first tap's up at now+50, so the
		// two taps count as a double tap on the lower left window, channel index 2.
		tap(video, video.getWidth() / 4f, video.getHeight() * 3 / 4f, now);
		tap(video, video.getWidth() / 4f, video.getHeight() * 3 / 4f, now + 150);
		idle(3);
		assertEquals(2, DataCenter.Instance().nOptChannel);
		// After the zoom the activity is back to one window, and the split layout is hidden.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(a, "mMultiWndCount"));
		assertEquals(View.GONE, split.getVisibility());

		// Opened again while the phone keeps a wrong password for it: with the right one the composed channel plays again.
		FunSDK.DevSetLocalPwd("a1b2c3d4e5f60055", "admin", "wrong");
		// The same started intent is reused, so the same channel is opened again.
		MonitorActivity again = Robolectric.buildActivity(MonitorActivity.class, started).setup().get();
		idle(1);
		MonitorActivityTest.answerPasswordPrompt("ware1234");
		idle(3);
		assertEquals(XMMediaPlayer.STATE_PLAY, player(again).getPlayState(0));
	}
}
