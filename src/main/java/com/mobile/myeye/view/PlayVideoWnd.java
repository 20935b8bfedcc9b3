/*
 * A video window built on FrameLayout: it inflates the playvideo layout, keeps status overlays
 * (play button, state text, spinner, no-video text, channel time) and lazily creates one
 * SurfaceView inside layoutPlayWnd. The surface is a GLSurfaceView20 for ordinary video, or a
 * VRSoftGLView or GL2JNIView for VR and fisheye types, chosen from the stored FishEyeParams and
 * the static library selector. Tag, click, touch and visibility are cached on the window, so a
 * surface created later gets the same settings. DestorySurfaceView removes the surface and
 * releases a slot from the static GPU counter that GPUAblity fills. ShowView keeps at most one
 * status overlay visible at a time.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.data.fisheye.FishEyeVidType;
import com.mobile.myeye.media.SurfaceViewCallBack;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.circular.CircularProgressView;
import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/**
 * 监控视频窗口
 */
public class PlayVideoWnd extends FrameLayout {
	ImageView _playBtn;
	View _layoutState;
	TextView _text;
	ImageView _defaultBg;
	SurfaceView _playView;
	OnClickListener _clickListener = null;
	OnTouchListener _touchListener = null;
	Object _viewTag = null;

	/**
	 * Starts as ordinary video, so setFishEyeParams with an equal value does nothing and
	 * GetSurfaceView() builds a plain GL surface.
	 */
	private FishEyeParams mFishEyeParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);

	CircularProgressView _pb;
	TextView _stream;
	/**
	 * The overlay ShowView made visible last, or null when none is shown.
	 */
	View _lastView;
	private boolean mState;
	/**
	 * Stays -1 until SetState is first called.
	 */
	private int state = -1;
	private boolean isCloseGesture;
	private Context context;
	/**
	 * Cached so surfaces created later start with the window's visibility; its default 0 equals
	 * View.VISIBLE.
	 */
	int _viewVisibility;
	private TextView _chnTime;
	TextView _text_no_video;

	/**
	 * Left at 0 (DECODE_SOFT) unless the two-argument constructor sets it.
	 */
	private int mDecoderType;

	/**
	 * Only the constructors taking no AttributeSet run initData; a window built from XML
	 * attributes has null child views, and setTag, setStreamText and similar calls need them.
	 */
	public PlayVideoWnd(Context context) {
		this(context, null);
		this.context = context;
		initData();
	}

	public PlayVideoWnd(Context context, int decodeType) {
		this(context, null);
		mDecoderType = decodeType;
		this.context = context;
		initData();
	}

	public PlayVideoWnd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void initData() {
		LayoutInflater.from(context).inflate(
						R.layout.playvideo, this, true);
		_playBtn = (ImageView) findViewById(R.id.btnPlay0);
		_text_no_video = (TextView) findViewById(R.id.tv_noVideo);
		_text_no_video.setText(FunSDK.TS("No_Video"));
		_text = (TextView) findViewById(R.id.tvChnState);
		_defaultBg = (ImageView) findViewById(R.id.default_bg);
		_pb = (CircularProgressView) findViewById(R.id.pb);
		_layoutState = findViewById(R.id.layoutState);
		_stream = (TextView) findViewById(R.id.playStream);
		_chnTime = (TextView) findViewById(R.id.wnd_chn_time_tv);
		_lastView = null;
	}

	/**
	 * Sets the tag on the play button and on any current surface, and stores it so a surface
	 * created later gets it too.
	 */
	public void setTag(Object tag) {
		_playBtn.setTag(tag);
		_viewTag = tag;
		if (_playView != null)
			_playView.setTag(tag);
		super.setTag(tag);
	}

	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		_clickListener = l;
	}

	/**
	 * Stored so createPlayView and GetSurfaceView can attach the same listener to a new surface.
	 */
	public void setOnTouchListener(OnTouchListener l) {
		if (_playView != null) {
			_playView.setOnTouchListener(l);
		}
		System.out.println("onHandleEvent--->setOnTouchListener");
		super.setOnTouchListener(l);
		_touchListener = l;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		_viewVisibility = visibility;
		if (_playView != null) {
			_playView.setVisibility(visibility);
		}
	}

	/**
	 * Returns the value last passed to setVisibility, not the value View keeps, so a window that
	 * was never set reports VISIBLE (0).
	 */
	public int getVisibility() {
		return _viewVisibility;
	}

	public static final int DECODE_SOFT = 0;// 软解
	public static final int DECODE_HARD = 1;// 硬解
	public static final String DEVICE_DECODING_TYPE = "device_decoding_type";// 解码类型Key

	/**
	 * Upper limit on GPU decode slots that GPUAblity hands out across all windows.
	 */
	final static int N_MAX_GPU_SIZE = 4;
	static Integer _GPUDecCount = 0;
	static boolean s_enableGPU = false;

	static int s_VRSoftLibId = 1; // 1:VRSoftGLView 其他:GL2JNIView
	// 设置VR显示库选择
	public static void setVRSoftLib(int type) {
		s_VRSoftLibId = type;
	}

	public static int getVRSoftLibId() {
		return s_VRSoftLibId;
	}


	/**
	 * Grants a hardware decode slot only if one is free, the decoding-type setting reads true and
	 * the API level is at least Jelly Bean; a grant increments the shared count. Example: with 4
	 * slots taken, 4 + 1 > 4, so it returns false and the count stays 4.
	 */
	boolean GPUAblity() {
		synchronized (_GPUDecCount) {
			boolean enable = false;
			if ((_GPUDecCount + 1) <= N_MAX_GPU_SIZE
					&& SPUtil.getInstance(context).getSettingParam(
					DEVICE_DECODING_TYPE, false)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				enable = true;
			}
			if (enable) {
				_GPUDecCount++;
			}
			return enable;
		}
	}


	/**
	 * Soft decoding is chosen when the window was built with type 0, when the stored setting
	 * equals DECODE_SOFT (its default), or when the API level is below Jelly Bean; hard decoding
	 * needs all three to fail.
	 */
	private boolean isSoftDecode() {
		// DECODE_SOFT    mDecoderType = 0
		if (mDecoderType == DECODE_SOFT) {
			return true;
		}
		if (SPUtil.getInstance(context).getSettingParam(DEVICE_DECODING_TYPE,
				DECODE_SOFT) == DECODE_SOFT) {
			return true;
		}
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}

	public static void setEnableGPU(boolean enable) {
		s_enableGPU = enable;
	}

	/**
	 * Ordinary video gets a GLSurfaceView20; 360 and 180 VR get a VRSoftGLView (type 0 or 1) when
	 * the library id is 1, otherwise a GL2JNIView; every other type gets a GL2JNIView. The dewarp
	 * views then receive the stored params again, and the cached visibility, listeners and tag are
	 * copied onto the new view.
	 */
	private boolean createPlayView(FishEyeVidType vidType) {
		LinearLayout lay = (LinearLayout) findViewById(R.id.layoutPlayWnd);

		if (vidType == FishEyeVidType.GENERAL_VIDEO) {
			_playView = new GLSurfaceView20(context);
		}
		else {
			if(vidType == FishEyeVidType.GENERAL_360VR
					|| vidType == FishEyeVidType.GENERAL_180VR){
				if(getVRSoftLibId() == 1){
					_playView = new VRSoftGLView(context);
					// 0: 360VR, 1: 180VR
					((VRSoftGLView)_playView).setType(vidType == FishEyeVidType.GENERAL_360VR ? 0 : 1);
				}else{
					_playView = new GL2JNIView(context);
				}
				// Restore UI parms
				updateFishEyeParams(mFishEyeParams);
			}else {
				_playView = new GL2JNIView(context);
				// Restore UI parms
				updateFishEyeParams(mFishEyeParams);
			}
		}

		// Every surface shares the SurfaceViewCallBack singleton, which learns of surface creation
		// and destruction.
		_playView.getHolder().addCallback(SurfaceViewCallBack.GetInstance());
		_playView.setVisibility(_viewVisibility);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		);
		lay.addView(_playView, p);

		if (_touchListener != null)
			_playView.setOnTouchListener(_touchListener);
		if (_clickListener != null)
			_playView.setOnClickListener(_clickListener);
		if (_viewTag != null)
			_playView.setTag(_viewTag);
		return true;
	}
	
	/**
	 * Refuses to build a surface while the params are missing or the type is UNSTEED, so the
	 * caller can wait for a known type.
	 */
	private boolean createPlayView()
	{
		if (mFishEyeParams == null || mFishEyeParams.vidType == FishEyeVidType.UNSTEED)
		{
			return false;
		}

		createPlayView(mFishEyeParams.vidType);
		return true;
	}

	/**
	 * Applies params only when they differ from the stored ones. Without a surface it builds one
	 * of the matching kind; with a surface it only updates that view, so the view class chosen
	 * earlier stays the same.
	 */
	public boolean setFishEyeParams(FishEyeParams params) {
		if (!mFishEyeParams.equals(params)) {
			mFishEyeParams = params;

			if (_playView == null) {
				return createPlayView();
			} else {
				return updateFishEyeParams(mFishEyeParams);
			}
		}

		return true;
	}

	/**
	 * Returns false without a surface or for a GLSurfaceView20. A FecCenter is built only when the
	 * params carry an offset; otherwise null goes to the view.
	 */
	private boolean updateFishEyeParams(FishEyeParams params) {
		if (_playView == null) {
			return false;
		}

		if (_playView instanceof GL2JNIView) {
			FecCenter c = null;
			if (params.hasOffset()) {
				c = new FecCenter(
						params.imageWidth,
						params.imageHeight,
						params.xCenter,
						params.yCenter,
						params.radius
				);
			}

			// Both fisheye types map to the FISHEYE_360VR dewarp type, and any type not listed
			// maps to NO_DEWARP.
			if (params.vidType == FishEyeVidType.GENERAL_180VR) {
				((GL2JNIView)_playView).setFecParams(GL2JNIView.FecType.GENERAL_180VR, c);
			} else if (params.vidType == FishEyeVidType.GENERAL_360VR ) {
				((GL2JNIView)_playView).setFecParams(GL2JNIView.FecType.GENERAL_360VR, c);
			} else if (params.vidType == FishEyeVidType.FISHEYE_360VR ||
					params.vidType == FishEyeVidType.FISHEYE_180VR) {
				((GL2JNIView)_playView).setFecParams(GL2JNIView.FecType.FISHEYE_360VR, c);
			}else {
				((GL2JNIView)_playView).setFecParams(GL2JNIView.FecType.NO_DEWARP, c);
			}
		}else if (_playView instanceof VRSoftGLView) {
			FecCenter c = null;
			if (params.hasOffset()) {
				c = new FecCenter(
						params.imageWidth,
						params.imageHeight,
						params.xCenter,
						params.yCenter,
						params.radius
				);
			}

			// A VRSoftGLView only reacts to the two general VR types; other types leave it as it
			// is, yet the method still returns true.
			if (params.vidType == FishEyeVidType.GENERAL_180VR) {
				((VRSoftGLView)_playView).setType(1);
				((VRSoftGLView)_playView).setFecParams(GL2JNIView.FecType.GENERAL_180VR, c);
			} else if (params.vidType == FishEyeVidType.GENERAL_360VR ) {
				((VRSoftGLView)_playView).setType(0);
				((VRSoftGLView)_playView).setFecParams(GL2JNIView.FecType.GENERAL_360VR, c);
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Builds a plain GLSurfaceView20 whatever the stored fisheye type is, and reuses any surface
	 * that already exists.
	 */
	public SurfaceView GetSurfaceView() {
		if (_playView == null) {
			LinearLayout lay = (LinearLayout) findViewById(R.id.layoutPlayWnd);
			_playView = new GLSurfaceView20(context);
			_playView.getHolder()
					.addCallback(SurfaceViewCallBack.GetInstance());
			_playView.setVisibility(_viewVisibility);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lay.addView(_playView, p);

			if (_touchListener != null)
				_playView.setOnTouchListener(_touchListener);
			if (_clickListener != null)
				_playView.setOnClickListener(_clickListener);
			if (_viewTag != null)
				_playView.setTag(_viewTag);
		}

		return _playView;
	}

	/**
	 * An existing surface is returned as it is, even if it was built for a different vidType.
	 */
	public SurfaceView GetSurfaceView(FishEyeVidType vidType)
	{
		if (_playView == null) {
			//判断是否正常创建了播放视图
			if (!createPlayView(vidType))
			{
				return null;
			}

			if (_touchListener != null)
			{
				_playView.setOnTouchListener(_touchListener);
			}
			if (_clickListener != null)
			{
				_playView.setOnClickListener(_clickListener);
			}
			if (_viewTag != null)
			{
				_playView.setTag(_viewTag);
			}
		}

		return _playView;
	}

	/**
	 * Frees one GPU slot with each removal, but never lets the count go below zero.
	 */
	public void DestorySurfaceView() {
		if (_playView != null) {
			LinearLayout lay = (LinearLayout) findViewById(R.id.layoutPlayWnd);
			lay.removeView(_playView);
			_playView = null;
			synchronized (_GPUDecCount) {
				if (_GPUDecCount > 0) {
					_GPUDecCount--;
				}
			}
		}
	}

	/**
	 * 播放按钮
	 * 
	 * @return
	 */
	public ImageView getPlaybtn() {
		return _playBtn;
	}

	/**
	 * 设置当前码流文本
	 * 
	 * @param text
	 */
	public void setStreamText(String text) {
		_stream.setText(text);
	}

	/**
	 * 窗口播放状态
	 */
	public static final int E_STATE_PlAY = 0;
	public static final int E_STATE_PAUSE = 1;
	public static final int E_STATE_BUFFER = 2;
	public static final int E_STATE_REFRESH = 3;
	public static final int E_STATE_ONSTOP = 4;
	public static final int E_STATE_ONRESUME = 5;
	public static final int E_STATE_CANNOT_PLAY = 6;
	public static final int E_STATE_NO_VIDEO = 7;

	/**
	 * 设置播放时的小窗口状态显示
	 * 
	 * @param state
	 */
	public void SetState(int state) {
		this.state = state;
		switch (state) {
		case E_STATE_PlAY:
			ShowView(null);
			break;
		case E_STATE_BUFFER:
			// buffering
			ShowView(_layoutState);
			break;
		case E_STATE_PAUSE:
			ShowView(_playBtn);
			break;
		case E_STATE_ONRESUME:
			setProgressShow(true);
			break;
		// Hides the spinner, then shows the state layout with the localized cannot-play text
		// through the String overload.
		case E_STATE_CANNOT_PLAY:
			setProgressShow(true);
			SetState(FunSDK.TS("State_Cannot_Play"));
			break;
		case E_STATE_NO_VIDEO:
			ShowView(_text_no_video);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前窗口状态
	 * 
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * 记录当前播放视频的状态
	 * 
	 * @param
	 */
	public void setResume(boolean state) {
		mState = state;
	}

	public boolean isResume() {
		return mState;
	}

	/**
	 * 显示标识view，主要控制buffering、播放、停止、相应提示等view的有效显示
	 * 
	 * @param view
	 */
	public void ShowView(View view) {
		// Asking for the overlay already shown returns at once; passing null hides the current
		// overlay and leaves none visible.
		if (view != null) {
			if (view.equals(_lastView)) {
				return;
			}
		}

		if (_lastView != null) {
			_lastView.setVisibility(View.INVISIBLE);
		}
		_lastView = view;
		if (_lastView != null) {
			_lastView.setVisibility(View.VISIBLE);
		}
	}

	public void SetState(String text) {
		_text.setText(text);
		ShowView(_layoutState);
	}

	/**
	 * 设置progress进度条状态
	 * 
	 * @param isShow
	 */
	public void setProgressShow(boolean isShow) {
		// Passing true sets the spinner GONE and false makes it VISIBLE.
		if (isShow) {
			_pb.setVisibility(View.GONE);
		} else {
			_pb.setVisibility(View.VISIBLE);
		}
		return;
	}

	public boolean isCloseGesture() {
		return isCloseGesture;
	}

	/**
	 * Requires a surface to exist. When enabled, it installs a listener that consumes every touch;
	 * passing false only records the flag and leaves whatever listener is already on the surface.
	 */
	public void setCloseGesture(boolean b) {
		this.isCloseGesture = b;
		if (isCloseGesture) {
			_playView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.e("View","onTouch!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					return true;
				}
			});
		}
	}

	/**
	 * 设置通道时间
	 * 
	 * @param time
	 */
	public void setChnTime(Object time) {
		// Null hides the time view. A CharSequence is shown as text, and any other value is cast
		// to Integer and passed to TextView.setText(int), which takes it as a string resource id;
		// other types throw ClassCastException.
		if (time == null) {
			_chnTime.setVisibility(View.GONE);
		} else {
			if (_chnTime.getVisibility() != View.VISIBLE)
				_chnTime.setVisibility(View.VISIBLE);
			if (time instanceof CharSequence) {
				_chnTime.setText((CharSequence) time);
			} else {
				_chnTime.setText(((Integer) time).intValue());
			}
		}
	}

	/// VR相关接口
	// 设置显示模式
	public void setShape(int type){
		// Has no effect unless the surface is a VRSoftGLView.
		if(_playView instanceof  VRSoftGLView){
			((VRSoftGLView) _playView).setShape(type);
		}
	}
	/**
	 * Reports 0 when there is no surface or it is not a VRSoftGLView.
	 */
	public int getShape(){
		if(_playView == null){
			return 0;
		}
		if(_playView instanceof VRSoftGLView){
			return ((VRSoftGLView)_playView).getShape();
		}else {
			return 0;
		}
	}

	// 设置安装模式
	public void setCameraMount(int mount){
		if(_playView instanceof VRSoftGLView){
			((VRSoftGLView) _playView).setCameraMount(mount);
		}
	}

	/**
	 * Like getShape, it reports 0 unless a VRSoftGLView is present.
	 */
	public int getCameraMount(){
		if(_playView == null){
			return 0;
		}
		if(_playView instanceof VRSoftGLView){
			return ((VRSoftGLView)_playView).getCameraMount();
		}else {
			return 0;
		}
	}

	public interface OnMyClickListener {
		void onMyClick(View v, int type);
	}

	/**
	 * Gives a listener the window that failed along with an integer code for the error.
	 */
	public interface OnPlayerErrorListener {
		void onPlayerError(PlayVideoWnd wnd, int what);
	}

}
