/*
 * Drives live viewing of one device channel through FunSDK, using window 0 of the base player and
 * registering itself with RegUser so SDK results reach OnFunSDKResult. start opens a stream with
 * MediaRealPlay, or pauses when a handle is already open, and restart reopens after a delay. Talk
 * and voice calls go through a TalkManager built by createTalk and notify the talk listener.
 * OnFunSDKResult turns start-play codes into window states or a password prompt, caches fish-eye
 * frames per device and saves thumbnails. A player error of -5 makes mHandler rebuild the window
 * view and restart it.
 */
package com.mobile.myeye.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.myeye.dialog.XMPromptDlg;
import com.mobile.myeye.manager.TalkManager;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.VideoBufferEndListener;
import com.mobile.myeye.widget.BaseView;
import com.mobile.myeye.widget.MyDirection;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.view.PlayVideoWnd;
import com.ui.media.PlayerAttribute;

/**
 * 播放器及相关功能.
 */
public class MonitorPlayer extends XMMediaPlayer<PlayerAttribute> {
    private TalkManager mTalkManager;
    private TalkManager.OnTalkButtonListener mTalkBtnLs;
    private static final int CHNNAL_COUNT = 1;

    private int mChnCount = CHNNAL_COUNT;

    public String GetOptDevSN() {
        return mPlayerAttribute.devId;
    }

    public MyDirection getPtz() {
        return mDirection;
    }

    /**
     * chn is not set here, so it keeps its default of 0; PTZ control starts disabled.
     */
    public MonitorPlayer(Context context, int window_count) {
        super(context, window_count);
        mChnCount = window_count;
        this.mContext = context;
        createPlayer(new MonitorPlayerAttribute());
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
        mDirection = new MyDirection(mContext);
        mDirection.setDisablePTZ(true);
    }

    public MonitorPlayer(Context context, int window_count, ViewGroup group) {
        // This constructor takes its channel from DataCenter and creates no MyDirection, so getPtz
        // returns null for players built this way.
        super(context, window_count, group);
        mChnCount = window_count;
        this.mContext = context;
        chn = DataCenter.Instance().nOptChannel;
        createPlayer(new MonitorPlayerAttribute());
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
        mPlayerAttribute.nChnnel = chn;
    }

    // 初始化播放信息并监听系统返回
    public MonitorPlayer(Context context, int window_count, String devId, int channel) {
        super(context, window_count);
        mChnCount = window_count;
        this.mContext = context;
        chn = channel;
        // The channel is passed to createPlayer and also stored in the attribute, which controlPTZ
        // uses.
        createPlayer(channel, new MonitorPlayerAttribute());
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        mPlayerAttribute.devId = devId;
        mPlayerAttribute.nChnnel = chn;
        mDirection = new MyDirection(mContext);
        mDirection.setDisablePTZ(true);
    }

    @Override
    public void setSurface(ViewGroup group) {
        super.setSurface(group);
    }

    /* 暂停 */
    public void pause() {
        super.pause(chn);
    }

    /* 停止 */
    public void stop() {
        // Talk is torn down first, so the TalkManager threads stop before the stream channel does.
        destroyTalk();
        super.stop(chn);
    }

    public void destroy() {
        destroyTalk();
        super.destroy(this.chn);
    }

    public boolean setFishEyeParams(FishEyeParams fishEyeParams) {
        // Without a video window nothing is applied and false is returned.
        if (mVideo != null) {
            return updateFishEyeParams(fishEyeParams);
        }
        return false;
    }

     /* 开启监视 */
    public void start() {
        // With connection type 1 and a non-zero limit from the device status, a new stream is
        // refused once the open window count reaches the limit: with a limit of 2 and two windows
        // open, the window gets state 6 and nothing is opened.
        if (DataCenter.Instance().GetDevInfo().nNetConnnectType == 1) {
            int openLimit = DataCenter.Instance().GetDevInfo().info.st_23_status[0];
            if (openLimit > 0 && mVideo.getOpenWndList().size() >= openLimit) {
                mVideo.setState(chn, 6);
                return;
            }
        }

        PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
        if (playArrt == null) {
            return;
        }

        // A non-zero handle means a stream is already open, so start acts as a toggle and pauses
        // it.
        if (playArrt.lPlayHandle != 0) {
            pause(0);
        } else {
            if (playArrt.devId == null) {
                return;
            }

            // A fish-eye frame cached from an earlier play of this device is applied before the
            // stream opens.
            SDK_FishEyeFrame fishEyeFrame = FishEyeParamsCache.getInstance().getFishFrame(playArrt.devId);
            if (fishEyeFrame != null) {
                detectPrivateFrameData(fishEyeFrame);
            }
            SDBDeviceInfo device = mIsMultiChanel ? DataCenter.Instance().GetDBDeviceInfo(playArrt.devId) : null;
            // In multi-channel mode mMultiChannelNo wins when it is 0 or more; otherwise the
            // device's usable-channel count is used, e.g. -1 with 4 usable channels opens channel
            // 4. Single-channel mode uses chn.
            int nChannel =mIsMultiChanel ? (mMultiChannelNo >= 0 ? mMultiChannelNo : device.getChannel().getCanUsedChannelSize()) : chn;
            // The handle is kept in the attribute; the next start pauses it, and refresh and the
            // sound calls act on it.
            playArrt.lPlayHandle = FunSDK.MediaRealPlay(playArrt._userId, playArrt.devId, nChannel,
                    playArrt.nStreamType, mVideo.GetView(0), 0);
            FunSDK.SetIntAttr(playArrt.lPlayHandle, 10012, 100);
            playArrt.nPause = 0;
            super.start(chn);
        }
    }

    // 启动播放
    @Override
    public void start(int streamType) {
        // The stream type is stored first and only takes effect when start opens a new stream, not
        // when it pauses an open one.
        PlayerAttribute attr = (PlayerAttribute) mVideo.GetObject(0);
        if (attr == null) {
            return;
        }
        attr.nStreamType = streamType;
        start();
    }

    /* 重启 */
    public void restart() {
        // The Handler uses the calling thread's Looper, and the reopen runs 500 ms later only if
        // the context is still the top activity; otherwise nothing is reopened.
        Handler restartHandler = new Handler();
        Runnable restartRunnable = new Runnable() {
            public void run() {
                if (XUtils.isTopActivity(mContext)) {
                    PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
                    if (playArrt == null) {
                        return;
                    }
                    // mDssfail forces stream type 1 for this one reopen and is then cleared.
                    if (mDssfail) {
                        playArrt.nStreamType = 1;
                        mDssfail = false;
                    }
                    SDBDeviceInfo device = mIsMultiChanel ? DataCenter.Instance().GetDBDeviceInfo(playArrt.devId) : null;
                    // The channel is chosen by the same rule as in start.
                    playArrt.lPlayHandle = FunSDK.MediaRealPlay(playArrt._userId, playArrt.devId,
                            mIsMultiChanel ? (mMultiChannelNo >= 0 ? mMultiChannelNo : device.getChannel().getCanUsedChannelSize()) : chn,
                            playArrt.nStreamType, mVideo.GetView(0), 0);
                    FunSDK.SetIntAttr(playArrt.lPlayHandle, 10012, 100);
                    playArrt.nPause        = 0;
                    restart(chn);
                }
            }
        };
        restartHandler.postDelayed(restartRunnable, 500);
    }

    public void createTalk(TalkManager.OnTalkButtonListener btnLs) {
        // The listener is stored even when window 0 has no attribute, so updateTalkUI still
        // reaches it while talk and voice calls skip the TalkManager.
        mTalkBtnLs = btnLs;
        PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
        if (playArrt == null)
            return;
        mTalkManager = new TalkManager(playArrt.devId, btnLs);
    }

    /* 打开声音 */
    public void openVoice() {
        // Sound is marked on for the selected window; the talk thread is stopped before voice is
        // opened with 0, where stopTalk passes 500.
        PlayerAttribute playArrt = (PlayerAttribute) mVideo
                .GetSelectedObject();
        if (playArrt != null)
            playArrt.bSound = true;
        if (mTalkManager != null) {
            mTalkManager.onStopThread();
            mTalkManager.onOpenVoice(true, 0);
            updateTalkUI();
        }
    }

    // 打开声音
    public void openVoiceBySounds() {
        // Sets the stream volume to 100 directly on the selected window's handle, without going
        // through TalkManager.
        PlayerAttribute playArrt = (PlayerAttribute) mVideo
                .GetSelectedObject();
        if (playArrt != null) {
            playArrt.bSound = true;
            FunSDK.MediaSetSound(playArrt.lPlayHandle, 100, 0);
        }
    }

    // 无声
    public void closeVoiceBySounds() {
        PlayerAttribute playArrt = (PlayerAttribute) mVideo
                .GetSelectedObject();
        if (playArrt != null) {
            playArrt.bSound = false;
            FunSDK.MediaSetSound(playArrt.lPlayHandle, 0, 0);
        }
    }

    /* 开始通话 */
    public void startTalk(boolean bIsMute, int codeRate) {
        if (mTalkManager != null) {
            mTalkManager.onStartThread();
            mTalkManager.onStartTalk(bIsMute, codeRate);
            updateTalkUI();
        }
    }

    /* 停止通话 */
    public void stopTalk() {
        // This reads window 0's attribute, while the other voice calls use the selected window.
        PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
        if (playArrt != null)
            playArrt.bSound = true;
        if (mTalkManager != null) {
            mTalkManager.onOpenVoice(true, 500);
            updateTalkUI();
        }
    }

    public void destroyTalk() {
        PlayerAttribute playArrt = (PlayerAttribute) mVideo
                .GetSelectedObject();
        if (playArrt != null)
            playArrt.bSound = false;
        if (mTalkManager != null) {
            mTalkManager.onStopThread();
            mTalkManager.onStopTalk();
        }
        // The listener is refreshed even when no TalkManager exists.
        updateTalkUI();
    }

    public boolean isVoice() {
        PlayerAttribute playArrt = (PlayerAttribute) mVideo
                .GetSelectedObject();
        if (playArrt != null) {
            return playArrt.bSound;
        }
        return false;
    }

    // 关闭声音
    @Override
    public boolean closeVoice(int ch) {
        // Does nothing and returns false; sound here is switched with openVoiceBySounds and
        // closeVoiceBySounds.
        return false;
    }

    // 设置声音
    @Override
    public boolean openVoice(int ch) {
        return false;
    }

    private void updateTalkUI() {
        if (mTalkBtnLs != null) {
            mTalkBtnLs.onUpdateUI();
        }
    }

    public void controlPTZ(int cmd, boolean bStop) {
        // A missing attribute or a negative command sends nothing; bStop is passed to the SDK as 1
        // or 0.
        PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
        if (playArrt == null)
            return;
        if (cmd < 0)
            return;
        FunSDK.DevPTZControl(playArrt._userId, playArrt.devId,
                playArrt.nChnnel, cmd, bStop ? 1 : 0, 4, 0);
    }

    public void refresh() {
        PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
        if (playArrt == null) {
            return;
        }
        FunSDK.MediaRefresh(playArrt.lPlayHandle, 0);
        // After the refresh the volume is set again from bSound: 100 when on, 0 when off.
        FunSDK.MediaSetSound(playArrt.lPlayHandle, playArrt.bSound ? 100 : 0,
                0);
    }

    private int chn;
    private Context mContext;
    private Boolean mDssfail = false;
    /**
     * Created at field setup, so it runs on the constructing thread's Looper; arg1 carries the
     * window channel from onPlayerError, and that window is stopped, its surface destroyed and
     * recreated, then restarted.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Toast.makeText(mContext, "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            stop(msg.arg1);
            mVideo.DestorySurfaceView(msg.arg1);
            mVideo.createPlayerView(msg.arg1, MonitorPlayer.this, 0);
            restart(msg.arg1);
        };

    };

    // 功能操作
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // nChn is the window index that sent the result.
        int nChn = getIndex(msgContent.sender);
        switch (msg.what) {
            case MSG_START_PLAY:
                // The main-stream listener is told only when the feature flag is on; handling then
                // goes on to the arg1 check.
                if (msg.arg2 == -210009) { // 不支持主码流
                    if (MacroUtils.checkSupport(mContext, "HINT_NOT_SUPPORT_MAIN")) {
                        if (mChangeMainStreamErrorLs != null) {
                            mChangeMainStreamErrorLs.onChangeMainStreamError();
                        }
                    }
                }
                // arg1 of 0 or more means the stream opened; arg3 picks which connection hint to
                // show, and the window goes to state 0.
                if (msg.arg1 >= 0) {
                    if (mIsMultiChanel && mOpenMultiChanelErrorLs != null)
                        mOpenMultiChanelErrorLs.onOpenMultiChanelSuccess();
                    if (msgContent.arg3 == 3) {// 3:dss
                        APP.ShowToast(FunSDK.TS("DSS_Video_Hint"));
                    } else if (msgContent.arg3 == 5) {// 5:rps
                        // 直接连接
                        Toast.makeText(mContext, FunSDK.TS("RPS_Video_Hint"), Toast.LENGTH_LONG).show();
                    } else if (msgContent.arg3 == 6) {// 6:rtss P2P连接
                        Toast.makeText(mContext, FunSDK.TS("RTS_P2P_Video_Hint"),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (msgContent.arg3 == 7) {// 7:rtss Proxy
                        // 转发
                        Toast.makeText(mContext, FunSDK.TS("RTS_Proxy_Video_Hint"),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (DataCenter.Instance().misSingle) {
                        Toast.makeText(mContext, FunSDK.TS("Video_Hint"), Toast.LENGTH_LONG)
                                .show();
                    }
                    setPlayState(nChn, 0);
                } else {
                    // Only the first password error per device shows the dialog and returns before
                    // the superclass; later ones, and windows with no attribute, stop and break,
                    // so they still reach the superclass call.
                    if (msg.arg1 == -11301) {
                        PlayerAttribute playArrt = (PlayerAttribute) mVideo.GetObject(0);
                        if (playArrt == null) {
                            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                            stop();
                        } else {
                            if (!DataCenter.Instance().isOnShowErrorPwd(playArrt.devId)) {
                                DataCenter.Instance().addShowErrorPwd(playArrt.devId);
                                // The last argument is true when the stored setting for this
                                // device is 1 or 4, or is above 2 with an internet login: 3 with
                                // an internet login gives true, 3 without it gives false, and the
                                // default -1 gives false.
                                XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
                                        DataCenter.Instance().GetDBDeviceInfo(playArrt.devId),
                                        msg.what, this,
                                        SPUtil.getInstance(mContext)
                                                .getSettingParam(playArrt.devId + "QuestionORVerifyQRCode", -1) == 1
                                                || SPUtil.getInstance(mContext).getSettingParam(playArrt.devId + "QuestionORVerifyQRCode", -1) == 4
                                                || (SPUtil.getInstance(mContext).getSettingParam(playArrt.devId + "QuestionORVerifyQRCode", -1) > 2
                                                && DataCenter.Instance().getLoginAttribute().isLoginByInternet()));
                                stop();
                                return 0;
                            } else {
                                stop();
                            }
                        }
                        break;
                    } else if (msg.arg1 == -215131) {// 多通道设备禁止访问
                        // For this code the window gets state 1, not a stop.
                        ErrorManager.Instance().ShowError(msg.what,
                                msg.arg1, msgContent.str, true);
                        setPlayState(nChn, 1);
                    } else if (msg.arg1 == -215121) { // 设备不在线
                        // Each known error stops the window with its own state code; any other
                        // failure uses 13.
                        stop(nChn, 14);
                    } else if (msg.arg1 == -10122) { // 接收帧数据超时
                        stop(nChn, 15);
                    } else if (msg.arg1 == -215124) { // 子通道没有配置
                        stop(nChn, 13);
                        if (mOpenMultiChanelErrorLs != null)
                            mOpenMultiChanelErrorLs.onOpenMultiChanelError();
                    } else if (msg.arg1 == -70121) {// 被非法用户使用
                        stop(nChn, 17);
                    } else if (msg.arg1 == -201117) { // 主码流超出同时播放路数
                        stop(nChn, 18);
                    } else { // 播放失败
                        stop(nChn, 13);
                    }
                }
                // Start-play results other than the password break return here without calling the
                // superclass.
                return 0;
            case MSG_PLAY_INFO:
                if (msg.arg1 == -11301) {
                    // A password error on play info stops the window; otherwise the device name is
                    // shown only when a fish-eye frame is cached for it.
                    stop(nChn);
                } else {
                    PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
                    if (info != null) {
                        SDK_FishEyeFrame fish = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
                        if (fish != null) {
                            new FishEyeParams(fish);
                            mVideo.setChnName(0, ((MonitorPlayerAttribute) info).devName);
                        }
                    }
                }
                break;
            case 5526: // 鱼眼参数, read as LocalVideoActivity reads it and kept for the device's next plays
                // The payload must be longer than 8 bytes and arg2 must be 3 or 4: 3 reads a
                // hardware frame, 4 a software frame, both parsed from byte 8. The frame is cached
                // under the device id that start reads, and window 0's 360 and 180 flags are saved
                // per device.
                if (msgContent.pData != null && msgContent.pData.length > 8 && (msg.arg2 == 3 || msg.arg2 == 4)) {
                    SDK_FishEyeFrame fish = msg.arg2 == 3 ? new SDK_FishEyeFrameHW() : new SDK_FishEyeFrameSW();
                    G.BytesToObj(fish, msgContent.pData, 8);
                    FishEyeParamsCache.getInstance().putFishFrame(mPlayerAttribute.devId, fish);
                    detectPrivateFrameData(fish);
                    SPUtil.getInstance(mContext).setSettingParam(Define.IS_FISH_SW_360 + mPlayerAttribute.devId, isFishSW360(0));
                    SPUtil.getInstance(mContext).setSettingParam(Define.IS_FISH_SW_180 + mPlayerAttribute.devId, isFishSW180(0));
                }
                break;
            case MSG_BUFFER_END:
                PlayerAttribute playAttr = (PlayerAttribute) mVideo.GetSelectedObject();
                if (playAttr != null) {
                    // Writes the current frame to PATH_PHOTO_TEMP as devId_channel.jpg, e.g.
                    // devId_0.jpg for channel 0.
                    FunSDK.MediaGetThumbnail(msgContent.sender,
                            MyEyeApplication.PATH_PHOTO_TEMP + "/" + playAttr.devId
                                    + "_" + playAttr.nChnnel + ".jpg", -1);
                }
                break;
        }
        // Every case that breaks, and any other message, falls through to the superclass.
        return super.OnFunSDKResult(msg, msgContent);
    }

    private MyDirection mDirection;

    /**
     * Only the listed codes give false, e.g. -215121 gives false while -10122 gives true.
     */
    public boolean isRestart(int result) {
        boolean bRestart = true;
        switch (result) {
            case -400008:
                bRestart = false;
                break;
            case -215130:
                bRestart = false;
                break;
            case -215121: // 设备不在线
                bRestart = false;
                break;
            case -11300: // 通道号错误
                bRestart = false;
                break;
            case -215102: // 设备连接已断开
            case -215103: // 设备连接已断开
                bRestart = false;
                break;
            case -210009: // 不支持主码流，不允许打开
                bRestart = false;
                break;
            case -99985:
                bRestart = false;
                break;
            default:
                bRestart = true;
                break;
        }
        return bRestart;
    }

    @Override
    public void onSendMsg(int fun, String wParam) {
        switch (fun) {
            case MSG_START_PLAY:
                if (mShowErrorPwdLs != null) {
                    mShowErrorPwdLs.onShowErrorPwd(wParam);
                } else {
                    start();
                }
                break;
            case MSG_PLAY_INFO:
                if (mShowErrorPwdLs != null) {
                    mShowErrorPwdLs.onShowErrorPwd(wParam);
                } else {
                    start();
                }
                break;
        }
    }

    public float getScale() {
        return mPlayerAttribute.videoScale;
    }

    @Override
    public void onPlayerError(PlayVideoWnd wnd, int what) {
        // Only error -5 is handled; the window tag must hold its Integer channel, which is posted
        // to mHandler with a 500 ms delay.
        if (what == -5) {
            Integer chn = (Integer) wnd.getTag();
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 0;
            msg.arg1 = chn;
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public int OnWndRoll(int what, int fVerSpeed, int fHorSpeed) {
        return 0;
    }

    @Override
    public void OnClickWnd(Object what, boolean flag) {
    }

    @Override
    public void OnVisibility(Object what, boolean visibility) {
    }
    public void onClickPlayBtn(View btn, int index) {
    }

    public void setVideoBufferEndListener(VideoBufferEndListener videoBufferEndListener) {
        mBufferEndListener = videoBufferEndListener;
    }

    private BaseView mExtendFunctionView ;
    public BaseView getExtendFunctionView() {
        return mExtendFunctionView;
    }

    public void setExtendFunctionView(BaseView extendFunctionView) {
        // Only the first view is kept; later calls are ignored until the field is still null.
        if(mExtendFunctionView == null) {
            mExtendFunctionView = extendFunctionView;
        }
    }
}
