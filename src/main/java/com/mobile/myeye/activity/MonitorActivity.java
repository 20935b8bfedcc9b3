/*
 * Shows live video in an Android activity, from one device's channels or from several devices, in
 * a grid of 1, 4, 9 or 16 windows, each backed by a MonitorPlayer. It also handles recording,
 * snapshots, sound, push-to-talk, PTZ, stream switching, fish-eye views and light controls for the
 * selected window. MyOnCreate reads a PlayInfo list from the intent, tryRebuildDevice decides
 * between local grid playback and a device-composed split picture (multichannel mode),
 * startInitView builds views and players, and onResume starts them. Device replies arrive in
 * OnFunSDKResult keyed by config name and update cached objects such as mAVEncMultiChannelEncode
 * and mCameraParam. Most actions address mMonitorPlayers[mSurface.getSelectedId()], and the
 * recording timer arrays use the same window index.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AVEncMultiChannelEncode;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.lib.bean.MultiChannel;
import com.lib.bean.OPMultiChannelSplit;
import com.lib.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.DeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.preset.PresetDlg;
import com.mobile.myeye.base.NoListenBaseActivity;
import com.mobile.myeye.data.fisheye.SpecialFunction;
import com.mobile.myeye.dialog.NumberPickDialog;
import com.mobile.myeye.dialog.XMPromptDlg;
import com.mobile.myeye.entity.DigitalLightAbility;
import com.mobile.myeye.entity.ImageConfig;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.manager.AutoHideAnimManager;
import com.mobile.myeye.manager.PwdErrorManager;
import com.mobile.myeye.manager.TalkManager;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.monitor.MonitorPlayer;
import com.mobile.myeye.setting.DevEncodeSettingActivity;
import com.mobile.myeye.setting.DevModifyPwd;
import com.mobile.myeye.setting.DevSettingActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.VideoBufferEndListener;
import com.mobile.myeye.widget.DoubleLightView;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SplitRelativeLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.mobile.myeye.widget.WhiteLightView;
import com.mobile.myeye.xinterface.MultiWinClickListener;
import com.mobile.myeye.xinterface.OnPageChangeListener;
import com.mobile.myeye.xinterface.StateChangeListener;
import com.mobile.myeye.xinterface.TimeSettingListener;
import com.ui.base.APP;
import com.ui.controls.dialog.LoadingDialog;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.data.fisheye.FishEyeVidType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is the listener for its players, the multi-window layout, the split-gesture layout,
 * the light switch, the time picker and the password-error manager, so their callbacks land in the
 * overridden methods further down.
 */
public class MonitorActivity extends NoListenBaseActivity implements com.mobile.myeye.xinterface.OnPlayStateListener,
        NewMultiWinLayout.OnMultiWndListener, MultiWinClickListener, OnPageChangeListener,
        XMMediaPlayer.OnShowErrorPwdListener, SplitRelativeLayout.OnSplitSimpleGestureListener,
        CompoundButton.OnCheckedChangeListener, VideoBufferEndListener, StateChangeListener, TimeSettingListener
        , XMMediaPlayer.OpenMultiChanelErrorListener, PwdErrorManager.OnRepeatSendMsgListener {
    /**
     * These grid sizes are the only values that initWndSelect, setWndCount and the window buttons
     * compare mWndCount and mMultiWndCount against.
     */
    private static final int SIXTEEN_WND = 16;
    private static final int NINE_WND = 9;
    private static final int FOUR_WND = 4;
    private static final int ONE_WND = 1;
    /**
     * Config name compared with msgContent.str in OnFunSDKResult to recognise Camera.Param replies
     * for the flip and mirror button.
     */
    public static String CAMERAPARAM = "Camera.Param";
    /**
     * Each recording timer sends an empty message whose what is its window index, but
     * handleMessage ignores msg.what and always shows the count of the currently selected window.
     * A tick from any window therefore refreshes the selected window's timer text, or clears it
     * when the selected window is not recording.
     */
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
                ((TextView) findViewById(R.id.txt_timer)).setText(mTimeCount[mSurface.getSelectedId()] + "'");
                ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText(mTimeCount[mSurface.getSelectedId()] + "'");
            } else {
                ((TextView) findViewById(R.id.txt_timer)).setText("");
                ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
            }
        }
    };
    /**
     * Screen width in pixels, used to give the video area a 4:3 height in portrait in MyOnCreate
     * and quitFullScreen.
     */
    public int mScreenWidth;
    private float mDensity;
    /**
     * mWndCount is the local grid size, mMultiWndCount the split size the device last confirmed,
     * and mLastMultiWndCount the split size to return to after a double-tap zoom or a failed split
     * request.
     */
    private int mWndCount;
    private int mMultiWndCount;
    private int mLastMultiWndCount;
    private FrameLayout mLayout;
    private NewMultiWinLayout mSurface;
    private WifiManager mWifiManager;
    private RelativeLayout.LayoutParams mWndLP;
    private WindowManager.LayoutParams winLayoutParams;
    private PresetDlg mPresetDlg;
    private boolean isFullScreen;
    private FullWndHolder mFullWndHolder;
    /**
     * Entries being played. tryRebuildDevice may replace them with one entry per channel of a
     * single device, and list indexes double as player tags.
     */
    private List<PlayInfo> mDevice = new ArrayList<>();
    /**
     * Channels from the original request when every entry shares one device, collected by
     * tryRebuildDevice before it expands mDevice.
     */
    private List<Integer> firstInChn = new ArrayList<>();
    /**
     * Set when tryRebuildDevice reaches its single-channel branch. initView, initPlayer and
     * onResume then size the grid from firstInChn rather than from count.
     */
    private boolean hasRebuildDevice = false;
    /**
     * One player per visible window. mCountService and mTimeCount below are indexed by the same
     * window index and hold the recording tick executor and the elapsed seconds.
     */
    private MonitorPlayer[] mMonitorPlayers;
    private ScheduledExecutorService[] mCountService;
    private HandleConfigData<SystemInfoBean> mConfigData;
    private ImageConfig mCameraParam;
    private SystemInfoBean mSystemInfo;
    private String mDevHard;
    private String mDevBuild;
    private String mDevSn;
    private boolean isTalking = false;
    private SplitRelativeLayout mRelativeSplit;
    /**
     * Mixed channel number from GetDSSMixedChannel, or -1 when none applies. A value of zero or
     * more makes the split-success path wait before applying the layout.
     */
    private int mMultiChannelNo = -1;
    private LinearLayout mExtendViewContain;
    private CheckBox mLightSwitch;
    private NumberPickDialog mNumberPickDialog;
    private boolean mIsFirstOpen = true;
    /**
     * Channels currently placed in the device split, in window order. Split taps use it to turn a
     * touched window index into a channel number.
     */
    private List<Integer> mMultiLastSelectChn = new ArrayList<>();
    private int maxChnNum;
    private OPMultiChannelSplit mOPMultiChannelSplit;
    private boolean mIsChangeChannelNum;
    /**
     * Number of entries available for paging. It equals mDevice.size() in local mode and is forced
     * to 1 in multichannel mode, where a single player shows the composite picture.
     */
    private int count;
    private boolean flag;
    private boolean mIsMultiChanel;
    private MultiChannel mMultiChannel;
    private AVEncMultiChannelEncode mAVEncMultiChannelEncode;
    /**
     * Set before requesting the multichannel encode config, so that the reply goes on into
     * changeStream instead of only refreshing icons.
     */
    private boolean mIsChangeStream;
    private GeneralLocation mGeneralLocation;
    private ImageView talkBackBtn;
    /**
     * mIsIPCIntercom selects talk to a camera channel rather than the recorder, and
     * mIntercomChannel -1 means broadcast to every player of the same device.
     */
    private boolean mIsIPCIntercom;
    private int mIntercomChannel;
    private RelativeLayout mRlIntercomType;
    private FrameLayout bottomView;
    private RelativeLayout PTZlayout;
    private ImageView mSwitchStream;
    private RelativeLayout bottomRl;
    private LinearLayout centerView;
    private RelativeLayout talkBackLayout;
    private RelativeLayout mPresetLayout;
    private int[] mTimeCount;
    private SwitchFishEyeView mSwitchFishEyeView;
    private RotationObserver mObserver;
    /**
     * Last state reported by onState. When it equals 13, onSplitSingleTap restarts player 0
     * instead of changing the channel.
     */
    private int mState;
    private String mSharePath;

    /**
     * Push-to-talk on the talk button. Without RECORD_AUDIO it only asks for the permission and
     * returns, so the user has to press again after granting it. Press starts talk, mutes playback
     * and locks the orientation. Release stops talk, reopens sound and unlocks the orientation if
     * auto-rotate is on. Returning false leaves the event to the view's own handling.
     */
    private View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {
        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (ContextCompat.checkSelfPermission(MonitorActivity.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MonitorActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mMonitorPlayers[mSurface.getSelectedId()].startTalk(mIsIPCIntercom, mIntercomChannel);
                    talkBackBtn.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_selected));
                    isTalking = true;
                    // Playback sound is closed while talking and reopened by changeVoice(true) on
                    // release.
                    changeVoice(false);
                    // lock the current orientation while talking
                    if (!isFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // In broadcast mode (channel -1) every player showing the same device serial
                    // as the selected one is marked as talking and all others are cleared. For a
                    // chosen IPC channel only the selected player is marked.
                    if (mIsIPCIntercom) {
                        if (mIntercomChannel == -1) {
                            String devId = mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN();
                            for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                if (monitorPlayer.GetOptDevSN().equals(devId)) {
                                    monitorPlayer.isTalking(true);
                                } else {
                                    monitorPlayer.isTalking(false);
                                }
                            }
                        } else {
                            mMonitorPlayers[mSurface.getSelectedId()].isTalking(true);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // isTalking is cleared first, because OnClicked ignores every click while it
                    // is true.
                    isTalking = false;
                    mMonitorPlayers[mSurface.getSelectedId()].stopTalk();
                    changeVoice(true);
                    talkBackBtn.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_normal));
                    // The orientation lock is lifted only when system auto-rotate is on. Otherwise
                    // the orientation set on press stays in force.
                    if (getSystemSettingAccelerometer() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (mIsIPCIntercom) {
                        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                            monitorPlayer.isTalking(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isTalking = false;
            }
            // Any exception above also resets isTalking so that the other buttons do not stay
            // blocked.
            return false;
        }
    };

    /**
     * Pages the local grid when the user flings past the first or last window. Direction 0 loads
     * the previous group and 1 the next. In multichannel mode both directions go to onSplitFling
     * instead. The player's tag is its mDevice index, and the new group is built around it.
     */
    private NewMultiWinLayout.OnLoadNextGroupListener onLoadNextGroup = new NewMultiWinLayout.OnLoadNextGroupListener() {
        @Override
        public void onLoadNextGroup(XMMediaPlayer player, int direction, int wndCount) {
            int tag = player.getTag();
            if (direction == 0) {
                if (mIsMultiChanel && mOPMultiChannelSplit != null) {
                    onSplitFling(0, mOPMultiChannelSplit.getSplitChannel()[0]);
                    return;
                }
                // Tag 0 is the first entry, so there is nothing before it to load.
                if (tag <= 0) return;
                setWndCount(wndCount);
                destroyPlayers();
                // Example with count 10, wndCount 4 and tag 5: tag+1 is 6, more than 4, so index =
                // 5-4+i gives entries 1 to 4, the page ending just before the tag. With tag 2 the
                // first page, entries 0 to 3, is loaded.
                int len = count > wndCount ? wndCount : count;
                mMonitorPlayers = new MonitorPlayer[len];
                if (tag + 1 <= wndCount) {
                    for (int i = 0; i < len; i++) {
                        mMonitorPlayers[i] = createOnePlayer(mDevice.get(i).getDevId(), mDevice.get(i).getChannel(), i);
                    }
                } else {
                    for (int i = 0; i < len; i++) {
                        int index = tag - len + i;
                        mMonitorPlayers[i] = createOnePlayer(mDevice.get(index).getDevId(),
                                mDevice.get(index).getChannel(), index);
                    }
                }
                mSurface.setViewCount(mWndCount);
                mSurface.bindingPlayer(mMonitorPlayers);
                startPlayers(mMonitorPlayers);
            } else if (direction == 1) {
                if (mIsMultiChanel && mOPMultiChannelSplit != null) {
                    onSplitFling(1, mOPMultiChannelSplit.getSplitChannel()[0]);
                    return;
                }
                // The last entry is count-1, so nothing follows it.
                if (tag >= count - 1) return;
                setWndCount(wndCount);
                destroyPlayers();
                int len = count > wndCount ? wndCount : count;
                mMonitorPlayers = new MonitorPlayer[len];
                // Example with count 10, wndCount 4 and tag 5: 10-6 = 4 is not below 4, so index =
                // tag+i+1 gives entries 6 to 9. With tag 7 only 2 entries remain, so the last full
                // page, entries 6 to 9 from count-len+i, is loaded.
                if (count - (tag + 1) < wndCount) {
                    for (int i = 0; i < len; i++) {
                        int index = count - len + i;
                        mMonitorPlayers[i] = createOnePlayer(mDevice.get(index).getDevId(),
                                mDevice.get(index).getChannel(), index);
                    }
                } else {
                    for (int i = 0; i < len; i++) {
                        int index = tag + i + 1;
                        mMonitorPlayers[i] = createOnePlayer(mDevice.get(index).getDevId(),
                                mDevice.get(index).getChannel(), index);
                    }
                }
                mSurface.setViewCount(mWndCount);
                mSurface.bindingPlayer(mMonitorPlayers);
                startPlayers(mMonitorPlayers);
            }
            // The grid buttons are resynchronised, and the fish-eye switch is kept only when a
            // single window remains.
            initWndSelect(mWndCount);
            if (mSurface.isSingleWnd()) {
                rebuildFishEyeView();
            } else {
                mLayout.removeView(mSwitchFishEyeView);
            }
        }
    };

    /**
     * Packs the list under "devIds" in a bundle stored as the "bundle" extra, the same keys
     * MyOnCreate and onOpenMultiChanelError read back. The cast needs the list to be an ArrayList
     * at runtime.
     */
    public static void actionStart(Context context, List<PlayInfo> playInfos) {
        Intent intent = new Intent(context, MonitorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("devIds", (ArrayList<? extends Parcelable>) playInfos);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wnds);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;//密度
        mScreenWidth = metrics.widthPixels;//分辨率
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<PlayInfo> parcelableArrayList = bundle.getParcelableArrayList("devIds");
        // Without a device list there is nothing to play, so the activity closes at once.
        if (parcelableArrayList == null) {
            finish();
            return;
        }
        mDevice.addAll(parcelableArrayList);
        winLayoutParams = getWindow().getAttributes();
        tryRebuildDevice(mDevice, true);
        startInitView();
        mWndLP = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
        // Portrait height is width divided by WND_SCALE_4_3, the same formula quitFullScreen uses
        // to restore it.
        mWndLP.height = (int) (mScreenWidth / Define.WND_SCALE_4_3);

        mConfigData = new HandleConfigData<>();
        // The observer is only created here. onResume registers it and onDestroy unregisters it.
        mObserver = new RotationObserver(mHandler);

    }


    /**
     * Builds the playback UI from the current device state and is also rerun by
     * onOpenMultiChanelError. Views come first because initView sets mWndCount, players before
     * initMultiWinLayout binds them, and the fish-eye switch last because it needs a selected
     * player.
     */
    private void startInitView() {
        // In multichannel mode count was already set to 1 by tryRebuildDevice and must not be
        // overwritten by the list size.
        if (!mIsMultiChanel) {
            count = mDevice.size();
        }
        if (count > 1) {
            DataCenter.Instance().misSingle = false;
        } else {
            DataCenter.Instance().misSingle = true;
        }
        // Registers the Wi-Fi receiver for direct logins, which is why onOpenMultiChanelError
        // unregisters it before calling this again.
        initWifiReceiver();
        initView(); //加载播放窗口
        initWndSelect(mWndCount); //加载按钮
        initPlayer(count);
        initMultiWinLayout();
        initFishLayout();


    }

    /**
     * Decides between multichannel and local playback for a list that names one device. The loop
     * stops at the first entry of another device and returns with no flags changed, so lists with
     * several devices play exactly as given. A device with no stored info or channel info also
     * returns early. Otherwise the mode is chosen, and the list is replaced by every usable
     * channel of the device unless it has only one.
     */
    private void tryRebuildDevice(List<PlayInfo> infos, boolean isFirstView) {
        firstInChn.clear();
        String oldId = null;
        for (int i = 0; i < infos.size(); i++) {
            PlayInfo playInfo = infos.get(i);
            String id = playInfo.getDevId();
            if (oldId == null) {
                oldId = id;
                firstInChn.add(playInfo.getChannel());
            } else {
                if (id.equals(oldId)) {
                    firstInChn.add(playInfo.getChannel());
                } else {
                    return;
                }
            }
        }
        String devId = oldId;
        SDBDeviceInfo sdbDeviceInfo = DataCenter.Instance().GetDBDeviceInfo(devId);
        if (sdbDeviceInfo == null) {
            return;
        }
        if (sdbDeviceInfo.getChannel() == null) {
            return;
        }
        // A negative mixed channel, or a device found by the local search, falls back to the
        // per-device MultiChannel setting saved in SPUtil. Otherwise multichannel mode is on with
        // that mixed channel.
        int channel = FunSDK.GetDSSMixedChannel(G.ToString(sdbDeviceInfo.st_0_Devmac), 0);
        if (channel < 0 || (FunSDK.DevIsSearched(G.ToString(sdbDeviceInfo.st_0_Devmac), new byte[244]) == 1)) {
            mIsMultiChanel = SPUtil.getInstance(this).getSettingParam(devId +
                    "MultiChannel", -1) == 1;
            mMultiChannelNo = -1;
            // Devices found by the local search, or ids that MyUtils.isSn rejects, never use
            // multichannel mode.
            if ((FunSDK.DevIsSearched(G.ToString(sdbDeviceInfo.st_0_Devmac), new byte[244]) == 1) ||
                    !MyUtils.isSn(G.ToString(sdbDeviceInfo.st_0_Devmac))) {
                mIsMultiChanel = false;
            }
        } else {
            mIsMultiChanel = true;
            mMultiChannelNo = channel;
        }
        // On first view in multichannel mode, a single player (count 1) shows the device's
        // composite picture. The split size is the smallest of 1, 4, 9 or 16 that holds the
        // requested channels. Example: 6 entries give 9 windows and a split of those six channels,
        // with nOptChannel set to the first; 10 entries give 16.
        if (isFirstView && mIsMultiChanel) {
            mMultiLastSelectChn.clear();
            for (int i = 0; i < infos.size(); i++) {
                PlayInfo playInfo = infos.get(i);
                mMultiLastSelectChn.add(playInfo.getChannel());
            }
            maxChnNum = 1;
            count = 1;
            mOPMultiChannelSplit = new OPMultiChannelSplit();
            if (infos.size() == 1) {
                mMultiWndCount = 1;
            } else if (infos.size() > 1 && infos.size() <= 4) {
                mMultiWndCount = 4;
            } else if (infos.size() > 4 && infos.size() <= 9) {
                mMultiWndCount = 9;
            } else if (infos.size() > 9) {
                mMultiWndCount = 16;
            }
            mLastMultiWndCount = mMultiWndCount;
            initWndSelect(mMultiWndCount);
            mIsChangeChannelNum = true;
            mOPMultiChannelSplit.setSplitWinType(mMultiWndCount);
            // The split can hold no more channels than its window count, so only the first
            // mMultiWndCount requested channels are sent.
            int len = infos.size() > mMultiWndCount ? mMultiWndCount : infos.size();
            int[] chns = new int[len];
            for (int i = 0; i < len; i++) {
                chns[i] = infos.get(i).getChannel();
            }
            mOPMultiChannelSplit.setChannelNumber(len);
            mOPMultiChannelSplit.setSplitChannel(chns);
            DataCenter.Instance().nOptChannel = chns[0];
        } else {
            mIsMultiChanel = false;
            hasRebuildDevice = true;
        }
        // Example: a device with 8 usable channels requested for channels 2 and 5 leaves
        // firstInChn as [2, 5] and mDevice as entries for channels 0 to 7. Entry i then has
        // channel i, so initPlayer can use firstInChn values directly as mDevice indexes.
        maxChnNum = sdbDeviceInfo.getChannel().getCanUsedChannelSize();
        if (maxChnNum == 1) return;
        infos.clear();
        for (int i = 0; i < maxChnNum; i++) {
            infos.add(new PlayInfo(i, devId));
        }
    }

    //加载窗口
    private void initMultiWinLayout() {
        // Binds the multi-window layout to the players, so initView (mWndCount) and initPlayer
        // (mMonitorPlayers) must have run first.
        mExtendViewContain = (LinearLayout) findViewById(R.id.extend_view_content);
        mLightSwitch = (CheckBox) findViewById(R.id.light_switch);
        mLightSwitch.setOnCheckedChangeListener(this);
        mNumberPickDialog = new NumberPickDialog();
        mNumberPickDialog.setTimeSettingListener(this);
        mRelativeSplit = (SplitRelativeLayout) findViewById(R.id.relative_split);
        mRelativeSplit.setSimpleGestureLs(this);
        mSurface = (NewMultiWinLayout) findViewById(R.id.mywndviews);
        mSurface.setViewCount(mWndCount);
        mSurface.bindingPlayer(mMonitorPlayers);//绑定播放器
        mSurface.setMultiWinClickListener(this);
        mSurface.setOnMultiWndListener(this);
        mSurface.setOnLoadNextGroupListener(onLoadNextGroup);
        mSurface.setOnPageChangeListener(this);
    }


    /**
     * The receiver is registered only for direct logins. onDestroy and onOpenMultiChanelError
     * unregister under the same condition so registration stays balanced.
     */
    private void initWifiReceiver() {
        if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mWifiConnectReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (mPresetDlg != null && mPresetDlg.isShowing()) {
            mPresetDlg.dismissDialog();
        }
        DataCenter.Instance().clearShowErrorPwd();
        mObserver.startObserver();
        if (getSystemSettingAccelerometer() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        APP.SetCurActive(this);
        // The selected window's device, and in local mode its channel, are published in
        // DataCenter. In multichannel mode nOptChannel is kept because the split handlers set it.
        DataCenter.Instance().strOptDevID = mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN();
        if (!mIsMultiChanel)
            DataCenter.Instance().nOptChannel = mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel();
        startPlayers(mMonitorPlayers);
        // The fish-eye switch is configured only for a single entry, or for a list rebuilt from
        // one requested channel.
        if (count == 1 || (hasRebuildDevice && firstInChn.size() == 1)) {
            //  视频的支持360和180显示
            mSwitchFishEyeView.setFishShow(mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                    mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
        }
        //自动最亮
        if (SPUtil.getInstance(this).getSettingParam("is_auto_brightest", false)) {
            // Full brightness while watching when the saved "is_auto_brightest" setting is on.
            // onStop sets a negative value to hand brightness back to the system.
            winLayoutParams.screenBrightness = 1.0f;
            getWindow().setAttributes(winLayoutParams);
        }
    }

    @Override
    protected void onStop() {
        // A negative screenBrightness lets the window follow the system brightness again.
        winLayoutParams.screenBrightness = -1.0f;
        getWindow().setAttributes(winLayoutParams);
        stopPlayers();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
            try {
                unregisterReceiver(mWifiConnectReceiver);
            } catch (Exception es) {

            }
        }
        mObserver.stopObserver();
        destroyPlayers();
        mHandler.removeCallbacksAndMessages(null); //避免内存泄露
        super.onDestroy();
    }

    /**
     * The first grid shows one window for a single entry, or for a list rebuilt from one requested
     * channel, and four windows otherwise.
     */
    private void initView() {
        mLayout = (FrameLayout) findViewById(R.id.fl);
        if (hasRebuildDevice) {
            mWndCount = firstInChn.size() == 1 ? ONE_WND : FOUR_WND;
        } else {
            mWndCount = count == 1 ? ONE_WND : FOUR_WND;
        }
        initBottomView();
        initFullView();
        initCenterView();
    }

    /**
     * Each portrait button (btn_) and its floating full-screen twin (fl_) reach the same case in
     * OnClicked.
     */
    private void initCenterView() {
        ((ImageButton) findViewById(R.id.btn_menu)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.intercom)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fl_record)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_record)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fl_sound)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_voice)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fl_capture)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_capture)).setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void initBottomView() {
        bottomRl = (RelativeLayout) findViewById(R.id.bottom_rl);
        APP.ListenAllBtns(bottomRl, this);
        InitItemLaguage(bottomRl);
        bottomView = (FrameLayout) bottomRl.findViewById(R.id.bottomView);

        talkBackLayout = (RelativeLayout) bottomRl.findViewById(R.id.talk_back_layout);
        talkBackBtn = (ImageView) bottomRl.findViewById(R.id.talk_back_btn);
        talkBackBtn.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_normal));
        talkBackBtn.setOnTouchListener(mIntercomTouchLs);
        mSwitchStream = (ImageView) bottomRl.findViewById(R.id.stream);
        PTZlayout = (RelativeLayout) bottomRl.findViewById(R.id.ptz_layout);
        APP.ListenPtzTouch(PTZlayout, onMyPTZTL);
        mRlIntercomType = (RelativeLayout) findViewById(R.id.rl_intercom_type);
        mRlIntercomType.setOnClickListener(this);
        findViewById(R.id.tv_dev_intercom).setOnClickListener(this);
        findViewById(R.id.tv_ipc_intercom).setOnClickListener(this);
        findViewById(R.id.tv_broadcast).setOnClickListener(this);
        findViewById(R.id.tv_cancel_intercom).setOnClickListener(this);
        mPresetLayout = (RelativeLayout) findViewById(R.id.preset_layout);
        findViewById(R.id.preset_close).setOnClickListener(this);
    }

    /**
     * Collects the full-screen views into FullWndHolder, wires the full-screen PTZ pad, and lets
     * its centre button drag the pad around.
     */
    private void initFullView() {
        mFullWndHolder = new FullWndHolder(this);//全屏
        APP.ListenPtzTouch(mFullWndHolder.mPtzView, onMyPTZTL);
        mFullWndHolder.mPztCenter.setOnTouchListener(movingTouchListener);
        findViewById(R.id.full_wnd_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.fl_reversal).setOnClickListener(this);
        findViewById(R.id.fl_ptz).setOnClickListener(this);
        findViewById(R.id.fl_hd_sd).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * Rounds a count up to a grid size: 3 gives 4, 7 gives 9 and 12 gives 16. Zero or negative
     * counts also fall into the four-window case.
     */
    private void setWndCount(int count) {
        if (count == 1) {
            mWndCount = ONE_WND;
        } else if (count <= 4) {
            mWndCount = FOUR_WND;
        } else if (count <= 9) {
            mWndCount = NINE_WND;
        } else if (count > 9) {
            mWndCount = SIXTEEN_WND;
        }
    }

    /**
     * Creates at most four players at startup. For a rebuilt single device the players follow
     * firstInChn, whose values are used both as mDevice index and as tag, so [2, 5] gives two
     * players tagged 2 and 5. Otherwise the first min(count, 4) entries are used with tags 0
     * upward.
     */
    private void initPlayer(int count) {
        if (hasRebuildDevice && firstInChn.size() > 0) {
            int len;
            if (firstInChn.size() <= 4) {
                len = firstInChn.size();
            } else {
                len = FOUR_WND;
            }
            mMonitorPlayers = new MonitorPlayer[len];
            mCountService = new ScheduledExecutorService[len];
            mTimeCount = new int[len];
            for (int i = 0; i < len; i++) {
                int chn = firstInChn.get(i);
                mMonitorPlayers[i] = createOnePlayer(mDevice.get(chn).getDevId(), mDevice.get(chn).getChannel(), chn);
                mMonitorPlayers[i].setIsMultiChanel(mIsMultiChanel, mMultiChannelNo);
            }
        } else {
            int len;
            if (count > FOUR_WND) {
                len = FOUR_WND;
            } else {
                len = count;
            }
            mMonitorPlayers = new MonitorPlayer[len];
            mCountService = new ScheduledExecutorService[len];
            mTimeCount = new int[len];
            for (int i = 0; i < len; i++) {
                mMonitorPlayers[i] = createOnePlayer(mDevice.get(i).getDevId(), mDevice.get(i).getChannel(), i);
                mMonitorPlayers[i].setIsMultiChanel(mIsMultiChanel, mMultiChannelNo);
            }
        }
    }

    /**
     * Creates a player that reports to this activity, attaches a talk helper, and sends two
     * asynchronous config requests whose replies arrive in OnFunSDKResult. The tag is passed as
     * the last argument of the light request. That reply's msgContent.seq is compared with each
     * player's getTag() to find its player.
     */
    private MonitorPlayer createOnePlayer(final String devId, int channel, int tag) {
        final MonitorPlayer player = new MonitorPlayer(this, 1, devId, channel);
        player.setOnPlayStateListener(this);
        player.setVideoBufferEndListener(this);
        player.setShowErrorPwdListener(this);
        player.setOpenMultiChanelErrorLs(this);
        // When the main stream is refused, the stream icons go back to SD, and the sub stream is
        // restarted if the selected window index equals this player's tag.
        player.setChangeMainStreamErrorLs(new XMMediaPlayer.ChangeMainStreamErrorListener() {
            @Override
            public void onChangeMainStreamError() {
                Toast.makeText(MonitorActivity.this, FunSDK.TS("EE_TPS_NOT_SUP_MAIN"), Toast.LENGTH_SHORT).show();
                mSwitchStream.setImageResource(R.drawable.btn_sd);
                if (mSurface.getSelectedId() == player.getTag()) {
                    SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    player.setStreamType(0, 1);
                }
            }
        });
        // The talk helper never reports the button as pressed. Its UI callback keeps both sound
        // icons in step with the player's sound state.
        player.createTalk(new TalkManager.OnTalkButtonListener() {
            @Override
            public boolean isPressed() {
                return false;
            }

            @Override
            public void onUpdateUI() {
                if (player.isVoice()) {
                    SetImageButtonSrc(R.id.btn_voice, R.drawable.btn_voice_selected);
                    SetImageButtonSrc(R.id.fl_sound, R.drawable.btn_tool_voice_highlighted);
                } else {
                    SetImageButtonSrc(R.id.btn_voice, R.drawable.btn_voice_normal);
                    SetImageButtonSrc(R.id.fl_sound, R.drawable.btn_tool_voice_normal);
                }
            }
        });
        // SystemInfo is requested only while the per-device "is_no_correct" setting is still 0.
        // The SystemInfo reply stores 1 or 2, so later players skip the request.
        if (SPUtil.getInstance(this).getSettingParam(devId + "is_no_correct", 0) == 0) {
            FunSDK.DevGetConfigByJson(GetId(), devId, "SystemInfo", 1024, -1, 5000, 0);
        }
        FunSDK.DevGetConfigByJson(GetId(), devId, "NetUse.DigitalLightAbility", 4096, channel, 5000, tag);
        player.setTag(tag);
        return player;
    }

    /**
     * Starts every player in the array on the stream chosen by GetStreamType, first updating the
     * light switch for single-window mode. The stream icons are set inside the loop, so they end
     * up matching the last player started.
     */
    private void startPlayers(MonitorPlayer[] players) {
        if (mSurface.isSingleWnd()) {
            if (SPUtil.getInstance(this).getSettingParam("support_white_light" +
                    mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN() +
                    mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel(), -1) == 1) {
                mLightSwitch.setVisibility(View.VISIBLE);
            } else {
                mLightSwitch.setVisibility(View.GONE);
                mLightSwitch.setChecked(false);
                mExtendViewContain.setVisibility(View.GONE);
            }
        } else {
            mLightSwitch.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            mExtendViewContain.setVisibility(View.GONE);
        }

        for (int i = 0; i < players.length; i++) {
            String devId = players[i].GetOptDevSN();
            DeviceInfo dInfo = DataCenter.Instance().GetDevInfo(devId);
            int curStype = GetStreamType(dInfo, players.length);
            if (curStype == 0) {
                players[i].start(0);
                mSwitchStream.setImageResource(R.drawable.btn_hd);
                SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
            } else {
                players[i].start(1);
                mSwitchStream.setImageResource(R.drawable.btn_sd);
                SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
            }
        }
    }

    /**
     * Returns the stream for start(): 0, shown with the HD icon, or 1, shown with the SD icon.
     * Multichannel mode always uses 0. A device without stored info, or not found by the local
     * search, uses 1.
     */
    int GetStreamType(final DeviceInfo dInfo, int nParams) {
        if (mIsMultiChanel) {
            return 0;
        }
        SDBDeviceInfo sdb = DataCenter.Instance().GetDBDeviceInfo(dInfo.devDevId);
        if (sdb == null) {
            return 1;
        }

        byte deviceSubState[] = new byte[244];
        if (FunSDK.DevIsSearched(dInfo.devDevId, deviceSubState) == 1) {
            // A locally found device uses 0 when it is saved as fish-eye or its st_7_nType is 10,
            // 9, 17 or 5. Otherwise it uses 0 only when the "auto_dl_stream_type" setting is 2,
            // which defaults to 1.
            if (SPUtil.getInstance(this).getSettingParam("is_fish" + dInfo.devDevId, false) ||
                    sdb.st_7_nType == 10 || sdb.st_7_nType == 9 || sdb.st_7_nType == 17 || sdb.st_7_nType == 5) {
                return 0;
            } else {
                int type = SPUtil.getInstance(this).getSettingParam("auto_dl_stream_type", 1);
                if (type == 2) {
                    return 0;
                }
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Captures the selected window into PATH_PHOTO. The path is kept in mSharePath, and success is
     * shown only when a path comes back.
     */
    private void snapshot() {
        mSharePath = mMonitorPlayers[mSurface.getSelectedId()].capture(0, MyEyeApplication.PATH_PHOTO);
        if (mSharePath != null) {
            Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.PATH_PHOTO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets only the selected window's timer: shuts down its executor, zeroes its count, clears
     * both timer labels and drops that window's queued ticks.
     */
    private void stopTimeRuning() {
        if (mCountService[mSurface.getSelectedId()] != null) {
            mCountService[mSurface.getSelectedId()].shutdown();
            mCountService[mSurface.getSelectedId()] = null;
            mTimeCount[mSurface.getSelectedId()] = 0;
            ((TextView) findViewById(R.id.txt_timer)).setText("");
            ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
            mHandler.removeMessages(mSurface.getSelectedId());
        }
    }

    /**
     * Toggles recording on the selected window. Stopping is refused when getRecordTime is below
     * 4000. Starting disables auto-hide so the full-screen controls stay visible, and starts a
     * one-thread scheduler that ticks every 1000 ms with no initial delay, so the label shows 1
     * right away.
     */
    private void montage() {
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            if (mMonitorPlayers[mSurface.getSelectedId()].getRecordTime() < 4000) {
                Toast.makeText(this, FunSDK.TS("Record_Time_Too_Short"), Toast.LENGTH_SHORT).show();
                return;
            }
            mSharePath = mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0);
            if (mSharePath != null) {
                Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.PATH_VIDEO, Toast.LENGTH_SHORT).show();
            }
            mFullWndHolder.getAutoHide().setCanAutoHide(true);
            stopTimeRuning();
        } else {
            if (mMonitorPlayers[mSurface.getSelectedId()].startRecord(0, MyEyeApplication.PATH_VIDEO)) {
                mFullWndHolder.getAutoHide().setCanAutoHide(false);
                // The window index is captured once, so ticks keep counting for the window that
                // started recording even after the selection changes. The count is incremented on
                // the scheduler thread, and the label is updated through mHandler on the main
                // thread.
                final int curPos = mSurface.getSelectedId();
                mCountService[curPos] = Executors.newScheduledThreadPool(1);
                mCountService[curPos].scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        mTimeCount[curPos]++;
                        mHandler.sendEmptyMessage(curPos);
                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);
            }
        }
        updateMotageUI(mMonitorPlayers[mSurface.getSelectedId()]);
    }

    /**
     * Sets both record icons from the player's record state, and clears the timer labels when it
     * is not recording.
     */
    private void updateMotageUI(XMMediaPlayer player) {
        if (player.isRecord(0)) {
            SetImageButtonSrc(R.id.btn_record, R.drawable.btn_recording);
            SetImageButtonSrc(R.id.fl_record, R.drawable.btn_tool_record_highlighted);
        } else {
            SetImageButtonSrc(R.id.btn_record, R.drawable.btn_record);
            SetImageButtonSrc(R.id.fl_record, R.drawable.btn_tool_record);
            ((TextView) findViewById(R.id.txt_timer)).setText("");
            ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
        }
    }

    @Override
    public void OnClicked(int id) {
        if (isTalking) return;
        Intent it;
        switch (id) {
            case R.id.ptz:
                bottomView.setVisibility(View.GONE);
                PTZlayout.setVisibility(View.VISIBLE);
                break;
            case R.id.talk_back_close:
                toggleTalkBack(false);
                changeVoice(false);
                mIsIPCIntercom = false;
                break;
            case R.id.ptz_close:
                bottomView.setVisibility(View.VISIBLE);
                PTZlayout.setVisibility(View.GONE);
                break;
            case R.id.preset:
                mPresetLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.preset_close:
                mPresetLayout.setVisibility(View.GONE);
                break;
            // The preset dialog is created on first use and reused. Only the add-tour view is made
            // non-cancelable, because it loads both the tour and preset lists for editing.
            case R.id.tv_set_preset:
                if (mPresetDlg == null)
                    mPresetDlg = new PresetDlg(this);
                mPresetDlg.showPresetView();
                mPresetDlg.requestPresetList(mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                        mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
                mPresetDlg.setCancelable(true);
                break;
            case R.id.tv_get_tour:
                if (mPresetDlg == null)
                    mPresetDlg = new PresetDlg(this);
                mPresetDlg.showTourView();
                mPresetDlg.requestTourList(mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                        mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
                mPresetDlg.setCancelable(true);
                break;
            case R.id.tv_set_tour:
                if (mPresetDlg == null)
                    mPresetDlg = new PresetDlg(this);
                mPresetDlg.showAddTourView();
                mPresetDlg.requestTourList(mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                        mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
                mPresetDlg.requestPresetList(mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                        mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
                mPresetDlg.setCancelable(false);
                break;
            case R.id.tv_stop_tour:
                if (mPresetDlg == null)
                    mPresetDlg = new PresetDlg(this);
                mPresetDlg.stopTour();
                break;

            // The selected device, and in local mode its channel, are stored in DataCenter before
            // settings open, so the shared selection matches the window on screen.
            case R.id.btn_menu:
                DataCenter.Instance().strOptDevID = mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN();
                if (!mIsMultiChanel)
                    DataCenter.Instance().nOptChannel = mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel();
                startActivity(new Intent(this, DevSettingActivity.class));
                break;
            // For a direct login, back returns to the main activity with CLEAR_TOP rather than
            // just closing this screen.
            case R.id.back_btn:
                if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
                    finish();
                    it = new Intent(this, MyEyeMainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                } else {
                    finish();
                }
                break;
            // In multichannel mode, recording and capture work only while the device split shows a
            // single window.
            case R.id.btn_record:
            case R.id.fl_record:
                if (mIsMultiChanel) {
                    if (mRelativeSplit != null && !mRelativeSplit.isSingleWnd()) {
                        APP.ShowToastShort(FunSDK.TS("multichannel_not_support"));
                        break;
                    }
                }
                montage();
                break;
            case R.id.btn_capture:
            case R.id.fl_capture:
                if (mIsMultiChanel) {
                    if (mRelativeSplit != null && !mRelativeSplit.isSingleWnd()) {
                        APP.ShowToastShort(FunSDK.TS("multichannel_not_support"));
                        break;
                    }
                }
                snapshot();
                break;
            case R.id.btn_voice:
            case R.id.fl_sound:
                // The sound toggle is ignored while the talk panel is open, because talk opens and
                // closes playback sound itself.
                if (talkBackLayout.getVisibility() != View.VISIBLE) {
                    changeVoice();
                }
                break;
            case R.id.playback:
                DataCenter.Instance().strOptDevID = mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN();
                if (!mIsMultiChanel)
                    DataCenter.Instance().nOptChannel = mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel();
                startActivity(new Intent(this, RemotePlayActivity.class));
                break;
            // In multichannel mode the window buttons change the device split through changeChanel
            // and return. In local mode the grid is rebuilt only when its size changes. One window
            // rebuilds the fish-eye switch, and larger grids remove it.
            case R.id.btnWndSelect1:
                if (mIsMultiChanel) {
                    if (mMultiWndCount != ONE_WND) {
                        findViewById(R.id.btnWndSelect1).setPressed(true);
                        changeChanel(ONE_WND);
                    }
                    return;
                }
                DataCenter.Instance().strOptDevID = mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN();
                DataCenter.Instance().nOptChannel = mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel();
                if (mWndCount != ONE_WND) {
                    changeWndCount(ONE_WND);
                }
                rebuildFishEyeView();
                break;
            case R.id.btnWndSelect4:
                if (mIsMultiChanel) {
                    if (mMultiWndCount != FOUR_WND) {
                        changeChanel(FOUR_WND);
                    }
                    return;
                }
                if (mWndCount != FOUR_WND) {
                    changeWndCount(FOUR_WND);
                    mLayout.removeView(mSwitchFishEyeView);
                }
                break;
            case R.id.btnWndSelect9:
                if (mIsMultiChanel) {
                    if (mMultiWndCount != NINE_WND) {
                        changeChanel(NINE_WND);
                    }
                    return;
                }
                if (mWndCount != NINE_WND) {
                    changeWndCount(NINE_WND);
                    mLayout.removeView(mSwitchFishEyeView);
                }
                break;
            case R.id.btnWndSelect16:
                if (mIsMultiChanel) {
                    if (mMultiWndCount != SIXTEEN_WND) {
                        changeChanel(SIXTEEN_WND);
                    }
                    return;
                }
                if (mWndCount != SIXTEEN_WND) {
                    changeWndCount(SIXTEEN_WND);
                    mLayout.removeView(mSwitchFishEyeView);
                }
                break;
            // Forcing landscape triggers onConfigurationChanged, which enters full screen. The
            // flip and mirror config is reloaded, and with auto-rotate on the sensor takes over
            // again after 3000 ms.
            case R.id.full_wnd_btn:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
                initReversalData();
                if (getSystemSettingAccelerometer() == 1) {
                    //设置按钮触发的横屏几秒后 可以自由旋转
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 3000);
                }
                break;
            // Leaves full screen, returns to portrait if still in landscape, and with auto-rotate
            // on hands control back to the sensor after 3000 ms.
            case R.id.img_back:
                if (isFullScreen) quitFullScreen();
                if (MyUtils.isLandScape(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
                }
                if (getSystemSettingAccelerometer() == 1) {
                    //设置按钮触发的横屏几秒后 可以自由旋转
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 3000);
                }
                break;
            // Toggles flip and mirror together on the cached config and sends it only when
            // getSendMsg is non-empty. The progress shown here is hidden at the start of the
            // set-reply case, which also refreshes the reversal icon.
            case R.id.fl_reversal:
                if (APP.CurActive() == null || APP.CurActive().isFinishing()) {
                    APP.SetCurActive(this);
                }
                APP.ShowProgess(FunSDK.TS("Waiting2"));
                mCameraParam.setPictureFlip(mCameraParam.getPictureFlip() == 0 ? 1 : 0);
                mCameraParam.setPicureMirror(mCameraParam.getPicureMirror() == 0 ? 1 : 0);
                if (mCameraParam.getSendMsg() != null && mCameraParam.getSendMsg().length() > 0) {
                    FunSDK.DevSetConfigByJson(GetId(),
                            mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(), "Camera.Param", mCameraParam.getSendMsg(),
                            mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel(), 5000, 100);
                }
                break;
            // In single-window mode, recording is saved and sound closed before the stream
            // changes. Multichannel mode first fetches the encode config with mIsChangeStream set,
            // and the reply finishes the switch. In a grid a window may only move from stream 0 to
            // 1.
            case R.id.stream:
            case R.id.fl_hd_sd:
                if (mSurface.isSingleWnd()) {
                    if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
                        stopRecording(mSurface.getSelectedId());
                        stopTimeRuning();
                    }
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        mMonitorPlayers[mSurface.getSelectedId()].closeVoiceBySounds();
                    }
                    if (mIsMultiChanel) {
                        mIsChangeStream = true;
                        requestMultiChannelEncode();
                    } else {
                        changeStream();
                    }
                } else {
                    if (mMonitorPlayers[mSurface.getSelectedId()].getStreamType(0) == 0) {
                        mMonitorPlayers[mSurface.getSelectedId()].stop();
                        mMonitorPlayers[mSurface.getSelectedId()].start(1);
                        mSwitchStream.setImageResource(R.drawable.btn_sd);
                        SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Can_not_use_HD_in_this_mode"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.fl_ptz:
                mFullWndHolder.mPtzView.setVisibility(mFullWndHolder.mPtzView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            // The intercom type chooser opens only when the device's SupportIPCTalk array has an
            // entry for the current channel equal to 1. Otherwise recorder intercom starts
            // directly.
            case R.id.intercom:
                SDBDeviceInfo sdbDeviceInfo = DataCenter.Instance().GetDBDeviceInfo(
                        mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN());
                if (sdbDeviceInfo != null && sdbDeviceInfo.SupportIPCTalk != null &&
                        sdbDeviceInfo.SupportIPCTalk.length > mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel()
                        && sdbDeviceInfo.SupportIPCTalk[mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel()] == 1) {
                    mRlIntercomType.setVisibility(View.VISIBLE);
                } else {
                    mIsIPCIntercom = false;
                    toggleTalkBack(true);
                }
                break;
            // Recorder intercom: not IPC, channel 0.
            case R.id.tv_dev_intercom:
                mIsIPCIntercom = false;
                mIntercomChannel = 0;
                toggleTalkBack(true);
                mRlIntercomType.setVisibility(View.GONE);
                break;
            // IPC intercom addresses the selected player's channel.
            case R.id.tv_ipc_intercom:
                mIsIPCIntercom = true;
                mIntercomChannel = mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel();
                toggleTalkBack(true);
                mRlIntercomType.setVisibility(View.GONE);
                break;
            // Broadcast uses IPC intercom with channel -1, which the talk touch listener treats as
            // every player of the same device.
            case R.id.tv_broadcast:
                mIsIPCIntercom = true;
                mIntercomChannel = -1;
                toggleTalkBack(true);
                mRlIntercomType.setVisibility(View.GONE);
                break;
            // Tapping the chooser background or cancel closes it without starting talk.
            case R.id.rl_intercom_type:
            case R.id.tv_cancel_intercom:
                mIsIPCIntercom = false;
                mRlIntercomType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the device for a split of channelNo windows holding the first min(channelNo,
     * mDevice.size()) channels. Example: a 16-channel device and 9 windows give channels 0 to 8.
     * mLastMultiWndCount is updated before the reply, and the OPMultiChannelSplit reply confirms
     * or restores it.
     */
    private void changeChanel(int channelNo) {//分屏

        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            stopRecording(mSurface.getSelectedId());
            stopTimeRuning();
        }
        mLastMultiWndCount = channelNo;
        mIsChangeChannelNum = true;
        mOPMultiChannelSplit.setSplitWinType(channelNo);
        int len = mDevice.size() > channelNo ? channelNo : mDevice.size();
        mOPMultiChannelSplit.setChannelNumber(len);
        int[] chns = new int[len];
        mMultiLastSelectChn.clear();
        for (int i = 0; i < len; i++) {
            chns[i] = mDevice.get(i).getChannel();
            mMultiLastSelectChn.add(mDevice.get(i).getChannel());
        }
        mOPMultiChannelSplit.setSplitChannel(chns);//设置分屏通道号
        APP.ShowProgess(FunSDK.TS("Waiting2"));
        FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(),
                2142, "OPMultiChannelSplit",
                -1, 5000, HandleConfigData.getSendData("OPMultiChannelSplit",
                "0x00000002", mOPMultiChannelSplit).getBytes(), 0, 0);
    }

    /**
     * Showing the talk panel hides the bottom bar and PTZ pad. Hiding it restores the bottom bar
     * and destroys the talk session on the selected player.
     */
    private void toggleTalkBack(boolean show) {
        if (show) {
            ((ImageButton) findViewById(R.id.intercom)).setImageResource(R.drawable.btn_talk_open);
            bottomView.setVisibility(View.GONE);
            PTZlayout.setVisibility(View.GONE);
            talkBackLayout.setVisibility(View.VISIBLE);
        } else {
            ((ImageButton) findViewById(R.id.intercom)).setImageResource(R.drawable.btn_talk_close);
            bottomView.setVisibility(View.VISIBLE);
            talkBackLayout.setVisibility(View.GONE);
            mMonitorPlayers[mSurface.getSelectedId()].destroyTalk();
        }
    }

    /**
     * The argument is a window index. Recordings shorter than 4000 by getRecordTime are stopped
     * without saving, and only a saved one shows a toast. Icons and auto-hide change only for the
     * selected window. The timer is left running, so callers follow with stopTimeRuning.
     */
    private void stopRecording(int channel) {
        boolean savaRecord = true;
        if (mMonitorPlayers[channel].getRecordTime() < 4000) {
            savaRecord = false;
        }
        mMonitorPlayers[channel].stopRecord(savaRecord);
        if (savaRecord) {
            Toast.makeText(this, FunSDK.TS("Record_success") + ":"
                    + MyEyeApplication.PATH_VIDEO, Toast.LENGTH_SHORT).show();
        }
        if (channel == mSurface.getSelectedId()) {
            SetImageButtonSrc(R.id.btn_record, R.drawable.btn_record);
            SetImageButtonSrc(R.id.fl_record, R.drawable.btn_tool_record);
            mFullWndHolder.getAutoHide().setCanAutoHide(true);
        }
    }

    /**
     * The fish-eye switch is bound to one player when constructed. It is rebuilt when the selected
     * player differs, and otherwise re-added. Removing it first keeps it from being added to
     * mLayout twice.
     */
    private void rebuildFishEyeView() {
        mLayout.removeView(mSwitchFishEyeView);
        if (!mSwitchFishEyeView.getPlayer().equals(mMonitorPlayers[mSurface.getSelectedId()])) {
            initFishLayout();
        } else {
            mLayout.addView(mSwitchFishEyeView);
        }
        mSwitchFishEyeView.setFishShow(mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
    }

    /**
     * Rebuilds the grid at a new size. The selected player's tag is read before destroyPlayers so
     * that setPlayer can keep that entry visible.
     */
    private void changeWndCount(int count) {
        mWndCount = count;
        int selectedId = mSurface.getSelectedId();
        int tag = mMonitorPlayers[selectedId].getTag();

        destroyPlayers();
        setPlayer(this.count, tag);
        mSurface.setViewCount(count);
        mSurface.bindingPlayer(mMonitorPlayers);
        mSurface.setOnMultiWndListener(MonitorActivity.this);
        startPlayers(mMonitorPlayers);
        initWndSelect(count);
    }

    /**
     * Creates players for the new grid around clickTag. Example with 10 entries, 4 windows and tag
     * 6: 6 is not below 3, so the array is filled from the back with tags 6, 5, 4 and 3. Tag 1
     * gives entries 0 to 3. One window with any tag gives just that entry.
     */
    private void setPlayer(int devSize, int clickTag) {
        int len;
        // A tag beyond the list falls back to initPlayer.
        if (clickTag <= devSize) {
            if (devSize <= mWndCount) {
                len = devSize;
                mMonitorPlayers = new MonitorPlayer[len];
                mCountService = new ScheduledExecutorService[len];
                mTimeCount = new int[len];
            } else {
                len = mWndCount;
                mMonitorPlayers = new MonitorPlayer[len];
                mCountService = new ScheduledExecutorService[devSize];
                mTimeCount = new int[devSize];
            }
            if (clickTag < (mWndCount - 1)) {
                for (int i = 0; i < mMonitorPlayers.length; i++) {
                    mMonitorPlayers[i] = createOnePlayer(mDevice.get(i).getDevId(),
                            mDevice.get(i).getChannel(), i);
                }
            } else {
                for (int i = mWndCount - 1; i >= 0; i--) {
                    mMonitorPlayers[i] = createOnePlayer(mDevice.get(clickTag).getDevId(),
                            mDevice.get(clickTag).getChannel(), clickTag);
                    clickTag--;
                }
            }
        } else {
            initPlayer(devSize);
        }
    }

    /**
     * Players are only stopped here, so onResume can start the same instances again.
     */
    private void stopPlayers() {
        for (MonitorPlayer player : mMonitorPlayers) {
            player.stop();
        }
    }

    /**
     * Releases all players. Each recording window is stopped by its own index, but stopTimeRuning
     * resets only the selected window, so the second loop shuts down every remaining timer and
     * drops its queued ticks.
     */
    private void destroyPlayers() {
        for (int i = 0; i < mMonitorPlayers.length; i++) {
            MonitorPlayer player = mMonitorPlayers[i];
            if (player.isRecord(0)) {
                stopRecording(i);
                stopTimeRuning();
            }
            player.destroy();
        }
        for (int i = 0; i < mCountService.length; i++) {
            if (mCountService[i] != null) {
                mCountService[i].shutdown();
                mTimeCount[i] = 0;
                if (i == mSurface.getSelectedId()) {
                    ((TextView) findViewById(R.id.txt_timer)).setText("");
                    ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
                }
                mHandler.removeMessages(i);
            }
        }
    }

    /**
     * Flips the selected player's sound state.
     */
    private void changeVoice() {
        if (!mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
            changeVoice(true);
        } else {
            changeVoice(false);
        }
    }

    /**
     * Opens or closes playback sound on the selected player and sets both sound icons to match.
     */
    private void changeVoice(boolean open) {
        if (open) {
            mMonitorPlayers[mSurface.getSelectedId()].openVoiceBySounds();
            SetImageButtonSrc(R.id.btn_voice, R.drawable.btn_voice_selected);
            SetImageButtonSrc(R.id.fl_sound, R.drawable.btn_tool_voice_highlighted);
        } else {
            mMonitorPlayers[mSurface.getSelectedId()].closeVoiceBySounds();
            SetImageButtonSrc(R.id.btn_voice, R.drawable.btn_voice_normal);
            SetImageButtonSrc(R.id.fl_sound, R.drawable.btn_tool_voice_normal);
        }
    }

    /**
     * Progress is hidden when the encode config reply arrives in OnFunSDKResult.
     */
    private void requestMultiChannelEncode() {
        APP.ShowProgess(FunSDK.TS("Waiting2"));
        if (mDevice.size() > 0) {
            FunSDK.DevGetConfigByJson(GetId(), mDevice.get(0).getDevId(), "AVEnc.MultiChannelEncode", 4096, -1,
                    5000, 100);
        }
    }

    /**
     * In multichannel mode, toggles the device's multichannel encode between D1 and 720P and sends
     * the whole config back. Both the encode config and MultiChannel must be cached first. If
     * either is missing, one is requested and the method returns. In local mode the selected
     * player restarts on the other stream.
     */
    private void changeStream() {
        if (mIsMultiChanel) {
            if (mAVEncMultiChannelEncode == null || mMultiChannel == null) {
                if (mAVEncMultiChannelEncode == null) {
                    FunSDK.DevGetConfigByJson(GetId(), mDevice.get(0).getDevId(), "AVEnc.MultiChannelEncode", 4096, -1,
                            5000, 100);
                } else if (mMultiChannel == null) {
                    FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(), 1360, "MultiChannel", 4096, 5000, null, 0, 0);
                }
                return;
            }
            // The bitrate is recomputed for the target resolution from the cached quality, GOP and
            // FPS, compression code 7 for H.265 or 8 otherwise, pal 1 when the cached location's
            // format is not "PAL", and the selected device's st_7_nType.
            if ("D1".equals(mAVEncMultiChannelEncode.getVidoe().getResolution())) {
                int cmp = 8;
                if ("H.265".equals(mAVEncMultiChannelEncode.getVidoe().getCompression())) {
                    cmp = 7;
                }
                int pictureSize = DevEncodeSettingActivity.GetIndex("720P");
                int pictureQuality = mAVEncMultiChannelEncode.getVidoe().getQuality();
                int gop = mAVEncMultiChannelEncode.getVidoe().getGOP();
                int frame = mAVEncMultiChannelEncode.getVidoe().getFPS();
                int pal = 0;
                if (mGeneralLocation != null) {
                    if (!"PAL".equals(mGeneralLocation.getVideoFormat()))
                        pal = 1;
                }
                int type = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID).st_7_nType;

                int BitRate = DevSDK.GetDefaultBitRate(cmp, pictureSize, pictureQuality,
                        gop, frame, pal, type);
                mAVEncMultiChannelEncode.getVidoe().setBitRate(BitRate);
                mAVEncMultiChannelEncode.getVidoe().setResolution("720P");
            } else {
                int cmp = 8;
                if ("H.265".equals(mAVEncMultiChannelEncode.getVidoe().getCompression())) {
                    cmp = 7;
                }
                int pictureSize = DevEncodeSettingActivity.GetIndex("D1");
                int pictureQuality = mAVEncMultiChannelEncode.getVidoe().getQuality();
                int gop = mAVEncMultiChannelEncode.getVidoe().getGOP();
                int frame = mAVEncMultiChannelEncode.getVidoe().getFPS();
                int pal = 0;
                if (mGeneralLocation != null) {
                    if (!"PAL".equals(mGeneralLocation.getVideoFormat()))
                        pal = 1;
                }
                int type = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID).st_7_nType;

                int BitRate = DevSDK.GetDefaultBitRate(cmp, pictureSize, pictureQuality,
                        gop, frame, pal, type);
                mAVEncMultiChannelEncode.getVidoe().setBitRate(BitRate);
                mAVEncMultiChannelEncode.getVidoe().setResolution("D1");
            }
            // The set reply is handled in the case that restores the previous resolution on
            // failure and refreshes the icons on success.
            FunSDK.DevSetConfigByJson(GetId(), mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                    "AVEnc.MultiChannelEncode", HandleConfigData.getSendData("AVEnc.MultiChannelEncode",
                            "0x00000002", mAVEncMultiChannelEncode), -1, 5000, 0);
        } else {
            // Local mode: stream 1 switches to 0 and anything else switches to 1, with the icons
            // following.
            if (mMonitorPlayers[mSurface.getSelectedId()].getStreamType(0) == 1) {
                mMonitorPlayers[mSurface.getSelectedId()].stop();
                mMonitorPlayers[mSurface.getSelectedId()].start(0);
                mSwitchStream.setImageResource(R.drawable.btn_hd);
                SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
            } else {
                mMonitorPlayers[mSurface.getSelectedId()].stop();
                mMonitorPlayers[mSurface.getSelectedId()].start(1);
                mSwitchStream.setImageResource(R.drawable.btn_sd);
                SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
            }
        }

    }

    @Override
    public int OnFunSDKResult(final Message msg, final MsgContent msgContent) {
        switch (msg.what) {
            // Replies to the split command and to the MultiChannel query.
            case 5131:
                if (msgContent.str.equals("OPMultiChannelSplit")) {
                    // On failure, progress is hidden. Reply code -11301 opens the password dialog
                    // for the first device and stops here. Its last argument is true when the
                    // saved "QuestionORVerifyQRCode" value is 1 or 4, or above 2 with an internet
                    // login.
                    if (msg.arg1 < 0) {
                        APP.HideProgess();
                        if (msg.arg1 == -11301) {
                            DataCenter.Instance().addShowErrorPwd(mDevice.get(0).getDevId());
                            XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
                                    DataCenter.Instance().GetDBDeviceInfo(mDevice.get(0).getDevId())
                                    , msg.what, this, (SPUtil.getInstance(this).getSettingParam(mDevice.get(0).getDevId() +
                                            "QuestionORVerifyQRCode", -1) == 1 ||
                                            SPUtil.getInstance(this).getSettingParam(mDevice.get(0).getDevId() +
                                                    "QuestionORVerifyQRCode", -1) == 4 ||
                                            (SPUtil.getInstance(this).getSettingParam(mDevice.get(0).getDevId() +
                                                    "QuestionORVerifyQRCode", -1) > 2 &&
                                                    DataCenter.Instance().getLoginAttribute().isLoginByInternet())));
                            return 0;
                        }

                        // Other failures restore the split type to the last confirmed
                        // mMultiWndCount. If this request changed the window count, the pending
                        // mLastMultiWndCount is reverted as well. On the first open the split
                        // overlay is hidden.
                        if (mOPMultiChannelSplit != null) {
                            mOPMultiChannelSplit.setSplitWinType(mMultiWndCount);
                        }
                        if (mIsChangeChannelNum) {
                            mLastMultiWndCount = mMultiWndCount;
                        }
                        initWndSelect(mLastMultiWndCount);
                        if (mRelativeSplit != null) {
                            mRelativeSplit.setWndCount(mMultiWndCount, mMultiChannelNo >= 0);
                        }
                        if (mIsFirstOpen) {
                            if (mRelativeSplit != null)
                                mRelativeSplit.setVisibility(View.GONE);
                        }
                    } else {
                        // On success the requested split type becomes the confirmed
                        // mMultiWndCount. With a mixed channel the layout update and progress
                        // hiding wait 2000 ms, and otherwise they happen at once.
                        if (mOPMultiChannelSplit != null) {
                            mMultiWndCount = mOPMultiChannelSplit.getSplitWinType();
                        }
                        if (mRelativeSplit != null) {
                            mRelativeSplit.setVisibility(View.VISIBLE);
                        }
                        initWndSelect(mLastMultiWndCount);

                        if (mRelativeSplit != null) {
                            if (mMultiChannelNo >= 0) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.HideProgess();
                                        mRelativeSplit.setWndCount(mMultiWndCount, mMultiChannelNo >= 0);
                                    }
                                }, 2000);
                            } else {
                                APP.HideProgess();
                                mRelativeSplit.setWndCount(mMultiWndCount, mMultiChannelNo >= 0);
                            }
                        }
                        // A single split window needs no split overlay.
                        if (mMultiWndCount == 1) {
                            mRelativeSplit.setVisibility(View.GONE);
                        } else {
                            mRelativeSplit.setVisibility(View.VISIBLE);
                        }
                        // The encode config is fetched once after the first successful split, so
                        // the stream icons and changeStream have data.
                        if (mAVEncMultiChannelEncode == null) {
                            FunSDK.DevGetConfigByJson(GetId(), mDevice.get(0).getDevId(), "AVEnc.MultiChannelEncode", 4096, -1,
                                    5000, 100);
                        }
                    }
                    // Both flags are cleared after any split reply, success or failure.
                    if (mIsFirstOpen) {
                        mIsFirstOpen = false;
                    }
                    mIsChangeChannelNum = false;
                } else if (msgContent.str.equals("MultiChannel")) {
                    APP.HideProgess();
                    if (msg.arg1 < 0) {
                        if (mMultiChannel == null) {
                            FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(), 1360, "MultiChannel", 4096, 5000, null, 0, 0);
                        }
                    } else {
                        HandleConfigData<MultiChannel> multiChannelData = new HandleConfigData<>();
                        if (multiChannelData.getDataObj(G.ToString(msgContent.pData), MultiChannel.class)) {
                            mMultiChannel = multiChannelData.getObj();

                        }
                    }
                }
                break;
            // Replies to config sets. Progress is hidden for every one of them.
            case 5129:
                APP.HideProgess();
                if (msg.arg1 < 0) {
                    // A failed encode set flips the cached object back to the other resolution and
                    // recomputes its bitrate, so the cache matches the device again. Example: a
                    // failed switch to 720P reverts the cache to D1.
                    if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        if ("720P".equals(mAVEncMultiChannelEncode.getVidoe().getResolution())) {
                            int cmp = 8;
                            if ("H.265".equals(mAVEncMultiChannelEncode.getVidoe().getCompression())) {
                                cmp = 7;
                            }
                            int pictureSize = DevEncodeSettingActivity.GetIndex("D1");
                            int pictureQuality = mAVEncMultiChannelEncode.getVidoe().getQuality();
                            int gop = mAVEncMultiChannelEncode.getVidoe().getGOP();
                            int frame = mAVEncMultiChannelEncode.getVidoe().getFPS();
                            int pal = 0;
                            if (mGeneralLocation != null) {
                                if (!"PAL".equals(mGeneralLocation.getVideoFormat()))
                                    pal = 1;
                            }
                            int type = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID).st_7_nType;
                            int BitRate = DevSDK.GetDefaultBitRate(cmp, pictureSize, pictureQuality,
                                    gop, frame, pal, type);
                            mAVEncMultiChannelEncode.getVidoe().setBitRate(BitRate);
                            mAVEncMultiChannelEncode.getVidoe().setResolution("D1");
                        } else {
                            int cmp = 8;
                            if ("H.265".equals(mAVEncMultiChannelEncode.getVidoe().getCompression())) {
                                cmp = 7;
                            }
                            int pictureSize = DevEncodeSettingActivity.GetIndex("720P");
                            int pictureQuality = mAVEncMultiChannelEncode.getVidoe().getQuality();
                            int gop = mAVEncMultiChannelEncode.getVidoe().getGOP();
                            int frame = mAVEncMultiChannelEncode.getVidoe().getFPS();
                            int pal = 0;
                            if (mGeneralLocation != null) {
                                if (!"PAL".equals(mGeneralLocation.getVideoFormat()))
                                    pal = 1;
                            }
                            int type = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID).st_7_nType;

                            int BitRate = DevSDK.GetDefaultBitRate(cmp, pictureSize, pictureQuality,
                                    gop, frame, pal, type);
                            mAVEncMultiChannelEncode.getVidoe().setBitRate(BitRate);
                            mAVEncMultiChannelEncode.getVidoe().setResolution("720P");
                        }
                    }
                    break;
                }

                // After a successful flip set the reversal icon follows the new flip value. After
                // an encode set the stream icons follow the new resolution.
                if (msgContent.str.equals(CAMERAPARAM)) {
                    SetImageViewSrc(R.id.fl_reversal,
                            mCameraParam.getPictureFlip() == 0 ? R.drawable.btn_tool_reversal :
                                    R.drawable.btn_tool_reversal_highlighted);
                } else if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                    if ("720P".equals(mAVEncMultiChannelEncode.getVidoe().getResolution())) {
                        mSwitchStream.setImageResource(R.drawable.btn_hd);
                        SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                    } else {
                        mSwitchStream.setImageResource(R.drawable.btn_sd);
                        SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    }
                }
                break;
            // Replies to config gets. Camera.Param is checked before the generic non-null data
            // branch.
            case 5128:
                // When the light ability query fails, 0 is stored for the player whose tag
                // equals the request seq, so the light switch stays hidden for it.
                if (msg.arg1 < 0) {
                    if (msgContent.str.equals("NetUse.DigitalLightAbility")) {
                        MonitorPlayer player = null;
                        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                            if (monitorPlayer.getTag() == msgContent.seq) {
                                player = monitorPlayer;
                                break;
                            }
                        }
                        if (player == null) return 0;
                        //不显示补光灯
                        SPUtil.getInstance(this).setSettingParam("support_white_light" + player.GetOptDevSN() +
                                player.getCurrentPlayerChnnel(), 0);
                    }
                    return 0;
                }

                // A Camera.Param reply that parses with result 100 updates the reversal icon on
                // non-fish-eye devices. The button is shown only when reversal is supported and a
                // single window is open.
                if (msgContent.str.equals(CAMERAPARAM)) {
                    if (msgContent.pData != null) {
                        String showParam = G.ToString(msgContent.pData);
                        int ret = mCameraParam.onParse(showParam);
                        if (ret == 100 && !DataCenter.Instance().isFishEye(this)) {
                            if (MacroUtils.isSuportReversal(this) &&
                                    mSurface.isSingleWnd()) {
                                findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
                            }
                            SetImageViewSrc(R.id.fl_reversal,
                                    mCameraParam.getPictureFlip() == 0 ? R.drawable.btn_tool_reversal :
                                            R.drawable.btn_tool_reversal_highlighted);
                        }
                    }
                } else if (msgContent.pData != null) {
                    // SystemInfo stores hardware, build time and serial, and saves "is_no_correct"
                    // as 1 or 2 for that serial, which stops createOnePlayer from asking again.
                    if (msgContent.str.equals("SystemInfo")) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class)) {
                            mSystemInfo = mConfigData.getObj();
                            if (mSystemInfo != null) {
                                mDevHard = mSystemInfo.getHardWare();
                                mDevBuild = mSystemInfo.getBuildTime();
                                mDevSn = mSystemInfo.getSerialNo();
                                SpecialFunction.getInstance().checkDontDewarpDevice(mDevHard, mDevBuild, mDevSn);
                                if (SpecialFunction.getInstance().isDontDewarpDevice(mDevHard, mDevBuild)) {
                                    SPUtil.getInstance(this).setSettingParam(mDevSn + "is_no_correct", 1);//不需要回正
                                } else {
                                    SPUtil.getInstance(this).setSettingParam(mDevSn + "is_no_correct", 2);//回正
                                }
                                // For devices that need no dewarping, the first player with the
                                // same serial is switched to GENERAL_VIDEO fish-eye params, and
                                // handling ends there.
                                if (SpecialFunction.getInstance().isDontDewarp(mDevSn)) {//正真不需要回正
                                    for (int i = 0; i < mMonitorPlayers.length; i++) {
                                        if (mDevSn.equals(mMonitorPlayers[i].GetOptDevSN())) {
                                            FishEyeParams params = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
                                            mMonitorPlayers[i].setFishEyeParams(params);
                                            return 0;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        // The encode config is cached and the stream icons follow its resolution.
                        // The first time, MultiChannel and General.Location are also fetched for
                        // changeStream's bitrate inputs. A switch waiting on mIsChangeStream runs
                        // now.
                        HandleConfigData<AVEncMultiChannelEncode> encMultiChannelEncodes = new HandleConfigData<>();
                        if (encMultiChannelEncodes.getDataObj(G.ToString(msgContent.pData), AVEncMultiChannelEncode.class)) {
                            mAVEncMultiChannelEncode = encMultiChannelEncodes.getObj();
                            if ("720P".equals(mAVEncMultiChannelEncode.getVidoe().getResolution())) {
                                mSwitchStream.setImageResource(R.drawable.btn_hd);
                                SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                            } else {
                                mSwitchStream.setImageResource(R.drawable.btn_sd);
                                SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                            }
                            if (mMultiChannel == null) {
                                FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(), 1360, "MultiChannel", 4096, 5000, null, 0, 0);
                                FunSDK.DevGetConfigByJson(GetId(), mDevice.get(0).getDevId(), "General.Location", 4096, -1, 20000, 0);
                            }
                            if (mIsChangeStream) {
                                changeStream();
                                mIsChangeStream = false;
                            }
                        }
                    } else if (msgContent.str.equals("General.Location")) {
                        HandleConfigData<GeneralLocation> generalLocationData = new HandleConfigData<>();
                        if (generalLocationData.getDataObj(G.ToString(msgContent.pData), GeneralLocation.class)) {
                            mGeneralLocation = generalLocationData.getObj();
                        }
                    } else if (msgContent.str.equals("NetUse.DigitalLightAbility")) {
                        // Support is saved per device and channel only when the ability parses
                        // with result 100 and reports white light. A double-bulb view, a
                        // music-light flag only, or a single white-light view follows. Views are
                        // attached only to players with a non-zero play handle, and videoBufferEnd
                        // creates them later from the saved flags.
                        final DigitalLightAbility ability = new DigitalLightAbility("NetUse.DigitalLightAbility");
                        MonitorPlayer player = null;
                        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                            // The ability reply is matched to a player by comparing the request
                            // seq with each player's tag. A reply that matches no player is
                            // ignored.
                            if (monitorPlayer.getTag() == msgContent.seq) {
                                player = monitorPlayer;
                                break;
                            }
                        }
                        if (player == null) return 0;
                        if (ability.onParse(G.ToString(msgContent.pData), player.getCurrentPlayerChnnel()) == 100 &&
                                ability.isSupportCameraWhiteLight()) {
                            SPUtil.getInstance(this).setSettingParam("support_white_light" + player.GetOptDevSN() +
                                    player.getCurrentPlayerChnnel(), ability.isSupportCameraWhiteLight() ? 1 : 0);

                            if (mSurface.isSingleWnd()) {
                                mLightSwitch.setVisibility(View.VISIBLE);
                            }
                            if (ability.isSupportDoubleLightBulb()) {
                                SPUtil.getInstance(this).setSettingParam("support_double_light" + player.GetOptDevSN() +
                                        player.getCurrentPlayerChnnel(), ability.isSupportDoubleLightBulb() ? 1 : 0);
                                if (player.getlPlayHandle() != 0) {
                                    player.setExtendFunctionView(new DoubleLightView(this, player.GetOptDevSN()));
                                }
                            } else if (ability.isSupportMusicLightBulb()) {//音乐补光
                                SPUtil.getInstance(this).setSettingParam("support_music_light" + player.GetOptDevSN() +
                                        player.getCurrentPlayerChnnel(), ability.isSupportMusicLightBulb() ? 1 : 0);
                            } else {//单灯
                                if (player.getlPlayHandle() != 0) {
                                    player.setExtendFunctionView(new WhiteLightView(this, player.GetOptDevSN()));
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Marks the button for a grid size as selected and clears the other three. Any other value
     * clears all four.
     */
    private void initWndSelect(int count) {
        switch (count) {
            case ONE_WND:
                findViewById(R.id.btnWndSelect1).setSelected(true);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
            case FOUR_WND:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(true);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
            case NINE_WND:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(true);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
            case SIXTEEN_WND:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(true);
                break;
            default:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
        }
    }

    @Override
    public void onState(int index, int fishType, int state) {
        mState = state;
        if ((state == 0 || state == 7) && mSurface.isSingleWnd()) {
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(fishType)) {
                mSwitchFishEyeView.show360VR();
            } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(fishType)) {
                mSwitchFishEyeView.show180VR();
            }
        }
    }

    /**
     * Press starts a PTZ move, and release or moving beyond the view's width or height stops it.
     * Returning false lets the view's own handling run as well.
     */
    private View.OnTouchListener onMyPTZTL = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onContrlPTZ(v.getId(), false);
                    break;
                case MotionEvent.ACTION_UP:
                    onContrlPTZ(v.getId(), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getX()) > v.getWidth() || Math.abs(ev.getY()) > v.getHeight()) {
                        onContrlPTZ(v.getId(), true);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Last raw touch position, so each move scrolls the PTZ pad by the finger's delta.
     */
    private int currentX;
    private int currentY;
    /**
     * Dragging the centre button moves the full-screen PTZ pad. scrollBy gets the last position
     * minus the new one, so a finger moving 20 px right scrolls by -20 and the content follows the
     * finger. Returning true consumes the touch.
     */
    private View.OnTouchListener movingTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentX = (int) motionEvent.getRawX();
                    currentY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) motionEvent.getRawY();
                    int x = (int) motionEvent.getRawX();
                    mFullWndHolder.mPtzView.scrollBy(currentX - x, currentY - y);
                    currentX = x;
                    currentY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };

    @Override
    public void OnClickEvents() {
        finish();
    }

    /**
     * Maps a PTZ button id to the command number passed to controlPTZ. Portrait (ptz_) and
     * full-screen (fl_) arrows share numbers. An unknown id passes -1. isStop is true when the
     * touch ends.
     */
    private void onContrlPTZ(int id, final boolean isStop) {
        int direction = -1;
        switch (id) {
            case R.id.ptz_up:
            case R.id.fl_up:
                direction = 0;
                break;
            case R.id.ptz_down:
            case R.id.fl_down:
                direction = 1;
                break;
            case R.id.ptz_left:
            case R.id.fl_left:
                direction = 2;
                break;
            case R.id.ptz_right:
            case R.id.fl_right:
                direction = 3;
                break;
            case R.id.ptz_add_zoom:
                direction = 9;
                break;
            case R.id.ptz_addn_zoom:
                direction = 8;
                break;
            case R.id.ptz_add_focus:
                direction = 10;
                break;
            case R.id.ptz_addn_focus:
                direction = 11;
                break;
            case R.id.ptz_add_aperture:
                direction = 12;
                break;
            case R.id.ptz_addn_aperture:
                direction = 13;
                break;
        }
        mMonitorPlayers[mSurface.getSelectedId()].controlPTZ(direction, isStop);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onShowErrorPwd(String devId) {
        if (devId == null) return;
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            if (devId.equals(monitorPlayer.GetOptDevSN())) {
                monitorPlayer.stop();
                monitorPlayer.restart();
            }
        }
        DataCenter.Instance().clearShowErrorPwd();
    }

    @Override
    public void onSplitSingleTap(int touchWndIndex) {

        if (mState == 13) {
            mMonitorPlayers[0].restart();
        } else {
            if (touchWndIndex > mMultiLastSelectChn.size() - 1 || touchWndIndex < 0) {
                DataCenter.Instance().nOptChannel = mMultiLastSelectChn.get(0);
            } else {
                DataCenter.Instance().nOptChannel = mMultiLastSelectChn.get(touchWndIndex);
            }
        }
    }

    @Override
    public void onSplitDoubleTap(boolean isFullScreen, int touchWndIndex) {
        if (mOPMultiChannelSplit == null) return;
        int wndType;
        if (mLastMultiWndCount == ONE_WND && !isFullScreen) {
            mRelativeSplit.setDoubleClickBack(!isFullScreen);
            return;
        }
        if (touchWndIndex < 0 || touchWndIndex > mMultiLastSelectChn.size() - 1) {
            mRelativeSplit.setDoubleClickBack(!isFullScreen);
            DataCenter.Instance().nOptChannel = mMultiLastSelectChn.get(0);
            return;
        }
        DataCenter.Instance().nOptChannel = mMultiLastSelectChn.get(touchWndIndex);
        if (isFullScreen) {
            mOPMultiChannelSplit.setSplitChannel(new int[]{mMultiLastSelectChn.get(touchWndIndex)});
            wndType = 1;
            mLastMultiWndCount = mMultiWndCount;
        } else {
            int[] chns = new int[mMultiLastSelectChn.size()];
            for (int i = 0; i < mMultiLastSelectChn.size(); i++) {
                chns[i] = mMultiLastSelectChn.get(i);
            }
            mOPMultiChannelSplit.setSplitChannel(chns);
            wndType = mLastMultiWndCount;
        }
        // A recording on the selected player is saved before the device redraws its split.
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            stopRecording(mSurface.getSelectedId());
            stopTimeRuning();
        }
        mOPMultiChannelSplit.setSplitWinType(wndType);
        mOPMultiChannelSplit.setChannelNumber(mOPMultiChannelSplit.getSplitChannel().length);
        APP.ShowProgess(FunSDK.TS("Waiting2"));
        FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(),
                2142, "OPMultiChannelSplit",
                -1, 5000, HandleConfigData.getSendData("OPMultiChannelSplit",
                        "0x00000002", mOPMultiChannelSplit).getBytes(), 0, 0);
    }

    @Override
    public void onSplitFling(int wnd, int touchChn) {
        if (wnd == 0) {
            // Nothing happens when the shown channel is not found in mDevice (pos -1) or is the
            // first entry (pos 0).
            if (mOPMultiChannelSplit.getSplitChannel().length == 1) {
                int pos = -1;
                for (int i = 0; i < mDevice.size(); i++) {
                    if (mDevice.get(i).getChannel() == mOPMultiChannelSplit.getSplitChannel()[0]) {
                        pos = i;
                        break;
                    }
                }
                if (pos <= 0) return;
                mOPMultiChannelSplit.setSplitChannel(new int[]{mDevice.get(pos - 1).getChannel()});
                DataCenter.Instance().nOptChannel = mOPMultiChannelSplit.getSplitChannel()[0];
            } else {
                // Already at the first channel, so there is no earlier page.
                if (mOPMultiChannelSplit.getSplitChannel()[0] == mDevice.get(0).getChannel()) return;
                int pos = -1;
                for (int i = 0; i < mDevice.size(); i++) {
                    if (mDevice.get(i).getChannel() == mOPMultiChannelSplit.getSplitChannel()[0]) {
                        pos = i;
                        break;
                    }
                }
                if (pos <= 0) return;
                mMultiLastSelectChn.clear();
                // The previous page ends just before pos. When fewer than a full page lie before
                // pos, the first page is used instead.
                if (pos > mMultiWndCount - 1) {
                    for (int i = 0; i < mMultiWndCount; i++) {
                        mMultiLastSelectChn.add(mDevice.get(pos - mMultiWndCount + i).
                                getChannel());
                    }
                } else {
                    int len = mDevice.size() > mMultiWndCount ? mMultiWndCount : mDevice.size();
                    for (int i = 0; i < len; i++) {
                        mMultiLastSelectChn.add(mDevice.get(i).getChannel());
                    }
                }
                int[] chns = new int[mMultiLastSelectChn.size()];
                for (int i = 0; i < chns.length; i++) {
                    chns[i] = mMultiLastSelectChn.get(i);
                }
                mOPMultiChannelSplit.setSplitChannel(chns);
                mOPMultiChannelSplit.setChannelNumber(chns.length);
                DataCenter.Instance().nOptChannel = mMultiLastSelectChn.get(0);
            }
        } else if (wnd == 1) {
            // Nothing happens when the shown channel is the last entry or is not found, since pos
            // -1 steps to entry 0.
            if (mOPMultiChannelSplit.getSplitChannel().length == 1) {
                int pos = -1;
                for (int i = 0; i < mDevice.size(); i++) {
                    if (mDevice.get(i).getChannel() == mOPMultiChannelSplit.getSplitChannel()[0]) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= mDevice.size() - 1) return;
                mOPMultiChannelSplit.setSplitChannel(new int[]{mDevice.get(pos + 1).getChannel()});
                DataCenter.Instance().nOptChannel = mOPMultiChannelSplit.getSplitChannel()[0];
            } else {
                // Already showing the last channel, so there is no later page.
                if (mOPMultiChannelSplit.getSplitChannel()[mOPMultiChannelSplit.getSplitChannel().length - 1] ==
                        mDevice.get(mDevice.size() - 1).getChannel()) return;
                int pos = -1;
                for (int i = 0; i < mDevice.size(); i++) {
                    if (mDevice.get(i).getChannel() == mOPMultiChannelSplit.getSplitChannel()
                            [mOPMultiChannelSplit.getChannelNumber() - 1]) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= mDevice.size() - 1) return;
                mMultiLastSelectChn.clear();
                // The next page starts after pos. When fewer than a full page remain, the last len
                // entries are used.
                if ((mDevice.size() - pos - 1) >= mMultiWndCount) {
                    for (int i = 0; i < mMultiWndCount; i++) {
                        mMultiLastSelectChn.add(mDevice.get(pos + 1 + i).
                                getChannel());
                    }
                } else {
                    int len = mDevice.size() > mMultiWndCount ? mMultiWndCount : mDevice.size();
                    for (int i = 0; i < len; i++) {
                        mMultiLastSelectChn.add(mDevice.get(mDevice.size() - len + i).getChannel());
                    }
                }
                int[] chns = new int[mMultiLastSelectChn.size()];
                for (int i = 0; i < chns.length; i++) {
                    chns[i] = mMultiLastSelectChn.get(i);
                }
                mOPMultiChannelSplit.setSplitChannel(chns);
                mOPMultiChannelSplit.setChannelNumber(chns.length);
                DataCenter.Instance().nOptChannel = mMultiLastSelectChn.get(0);
            }
        }

        // Every path that reaches this point sends the updated split. A recording on the selected
        // player is saved first.
        APP.ShowProgess(FunSDK.TS("Waiting2"));
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            stopRecording(mSurface.getSelectedId());
            stopTimeRuning();
        }
        FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(),
                2142, "OPMultiChannelSplit",
                -1, 5000, HandleConfigData.getSendData("OPMultiChannelSplit",
                        "0x00000002", mOPMultiChannelSplit).getBytes(), 0, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.light_switch:
                    // Opening clears any previous light view and shows the selected player's light
                    // view with this activity as its state and time listener. Without a view, the
                    // container becomes visible with no content.
                    if (isChecked) {
                        mExtendViewContain.setVisibility(View.VISIBLE);
                        if (mExtendViewContain.getChildCount() > 0) {
                            mExtendViewContain.removeAllViews();
                        }
                        if (mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView() != null) {
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setStateChangeListener(this);
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTimeSettingListener(this);
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().showView(mExtendViewContain, null,
                                    mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
                            Animation anim = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
                            mExtendViewContain.setAnimation(anim);
                        }
                    } else {
                        mExtendViewContain.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
                        mExtendViewContain.setAnimation(anim);
                    }
                    break;
            }
        }
    }

    @Override
    public void videoBufferEnd(MsgContent msg) {

        if (msg.sender == mMonitorPlayers[0].getlPlayHandle()) {
            if (FunSDK.DevGetLocalPwd(mMonitorPlayers[0].GetOptDevSN()) == null ||
                    FunSDK.DevGetLocalPwd(mMonitorPlayers[0].GetOptDevSN()).isEmpty()) {
                if (FunSDK.GetDevAbility(mMonitorPlayers[0].GetOptDevSN(),
                        "OtherFunction/SupportWarnWeakPWD") > 0) {
                    if (SPUtil.getInstance(getApplicationContext()).getSettingParam(
                            mMonitorPlayers[0].GetOptDevSN() + "weakPwd_prompt", 0) > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(FunSDK.TS("Warm_prompt"));
                        builder.setMessage(FunSDK.TS("device_pwd_is_empty"));
                        builder.setPositiveButton(FunSDK.TS("set_now"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DataCenter.Instance().strOptDevID = mMonitorPlayers[0].GetOptDevSN();
                                Intent it = new Intent(MonitorActivity.this, DevModifyPwd.class);
                                it.putExtra("weakPwd", true);
                                startActivity(it);
                            }
                        });
                        if (SPUtil.getInstance(getApplicationContext()).getSettingParam(
                                mMonitorPlayers[0].GetOptDevSN() + "weakPwd_prompt", 0) == 1) {
                            builder.setNegativeButton(FunSDK.TS("set_later"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            builder.setCancelable(true);
                        } else {
                            builder.setCancelable(false);
                        }

                        builder.create().show();
                    }
                }
            }
        }

        // The player whose handle sent the message gets the light switch (in single-window mode)
        // and, if it has none yet, a light view built from the saved flags: double bulbs, or white
        // light unless the music-light flag is 1.
        for (MonitorPlayer player : mMonitorPlayers) {
            if (msg.sender == player.getlPlayHandle()) {
                if (SPUtil.getInstance(this).getSettingParam("support_white_light" +
                        player.GetOptDevSN() +
                        player.getCurrentPlayerChnnel(), -1) == 1) {
                    if (mSurface.isSingleWnd()) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                    if (player.getExtendFunctionView() == null) {
                        if (SPUtil.getInstance(this).getSettingParam("support_double_light" +
                                player.GetOptDevSN() +
                                player.getCurrentPlayerChnnel(), -1) == 1) {
                            player.setExtendFunctionView(new DoubleLightView(this, player.GetOptDevSN()));
                        } else if (SPUtil.getInstance(this).getSettingParam("support_music_light" +
                                player.GetOptDevSN() +
                                player.getCurrentPlayerChnnel(), -1) != 1) {
                            player.setExtendFunctionView(new WhiteLightView(this, player.GetOptDevSN()));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void showWaitDialog() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void dismissDialog() {
        try {
            LoadingDialog.getInstance(this).dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTime(int hour, int minute, boolean isStart) {
        if (!mNumberPickDialog.isAdded()) {
            mNumberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            mNumberPickDialog.updateTime(hour, minute, isStart);
        }
    }

    @Override
    public void setTime(int hour, int minute, boolean isStart) {
        mMonitorPlayers[mSurface.getSelectedId()].
                getExtendFunctionView().setTime(hour, minute, isStart);
        mNumberPickDialog.dismiss();
    }

    @Override
    public void onOpenMultiChanelError() {
        if (mRelativeSplit != null) {
            mRelativeSplit.setVisibility(View.GONE);
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<PlayInfo> parcelableArrayList = bundle.getParcelableArrayList("devIds");
        mDevice.clear();
        mDevice.addAll(parcelableArrayList);
        // The old players, fish-eye switch and Wi-Fi receiver go first; startInitView makes them anew.
        destroyPlayers();
        mLayout.removeView(mSwitchFishEyeView);
        if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
            unregisterReceiver(mWifiConnectReceiver);
        }
        tryRebuildDevice(mDevice, false);
        startInitView();
        startPlayers(mMonitorPlayers);
        mIsFirstOpen = false;
    }

    @Override
    public void onOpenMultiChanelSuccess() {
        APP.ShowProgess(FunSDK.TS("Waiting2"));
        FunSDK.DevCmdGeneral(GetId(), mDevice.get(0).getDevId(),
                2142, "OPMultiChannelSplit",
                -1, 5000, HandleConfigData.getSendData("OPMultiChannelSplit",
                        "0x00000002", mOPMultiChannelSplit).getBytes(), 0, 0);
    }

    @Override
    public void onSendMsg(int what, String error) {
        onOpenMultiChanelSuccess();
    }

    /**
     * Returns the system auto-rotate setting, 1 when on, or 0 when off or when the setting cannot
     * be read.
     */
    private int getSystemSettingAccelerometer() {
        int accelerometerRotation = 0;
        try {
            accelerometerRotation = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return accelerometerRotation;
    }

    /**
     * Hides the light controls and portrait chrome, shows the floating tools and stream selector,
     * stretches the video area, and sets the window full-screen flag. The reversal button is
     * hidden for fish-eye devices.
     */
    private void setFullScreen() {
        mLightSwitch.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
        mExtendViewContain.setVisibility(View.GONE);
        isFullScreen = true;
        mFullWndHolder.mTitle.setVisibility(View.GONE);
        mFullWndHolder.mCenter_Menu.setVisibility(View.GONE);
        mFullWndHolder.mBottom_menu.setVisibility(View.GONE);
        mFullWndHolder.mBottomView.setVisibility(View.GONE);
        mFullWndHolder.mTopView.setVisibility(View.GONE);
        mFullWndHolder.mFloatFucs.setVisibility(View.VISIBLE);
        mFullWndHolder.mSteamTypeView.setVisibility(View.VISIBLE);
        mWndLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mWndLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (DataCenter.Instance().isFishEye(this)) {
            mFullWndHolder.mReversal.setVisibility(View.GONE);
        }
        mFullWndHolder.getAutoHide().isFullScreen = isFullScreen;
        // The floating controls start visible and are not auto-hidden. Recording start and stop
        // flip setCanAutoHide as well.
        mFullWndHolder.getAutoHide().hideOrShow(false, 10);
        mFullWndHolder.getAutoHide().setCanAutoHide(false);
    }

    /**
     * Undoes setFullScreen, also hides the PTZ pad, restores the 4:3 portrait height and resets
     * auto-hide.
     */
    private void quitFullScreen() {
        // The light switch reappears only when a single window shows a player whose saved
        // white-light flag is 1.
        if (mSurface.isSingleWnd()) {
            if (SPUtil.getInstance(this).getSettingParam("support_white_light" +
                    mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN() +
                    mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel(), -1) == 1) {
                mLightSwitch.setVisibility(View.VISIBLE);
            }
        }
        isFullScreen = false;
        mFullWndHolder.mTitle.setVisibility(View.VISIBLE);
        mFullWndHolder.mCenter_Menu.setVisibility(View.VISIBLE);
        mFullWndHolder.mBottom_menu.setVisibility(View.VISIBLE);
        mFullWndHolder.mBottomView.setVisibility(View.VISIBLE);
        mFullWndHolder.mTopView.setVisibility(View.VISIBLE);
        mFullWndHolder.mFloatFucs.setVisibility(View.GONE);
        mFullWndHolder.mSteamTypeView.setVisibility(View.GONE);
        mFullWndHolder.mPtzView.setVisibility(View.GONE);
        mWndLP.height = (int) (mScreenWidth / Define.WND_SCALE_4_3);
        mWndLP.width = mScreenWidth;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFullWndHolder.getAutoHide().isFullScreen = isFullScreen;
        mFullWndHolder.getAutoHide().reset();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isFullScreen) quitFullScreen();
                if (MyUtils.isLandScape(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
                    if (getSystemSettingAccelerometer() == 1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                        }, 3000);
                    }
                    return true;
                }

                if (talkBackLayout.getVisibility() == View.VISIBLE) {
                    toggleTalkBack(false);
                } else if (PTZlayout.getVisibility() == View.VISIBLE) {
                    bottomView.setVisibility(View.VISIBLE);
                    PTZlayout.setVisibility(View.GONE);
                } else if (mExtendViewContain.getVisibility() == View.VISIBLE) {
                    mLightSwitch.setChecked(false);
                    mExtendViewContain.setVisibility(View.GONE);
                } else if (mPresetLayout.getVisibility() == View.VISIBLE) {
                    mPresetLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * The reversal button stays hidden until the Camera.Param reply confirms support. A new
     * ImageConfig is bound to the selected device and channel, and onPageScrollStateChanged
     * compares it with the selection later.
     */
    private void initReversalData() {
        findViewById(R.id.fl_reversal).setVisibility(View.GONE);
        mCameraParam = new ImageConfig("Camera.Param",
                mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel());
        FunSDK.DevGetConfigByJson(GetId(), mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN(),
                "Camera.Param", 4096, mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel(), 5000, 100);
    }

    /**
     * Places the fish-eye switch at the bottom start of the video area, bound to the selected
     * player.
     */
    private void initFishLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView = new SwitchFishEyeView(this, mMonitorPlayers[mSurface.getSelectedId()]);
        mSwitchFishEyeView.setLayoutParams(params);
        mLayout.addView(mSwitchFishEyeView);
    }


    /**
     * For a direct login, losing Wi-Fi returns to the login page, clears the login type and closes
     * this screen. Connecting over mobile data shows a data-usage notice.
     */
    protected void onNetWorkState(NetworkInfo.State state, int type, String SSID) {
        if (state == NetworkInfo.State.DISCONNECTED) {
            if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT && type == ConnectivityManager.TYPE_WIFI) {
                Toast.makeText(this, FunSDK.TS("Equipment_Break"), Toast.LENGTH_LONG).show();
                Intent it = new Intent(this, LoginPageActivity.class);
                startActivity(it);
                DataCenter.Instance().getLoginAttribute().setLoginType(Define.LOGIN_NONE);
                finish();
            }
        } else if (state == NetworkInfo.State.CONNECTED && type == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(this, FunSDK.TS("Notice_Flow"), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onBackPressed() {
        if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
            Intent it = new Intent(this, MyEyeMainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            finish();
        }
    }

    /**
     * Both actions are registered, but only connectivity broadcasts carrying both connection info
     * and network info reach onNetWorkState.
     */
    private BroadcastReceiver mWifiConnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mWifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            NetworkInfo networkinfo;
            WifiInfo wifiinfo;
            String activeName = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(activeName)) {
                wifiinfo = mWifiManager.getConnectionInfo();
                if (wifiinfo == null)
                    return;

                networkinfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkinfo == null)
                    return;
                onNetWorkState(networkinfo.getState(), networkinfo
                        .getType(), wifiinfo.getSSID());
                flag = true;
            }
        }
    };

    /**
     * Holds the views that change between portrait and full screen, plus the manager that
     * auto-hides the floating tools and stream selector. Its isFullScreen copy is kept in step by
     * setFullScreen and quitFullScreen.
     */
    private class FullWndHolder {
        private RelativeLayout mTitle;// 顶部title
        private LinearLayout mTopView;
        private LinearLayout mCenter_Menu;
        private LinearLayout mBottomView;
        private RelativeLayout mBottom_menu;// 底部功能菜单
        private RelativeLayout mPtzView;
        private Button mPztCenter;
        private ScrollView mFloatFucs;
        private RelativeLayout mSteamTypeView;
        private ImageButton mReversal;
        private ImageButton mBtnBack;
        private AutoHideAnimManager autoHide;

        FullWndHolder(Activity act) {
            mTitle = (RelativeLayout) act.findViewById(R.id.title);
            mTopView = (LinearLayout) act.findViewById(R.id.top_view);
            mCenter_Menu = (LinearLayout) act.findViewById(R.id.center_menu);
            mBottomView = (LinearLayout) act.findViewById(R.id.bottom_view);
            mBottom_menu = (RelativeLayout) act.findViewById(R.id.bottom_rl);
            mPtzView = (RelativeLayout) act.findViewById(R.id.ptz_rl);
            mPztCenter = (Button) act.findViewById(R.id.fl_center);
            mFloatFucs = (ScrollView) act.findViewById(R.id.float_fucs);
            mReversal = (ImageButton) act.findViewById(R.id.fl_reversal);
            mSteamTypeView = (RelativeLayout) act.findViewById(R.id.rl_stream_md_type);
            mBtnBack = (ImageButton) act.findViewById(R.id.img_back);
            autoHide = new AutoHideAnimManager(act);
            autoHide.isFullScreen = isFullScreen;
            autoHide.addAutoHideView(mFloatFucs, 3);
            autoHide.addAutoHideView(mSteamTypeView, 2);
        }

        public AutoHideAnimManager getAutoHide() {
            return autoHide;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int lastIndex, final int curIndex) {

        onSelectedWnd(curIndex, true);
        onSelectedWnd(lastIndex, false);

        if (mSurface.isSingleWnd()) {
            if (SPUtil.getInstance(this).getSettingParam("support_white_light" +
                    mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN() +
                    mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel(), -1) == 1) {
                mLightSwitch.setVisibility(View.VISIBLE);
            } else {
                mLightSwitch.setVisibility(View.GONE);
                mLightSwitch.setChecked(false);
                mExtendViewContain.setVisibility(View.GONE);
            }
            rebuildFishEyeView();
            if (MacroUtils.isSuportReversal(this) &&
                    (mCameraParam != null && mMonitorPlayers[mSurface.getSelectedId()].GetOptDevSN().equals(mCameraParam.getDevSn()) &&
                            mMonitorPlayers[mSurface.getSelectedId()].getCurrentPlayerChnnel() == mCameraParam.getChn())) {
                findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fl_reversal).setVisibility(View.GONE);
            }
        } else {
            mLightSwitch.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            mExtendViewContain.setVisibility(View.GONE);
            mLayout.removeView(mSwitchFishEyeView);
            findViewById(R.id.fl_reversal).setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Watches the system auto-rotate setting. Turning it on hands the orientation to the sensor,
     * and turning it off forces portrait and leaves full screen. Posted runnables run their own
     * code and do not reach mHandler's handleMessage, so the timer labels are untouched.
     */
    class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        //屏幕旋转设置改变时调用
        @Override
        public void onChange(boolean selfChange) {
            MonitorActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getSystemSettingAccelerometer() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        quitFullScreen();
                    }
                }
            });
        }

        /**
         * Registers on ACCELEROMETER_ROTATION only. onResume calls this and onDestroy unregisters.
         */
        public void startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    @Override
    public void onSingleWnd(int wnd, boolean status) {

    }

    @Override
    public boolean onSelectedWnd(int wnd, boolean isSelected) {
        MonitorPlayer player = mMonitorPlayers[wnd];
        if (isSelected) {
            DataCenter.Instance().strOptDevID = player.GetOptDevSN();
            DataCenter.Instance().nOptChannel = player.getCurrentPlayerChnnel();
            // Multichannel mode takes the stream icons from the cached encode resolution, while
            // local mode takes them from the player's stream type.
            if (player.getPlayState(0) == 0) {
                if (player.isVoice()) {
                    SetImageButtonSrc(R.id.btn_voice, R.drawable.btn_voice_selected);
                    SetImageButtonSrc(R.id.fl_sound, R.drawable.btn_tool_voice_highlighted);
                } else {
                    player.closeVoiceBySounds();
                    SetImageButtonSrc(R.id.btn_voice, R.drawable.btn_voice_normal);
                    SetImageButtonSrc(R.id.fl_sound, R.drawable.btn_tool_voice_normal);
                }
                if (mIsMultiChanel) {
                    if (mAVEncMultiChannelEncode != null) {
                        if ("720P".equals(mAVEncMultiChannelEncode.getVidoe().getResolution())) {
                            mSwitchStream.setImageResource(R.drawable.btn_hd);
                            SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                        } else {
                            mSwitchStream.setImageResource(R.drawable.btn_sd);
                            SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                        }
                    }
                } else {
                    if (player.getStreamType(0) == 1) {
                        mSwitchStream.setImageResource(R.drawable.btn_sd);
                        SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    } else {
                        mSwitchStream.setImageResource(R.drawable.btn_hd);
                        SetImageViewSrc(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                    }
                }
                if (mMonitorPlayers[wnd].isRecord(0)) {
                    ((TextView) findViewById(R.id.txt_timer)).setText(mTimeCount[wnd] + "'");
                    ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText(mTimeCount[wnd] + "'");
                }
                updateMotageUI(player);
                toggleTalkBack(false);
            }
        } else {
            player.closeVoiceBySounds();
            player.destroyTalk();
            toggleTalkBack(false);
            player.isTalking(false);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent event) {
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(0) == 13) {
            mMonitorPlayers[mSurface.getSelectedId()].restart();
        } else {
            if (isFullScreen)
                mFullWndHolder.getAutoHide().toggle();
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(View v, MotionEvent event) {

        if (mIsMultiChanel) {
            if (mOPMultiChannelSplit != null) {
                if (mSurface.isCanFling()) {
                    onSplitDoubleTap(false, mOPMultiChannelSplit.getSplitChannel()[0]);
                }
                return false;
            }
        }
        MonitorPlayer player = mMonitorPlayers[mSurface.getSelectedId()];
        if (mSwitchFishEyeView.isShown())
            mSwitchFishEyeView.touchOutSideHidden();
        if (player.getPlayState(0) == 1) {
            destroyPlayers();
            finish();
        } else {
            DataCenter.Instance().strOptDevID = player.GetOptDevSN();
            DataCenter.Instance().nOptChannel = player.getCurrentPlayerChnnel();
            if (mSurface.isSingleWnd()) {
                if (SPUtil.getInstance(this).getSettingParam("support_white_light" +
                        player.GetOptDevSN() +
                        player.getCurrentPlayerChnnel(), -1) == 1) {
                    mLightSwitch.setVisibility(View.VISIBLE);
                }
                rebuildFishEyeView();
            } else {
                mLightSwitch.setVisibility(View.GONE);
                mLightSwitch.setChecked(false);
                mExtendViewContain.setVisibility(View.GONE);
                mLayout.removeView(mSwitchFishEyeView);
            }
        }
        return false;
    }
}
