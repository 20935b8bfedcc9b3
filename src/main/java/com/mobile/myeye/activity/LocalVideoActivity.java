/*
 * Plays one local recording or image file chosen by path in a single video window and mirrors
 * playback on a seek bar and play/pause button. MyOnCreate reads the path, then initView builds
 * the controls and initData creates the window, attaches a CPlayInfo and starts playback. Playback
 * state lives in that CPlayInfo, whose handle is 0 whenever no player is open. SDK result messages
 * drive the rest: message 5501 sizes the seek bar, message 5508 moves it, message 5509 stops the
 * player and message 5526 applies fisheye parameters. User seeks and play/pause clicks reopen the
 * player when the handle is 0.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.ErrorManager;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.data.fisheye.FishEyeVidType;
import com.ui.media.IClickVideoWindow;
import com.mobile.myeye.view.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;

import java.util.Date;

public class LocalVideoActivity extends BaseActivity implements IClickVideoWindow,
        SeekBar.OnSeekBarChangeListener, PlayVideoWnd.OnPlayerErrorListener,
        VideoWndCtrl.OnViewSimpleGestureListener {
    private VideoWndCtrl _videos = null;
    private RelativeLayout videoLayout;
    private String mFilePath;
    private LinearLayout mTitleLayout;
    private RelativeLayout mSeekbarLayout;
    private ImageView mPlayBtn;

    private FrameLayout mWndLayout;
    private AutoHideManager mViewHideManager;
    private RelativeLayout.LayoutParams mWndLP;
    private SeekBar mTimeSB;
    private TextView mTxtTitle;
    private long mStartTime, mEndTime;
    private boolean mIsSeek;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The path must be read before initView, which derives the title and the seek bar's
        // auto-hide rule from it; initView must in turn run before initData, which uses
        // videoLayout and mSeekbarLayout.
        setContentView(R.layout.activity_local_video);
        mFilePath = getIntent().getStringExtra("localVideoPath");
        initView();
        initData();
    }


    private void initData() {
        // Image files get no seek bar; the layout stays INVISIBLE, so it still takes up space.
        if(mFilePath.endsWith(".jpg"))
        {
            mSeekbarLayout.setVisibility(View.INVISIBLE);
        }
        _videos = new VideoWndCtrl(this, 1, this, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayout.addView(_videos, params);
        // The play info is attached to window 0, and every later lookup uses GetObject(0) or
        // GetSelectedObject, so it is the single source of playback state.
        CPlayInfo playInfo = new CPlayInfo();
        playInfo.nChnnel = 0;
        playInfo.filePath = mFilePath;
        _videos.SetObject(0, playInfo);
        _videos.setSelect(DataCenter.Instance().nOptChannel);
        _videos.SetWndType(1);
        _videos.setOnViewSimpleGestureListener(this);
        StartRealPlay();
        UpdateState();
    }

    
    private void initView() {
        mViewHideManager = new AutoHideManager();
        mTitleLayout = (LinearLayout) findViewById(R.id.title);
        findViewById(R.id.img_back).setOnClickListener(this);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        // The title is the last path segment, so "/a/b/clip.mp4" shows "clip.mp4".
        String[] arr = mFilePath.split("/");
        mTxtTitle.setText(arr[arr.length - 1]);
        mViewHideManager.addView(mTitleLayout);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        // The bottom bar is auto-hidden along with the title only for files that are playable
        // video: .fvideo, .mp4, or any non-.jpg file the SDK returns decode parameters for.
        if (mFilePath.endsWith(".fvideo") || mFilePath.endsWith(".mp4") ||
                (FunSDK.MediaGetDecParam(mFilePath) != null && !mFilePath.endsWith(".jpg"))) {
            mViewHideManager.addView(findViewById(R.id.local_video_bottom_sb));
        }
        mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        mWndLayout.setOnClickListener(this);
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // A height equal to the screen width makes the video area square in portrait.
        mWndLP.height = mScreenWidth;
        mTimeSB = (SeekBar) findViewById(R.id.bottom_seekbar);
        mTimeSB.setOnSeekBarChangeListener(this);
        mPlayBtn = (ImageView) findViewById(R.id.play_iv);
        mPlayBtn.setOnClickListener(this);
        mSeekbarLayout = (RelativeLayout) findViewById(R.id.local_video_bottom_sb);
        mViewHideManager.show();
    }

    /**
     * Per-window playback state; nPause is 0 while playing and 1 while paused, and lPlayHandle 0
     * means no open player.
     */
    class CPlayInfo {
        int nChnnel;
        String filePath;
        int lPlayHandle = 0;
        int nStreamType = 1;
        boolean bSound = false;
        boolean bRecord = false;
        int nPause = 0; // 0:Play; 1:Pause;
        float videoScale;
        public String recordFileName;
        boolean bFishSW;
    }
    
    private int GetStreamType()
    {
    	return 1;
    }
    
    private void StartRealPlay()
    {
    	CPlayInfo p = (CPlayInfo)_videos.GetObject(0);
    	if ( p == null ) return ;
    	_videos.setState(0, FunSDK.TS("Play_Opening"));
        p.nStreamType = GetStreamType();
        p.nPause = 0;
		// The returned handle is kept in the play info; every later pause, seek, sound and stop
		// call goes through it.
		p.lPlayHandle = FunSDK.MediaLocRecordPlay(GetId(), p.filePath, _videos.GetView(0, FishEyeVidType.GENERAL_VIDEO), 0 );
		FunSDK.SetIntAttr(p.lPlayHandle, 10012, 100);
		openVoice();
    }

    private void openVoice() {
        CPlayInfo p = (CPlayInfo) _videos.GetObject(0);
        // Sound can only be enabled on an open player, so a zero handle is ignored.
        if (p == null || p.lPlayHandle == 0) return;
        p.bSound = true;
        FunSDK.MediaSetSound(p.lPlayHandle, 100, 0);
    }
    
    private void pauseRealPlay() {
        CPlayInfo p = (CPlayInfo) _videos.GetObject(0);
        if (p == null) return;
        // After message 5509 has cleared the handle, the button restarts playback from the
        // beginning instead of toggling a player that no longer exists.
        if (p.lPlayHandle != 0) {
            if (p.nPause != 1) {// 播放切换成暂停 
                FunSDK.MediaPause(p.lPlayHandle, 1, 0);
                p.nPause = 1;
            }else{ // 暂停切换成播放 
                FunSDK.MediaPause(p.lPlayHandle, 0, 0);
                p.nPause = 0;
            }
        } else {
            StartRealPlay();
        }
    }

    private void seekToTime(int nowTime) {
        CPlayInfo p = (CPlayInfo) _videos.GetObject(0);
        if (p == null) return;
        // With an open player only the position changes; otherwise the player is reopened exactly
        // as in StartRealPlay before the seek, and the icon is refreshed because nPause was reset
        // to 0.
        if (p.lPlayHandle != 0) {
            FunSDK.MediaSeekToTime(p.lPlayHandle, nowTime, 0, 0);
        } else {
            p.lPlayHandle = FunSDK.MediaLocRecordPlay(GetId(), p.filePath, _videos.GetView(0, FishEyeVidType.GENERAL_VIDEO), 0);
            FunSDK.SetIntAttr(p.lPlayHandle, 10012, 100);
            p.nPause = 0;
            openVoice();
            FunSDK.MediaSeekToTime(p.lPlayHandle, nowTime, 0, 0);
            UpdateState();
        }
    }
    
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.img_back:
			finish();
			break;
		case R.id.play_iv:
			pauseRealPlay();
			UpdateState();
			break;
		}
	}
	
    private void UpdateState()
    {
    	CPlayInfo p = (CPlayInfo)_videos.GetSelectedObject();
    	if ( p == null ) return ;
    	// The icon shows the action the next click will take: pause while playing, play otherwise.
    	SetImageViewSrc(R.id.play_iv, p.nPause == 0 ? R.drawable.local_video_pause : R.drawable.local_video_play);
    }
    
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		CPlayInfo p = (CPlayInfo) _videos.GetObject(0);
		switch (msg.what) {
		case 5509:
			{
				if ( _videos.GetSelectedObject() == null ) return 0;
				// The player is stopped and its handle zeroed, so the next play click or seek
				// reopens the file.
				if (p.lPlayHandle != 0) {
					FunSDK.MediaStop(p.lPlayHandle);
					p.lPlayHandle = 0;
					p.bRecord = false;
				}
				_videos.setState(0, 4);
				Toast.makeText(getApplicationContext(), FunSDK.TS("Play_completed"), Toast.LENGTH_SHORT).show();
				SetImageViewSrc(R.id.play_iv, R.drawable.local_video_play);
			}
			break;
		case 5508:
			{
				String[] arr = msgContent.str.split(" ");
				if(arr.length < 2)
					return 0;
				// Position updates are ignored unless window 0 reports state 0.
				if(_videos.getVSState(0) != 0) {
					return 0;
				}
				String[] dateArr = arr[0].split("-");
				String[] timeArr = arr[1].split(":");
				
				// While the user drags the bar, the reported position must not move the thumb
				// under their finger; the channel time below is still updated.
				if(!mIsSeek)
				{
					int year = Integer.parseInt(dateArr[0]);
					int month = Integer.parseInt(dateArr[1]);
					int day = Integer.parseInt(dateArr[2]);
					int hour = Integer.parseInt(timeArr[0]);
					int minute = Integer.parseInt(timeArr[1]);
					// Only the first two characters of the seconds field are used, so a field such
					// as "45.123" yields 45.
					int second = Integer.parseInt(timeArr[2].substring(0, 2));
					Date date = new Date(year - 1900, month - 1, day, hour,
							minute, second);
					// Progress is seconds since the recording start, in the device's local time
					// zone; a frame stamped mStartTime + 90 seconds sets progress 90.
					int time =  (int) (date.getTime()/1000 - mStartTime);
					mTimeSB.setProgress(time);
					((TextView) findViewById(R.id.seekbar_left_tv)).setText(MyUtils.formatTimes(time));
				}
				_videos.setChnTime(0, MyUtils.getTimeFromPlayInfo(msgContent.str));
			}
			break;
		case 5501:// 获取本地视频开始结束时间
			if (msg.arg1 < 0) {
				_videos.setState(0, 0);
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, false);
				return 0;
			}
			// The seek bar range is end minus start in seconds: a start of 1000 and an end of 1600
			// give a maximum of 600, and the right label shows formatTimes(600).
			mStartTime = msg.arg2;
			mEndTime = msgContent.arg3;
			mTimeSB.setMax((int) (mEndTime - mStartTime));
			((TextView) findViewById(R.id.seekbar_right_tv)).setText(MyUtils.formatTimes((int) (mEndTime - mStartTime)));
			break;
		case 5516:
			_videos.setState(0, FunSDK.TS("Play_Buffering"));
			break;
		case 5517:
			_videos.setState(0, 0);
			break;
		case 5505:
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, false);
				return 0;
			}
			break;
		case 5526://获取鱼眼的参数
			SDK_FishEyeFrame fish = null;
			// The first 8 bytes of the payload are skipped before parsing; arg2 3 selects the HW
			// frame layout and arg2 4 the SW layout, and any other value leaves fish null, so
			// nothing is applied.
			if (msgContent.pData != null
					&& msgContent.pData.length > 8 && msg.arg2 == 3) {
				MyUtils.dump(msgContent.pData);
				fish = new SDK_FishEyeFrameHW();
				byte[] pData = new byte[msgContent.pData.length - 8];
				System.arraycopy(msgContent.pData,8,pData,0,pData.length);
				G.BytesToObj(fish,pData);
			} else if (msgContent.pData != null
					&& msgContent.pData.length > 8 && msg.arg2 == 4) {
				MyUtils.dump(msgContent.pData);
				fish = new SDK_FishEyeFrameSW();
				byte[] pData = new byte[msgContent.pData.length - 8];
				System.arraycopy(msgContent.pData,8,pData,0,pData.length);
				G.BytesToObj(fish,pData);
			}
			if (p != null && fish != null && _videos != null) {
				if(fish instanceof SDK_FishEyeFrameSW){
					SDK_FishEyeFrameSW fe = (SDK_FishEyeFrameSW) fish;
			        // Only the SW layout sets bFishSW, true for lens types 1 and 2.
			        p.bFishSW = fe.st_1_lensType == 1 || fe.st_1_lensType == 2;
			    }
				detectPrivateFrameData(fish);
			}
			break;
		}
		return 0;
	}
	
	protected void detectPrivateFrameData(SDK_FishEyeFrame fisheyeParams) {
		// Exceptions from building or applying the parameters are printed and swallowed, so a bad
		// frame does not end playback.
		try {
			FishEyeParams fishEyeParams = new FishEyeParams(fisheyeParams);
			updateFishEyeParams(fishEyeParams);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean updateFishEyeParams(final FishEyeParams params) {
		CPlayInfo p = (CPlayInfo) _videos.GetObject(0);
		if (p != null) {
			// A surface that already matches only needs the new parameters; a mismatched one is
			// swapped while output is switched off through attribute 10015, and the new view is
			// bound before output is switched on again.
			if (!params.isSurfaceViewMatched(_videos.GetView(0))) {
				// 适配当前的View
				FunSDK.SetIntAttr(p.lPlayHandle,
						10015, 0);
				// 销毁前一个View
				_videos.DestorySurfaceView(0);
				// 全局设置FISHEYE参数
				_videos.setFishEyeParams(-1, params);
				// 绑定一个新的View
				FunSDK.MediaSetPlayView(p.lPlayHandle, _videos.GetView(0), 0);
				// 启用新的View
				FunSDK.SetIntAttr(p.lPlayHandle,
						10015, 1);
			} else {
				_videos.setFishEyeParams(-1, params);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
    public void onDestroy() {
        CPlayInfo p = (CPlayInfo) _videos.GetObject(0);
        if (p.lPlayHandle != 0) {
            FunSDK.MediaStop(p.lPlayHandle);
        }
        super.onDestroy();
    }
	
	/*********** 视图手势点击监听 *************/
    @Override
    public boolean onSingleTapConfirmed(View e, MotionEvent arg1){
		// A single tap toggles the title and bottom bar together through the auto-hide manager.
		if (mViewHideManager.isVisible()) {
			mViewHideManager.hide();
		} else {
			mViewHideManager.show();
		}
        return true;
    }

    @Override
    public boolean onDoubleTap(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public boolean onDown(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public void onLongPress(View v, MotionEvent arg1) {
    }

    @Override
    public boolean onScroll(View v, MotionEvent arg1, MotionEvent arg2, float arg3, float arg4) {
        return false;
    }

    @Override
    public boolean onFling(View v, MotionEvent arg1, MotionEvent arg2, float arg3, float arg4) {
        return false;
    }

    @Override
    public void onClickPlayBtn(View v, int position) {
    }

	@Override
	public void OnClickWnd(Object param, boolean bDoubleClick) {
		CPlayInfo p = (CPlayInfo) param;
		if (p == null)
			return;
		if (!bDoubleClick & p.nPause == 2) {
			FunSDK.MediaPause(p.lPlayHandle, 0, 0); // Start;
			p.nPause = 0;
			_videos.setState(p.nChnnel, 0);
		}
		UpdateState();
	}
	
	@Override
	public void OnVisibility(Object param, boolean bVisib) {
	}

	@Override
	public int OnWndRoll(int nChannel, int X, int Y) {
		return 0;
	}
	
	@Override
	public void onPlayerError(PlayVideoWnd player, int errorCode) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags mark a pending seek and update the left time label; programmatic
		// progress from message 5508 does neither.
		if(fromUser){
			mIsSeek = true;
			((TextView) findViewById(R.id.seekbar_left_tv)).setText(MyUtils.formatTimes(progress));
		}
		super.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Auto-hide is suspended while dragging so the bar cannot vanish mid-gesture.
		mViewHideManager.setAutoHide(false);
		super.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mIsSeek)
		{
			// The seek target is the bar's progress, in seconds from the recording start.
			seekToTime(seekBar.getProgress());
			mIsSeek = false;
		}
		mViewHideManager.setAutoHide(true);
		mViewHideManager.show();
		super.onStopTrackingTouch(seekBar);
	}
}
