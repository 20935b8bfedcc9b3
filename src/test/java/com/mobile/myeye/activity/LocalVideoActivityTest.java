/*
 * Downloads one minute of the front door camera's recording through DownLoadService, opens it from
 * the list VideoListDlg builds, and plays it in LocalVideoActivity. The test checks the seek bar
 * range and the duration label, then pause and resume, the end-of-play toast, and seeking by a
 * drag after the end. Time passes only through idleFor on the main looper, so both the download
 * and the playback move in virtual seconds.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.CloudLogin;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.dialog.VideoListDlg;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.service.DownLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

	/**
	 * The same serial is used as the current device in DataCenter and in the download info.
	 */
	private static final String FRONT_DOOR = "a1b2c3d4e5f60011";

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Downloads today 08:00-08:01 of the front door as DownloadByDateFragment asks the service to. */
	private static void downloadOneMinute() {
		// Sets the current device and channel in the shared DataCenter together with the intent
		// below.
		DataCenter.Instance().strOptDevID = FRONT_DOOR;
		DataCenter.Instance().nOptChannel = 0;
		// Calendar months count from 0, hence the +1 below: March gives 3. Start and end share
		// today's date and hour 8. Only the end minute is set to 1, and the start minute and
		// seconds keep the values of a new struct.
		Calendar c = Calendar.getInstance();
		H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
		find.st_0_nChannelN0 = 0;
		find.st_2_startTime.st_0_dwYear = find.st_3_endTime.st_0_dwYear = c.get(Calendar.YEAR);
		find.st_2_startTime.st_1_dwMonth = find.st_3_endTime.st_1_dwMonth = c.get(Calendar.MONTH) + 1;
		find.st_2_startTime.st_2_dwDay = find.st_3_endTime.st_2_dwDay = c.get(Calendar.DAY_OF_MONTH);
		find.st_2_startTime.st_3_dwHour = find.st_3_endTime.st_3_dwHour = 8;
		find.st_3_endTime.st_4_dwMinute = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class);
		intent.putExtra("download_info", new DownloadInfo<H264_DVR_FINDINFO>(-1, FRONT_DOOR, find));
		// Creates the service, then delivers the intent through onStartCommand with flags 0 and
		// start id 1.
		Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		// Five virtual seconds give the download time to write its file.
		idle(5);
	}

	private static int progress(LocalVideoActivity a) {
		return ((SeekBar) a.findViewById(R.id.bottom_seekbar)).getProgress();
	}

	@Test
	public void playsADownloadedRecordingPickedInTheLocalRecordsListToItsEnd() {
		CloudLogin.login("demo", "demo1234");
		downloadOneMinute();

		// The main screen's local records list opens the file tapped.
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The panel is an unattached FrameLayout that VideoListDlg fills; the list is then found
		// inside it.
		FrameLayout panel = new FrameLayout(main);
		new VideoListDlg(main, panel);
		ListView list = (ListView) panel.findViewById(R.id.local_video_list);
		// Exactly one local recording is expected: the one just downloaded.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing opened", started);
		String path = started.getStringExtra("localVideoPath");
		// The path must be under PATH_VIDEO and must name an existing file; the message shows the
		// path when it does not.
		assertTrue(path, path.startsWith(MyEyeApplication.PATH_VIDEO) && new File(path).isFile());

		LocalVideoActivity a = Robolectric.buildActivity(LocalVideoActivity.class, started).setup().get();
		assertEquals(new File(path).getName(), ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		idle(1);
		// The seek bar spans the recording: one minute.
		assertEquals(60, ((SeekBar) a.findViewById(R.id.bottom_seekbar)).getMax());
		assertEquals("00:01:00", ((TextView) a.findViewById(R.id.seekbar_right_tv)).getText().toString());
		idle(3);
		int playing = progress(a);
		assertTrue("no progress: " + playing, playing > 0);

		// Pause holds the position, play goes on from it.
		a.findViewById(R.id.play_iv).performClick();
		// One second is given for the pause to take effect before the position is sampled. It must
		// then stay the same over three more seconds.
		idle(1);
		int paused = progress(a);
		idle(3);
		assertEquals(paused, progress(a));
		a.findViewById(R.id.play_iv).performClick();
		idle(3);
		assertTrue(progress(a) > paused);

		// At the end the play stops and says so.
		idle(60);
		// Sixty more seconds is well past the end, since only about seven seconds have played. The
		// toast is compared with FunSDK.TS("Play_completed"), so the test does not depend on the
		// translation.
		assertEquals(FunSDK.TS("Play_completed"), ShadowToast.getTextOfLatestToast());
		// The position may stop a tick or two short of 60, so 58 is accepted.
		assertTrue(progress(a) >= 58);

		// A drag after the end plays on from the time picked, and the button shows pause again.
		SeekBar bar = (SeekBar) a.findViewById(R.id.bottom_seekbar);
		// The listener's callbacks are called in the order a real drag makes them. setProgress
		// moves the bar itself, which calling the listener alone does not do.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 20, true);
		bar.setProgress(20);
		drag.onStopTrackingTouch(bar);
		idle(2);
		// Playback restarts at 20, and after 2 virtual seconds it must be at least 20 but still
		// below 30.
		assertTrue("played from " + progress(a), progress(a) >= 20 && progress(a) < 30);
		ImageView play = (ImageView) a.findViewById(R.id.play_iv);
		// getCreatedFromResId shows which resource the button's current drawable was loaded from.
		assertEquals(R.drawable.local_video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}
}
