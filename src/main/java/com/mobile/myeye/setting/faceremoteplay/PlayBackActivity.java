/*
 * Plays back one device channel's recordings for a single day and lets the user move through them
 * by time or by file. MyOnCreate reads the date, time and device from the intent and DataCenter,
 * then builds the views. It creates a DevRecordPlayer and starts a search for that day's files,
 * filtered by the alarm and regular check boxes. Search results fill the time and file fragments,
 * and both fragments report seeks back through onSeekToTime into seekToTime and the player. The
 * player's onPlayInfo, onState, onPlayEnd and save callbacks keep the seek bar, buttons and
 * fisheye switch in step. The calendar, the time array and the last played position are shared
 * across these paths.
 */
package com.mobile.myeye.setting.faceremoteplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.AutoHideManager;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.dialog.CalendarDlg;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.fragment.PlayBackByTimeFragment;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.media.playback.DevRecordPlayer;
import com.mobile.myeye.media.playback.RecordPlayer;
import com.mobile.myeye.media.playback.SearchFile;
import com.mobile.myeye.view.VideoBufferEndListener;
import com.mobile.myeye.widget.RingProgressView;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.mobile.myeye.xinterface.OnMediaFileOperationListener;
import com.mobile.myeye.xinterface.OnNetPlayBackListener;
import com.mobile.myeye.xinterface.OnPlayStateListener;
import com.mobile.myeye.xinterface.VideoPlayEndListener;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.ui.base.ErrorManager;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.ui.media.VideoWndCtrl;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves as listener for its own player, both fragments, the buttons, check boxes,
 * seek bar, gestures and calendar dialog, so each callback below answers one of these sources.
 */
public class PlayBackActivity extends BaseActivity implements SearchFile.OnSearchResultListener,
        OnNetPlayBackListener, RecordPlayer.OnPlayInfoListener, ButtonCheck.OnButtonClickListener,
        CompoundButton.OnCheckedChangeListener, OnPlayStateListener, VideoWndCtrl.OnViewSimpleGestureListener,
        CalendarDlg.OnCalendarListener, VideoBufferEndListener,
        SquareProgressBar.OnSpeedPlayBtnClickListener, VideoPlayEndListener,
        OnMediaFileOperationListener {
    private static final String TAG = "zyy---------";
    private static final int MIN_UNIT = 10;
    private static final int HRS_UNIT = 60;
    private ButtonCheck mBcSnapshot, mBcAudio;
    private RingProgressView mBcMontage;
    private ButtonCheck mBcSnapshotScr, mBcFullScr, mBcStopScr, mBcAudioScr;

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Holds year, month, day, hour, minute and second, in that order, from the intent. The month
     * is used as Calendar's zero-based month, because startPlay passes it straight to
     * mCalender.set.
     */
    private int[] time;
    private Calendar mCalender;

    private String mDevId;
    private int mChannel;
    public DevRecordPlayer mRecordPlayer;
    public Handler mHandler = new Handler();
    private PlayBackByFileFragment mFileFragment;
    private PlayBackByTimeFragment mTimeFragment;
    private FragmentManager mFragmentManager;
    private LinearLayout mToolbar, mFullLayout;
    private TextView mNoticeMessage;
    private XTitleBar mXtbTitle;
    private RelativeLayout mSurface;
    private FrameLayout mWndLayout;
    private AutoHideManager mViewHideManager;
    private boolean isFullScreen = false;
    private ViewGroup.LayoutParams mWndLP;
    /**
     * Holds -1 when no play end is being tracked; otherwise it is the wall-clock millisecond time
     * that onPlayEnd recorded.
     */
    private long playEndTime = -1;
    private ButtonCheck mBcFull, mBcStop;
    /**
     * Set to 1 after a snapshot is saved (onMediaSave) and to 2 after a recording is stopped
     * (montage); it starts at 0.
     */
    private int mSavedMediaType = 0;
    private SwitchFishEyeView mSwitchFishEyeView;
    private RingProgressView mBcMontageScr;
    /**
     * Captured by showCalendarDlg just before it pauses playback, so it records whether video was
     * playing when the dialog opened.
     */
    public boolean isPlaying;
    // 间隔
    private ImageView mIvInterval;
    private CheckBox mRecordRegular, mRecordAlarm;
    private CheckBox mSmartPlaySwitch;

    /**
     * The order matters. mCalender must exist before initData reads its defaults, and initData
     * sets mDevId for initLayout. initLayout creates mSurface for initPlayer, initPlayer creates
     * mRecordPlayer for initFishLayout, and initLayout assigns mPlayBackSb before setListeners
     * uses it.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remoteplayback);
        mCalender = Calendar.getInstance();
        initData();
        initLayout();
        initPlayer();
        initFishLayout();
        setListeners();
        startPlay();
        isListenAllBtns = false;
    }

    /**
     * Runs on create and again from onRestart. It reattaches the surface and fisheye switch, then
     * chooses among keeping the pause, resuming at the saved position, or searching the day fresh.
     */
    private void startPlay() {
        mRecordPlayer.switchSurfaceView(mDevId);
        mSwitchFishEyeView.setFishShow(mDevId, DataCenter.Instance().nOptChannel);
        mViewHideManager.show();
        // A window already in the pause state stays paused rather than being sought or searched.
        if (mRecordPlayer.getPlayState(0) == XMMediaPlayer.STATE_PAUSE) {
            pausePlayBack();
        } else {
            // mCutPlayTimes is set by onPlayInfo while playing and cleared only in onDestroy, so a
            // restart after onStop resumes from there instead of searching again.
            if (mCutPlayTimes > 0) {
                seekToTime(mCutPlayTimes);
            } else {
                // Positions the calendar at the intent's moment; searchResult later uses
                // time[3..5] to seek within the found day.
                mCalender.set(time[0], time[1], time[2], time[3], time[4], time[5]);
                // onTouch keeps at least one of the two boxes checked, so one of these three
                // branches always runs. With both checked, a plain date search is made instead of
                // a typed one.
                if (mRecordAlarm.isChecked() && mRecordRegular.isChecked())
                    //全部录像
                    searchFile(ALL_RECORD);
                else if (mRecordAlarm.isChecked()) {
                    //报警录像
                    searchFileByType(ALL_RECORD, 0, 12, 8, 18);
                } else if (mRecordRegular.isChecked()) {
                    //定时录像
                    searchFileByType(ALL_RECORD, 17, 7);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped playback: it starts again from the saved position.
        startPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initLayout() {
        mViewHideManager = new AutoHideManager();
        mFragmentManager = getSupportFragmentManager();
        mFileFragment = (PlayBackByFileFragment) mFragmentManager
                .findFragmentById(R.id.record_by_file_fragment);
        mTimeFragment = (PlayBackByTimeFragment) mFragmentManager
                .findFragmentById(R.id.record_by_time_fragment);
        mFileFragment.setDevId(mDevId, 0);
        mFileFragment.setOnPlayBackListener(this);
        mFileFragment.setOnSpeedPlayBtnClickListener(this);
        mFileFragment.setOnMediaFileOperationListener(this);
        // Clicks on these four file-menu controls are handled in OnClicked.
        ListenButtons(new int[]{R.id.playback_file_download, R.id.playback_file_delete,
                R.id.playback_file_all, R.id.playback_file_cancel});
        mTimeFragment.setOnPlayBackListener(this);
        mToolbar = (LinearLayout) findViewById(R.id.playback_controls_layout);
        mBcAudio = (ButtonCheck) findViewById(R.id.playback_voice);
        mBcAudio.setOnButtonClick(this);
        mNoticeMessage = (TextView) findViewById(R.id.show_notice_message);
        // An alpha of 76 out of 255 gives a black background at about 30% opacity behind the
        // notice text.
        mNoticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        mNoticeMessage.setOnClickListener(this);
        mRecordRegular = (CheckBox) findViewById(R.id.record_regular);
        mRecordAlarm = (CheckBox) findViewById(R.id.record_alarm);
        // The touch listener runs before the box toggles, which lets onTouch block unchecking the
        // only checked box. The checked listener then starts the new search.
        mRecordAlarm.setOnTouchListener(this);
        mRecordAlarm.setOnCheckedChangeListener(this);
        mRecordRegular.setOnTouchListener(this);
        mRecordRegular.setOnCheckedChangeListener(this);

        mBcSnapshot = (ButtonCheck) findViewById(R.id.playback_takephoto);
        mBcSnapshot.setOnButtonClick(this);
        mBcStop = (ButtonCheck) findViewById(R.id.playback_stop);
        mBcStop.setOnButtonClick(this);
        mBcMontage = (RingProgressView) findViewById(R.id.playback_montage);
        mBcMontage.setOnClickListener(this);
        mBcFull = (ButtonCheck) findViewById(R.id.playback_scr);
        mBcFull.setOnButtonClick(this);


        mBcAudioScr = (ButtonCheck) findViewById(R.id.playback_voice_scr);
        mBcAudioScr.setOnButtonClick(this);
        mBcSnapshotScr = (ButtonCheck) findViewById(R.id.playback_takephoto_scr);
        mBcSnapshotScr.setOnButtonClick(this);
        mBcStopScr = (ButtonCheck) findViewById(R.id.playback_stop_scr);
        mBcStopScr.setOnButtonClick(this);
        mBcMontageScr = (RingProgressView) findViewById(R.id.playback_montage_scr);
        mBcMontageScr.setOnClickListener(this);
        mBcFullScr = (ButtonCheck) findViewById(R.id.playback_scr_scr);
        mBcFullScr.setOnButtonClick(this);

        mFullLayout = (LinearLayout) findViewById(R.id.playback_controls_layout_scr);
        mXtbTitle = (XTitleBar) findViewById(R.id.playback_title);
        mXtbTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // In full screen the back arrow first returns to portrait; the activity only
                // finishes from portrait.
                if (isFullScreen)
                    fullScreen();
                else
                    finish();
            }
        });
        mXtbTitle.setRightIvClick(mDataPickClick);
        mViewHideManager.addView(mXtbTitle);

        mIvInterval = (ImageView) findViewById(R.id.remoteplay_interval_iv);
        mIvInterval.setOnClickListener(this);

        mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // Keeps the video window at 4:3. Dividing by 4/3 is multiplying by 3/4, so a
        // 1080-pixel-wide screen gives an 810-pixel-high window.
        mWndLP.height = (int) (mScreenWidth / ((float) 4 / 3));
        mSurface = (RelativeLayout) findViewById(R.id.mywndviews);

        int orientation = getRequestedOrientation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // If the activity starts in landscape, or the window already fills the screen height, the
        // overlay starts hidden.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || mWndLP.height == dm.heightPixels) {
            mViewHideManager.hide();
        }
        mSmartPlaySwitch = (CheckBox) findViewById(R.id.smart_play_switch);
        mSmartPlaySwitch.setOnClickListener(this);
        // This bar must be assigned here, because setListeners registers its listener next.
        mPlayBackSb = (SeekBar) findViewById(R.id.playback_progress_sb);
        mChangePlaySpeedTv = (TextView) findViewById(R.id.change_play_speed_tv);
    }

    private void initFishLayout() {
        FrameLayout.LayoutParams fllContain = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        // The switch drives mRecordPlayer directly, so initPlayer must have run first. It is added
        // to mWndLayout to overlay the video.
        mSwitchFishEyeView = new SwitchFishEyeView(getApplication(), mRecordPlayer);
        mSwitchFishEyeView.setLayoutParams(fllContain);
        mWndLayout.addView(mSwitchFishEyeView);
    }

    /**
     * Returns the toolbar's x, y and height, in that order.
     */
    private float[] getToolBarLoc() {
        float[] origins = new float[3];
        origins[0] = mToolbar.getX();
        origins[1] = mToolbar.getY();
        origins[2] = mToolbar.getHeight();
        return origins;
    }

    private void initData() {
        Intent intent = getIntent();
        // A null intent triggers finish, but the method continues; finish does not stop the lines
        // below from running.
        if (intent == null)
            finish();
        time = new int[6];
        time[0] = intent.getIntExtra("year", mCalender.get(Calendar.YEAR));
        time[1] = intent.getIntExtra("month", mCalender.get(Calendar.MONTH));
        time[2] = intent.getIntExtra("day", mCalender.get(Calendar.DAY_OF_MONTH));
        time[3] = intent.getIntExtra("hour", mCalender.get(Calendar.HOUR_OF_DAY));
        time[4] = intent.getIntExtra("min", mCalender.get(Calendar.MINUTE));
        time[5] = intent.getIntExtra("sec", mCalender.get(Calendar.SECOND));
        mDevId = intent.getStringExtra("devId");
        // The device id from the intent is replaced by the one held in DataCenter, which is also
        // the source of the channel.
        mDevId = DataCenter.Instance().strOptDevID;
        mChannel = DataCenter.Instance().nOptChannel;
        fromActivity = intent.getStringExtra("fromActivity");
    }

    private void setListeners() {
        // Dragging the time ruler shows the file list's thumbnail for the second under the finger,
        // and releasing hides it. The start callback does nothing.
        mTimeFragment
                .setOnTimeSeekBarListener(new PlayBackByTimeFragment.OnTimeSeekBarListener() {
                    public void onStartChanged() {
                    }

                    public void onChanged(int second) {
                        mFileFragment.showThumbByTime(second);
                    }

                    public void onStopChanged() {
                        mFileFragment.hideThumbByTime();
                    }
                });
        mPlayBackSb.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Playback is paused while the activity is in the background and fully stopped in onStop.
        // This is why startPlay has to seek or search again on restart.
        mRecordPlayer.videoPause(0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mRecordPlayer.stop(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clearing the saved position keeps a later instance from resuming at this one's place.
        mCutPlayTimes = 0;
        if (mRecordPlayer != null) {
            mRecordPlayer.destroy();
            mRecordPlayer.onDestroy();
        }
        // Drops pending delayed tasks, namely the notice hide, the orientation release and the
        // replay after play end, so none of them touches views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initPlayer() {
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        info.st_2_startTime.st_0_dwYear = mCalender.get(Calendar.YEAR);
        // Calendar months are zero-based but the device query expects 1 to 12, so March is 2 in
        // Calendar and is sent as 3.
        info.st_2_startTime.st_1_dwMonth = mCalender.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = mCalender.get(Calendar.DAY_OF_MONTH);
        // The query carries only the date, so one player search covers the whole day from
        // midnight.
        info.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
        info.st_6_StreamType = 0;
        mRecordPlayer = new DevRecordPlayer(this, 1, mSurface, info, mDevId, mChannel);
        mRecordPlayer.setOnSearchResultListener(this);
        mRecordPlayer.setOnPlayInfoListener(this);
        mRecordPlayer.setOnPlayStateListener(this);
        mRecordPlayer.setOnViewSimpleGestureListener(this);
        mRecordPlayer.setPlayEndListener(this);
        mRecordPlayer.setVideoBufferEndListener(this);
        mRecordPlayer.setMediaSaveListener(this);
    }

    /** 根据时间查找文件 */
    private void searchFile(int index) {
        // The loading dialog stays up until searchResult or searchError dismisses it.
        getLoadingDlg().show(FunSDK.TS("Searching"));
        mYear = mCalender.get(Calendar.YEAR);
        mMonth = mCalender.get(Calendar.MONTH);
        mDay = mCalender.get(Calendar.DAY_OF_MONTH);
        mHour = mCalender.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalender.get(Calendar.MINUTE);
        mSecond = mCalender.get(Calendar.SECOND);
        // Only the date is sent to the device, with the month converted to 1 to 12; the hour,
        // minute and second fields are just stored.
        int[] time = {mYear, mMonth + 1, mDay};
        mRecordPlayer.searchFileByTime(time);
        mFileFragment.onUpdateTime(mDevId, mCalender.getTime(), index);
    }

    /**
     * The same as searchFile, except that the record type codes passed in limit both the device
     * search and the file list. Each branch that calls it passes its own fixed list.
     */
    private void searchFileByType(int index, int... type) {
        getLoadingDlg().show(FunSDK.TS("Searching"));
        mYear = mCalender.get(Calendar.YEAR);
        mMonth = mCalender.get(Calendar.MONTH);
        mDay = mCalender.get(Calendar.DAY_OF_MONTH);
        mHour = mCalender.get(Calendar.HOUR);
        mMinute = mCalender.get(Calendar.MINUTE);
        mSecond = mCalender.get(Calendar.SECOND);
        int[] time = {mYear, mMonth + 1, mDay};

        //时间和类型查找回放列表
        mRecordPlayer.searchFileByTime(time, type);
        mFileFragment.onUpdateTime(mDevId, mCalender.getTime(), index, type);
    }

    /**
     * These values are passed as the index argument to the file fragment; every search in this
     * class uses ALL_RECORD.
     */
    public final static int ALL_RECORD = 0;
    public final static int ALARM_RECORD = 1;
    public final static int GENERAL_RECORD = 2;

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.playback_montage:
            case R.id.playback_montage_scr:
                montage();
                break;
            case R.id.remoteplay_interval_iv:
                // Toggles the time ruler's scale. The first click sets isHrs, shows the minute
                // icon and uses MIN_UNIT (10); the next click uses HRS_UNIT (60) and clears the
                // flag.
                if (!isHrs) {
                    isHrs = true;
                    mIvInterval.setBackgroundResource(R.drawable.remoteplay_min);
                    mTimeFragment.changeInterval(MIN_UNIT);
                } else {
                    mIvInterval.setBackgroundResource(R.drawable.remoteplay_hrs);
                    mTimeFragment.changeInterval(HRS_UNIT);
                    isHrs = false;
                }
                break;
            case R.id.playback_file_download:
                mFileFragment.downloadFiles();
                break;
            case R.id.playback_file_delete:
                mFileFragment.deleteFiles();
                break;
            case R.id.playback_file_all:
                mFileFragment.selectedAllFile(true);
                break;
            case R.id.playback_file_cancel:
                showFileMenu(false);
                mFileFragment.changeMode();
                break;
        }
    }

    @Override
    public void searchResult(Object totalCount, int startPos) {
        getLoadingDlg().dismiss();
        mTimeFragment.clearData();
        mFileFragment.onClearData();
        // A null result means the day has no recordings. The player is released, the VR switches
        // are hidden, and both fragments are shown with empty data so the user can pick another
        // day.
        if (totalCount == null) {
            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
            mRecordPlayer.destroy();
            mTimeFragment.setShow(true);
            mTimeFragment.setData(mCalender,
                    mTimeFragment.getmModel().getDataNoRecord());
            mTimeFragment.resetTime();
            mFileFragment.onClearData();
            mFileFragment.setShow(true);
            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_LONG)
                    .show();
        } else {
            // For a day with recordings, the result is the char matrix the time fragment draws.
            mTimeFragment.setData(mCalender, (char[][]) totalCount);
            mTimeFragment.setShow(true);
            mFileFragment.setShow(true);
            SPUtil.getInstance(this).isFirstTimeUsePlayBack();
            // A moment given (e.g. an alarm's) is played from; otherwise the file list plays its last file.
            if (!isSeekToLastPlay())
                onSeekToTime(PlayBackByTimeFragment.class, time[3] * 3600 + time[4] * 60 + time[5]);
            mSwitchFishEyeView.setFishShow(mDevId, DataCenter.Instance().nOptChannel);
        }
    }

    @Override
    public void searchError(Message message, MsgContent ex) {
        getLoadingDlg().dismiss();
        // For error -70153 the No_SDcard text is shown and the activity closes. Every other error
        // goes to ErrorManager with the SDK message.
        if (message.arg1 == -70153) {
            Toast.makeText(this.getApplicationContext(), FunSDK.TS("No_SDcard"),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ErrorManager.Instance().ShowError(message.what, message.arg1, ex.str, false);
        }
    }

    @Override
    public boolean isSortFileShow() {
        return true;
    }

    @Override
    public void onLive(boolean isLive) {

    }

    public void pausePlayBack() {
        mRecordPlayer.pause(0);
    }

    public void resumePlayBack() {
        mRecordPlayer.videoResume(0);
    }

    @Override
    public boolean isSeekToFirstPlay() {
        return true;
    }

    @Override
    public boolean isSeekToLastPlay() {
        // The answer depends only on whether the intent still carries "hour", which onDate
        // removes.
        return !getIntent().hasExtra("hour");
    }

    //进行回放
    private void seekToTime(int secInDay) {
        mTimeFragment.setScroll(true);
        // Converts midnight of the calendar's day to the SDK's time value and adds the offset. For
        // example, secInDay 30615 gives midnight plus 30615, which is 08:30:15, and the player
        // receives both numbers.
        int second = FunSDK.ToTimeType(new int[]{
                mCalender.get(Calendar.YEAR),
                mCalender.get(Calendar.MONTH) + 1,
                mCalender.get(Calendar.DAY_OF_MONTH), 0, 0, 0
                }) + secInDay;
        mRecordPlayer.seekToTime(secInDay, second);
        // Setting the time fragment's second to 0 follows every seek.
        mTimeFragment.setSecond(0);
    }

    @Override
    public void onSeekToTime(Class<?> clazz, int secInDay) {
        // Seek requests that arrive while the activity is closing are ignored, because the player
        // may already be torn down.
        if (isFinishing())
            return;
        seekToTime(secInDay);
        // The fragment that did not cause the seek is the one updated. A seek from the file list
        // also resets the file progress bar to 0, since a new file starts.
        if (clazz == mFileFragment.getClass()) {
            mPlayBackSb.setProgress(0);
            mTimeFragment.updateTime(secInDay);
        } else {
            mFileFragment.onUpdateTime(secInDay);
        }
    }

    @Override
    public boolean isUnNormalPlay() {
        return mRecordPlayer.getPlaySpeed() != 0;
    }

    /**
     * The last play position reported by onPlayInfo; startPlay passes it to seekToTime after a
     * restart.
     */
    private int mCutPlayTimes = 0;

    @Override
    public void onPlayInfo(String[] params, String[] times, MsgContent ex) {
        // Updates run only while the time fragment allows scrolling, which seekToTime turns on.
        // Fewer than three time fields are ignored.
        if (mTimeFragment.isScroll() && times.length >= 3) {
            mTimeFragment.updateTime(times);
            mFileFragment.onUpdateTime(times);
            H264_DVR_FILE_DATA fileDataBy24Hour = mFileFragment.getCurPlayFileData();
            if (fileDataBy24Hour == null)
                return;
            // Built from the first three time fields, keeping only the first two characters of the
            // third one.
            mCutPlayTimes = (int) TimeUtils.getLongTimes(times[0], times[1], times[2].substring(0, 2));
            long startTime = fileDataBy24Hour.getLongStartTime();
            long endTime = fileDataBy24Hour.getLongEndTime();
            if (endTime > startTime) {
                // The progress is the percentage of the current file already played. For example,
                // a start of 3600, an end of 4200 and a position of 3900 give (300*100)/600 = 50.
                // A file whose end is not after its start leaves the bar unchanged, which avoids
                // dividing by zero.
                int cutProgress = (int) ((mCutPlayTimes - startTime) * 100 / (endTime - startTime));
                mPlayBackSb.setProgress(cutProgress);
            }
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.playback_voice:
                changeAudio();
                // The portrait and full-screen voice buttons are separate views, so each click
                // copies the player's voice state to the other one.
                mBcAudioScr.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
                return true;
            case R.id.playback_voice_scr:
                changeAudio();
                mBcAudio.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
                return true;
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // The loading dialog stays up until onMediaSave reports the capture result.
                LoadingDialog.getInstance(this).show();
                mRecordPlayer.capture(0, MyEyeApplication.PATH_PHOTO);
                return false;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                mRecordPlayer.pause(0);
                return false;
            case R.id.playback_scr:
            case R.id.playback_scr_scr:
                fullScreen();
                return false;
            default:
                return false;
        }
    }

    private void changeAudio() {
        if (mRecordPlayer.isVoice(0))
            mRecordPlayer.closeVoice(0);
        else
            mRecordPlayer.openVoice(0);
    }

    private String mSharePath;

    private void montage() {
        if (mRecordPlayer.isRecord(0)) {
            // A recording is stopped only if either ring has counted at least 4; when both are
            // still under 4, a warning is shown and recording continues.
            if (mBcMontage.getCutTimes() < 4 && mBcMontageScr.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The mp4 notice appears only when the player returns a path ending in .mp4; a null
            // path leaves the rings running.
            if ((mSharePath = mRecordPlayer.stopRecord(0)) != null) {
                if (mSharePath.endsWith(".mp4"))
                    showOperateMsg("montage_notice");
                mBcMontage.onStop();
                mBcMontageScr.onStop();
                mSavedMediaType = 2;
            }
        } else {
            if (mRecordPlayer.startRecord(0, MyEyeApplication.PATH_VIDEO)) {
                mBcMontage.onStart();
                mBcMontageScr.onStart();
            }
        }
    }

    private boolean isHrs; // 间隔（分钟、小时）

    /**
     * Forces the opposite orientation, then after 3 seconds hands control back to the sensor.
     * onConfigurationChanged then applies the matching layout.
     */
    private void fullScreen() {
        setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Views are rearranged here rather than in fullScreen, so rotating the device by hand
        // gives the same layout as the button.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen();

        }
        super.onConfigurationChanged(newConfig);
    }

    private void setFullScreen() {
        mViewHideManager.addView(mFullLayout);
        mViewHideManager.show();
        // Both window sizes are changed on the shared LayoutParams object; quitFullScreen restores
        // the 4:3 size.
        mWndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Along with the full screen flag, the full-screen control bar joins the auto-hide set and
        // the fisheye switch moves to the vertical center at the left edge.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
        FrameLayout.LayoutParams fllContain = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        mSwitchFishEyeView.setLayoutParams(fllContain);
    }

    private void quitFullScreen() {
        // Hiding before removing ensures the full-screen bar is hidden and no longer managed.
        // Showing afterwards brings back the remaining views.
        mViewHideManager.hide();
        mViewHideManager.removeView(mFullLayout);
        mViewHideManager.show();
        // This uses the same 4:3 rule as initLayout, so 1080 wide gives 810 high.
        mWndLP.height = (int) (mScreenWidth / ((float) 4 / 3));
        mWndLP.width = mScreenWidth;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The fullscreen bit is cleared in the window attributes and layout-no-limits is cleared
        // as well, so the status bar comes back and the layout stays inside it.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isFullScreen = false;
        FrameLayout.LayoutParams fllContain = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        mSwitchFishEyeView.setLayoutParams(fllContain);
    }

    private void passError(Message msg) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDeleteFile(boolean isSeclet) {
        // Searches the day again, so the list shows what the device still holds.
        onDate(0, mCalender.getTime());
    }

    private String fromActivity = "";

    @Override
    public void onState(int channel, int window, int state) {
        // Play state 0 for this window resets both stop buttons and shows the fisheye switch that
        // fits the stream. The voice buttons are resynced except for states 9 and 10.
        if (mRecordPlayer.getPlayState(window) == XMMediaPlayer.STATE_PLAY) {
            mBcStop.setBtnValue(0);
            mBcStopScr.setBtnValue(0);
            if (mRecordPlayer.isFishSW360(window)) {
                mSwitchFishEyeView.show360VR();
            } else if (mRecordPlayer.isFishSW180(window)) {
                mSwitchFishEyeView.show180VR();
            }
            if (!(state == XMMediaPlayer.STATE_VOICE_OPEN || state == XMMediaPlayer.STATE_VOICE_CLOSE)) {
                mBcAudioScr.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
                mBcAudio.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
            }
        } else {
            // Any state other than play marks both stop buttons as stopped and resets the
            // recording rings.
            mBcStop.setBtnValue(1);
            mBcStopScr.setBtnValue(1);
            mBcMontage.onStop();
            mBcMontageScr.onStop();
            // Unless the player is only paused, the speed returns to normal and the speed label is
            // hidden.
            if (mRecordPlayer.getPlayState(0) != XMMediaPlayer.STATE_PAUSE) {
                mRecordPlayer.setPlaySpeed(0);
                mChangePlaySpeedTv.setVisibility(View.GONE);
            }
        }
    }

    XTitleBar.OnRightClickListener mDataPickClick = new XTitleBar.OnRightClickListener() {

        @Override
        public void onRightClick() {
            showCalendarDlg();
        }
    };


    private void showFistUseHover() {
    }

    /**
     * The dialog opens on the current calendar date; playback is paused while a date is picked,
     * after isPlaying records whether it was running.
     */
    public void showCalendarDlg() {
        CalendarDlg calendarDlg = new CalendarDlg(this, mCalender, "h264", 0, 0);
        calendarDlg.setOnCalendarListener(this);
        calendarDlg.onShow();
        isPlaying = mRecordPlayer.getPlayState(0) == XMMediaPlayer.STATE_PLAY;
        mRecordPlayer.videoPause(0);
    }

    @Override
    public void onDate(int type, Date minDate) {
        // The current file stops before the new day is searched, so no old video plays under the
        // new results.
        mRecordPlayer.stop(0);
        // The moment given (an alarm's) was played; a day picked, or searched again, plays its last file.
        getIntent().removeExtra("hour");
        // Date's deprecated getters count years from 1900, so 124 becomes 2024. The month is
        // zero-based like Calendar's and the time of day is left as it was.
        mCalender.set(minDate.getYear() + 1900, minDate.getMonth(), minDate.getDate());
        if (mRecordAlarm.isChecked() && mRecordRegular.isChecked())
            //全部录像
            searchFileByType(ALL_RECORD, SearchFile.ALL_TYPES);
        else if (mRecordAlarm.isChecked()) {
            //报警录像
            searchFileByType(ALL_RECORD, 0, 12, 8, 18);
        } else if (mRecordRegular.isChecked()) {
            //定时录像
            searchFileByType(ALL_RECORD, 17, 7);
        }
        mTimeFragment.updateDate(mCalender);
    }

    @Override
    public boolean onDoubleTap(View v, MotionEvent e) {
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View v, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(View v, MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(View v, MotionEvent e) {

    }

    @Override
    public boolean onFling(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(View v, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(View v, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent e) {
        // A single tap toggles the overlay controls and closes any open fisheye option popup.
        if (mViewHideManager.isVisible())
            mViewHideManager.hide();
        else
            mViewHideManager.show();
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    @Override
    public void onPlayEnd() {
        // The first end since -1 records the time and restarts. An end within 60000 ms (one
        // minute) of that recorded time is ignored. A later end clears the record and restarts, so
        // the next end will record the time again.
        if (playEndTime == -1) {
            playEndTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - playEndTime < 60000) {
            return;
        } else {
            playEndTime = -1;
        }
        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        mSwitchFishEyeView.hidden360VR();
        mSwitchFishEyeView.hidden180VR();
        // The player is released and the audio buttons are reset. After one second, seekToTime(0)
        // starts again from midnight of the same day.
        mRecordPlayer.destroy();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToTime(0);
            }
        }, 1000);
    }

    @Override
    public void videoBufferEnd(MsgContent ex) {
        // Once buffering ends, the stop buttons show playing and the fisheye switch appears if the
        // stream is 360 or 180.
        Log.i(TAG, "videoBufferEnd");
        mBcStop.setBtnValue(0);
        mBcStopScr.setBtnValue(0);
        if (mRecordPlayer.isFishSW360(0)) {
            mSwitchFishEyeView.show360VR();
        } else if (mRecordPlayer.isFishSW180(0)) {
            mSwitchFishEyeView.show180VR();
        }
    }

    private SeekBar mPlayBackSb;
    private TextView mChangePlaySpeedTv;
    private int mFileSeekProgress;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // The value is stored before the fromUser check, so onStopTrackingTouch seeks to wherever
        // the bar was left, whether the user or code moved it.
        mFileSeekProgress = progress;
        if (fromUser) {
            H264_DVR_FILE_DATA fileDataBy24Hour = mFileFragment.getCurPlayFileData();
            if (fileDataBy24Hour == null)
                return;

            long startTime = fileDataBy24Hour.getLongStartTime();
            long endTime = fileDataBy24Hour.getLongEndTime();
            // Maps the percentage to a time inside the file. For example, a 600-long file at 25
            // gives 150, and the bubble shows start + 150.
            int progressTime = (int) ((endTime - startTime) * progress) / 100;
            ((BubbleSeekBar) seekBar).moveIndicator(TimeUtils.formatTimes((int) startTime + progressTime));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //文件片段切换
        if (seekBar.getId() == R.id.playback_progress_sb) {
            H264_DVR_FILE_DATA fileDataBy24Hour = mFileFragment.getCurPlayFileData();
            if (fileDataBy24Hour == null)
                return;

            long startTime = fileDataBy24Hour.getLongStartTime();
            long endTime = fileDataBy24Hour.getLongEndTime();
            // Uses the same mapping as the bubble. For example, start 3600, end 4200 and progress
            // 50 give 300, so the seek goes to 3900; the overlay goes back to auto-hiding.
            long progressTime = (endTime - startTime) * mFileSeekProgress / 100;
            seekToTime((int) (progressTime + startTime));
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            ((BubbleSeekBar) seekBar).hideIndicator();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is turned off during the drag so the controls stay visible, then turned back
        // on when the drag ends.
        if (seekBar.getId() == R.id.playback_progress_sb) {
            ((BubbleSeekBar) seekBar).showIndicator(0);
            mViewHideManager.setAutoHide(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // onTouch stops the only checked box from being unchecked. That leaves two cases: checking
        // a box makes both checked and searches every type, and unchecking one leaves only the
        // other's types.
        if (buttonView.getId() == R.id.record_regular) {
            if (isChecked && mRecordAlarm.isChecked()) {
                mRecordPlayer.stop(0);
                searchFileByType(ALL_RECORD,
                        SearchFile.ALL_TYPES);
            } else if (!isChecked && mRecordAlarm.isChecked()) {
                mRecordPlayer.stop(0);
                searchFileByType(ALL_RECORD, 0, 12, 8, 18);
            }
        } else if (buttonView.getId() == R.id.record_alarm) {
            if (isChecked && mRecordRegular.isChecked()) {
                mRecordPlayer.stop(0);
                searchFileByType(ALL_RECORD,
                        SearchFile.ALL_TYPES);
            } else if (!isChecked && mRecordRegular.isChecked()) {
                mRecordPlayer.stop(0);
                searchFileByType(ALL_RECORD, 17, 7);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A box that is the only one checked refuses the press: ACTION_DOWN is consumed and a tip
        // is shown. Example: with only alarm checked, tapping alarm does nothing. With both
        // checked, either box may be unchecked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.record_alarm:
                    if (!(mRecordRegular.isChecked() & mRecordAlarm.isChecked()) && mRecordAlarm.isChecked()) {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
                case R.id.record_regular:
                    if (!(mRecordRegular.isChecked() & mRecordAlarm.isChecked()) && mRecordRegular.isChecked()) {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void onSpeedPlay(int type) {
        int speed = mRecordPlayer.getPlaySpeed();
        switch (type) {
            case 0:
                speed = 0;
                mChangePlaySpeedTv.setVisibility(View.GONE);
                break;
            case 2:
                // Slow speeds alternate between -1 and -2, and the label shows speed*2, giving -2x
                // and -4x. Any speed that is not -1 restarts at -1.
                speed = (speed < 0 && speed > -2) ? speed - 1 : -1;
                mChangePlaySpeedTv.setVisibility(View.VISIBLE);
                mChangePlaySpeedTv.setText(FunSDK.TS("speed_slow_play") + (speed * 2) + "x");
                break;
            case 1:
                // Fast speeds alternate as 1, 2, 1, shown as 2x and 4x. Starting from 0 or a slow
                // speed gives 1; type 0 returns to normal.
                speed = (speed > 0 && speed < 2) ? speed + 1 : 1;
                mChangePlaySpeedTv.setVisibility(View.VISIBLE);
                mChangePlaySpeedTv.setText(FunSDK.TS("speed_fast_play") + (speed * 2) + "x");
                break;
        }
        mRecordPlayer.setPlaySpeed(speed);
    }

    @Override
    public void onMediaSave(final int result, final String path, final int type) {
        LoadingDialog.getInstance(this).dismiss();
        mSharePath = path;
        // The snapshot notice and media type 1 follow only a non-empty path with a non-negative
        // result, and the loading dialog is dismissed in every case.
        if (StringUtils.isNotEmpty(mSharePath) && result >= 0) {
            showOperateMsg("snapshot_notice");
            mSavedMediaType = 1;
        }
    }

    private void showOperateMsg(final String info) {
        mNoticeMessage.setText(FunSDK.TS(info));
        mNoticeMessage.getVisibility();
        mNoticeMessage.setVisibility(View.VISIBLE);
        // The notice hides itself 3 seconds later. A newer notice does not cancel the earlier
        // hide, so the earlier timer can hide it sooner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoticeMessage.setVisibility(View.GONE);
            }
        }, 3000);
    }

    public void showFileMenu() {
        showFileMenu(true);
    }

    /**
     * The file menu; showing it puts the file list into selection mode, which the list's
     * downloadFiles and deleteFiles leave themselves (cancel leaves it here).
     */
    public void showFileMenu(boolean show) {
        View menu = findViewById(R.id.playback_file_menu);
        // Selection mode is switched only when the menu goes from hidden to visible, so calling
        // show twice does not switch it back.
        if (show && menu.getVisibility() != View.VISIBLE)
            mFileFragment.changeMode();
        menu.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
