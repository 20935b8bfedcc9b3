/*
 * Drives remote playback of recorded video from a device, with a one- or four-window player grid,
 * a scrollable day timeline and a by-file list fragment. Opening a date searches each window's
 * player, with sequence number SEQ_VALUE plus the window index, for that day's recordings.
 * searchResult caches each result by window index and loads the selected window's result into the
 * timeline model. Timeline drags and flings turn pixel offsets into seconds past midnight and seek
 * through a main-thread Handler. Player progress callbacks run the other way and scroll the
 * timeline. Per-window recording timers post Handler messages 100 plus the window index to refresh
 * the elapsed-seconds label.
 */
package com.mobile.myeye.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.HorizontalListViewAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.media.playback.DevRecordPlayer;
import com.mobile.myeye.media.playback.RecordPlayer;
import com.mobile.myeye.media.playback.SearchFile;
import com.mobile.myeye.model.PlayBackByTimeModel;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.widget.HorizontalListView;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.mobile.myeye.xinterface.MultiWinClickListener;
import com.mobile.myeye.xinterface.OnNetPlayBackListener;
import com.mobile.myeye.xinterface.OnPageChangeListener;
import com.mobile.utils.TimeUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.ui.controls.dialog.PasswordErrorDlg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemotePlayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		NewMultiWinLayout.OnMultiWndListener,  SearchFile.OnSearchResultListener, RecordPlayer.OnPlayInfoListener,
        com.mobile.myeye.xinterface.OnPlayStateListener, MultiWinClickListener, HorizontalListView.OnScrollListener, OnPageChangeListener, XMMediaPlayer.OnShowErrorPwdListener,
        DeviceListDialog.OnBackClickListener,OnNetPlayBackListener
{
	/**
	 * Log prefix, used only by the println in onSelectedWnd.
	 */
	private final static String TAG = "zyy ";
	private HorizontalListViewAdapter mAdapter;
	private RadioGroup switchTimeType;
	private PlayBackByTimeModel mModel;
	/**
	 * Set while a finger drags the timeline. While it is true, onPlayInfo ignores player progress
	 * so the ruler does not jump away from the user's finger.
	 */
	private boolean isScroll = false;
	/**
	 * Day being browsed. Only its year, month and day are read; seeks add seconds to that date's
	 * midnight.
	 */
	private Calendar calendar;
	private Handler mHandler;
	private FrameLayout mLayout;
	private TextView mTimePicker;
	private FrameLayout mCursorLayout;
	private TextView mShowCurrentPosition;
	private HorizontalListView mHorizontalListView;
	private NewMultiWinLayout mSurface;
	/**
	 * One player per window, indexed like mPlayInfos and the surface's window ids. setMultiWindows
	 * replaces the array.
	 */
	private RecordPlayer [] mRecordPlayers;
	private int mCount;
	private DatePickerDialog mDatePickerDialog;
	private int mScreenWidth;
	private LinearLayout adjustPlaySpeed;
	private TextView mControlSpeed;
	private DeviceListDialog mDeviceListDialog;
	private RelativeLayout.LayoutParams mWndLP;
	private SwitchFishEyeView mFishEyeView;
	/**
	 * Per-window recording timers, null when that window is not recording. They are kept parallel
	 * to mRecordPlayers and rebuilt with it.
	 */
	private ScheduledExecutorService[] mCountService;
	/**
	 * Seconds elapsed in each window's recording. The timer thread increments them and the Handler
	 * reads them on the main thread.
	 */
	private int[] mTimeCount;
	/**
	 * Id of the last tapped or double-tapped window view. -1 means none yet, so the first single
	 * tap only records the id.
	 */
	private int mLastSelected = -1;
	private HashMap<String, PlayInformation> mPlayInformation;
	private List<PlayInfo> mPlayInfos;
	private FrameLayout.LayoutParams mLayoutParams;
	private ImageView mSWitchWindows;
	/**
	 * Current grid mode, 1 or 4. The switch_window button toggles it.
	 */
	private int CurrentWindowsCount=1;
	private LinearLayout mFragmentLayout;
	private PlayBackByFileFragment mFileFragment;
	private WindowManager.LayoutParams winLayoutParams;
	/**
	 * Offset added to a window index to form its search sequence number. Window 2 searches with
	 * seq 10002, and searchResult subtracts the offset to get back to index 2.
	 */
	private static final int SEQ_VALUE = 10000;
	/**
	 * Search results cached by window index. On selection a window's timeline is restored without
	 * a new search. searchFile clears it.
	 */
	private Map<Integer, char[][]> mRecordInfo;
	private long LastTime;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// Starts with a single entry built from the device and channel selected in DataCenter.
		// mCount is therefore 1, and the timer arrays are sized to match.
		setContentView(R.layout.remote_activity);
		mPlayInfos = new ArrayList<PlayInfo>();
		mPlayInfos.add(new PlayInfo(DataCenter.Instance().nOptChannel, DataCenter.Instance().strOptDevID));
		mCount = mPlayInfos.size();
		mCountService = new ScheduledExecutorService[mCount];
		mTimeCount = new int[mCount];
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		winLayoutParams = this.getWindow().getAttributes();
		// initView must come before initData, because initData fills views and the fragment that
		// initView looks up.
		initView();
		initData();
		mWndLP = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
		// mLayout is the player container. Its height is derived from the screen width;
		// onConfigurationChanged repeats this when returning to portrait.
		mWndLP.height = (int) (mScreenWidth / Define.WND_SCALE_4_3);
	}

	private void initView() {
		mSurface = (NewMultiWinLayout) findViewById(R.id.mywndviews);
		switchTimeType = (RadioGroup) findViewById(R.id.switch_time_type);
		mSWitchWindows =(ImageView) findViewById(R.id.switch_window);
		switchTimeType.setOnCheckedChangeListener(this);

		mCursorLayout = (FrameLayout) findViewById(R.id.banner_fl);
		mTimePicker = (TextView) findViewById(R.id.time_pick);
		mLayout = (FrameLayout) findViewById(R.id.fl);
		mShowCurrentPosition = (TextView) findViewById(R.id.tv_tip);
		adjustPlaySpeed = (LinearLayout) findViewById(R.id.control_speed_bar);
		// The timeline is built in code and inserted at child index 0, so it lies under the cursor
		// overlay views already in banner_fl.
		mHorizontalListView = new HorizontalListView(this, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mHorizontalListView.setLayoutParams(params);
		mCursorLayout.addView(mHorizontalListView, 0);
		mHorizontalListView.setOnScrollListener(this);
		mDeviceListDialog = new DeviceListDialog();
		mDeviceListDialog.setOnBackClickListener(this);
		mControlSpeed = (TextView) findViewById(R.id.play_speed);
		mFragmentLayout=(LinearLayout) findViewById(R.id.remote_activity_ll_fragment);
		mFileFragment= (PlayBackByFileFragment) getSupportFragmentManager ().findFragmentById (R.id.record_by_file_fragment);
	}

	@Override
	public void setListener() {
		// Reads mRecordPlayers at the selected id, so it needs initData to have created the
		// players first.
		findViewById(R.id.txt_timer).setClickable(false);
		mFishEyeView = new SwitchFishEyeView(this);
		mFishEyeView.setCurrentPlayer(mRecordPlayers[mSurface.getSelectedId()]);
		mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		mLayout.addView(mFishEyeView, mLayoutParams);
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		// Message 0 seeks the selected player to the timeline position. Message 1 clears the drag
		// flag. Message 2 hands orientation back to the sensor after onBackPressed forced
		// portrait. Messages 100 to 103 carry recording timer ticks for windows 0 to 3.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Drops any queued seek, so a run of seek requests collapses into this single
					// one.
					mHandler.removeMessages(0);
                    seekToTime();
					break;
				case 1:
					mHandler.removeMessages(1);
					isScroll = false;
					break;
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
                case 100:
                case 101:
                case 102:
                case 103:
                    // Shows only the selected window's counter, whichever window's timer sent the
                    // tick. For example, a tick from window 1 while window 0 is selected and
                    // recording shows window 0's count.
                    if (mRecordPlayers[mSurface.getSelectedId()].isRecord(0)) {
                        TextView record = (TextView) findViewById(R.id.txt_timer);
                        record.setText(mTimeCount[mSurface.getSelectedId()] + "\'");
                    } else {
                        TextView record = (TextView) findViewById(R.id.txt_timer);
                        record.setText("");
                    }
                    break;
				}
			}
		};

		calendar = Calendar.getInstance();
		mTimePicker.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// A null date-set listener is passed. The date is read back in timePickerDialogListener
		// when the custom positive button is pressed.
		mDatePickerDialog = new DatePickerDialog(RemotePlayActivity.this, null, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, FunSDK.TS("Yes"), timePickerDialogListener);
		mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, FunSDK.TS("Cancel"), timePickerDialogListener);
		// With one entry getWindowsCount gives 1, so the surface starts in single-window mode.
		mSurface.setViewCount(getWindowsCount(mCount));
		mSurface.setMultiWinClickListener(this);
		mRecordPlayers = new RecordPlayer[mCount];
        mRecordInfo = new HashMap<Integer, char[][]>(4);
		if (mPlayInfos!=null&&mPlayInfos.size()>0){
			// Each player's find info asks for the current day's recordings on main stream type 0
			// for that entry's channel.
			for(int i=0;i<mPlayInfos.size();i++) {
				H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
				findInfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
				findInfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
				findInfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
				findInfo.st_6_StreamType = 0;
				findInfo.st_0_nChannelN0=mPlayInfos.get(i).getChannel();
				mRecordPlayers[i] = new DevRecordPlayer(this, 1, null, findInfo, mPlayInfos.get(i).getDevId(),
						mPlayInfos.get(i).getChannel());
				mRecordPlayers[i].setOnSearchResultListener(this);
				mRecordPlayers[i].setOnPlayInfoListener(this);
				mRecordPlayers[i].setOnPlayStateListener(this);
                mRecordPlayers[i].setShowErrorPwdListener(this);
			}
		}
		mSurface.bindingPlayer(mRecordPlayers);
		mSurface.setOnMultiWndListener(this);
		mSurface.setOnPageChangeListener(this);
		mModel = new PlayBackByTimeModel();
		mAdapter = new HorizontalListViewAdapter(this, mModel.mList, mScreenWidth, mModel.mCount, mModel.mTimeUnit);
		mHorizontalListView.setAdapter(mAdapter);
		mHorizontalListView.setScrollParameter(getScrollParameter());
		mFileFragment.setOnPlayBackListener(this);
		// Only the selected window's file search updates the visible file list. The list strip is
		// hidden when that window has no files.
		mFileFragment.setOnSearchByFileResultListener(new PlayBackByFileFragment.SearchByFileResultListener() {
			@Override
			public void searchByFileResult(int position) {
				if (position == mSurface.getSelectedId()) {
					mFileFragment.getmModel().changeData(position);
					mFileFragment.refreshAdapter(position);
					// 判断号列表的中文本是否显示
					if (mFileFragment.getmModel().mList.size() > 0) {
						mFragmentLayout.setVisibility(View.VISIBLE);
					} else {
						mFragmentLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Seeks only the player whose search sequence equals index, so index is a seq (window +
	 * SEQ_VALUE), not a window index. The seek target is the calendar date's midnight, converted
	 * by FunSDK.ToTimeType, plus the model's seconds offset.
	 */
	private void seekToTime(int index) {
		int[] time = new int[6];
		time[0] = calendar.get(Calendar.YEAR);
		time[1] = calendar.get(Calendar.MONTH) + 1;
		time[2] = calendar.get(Calendar.DAY_OF_MONTH);
		time[3] = 0;
		time[4] = 0;
		time[5] = 0;
		// For example, a model position of 3725 seconds seeks to 01:02:05 on the chosen date.
		int seekTime = FunSDK.ToTimeType(time) + mModel.getTimes();
		for (int i = 0; i < mRecordPlayers.length; i++) {
            if (index == i + SEQ_VALUE) {
                mRecordPlayers[i].seekToTime(mModel.getTimes(), seekTime);
            }
		}
		// The timeline is re-centred even when no player matched.
		updateTime(mModel.getTimes());
	}

	/**
	 * Same computation as the seq overload, but always targets the selected window. This is the
	 * version the Handler's message 0 uses.
	 */
	private void seekToTime() {
		int[] time = new int[6];
		time[0] = calendar.get(Calendar.YEAR);
		time[1] = calendar.get(Calendar.MONTH) + 1;
		time[2] = calendar.get(Calendar.DAY_OF_MONTH);
		time[3] = 0;
		time[4] = 0;
		time[5] = 0;
		int seekTime = FunSDK.ToTimeType(time) + mModel.getTimes();
		mRecordPlayers[mSurface.getSelectedId()].seekToTime(mModel.getTimes(), seekTime);
		updateTime(mModel.getTimes());
	}

	/**
	 * Converts seconds past midnight into a scroll offset. Each timeline cell is mScreenWidth /
	 * mCount pixels wide and spans mTimeUnit minutes. For example, take time 3725, width 1080,
	 * mCount 6 and unit 10. Then minutes = 62/10 = 6, s = 2, mSecond = 5, and offSet = (2 + 5/60)
	 * * 180 / 10 = 37. The list scrolls to 6*180 + 37 = 1117 px and the label shows 1:02:05.
	 */
	public void updateTime(long time) {
		mModel.mSecond = (int) (time % 60);
		int totalMinutes = (int) (time / 60);
		int mHours = (int) (time / 3600);
		int mMinute = (int) ((time % 3600) / 60);
		mModel.setTotalTime((int) time);
		int minutes = (totalMinutes / mModel.mTimeUnit);
		// The remainder of minutes inside the current cell. It is kept as a float so the seconds
		// fraction can be added before scaling.
		float s = (totalMinutes % mModel.mTimeUnit);

		int offSet = (int) ((s + mModel.mSecond / 60f) * (mScreenWidth / mModel.mCount) / (mModel.mTimeUnit));
		mHorizontalListView.scrollTo(minutes * (mScreenWidth / mModel.mCount) + offSet);
		String times = TimeUtils.formatTimes(mHours, mMinute, mModel.mSecond);
		mShowCurrentPosition.setText(times);

		if (mFileFragment != null) {
			mFileFragment.onUpdateTime((int) TimeUtils.getLongTimes(mHours, mMinute, mModel.mSecond));
		}
	}

	/**
	 * Same mapping as the long overload, but fed by a player's progress strings. It needs at least
	 * three elements, and the third must be at least two characters, because only its first two
	 * are parsed as seconds. For example, {"01","02","05"} gives mMinutes 62, mSecond 5 and a
	 * total time of 3725.
	 */
	public void updateTime(String[] time) {
		String mHours = time[0];
		String mMinute = time[1];
		String second = time[2].substring(0, 2);
		mModel.mSecond = Integer.parseInt(second);
		mModel.mMinutes = Integer.parseInt(mHours) * 60 + Integer.parseInt(mMinute);
		mModel.setTotalTime(mModel.mMinutes * 60 + mModel.mSecond);
		int minutes = (mModel.mMinutes / mModel.mTimeUnit);
		float s = (mModel.mMinutes % mModel.mTimeUnit);
		int offSet = (int) ((s + mModel.mSecond / 60f) * (mScreenWidth / mModel.mCount) / (mModel.mTimeUnit));
		mHorizontalListView.scrollTo(minutes * (mScreenWidth / mModel.mCount) + offSet);
		String times = TimeUtils.formatTimes(mHours, mMinute, second);
		mShowCurrentPosition.setText(times);
		if (mFileFragment != null) {
			mFileFragment.onUpdateTime((int) TimeUtils.getLongTimes(mHours, mMinute, second));
		}
	}

	private DialogInterface.OnClickListener timePickerDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which是点中了哪个,如BUTTON_POSITIVE,BUTTON_NEGATIVE等
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 将DatePickerDialog的时间传给textView并显示
				int year = mDatePickerDialog.getDatePicker().getYear();
				int month = mDatePickerDialog.getDatePicker().getMonth();
				int dayOfMonth = mDatePickerDialog.getDatePicker().getDayOfMonth();
				mTimePicker.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				// Players are destroyed and searched again only when the picked date differs from
				// the calendar. Confirming the same date changes nothing.
				if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != month
						|| calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
					// calendar.set keeps the current time of day. Later code reads only the date
					// fields.
					calendar.set(year, month, dayOfMonth);
					for (int i = 0; i < mRecordPlayers.length; i++) {
						mRecordPlayers[i].destroy();
					}
					// searchFile uses the updated calendar, so it must run after calendar.set.
					searchFile();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mDatePickerDialog.cancel();
				break;
			}
		}
	};

	private void searchFile() {
		// 下面是我们按照日期查询的接口来查询
		APP.ShowProgess(FunSDK.TS("Search_File"));
		int[] time = new int[3];
		time[0] = calendar.get(Calendar.YEAR);
		time[1] = calendar.get(Calendar.MONTH) + 1;
		time[2] = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mRecordPlayers.length; i++) {
			// Each window gets its own sequence number, so results arriving asynchronously can be
			// routed back to the right window.
			mRecordPlayers[i].searchFileByTime(time, i + SEQ_VALUE);
		}
		// Results cached for the previous date are discarded, so onSelectedWnd cannot restore a
		// stale timeline.
		mRecordInfo.clear();
		mFileFragment.setDevList(time,mPlayInfos);
	}

	@Override
	protected void onResume() {
		super.onResume();
        DataCenter.Instance().clearShowErrorPwd();
		for (int i = 0; i < mRecordPlayers.length; i++) {
			RecordPlayer mRecordPlayer = mRecordPlayers[i];
			// Players reporting state 1 have any recording stopped first and are then sent
			// pause(0).
			if (mRecordPlayer.getPlayState(0) == 1) {
				if (mRecordPlayer.isRecord(0)) {
					stopRecording(i);
				}
				mRecordPlayer.pause(0);
			}
		}
		if (mSurface.isSingleWnd()) {
			mFishEyeView.setFishShow(DataCenter.Instance().strOptDevID, DataCenter.Instance().nOptChannel);
		}
		// With the stored setting on, screen brightness is forced to the maximum of 1.0 for this
		// window.
		if (SPUtil.getInstance(this).getSettingParam("is_auto_brightest", false)) {
			winLayoutParams.screenBrightness = 1.0f; // 0 - 1.0
			getWindow().setAttributes(winLayoutParams);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new search runs on every start, including a return from the background, so timelines
		// and file lists reflect the current date.
		searchFile();
	}

	@Override
	protected void onStop() {
		for (RecordPlayer mRecordPlayer : mRecordPlayers) {
			mRecordPlayer.stop(0);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Only the selected window's recording is ended here. Other windows keep recording until
		// onStop stops their players.
		if (mRecordPlayers[mSurface.getSelectedId()].isRecord(0)) {
			stopRecording(mSurface.getSelectedId());
		}
		super.onPause();
	}

	/**
	 * Ends a window's recording and tears down its timer. A recording below 4000, as reported by
	 * getRecordTime, is passed stopRecord(false) and gets no success toast. Icon and label are
	 * reset only when the window is the selected one.
	 */
	private void stopRecording(int position) {
		boolean saveRecord;
		if (mRecordPlayers[position].getRecordTime() < 4000) {
			saveRecord = false;
		} else {
			saveRecord = true;
		}
		mRecordPlayers[position].stopRecord(saveRecord);
		if (saveRecord) {
			Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.PATH_VIDEO, Toast.LENGTH_SHORT)
					.show();
		}
		if (position == mSurface.getSelectedId()) {
			SetImageButtonSrc(R.id.record_video, R.drawable.btn_record);
			TextView txtTimer = (TextView) findViewById(R.id.txt_timer);
			txtTimer.setText("");
		}
		if (mCountService[position] != null) {
			mCountService[position].shutdown();
			mCountService[position] = null;
			mTimeCount[position] = 0;
			// Drops any queued tick for this window, so a late message cannot repaint the label
			// after the reset.
			mHandler.removeMessages(100 + position);
		}
	}

	@Override
	public void onDestroy() {
		for (RecordPlayer mRecordPlayer : mRecordPlayers) {
			// destroy(0) is applied to every player before their timers are shut down.
			mRecordPlayer.destroy(0);
		}
		// onStop ended the other windows' recordings, but not their timers.
		for (ScheduledExecutorService countService : mCountService) {
			if (countService != null) {
				countService.shutdown();
			}
		}
		super.onDestroy();
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.time_pick:
			if (!mDatePickerDialog.isShowing()) {
				mDatePickerDialog.show();
			}
			break;
		case R.id.control_play:
			// The selected window's recording is ended before the play state is toggled with
			// pause(0).
			stopRecording(mSurface.getSelectedId());
			mRecordPlayers[mSurface.getSelectedId()].pause(0);
			// After the toggle, state 1 closes any open audio and shows the highlighted play icon;
			// any other state shows the normal icon.
			if (mRecordPlayers[mSurface.getSelectedId()].getPlayState(0) == 1) {
					if (mRecordPlayers[mSurface.getSelectedId()].isVoice(0)) {
						mRecordPlayers[mSurface.getSelectedId()].closeVoice(0);
						SetImageViewSrc(R.id.voice_switch, R.drawable.btn_voice_normal);
					}
				SetImageViewSrc(R.id.control_play, R.drawable.btn_play_highlighted);
			} else {
				SetImageViewSrc(R.id.control_play, R.drawable.btn_play_normal);
			}
			break;
		case R.id.voice_switch:
			if (mRecordPlayers[mSurface.getSelectedId()].isVoice(0)) {
				mRecordPlayers[mSurface.getSelectedId()].closeVoice(0);
				SetImageViewSrc(R.id.voice_switch, R.drawable.btn_voice_normal);
			} else {
				mRecordPlayers[mSurface.getSelectedId()].openVoice(0);
				SetImageViewSrc(R.id.voice_switch, R.drawable.btn_voice_selected);
			}
			break;
		case R.id.record_video:
			montage();
			break;
		case R.id.capture_picture:
			String path = mRecordPlayers[mSurface.getSelectedId()].capture(0, MyEyeApplication.PATH_PHOTO);
			if (path != null) {
				Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.PATH_PHOTO,
				Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.switch_window:
			// Toggles between one and four windows. setMultiWindows rebuilds every player, so
			// current playback positions and recordings are lost.
			if (CurrentWindowsCount == 1) {
				setMultiWindows(mPlayInfos, 4);
				mSWitchWindows.setImageResource(R.drawable.remote_playback_four);
				CurrentWindowsCount = 4;
				setFourWindows();
			} else {
				setMultiWindows(mPlayInfos, 1);
				mSWitchWindows.setImageResource(R.drawable.remote_playback_single);
				CurrentWindowsCount = 1;
				setSingleWindow();
			}
			break;
		case R.id.play_speed:
			if (adjustPlaySpeed.getVisibility() == View.GONE) {
				adjustPlaySpeed.setVisibility(View.VISIBLE);
			} else {
				adjustPlaySpeed.setVisibility(View.GONE);
			}
			break;
		// Each speed button maps its label to an SDK speed step, from -3 for -8x up to 3 for 8x.
		// The label is also stored on the selected player.
		case R.id.negative_speed_8:
			controlPlaySpeed(-3);
			setSpeedUiText("-8x");
			break;
		case R.id.negative_speed_4:
			setSpeedUiText("-4x");
			controlPlaySpeed(-2);
			break;
		case R.id.negative_speed_2:
			setSpeedUiText("-2x");
			controlPlaySpeed(-1);
			break;
		case R.id.positive_speed_1:
			setSpeedUiText("1x");
			controlPlaySpeed(0);
			break;
		case R.id.positive_speed_2:
			setSpeedUiText("2x");
			controlPlaySpeed(1);
			break;
		case R.id.positive_speed_4:
			setSpeedUiText("4x");
			controlPlaySpeed(2);
			break;
		case R.id.positive_speed_8:
			setSpeedUiText("8x");
			controlPlaySpeed(3);
			break;
		}
	}

	/**
	 * Toggles recording on the selected window. A stop is refused while getRecordTime is below
	 * 4000. A start happens only when the player reports state 0. The counter timer is created
	 * only when startRecord succeeds.
	 */
	private void montage() {
		if (mRecordPlayers[mSurface.getSelectedId()].isRecord(0)) {
			// 判断录像的时间
			if (mRecordPlayers[mSurface.getSelectedId()].getRecordTime() < 4000) {
				Toast.makeText(this, FunSDK.TS("Record_Time_Too_Short"), Toast.LENGTH_SHORT).show();
				return;
			}
			String filePath = mRecordPlayers[mSurface.getSelectedId()].stopRecord(0);
			Toast.makeText(this, FunSDK.TS("Record_success") + ":" + filePath, Toast.LENGTH_SHORT).show();
			if (mCountService[mSurface.getSelectedId()] != null) {
				mCountService[mSurface.getSelectedId()].shutdown();
				mCountService[mSurface.getSelectedId()] = null;
				mTimeCount[mSurface.getSelectedId()] = 0;
				TextView record = (TextView) findViewById(R.id.txt_timer);
				record.setText("");
				mHandler.removeMessages(100 + mSurface.getSelectedId());
			}
		} else {
			if (mRecordPlayers[mSurface.getSelectedId()].getPlayState(0) == 0) {
				boolean started = mRecordPlayers[mSurface.getSelectedId()].startRecord(0, MyEyeApplication.PATH_VIDEO);
				if (started) {
					final int curPos = mSurface.getSelectedId();
					mCountService[curPos] = Executors.newScheduledThreadPool(1);

					// Fires immediately and then every 1000 ms on a pool thread. The first tick
					// therefore shows 1. The count is increments from that thread, and the UI is
					// updated only through the Handler.
					mCountService[curPos].scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							mTimeCount[curPos]++;
							mHandler.sendEmptyMessage(100 + curPos);
						}
					}, 0, 1000, TimeUnit.MILLISECONDS);
				}
			}
		}
		// Refreshes the record icon from the player's actual state, so a failed start leaves the
		// idle icon.
		updateMotageUI(mRecordPlayers[mSurface.getSelectedId()]);

	}

	private void updateMotageUI(XMMediaPlayer mPlayer) {
		if (mPlayer.isRecord(0)) {
			SetImageButtonSrc(R.id.record_video, R.drawable.btn_recording);
		} else {
			SetImageButtonSrc(R.id.record_video, R.drawable.btn_record);
			TextView record = (TextView) findViewById(R.id.txt_timer);
			record.setText("");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.hours:
			// With no search data there is nothing to rescale, so the interval switch is ignored.
			if (mModel.mList.size() == 0) {
				return;
			}
			// A 60-minute cell width gives the hour view and 10 minutes the minute view.
			// updateTime then recentres the ruler on the same second.
			changeInterval(60);
			updateTime(mModel.getTimes());
			break;
		case R.id.minutes:
			if (mModel.mList.size() == 0) {
				return;
			}
			changeInterval(10);
			updateTime(mModel.getTimes());
			break;
		}

	}

	@Override
	public boolean onSelectedWnd(int id, boolean bSelected) {
		if (bSelected) {
			DataCenter.Instance().strOptDevID = mPlayInfos.get(id).getDevId();
			DataCenter.Instance().nOptChannel = mPlayInfos.get(id).getChannel();
			// Audio state is checked only when the player reports state 0. Otherwise just the
			// highlighted play icon is shown.
			if (mRecordPlayers[id].getPlayState(0) == 0) {
				if (mRecordPlayers[id].isVoice(0)) {
					SetImageButtonSrc(R.id.voice_switch, R.drawable.btn_voice_selected);
				} else {
					mRecordPlayers[id].closeVoice(0);
					SetImageButtonSrc(R.id.voice_switch, R.drawable.btn_voice_normal);
				}
				SetImageViewSrc(R.id.control_play, R.drawable.btn_play_normal);
			} else {
					SetImageViewSrc(R.id.control_play, R.drawable.btn_play_highlighted);
			}
			// 评论，这里需要判断是否已经下载过录像
			if (mRecordInfo.get(id) != null) {
				System.out.println(TAG + mSurface.getSelectedId());
				mModel.setData(mRecordInfo.get(id));
				mAdapter.notifyDataSetChanged();
			}
			if (mRecordPlayers[id].isRecord(0)) {
				TextView record = (TextView) findViewById(R.id.txt_timer);
				record.setText(mTimeCount[id] + "\'");
			}
			// The speed label comes from the text stored on the player by setSpeedUiText, so each
			// window shows its own speed.
			mControlSpeed.setText(((DevRecordPlayer) mRecordPlayers[id]).getPlayBackSpeed());
			updateMotageUI(mRecordPlayers[id]);
			if (mFileFragment != null) {
				// 设置fragmentListView的更新。
				mFileFragment.getmModel().changeData(id);
				mFileFragment.refreshAdapter(id);
				// 判断号列表的中文本是否显示
				if (mFileFragment.getmModel().mList.size() > 0) {
					mFragmentLayout.setVisibility(View.VISIBLE);
				} else {
					mFragmentLayout.setVisibility(View.GONE);
				}
			}
		} else {
			mRecordPlayers[id].closeVoice(0);
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(View v, MotionEvent arg1) {
		if (v.getId() == mLastSelected) {
			stopRecording(mSurface.getSelectedId());
            mRecordPlayers[mSurface.getSelectedId()].pause(0);
            if (mRecordPlayers[mSurface.getSelectedId()].getPlayState(0) == 1) {
					SetImageViewSrc(R.id.control_play, R.drawable.btn_play_highlighted);
			} else {
				SetImageViewSrc(R.id.control_play, R.drawable.btn_play_normal);
			}
			return true;
		}
		mLastSelected = v.getId();
		return false;
	}

	@Override
	public boolean onDoubleTap(View v, MotionEvent arg1) {
		// DataCenter follows the selected player's own serial and channel, which stay in step with
		// the current surface.
		DataCenter.Instance().strOptDevID = mRecordPlayers[mSurface.getSelectedId()].GetOptDevSN();
		DataCenter.Instance().nOptChannel = mRecordPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel();
		if (mFishEyeView != null && mFishEyeView.isShown()) {
			mFishEyeView.touchOutSideHidden();
		}
		// In multi-window mode the speed bar and fish-eye control are removed. A single window
		// gets the control rebuilt for its player.
		if (!mSurface.isSingleWnd()) {
			adjustPlaySpeed.setVisibility(View.GONE);
			mLayout.removeView(mFishEyeView);
		} else {
			rebuildFishEyeView();
		}
		mLastSelected = v.getId();
		return false;
	}

    @Override
    public void searchResult(Object object, int seq) {
        APP.HideProgess();
        if (object != null) {
            mRecordInfo.put(seq - SEQ_VALUE, (char[][]) object);
            if (seq - SEQ_VALUE == mSurface.getSelectedId()) {
                mModel.setData((char[][]) object);
                mAdapter.notifyDataSetChanged();
            }
            seekToTime(seq);
        } else if (seq - SEQ_VALUE == mSurface.getSelectedId()) {
            mModel.clearData();
            mAdapter.notifyDataSetChanged();
            Toast.makeText(RemotePlayActivity.this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public void searchError(Message msg, final MsgContent msgContent) {
		APP.HideProgess();
		// This error code leads to the device password dialog. Any other error goes to
		// ErrorManager.
		if (msg.arg1 == -11301) {
            //  密码错误时候
			PlayInfo mInfo = mPlayInfos.get(msgContent.seq - SEQ_VALUE);
			final SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(mInfo.getDevId());
			if (devInfo == null) {
				return;
			}
			final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(this);
			dialog.setErrorTips(G.ToString(devInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
			dialog.setInputText("");
			dialog.setTipsClickable(null, FunSDK.TS("resetPassword"));
			dialog.setTextTitle(FunSDK.TS("input_password"));
			dialog.setTextCancel(FunSDK.TS("Cancel"));
			dialog.setTextConfirm(FunSDK.TS("OK"));
			dialog.setNegativeButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss(false);
				}
			});
			dialog.setPositiveButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entered password is saved locally. The same window's day search is then
					// repeated with its original sequence number, so the result is routed as
					// before.
					dialog.dismiss(true);
					String oldPassword = dialog.getInputText();
					FunSDK.DevSetLocalPwd(G.ToString(devInfo.st_0_Devmac), G.ToString(devInfo.st_4_loginName),
							oldPassword);
					int[] time = new int[3];
					time[0] = calendar.get(Calendar.YEAR);
					time[1] = calendar.get(Calendar.MONTH) + 1;
					time[2] = calendar.get(Calendar.DAY_OF_MONTH);
					mRecordPlayers[msgContent.seq - SEQ_VALUE].searchFileByTime(time, msgContent.seq);
				}
			});
			dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg, boolean forgetPwdBtnClick) {
				}
			});
			dialog.setCancelable(true);
			dialog.show();
			dialog.onDestroy();
		} else {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
		}
	}

	@Override
	public void onPlayInfo(String[] allTimes, String[] currentTime, MsgContent msg) {
		// Progress from non-selected windows is ignored by matching the message sender against the
		// selected player's handle.
		if (!isScroll && currentTime.length >= 3
				&& msg.sender == mRecordPlayers[mSurface.getSelectedId()].getlPlayHandle()) {
			updateTime(currentTime);
		}
	}

	@Override
	public void onState(int channel, int what, int value) {
		// Value 0 lets the selected player's fish-eye checks choose the 360 or 180 view. Value 1
		// while recording resets the record icon. Value 10 resets the voice icon.
		if (value == 0) {
			if (mRecordPlayers[mSurface.getSelectedId()].isFishSW360(what)) {
				mFishEyeView.show360VR();
			} else if (mRecordPlayers[mSurface.getSelectedId()].isFishSW180(what)) {
				mFishEyeView.show180VR();
			}
		}
		if (value == 1 && mRecordPlayers[mSurface.getSelectedId()].isRecord(what)) {
				SetImageButtonSrc(R.id.record_video, R.drawable.btn_record);
		}
        if (value == 10) {
            SetImageButtonSrc(R.id.voice_switch, R.drawable.btn_voice_normal);
        }
	}

	/**
	 * The order matters. getScrollParameter reads the model's new time unit, so the model must
	 * change before the scroll parameter is recomputed.
	 */
	public void changeInterval(int interval) {
		mModel.changeInterval(interval);
		mAdapter.onUpdate(mModel.mList, mModel.mCount, interval);
		mHorizontalListView.setScrollParameter(getScrollParameter());
		mAdapter.notifyDataSetChanged();
	}

	public void savePlayInformation(HashMap<String, PlayInformation> mPlayInfo) {
		this.mPlayInformation = mPlayInfo;
	}

	public HashMap<String, PlayInformation> getPlayInformation() {
		return this.mPlayInformation;
	}

	/**
	 * Tears down all players, ending any recordings first. It then builds one player per entry, or
	 * just one when type is 1, and starts a fresh day search. Type 0 sizes the grid from the list,
	 * type 1 forces a single window, and type 4 forces four.
	 */
	public void setMultiWindows(List<PlayInfo> infos, int type) {
		this.mPlayInfos = infos;
		for (int i = 0; i < mRecordPlayers.length; i++) {
			RecordPlayer mRecordPlayer = mRecordPlayers[i];
			if (mRecordPlayer.isRecord(0)) {
				stopRecording(i);
			}
			mRecordPlayer.destroy(0);
		}
		switch (type) {
		case 0:
			mSurface.setViewCount(getWindowsCount(infos.size()));
			break;
		case 1:
			mSurface.setViewCount(1);
			break;
		case 4:
			mSurface.setViewCount(4);
			break;
		}
		// In four-window mode the player count is still the list size. With one entry, only the
		// first window gets a player.
		final int count = type == 1 ? 1 : infos.size();
		// An automatically sized single window also resets the switch button, so the next tap goes
		// to four windows.
		if (type==0&&count==1){
			mSWitchWindows.setImageResource(R.drawable.remote_playback_single);
			CurrentWindowsCount=1;
		}
		mRecordPlayers = new RecordPlayer[count];
		mCountService = new ScheduledExecutorService[count];
		mTimeCount = new int[count];
		for (int i = 0; i < count; i++) {
			H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
			findInfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
			findInfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
			findInfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
			findInfo.st_6_StreamType = 0;
			findInfo.st_0_nChannelN0 = infos.get(i).getChannel();
			mRecordPlayers[i] = new DevRecordPlayer(this, 1, null, findInfo, infos.get(i).getDevId(),
					infos.get(i).getChannel());
			mRecordPlayers[i].setOnSearchResultListener(this);
			mRecordPlayers[i].setOnPlayInfoListener(this);
			mRecordPlayers[i].setOnPlayStateListener(this);
            mRecordPlayers[i].setShowErrorPwdListener(this);
		}
		mSurface.bindingPlayer(mRecordPlayers);
		mSurface.setOnMultiWndListener(this);
		// Rebuilt players are set back to 1x, both on screen and on the selected player.
		setSpeedUiText("1x");
		searchFile();
	}

	@Override
	public void OnClickEvents() {
		// The dialog is shown only when not already added, which avoids a duplicate fragment. All
		// players are paused while it is open.
		if (!mDeviceListDialog.isAdded()) {
			mDeviceListDialog.show(getSupportFragmentManager(), "mDeviceListDialog");
			for (RecordPlayer mRecordPlayer : mRecordPlayers) {
				mRecordPlayer.pause(0);
			}
		}
	}

	public void controlPlaySpeed(int speed) {
		mRecordPlayers[mSurface.getSelectedId()].setPlaySpeed(speed);
	}

	private void setSpeedUiText(String text) {
		mControlSpeed.setText(text);
		((DevRecordPlayer) mRecordPlayers[mSurface.getSelectedId()]).setPlayBackSpeed(text);
	}

	@Override
	public void onScrolled() {
		if (mHorizontalListView.getChildCount() == 0) {
			return;
		}
		int firstPosition = mHorizontalListView.getFirstVisiblePosition();
		int distance = mHorizontalListView.getChildAt(0).getLeft() * -1;
		int seconds = (int) (((distance * mModel.mCount * mModel.mTimeUnit) * 60) / mScreenWidth);
		mModel.mMinutes = firstPosition * mModel.mTimeUnit + seconds / 60;
		mModel.mSecond = seconds % 60;
	}

	@Override
	public void OnDown() {

	}

	@Override
	public void OnFingerGoScreen() {
		// On release, the seek is posted at once, but isScroll stays set for 500 ms longer. During
		// that time onPlayInfo keeps ignoring progress from before the seek.
		if (mModel.mList != null && mModel.mList.size() > 0) {
			mHandler.sendEmptyMessage(0);
			mHandler.sendEmptyMessageDelayed(1, 500);
		} else {
			isScroll = false;
		}
		if (mFileFragment != null) {
			mFileFragment.hideThumbByTime();
		}
	}

	@Override
	public void OnFingerMove() {
		if (mHorizontalListView.getChildCount() == 0) {
			return;
		}
		isScroll = true;
		int firstPosition = mHorizontalListView.getFirstVisiblePosition();
		int distance = mHorizontalListView.getChildAt(0).getLeft() * -1;
		int seconds = (int) (((distance * mModel.mCount * mModel.mTimeUnit) * 60) / mScreenWidth);
		mModel.mMinutes = firstPosition * mModel.mTimeUnit + seconds / 60;
		mModel.mSecond = seconds % 60;
		mShowCurrentPosition.setText(TimeUtils.formatTimes(mModel.getTimes()));
		if (mFileFragment != null) {
			mFileFragment.showThumbByTime(mModel.getTimes());
		}
	}

	@Override
	public boolean isUnNormalPlay() {
		return false;
	}

	@Override
	public void OnFling(boolean bFilg) {
		if (mModel.mList != null && mModel.mList.size() > 0) {
			long time = mModel.getTotalTime();
			if (time - mModel.getTimes() > 1.0f / (getScrollParameter() / 15.0f)) {
				time = mModel.getTimes();
			}
			if (bFilg) {
				mModel.mMinutes = (int) (time + 15) / 60;
				mModel.mSecond = (int) (time + 15) % 60;
			} else {
				mModel.mMinutes = (int) (time - 15) / 60;
				mModel.mSecond = (int) (time - 15) % 60;
			}
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public boolean isSeekToFirstPlay() {
		return false;
	}

	@Override
	public boolean isSeekToLastPlay() {
		return false;
	}

	/**
	 * Returns how many timeline pixels stand for 15 seconds. For example, a 180 px cell gives
	 * 180/3600*15 = 0.75 px in hour view (60-minute cells) and 180/60/10*15 = 4.5 px in minute
	 * view (10-minute cells). Any other unit gives 0. The cell width uses integer division.
	 */
	public float getScrollParameter() {
		float scrollCount = mScreenWidth / mModel.mCount;
		if (mModel.mTimeUnit == 60) {
			scrollCount = (scrollCount / (3600f)) * 15;
		} else if (mModel.mTimeUnit == 10) {
			scrollCount = (scrollCount / 60f) / (10) * 15;
		} else {
			return 0;
		}
		return scrollCount;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait restores the top and bottom bars and the width-derived player height. Landscape
		// hides the bars and lets the player fill the screen. The fish-eye control is moved to
		// match.
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			findViewById(R.id.top_window).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			mWndLP.height = (int) (mScreenWidth / Define.WND_SCALE_4_3);
			mWndLP.width = mScreenWidth;
			setLayoutParams(1);
		} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			findViewById(R.id.top_window).setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
			mWndLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			mWndLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			setLayoutParams(0);
		}
		super.onConfigurationChanged(newConfig);
	
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back first forces portrait. One second later message 2 returns control to
		// the sensor. Only in portrait does Back leave the activity.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setLayoutParams(1);
			mHandler.sendEmptyMessageDelayed(2, 1000);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Type 0 anchors the fish-eye control at the start edge, vertically centred, for landscape.
	 * Type 1 anchors it at the bottom-start corner for portrait. Other values and a missing
	 * control are ignored.
	 */
	public void setLayoutParams(int type) {
		if(mFishEyeView==null){
			return;
		}
		switch (type) {
		case 0:
			mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
			mFishEyeView.setLayoutParams(mLayoutParams);
			break;
		case 1:
			mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
			mFishEyeView.setLayoutParams(mLayoutParams);
			break;
		}
	}
	public void setFourWindows(){
		adjustPlaySpeed.setVisibility(View.GONE);
		mLayout.removeView(mFishEyeView);
	}
	public void setSingleWindow(){
		rebuildFishEyeView();
	}
	public void initFishEyeLayout(){
		// Creates a new control bound to the selected player. The caller must add it to mLayout.
		mFishEyeView = new SwitchFishEyeView(this,mRecordPlayers[mSurface.getSelectedId()]);
		mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		mFishEyeView.setLayoutParams(mLayoutParams);
	}

	@Override
	public void onLive(boolean islive) {

	}
	/**
	 * Re-attaches the fish-eye control. It is created again only when it is bound to a different
	 * player than the selected window's, and is then set up for that player's device and channel.
	 */
	private void rebuildFishEyeView() {
		mLayout.removeView(mFishEyeView);
		if(!mFishEyeView.getPlayer().equals(mRecordPlayers[mSurface.getSelectedId()])){
			initFishEyeLayout();
			mLayout.addView(mFishEyeView);
		}else{
			mLayout.addView(mFishEyeView);
		}
		mFishEyeView.setFishShow(mRecordPlayers[mSurface.getSelectedId()].GetOptDevSN(),mRecordPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());

	}

	@Override
	public void onPageScrollStateChanged(int oldPosition, int newPosition) {
		// The new window is selected before the old one is deselected. The deselect step only
		// closes the old window's audio.
		onSelectedWnd(newPosition, true);
		onSelectedWnd(oldPosition, false);
		if (mRecordPlayers[mSurface.getSelectedId()].getPlayState(0) == 1) {
			SetImageViewSrc(R.id.control_play, R.drawable.btn_play_highlighted);
		} else {
			SetImageViewSrc(R.id.control_play, R.drawable.btn_play_normal);
		}
		if(mSurface.isSingleWnd()){
			rebuildFishEyeView();
		}else{
			mLayout.removeView(mFishEyeView);
		}
	}
	
	@Override
	public void onSingleWnd(int position, boolean bSelected) {

	}
	/*通过窗口数量得到窗口选择*/
	private int getWindowsCount(int count){
		if (count==1){
			return 1;
		}else if (count<=4){
			return 4;
		}
		return 0;
	}

    @Override
    public boolean isSortFileShow() {
        return false;
    }

    @Override
    public void onShowErrorPwd(String deviceSN) {
        if (deviceSN == null) {
            return;
        }
        for (RecordPlayer record : mRecordPlayers) {
            if (deviceSN.equals(record.GetOptDevSN())) {
                record.stop(0);
                record.restart(0);
            }
        }
        DataCenter.Instance().clearShowErrorPwd();
    }

    @Override
    public void onBackClickListener() {
        for (RecordPlayer record : mRecordPlayers) {
            record.pause(0);
        }
    }

    @Override
    public void onSeekToTime(Class<?> pb_file, int time) {
        int[] seekTimes = new int[6];
        seekTimes[0] = calendar.get(Calendar.YEAR);
        seekTimes[1] = calendar.get(Calendar.MONTH) + 1;
        seekTimes[2] = calendar.get(Calendar.DAY_OF_MONTH);
        seekTimes[3] = 0;
        seekTimes[4] = 0;
        seekTimes[5] = 0;
        int seekTime = FunSDK.ToTimeType(seekTimes) + time;
        mRecordPlayers[mSurface.getSelectedId()].seekToTime(time, seekTime);
        updateTime(time);
    }
}
