/*
 * Stand-in for the vendor UI library's video window grid (com.ui.media.VideoWndCtrl): a view that
 * lays out N video windows (the app's own view.PlayVideoWnd), keeps the object each one plays and
 * its fisheye parameters, shows each window's play state, and turns taps, double taps, drags and
 * flings on a window into IClickVideoWindow and OnViewSimpleGestureListener calls. With a single
 * window, any index names that window.
 */
package com.ui.media;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.lib.FunSDK;
import com.mobile.myeye.data.fisheye.FishEyeParams;
import com.mobile.myeye.data.fisheye.FishEyeVidType;
import com.mobile.myeye.view.PlayVideoWnd;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import java.util.ArrayList;
import java.util.List;

public class VideoWndCtrl extends LinearLayout {

	public interface OnViewSimpleGestureListener {
		boolean onSingleTapUp(View v, MotionEvent e);

		boolean onSingleTapConfirmed(View v, MotionEvent e);

		boolean onDoubleTap(View v, MotionEvent e);

		boolean onDoubleTapEvent(View v, MotionEvent e);

		boolean onDown(View v, MotionEvent e);

		void onLongPress(View v, MotionEvent e);

		boolean onScroll(View v, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		boolean onFling(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	private final IClickVideoWindow mClickLs;
	private PlayVideoWnd.OnPlayerErrorListener mErrorLs;
	private PlayVideoWnd[] mWnds;
	private Object[] mObjects;
	private FishEyeParams[] mFishEyeParams;
	private int mSelected;
	private int mWndType;
	private OnViewSimpleGestureListener mGestureLs;

	public VideoWndCtrl(Context context, int wndCount, IClickVideoWindow clickLs,
			PlayVideoWnd.OnPlayerErrorListener errorLs) {
		super(context);
		mClickLs = clickLs;
		mErrorLs = errorLs;
		setOrientation(VERTICAL);
		int n = Math.max(1, wndCount);
		mWnds = new PlayVideoWnd[n];
		mObjects = new Object[n];
		mFishEyeParams = new FishEyeParams[n];
		for (int i = 0; i < n; i++) {
			mWnds[i] = newWnd(i, PlayVideoWnd.DECODE_SOFT);
			mFishEyeParams[i] = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
		}
		SetWndType(n);
	}

	/** The window for index; with one window, every index is that window. */
	private int index(int i) {
		if (i >= 0 && i < mWnds.length) {
			return i;
		}
		return mWnds.length == 1 ? 0 : -1;
	}

	private PlayVideoWnd newWnd(final int i, int decodeType) {
		final PlayVideoWnd wnd = new PlayVideoWnd(getContext(), decodeType);
		wnd.setTag(i);
		final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (mGestureLs != null) {
					mGestureLs.onDown(target(), e);
				}
				// The down event is always taken, so the taps, drags and flings after it arrive.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return mGestureLs != null && mGestureLs.onSingleTapUp(target(), e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				setSelect(i);
				if (mClickLs != null) {
					mClickLs.OnClickWnd(mObjects[i], false);
				}
				return mGestureLs != null && mGestureLs.onSingleTapConfirmed(target(), e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setSelect(i);
				if (mClickLs != null) {
					mClickLs.OnClickWnd(mObjects[i], true);
				}
				return mGestureLs != null && mGestureLs.onDoubleTap(target(), e);
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return mGestureLs != null && mGestureLs.onDoubleTapEvent(target(), e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mGestureLs != null) {
					mGestureLs.onLongPress(target(), e);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mClickLs != null) {
					mClickLs.OnWndRoll(i, (int) dx, (int) dy);
				}
				return mGestureLs != null && mGestureLs.onScroll(target(), e1, e2, dx, dy);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				return mGestureLs != null && mGestureLs.onFling(target(), e1, e2, vx, vy);
			}
		});
		wnd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// The video views zoom on pinches themselves.
				if (v instanceof GLSurfaceView20 || v instanceof VRSoftGLView) {
					v.onTouchEvent(event);
				}
				return true;
			}
		});
		wnd.getPlaybtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickLs != null) {
					mClickLs.onClickPlayBtn(v, i);
				}
			}
		});
		return wnd;
	}

	/** Gestures are reported on the view holding this control (a grid cell), else on the control. */
	private View target() {
		ViewParent parent = getParent();
		return parent instanceof View ? (View) parent : this;
	}

	/** Lays out the first count windows in a square grid. */
	public void SetWndType(int count) {
		mWndType = Math.max(1, Math.min(count, mWnds.length));
		for (int i = 0; i < getChildCount(); i++) {
			((LinearLayout) getChildAt(i)).removeAllViews();
		}
		removeAllViews();
		int side = (int) Math.ceil(Math.sqrt(mWndType));
		for (int r = 0; r * side < mWndType; r++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int c = 0; c < side && r * side + c < mWndType; c++) {
				row.addView(mWnds[r * side + c], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	public void SetObject(int i, Object obj) {
		int n = index(i);
		if (n >= 0) {
			mObjects[n] = obj;
		}
	}

	public Object GetObject(int i) {
		int n = index(i);
		return n >= 0 ? mObjects[n] : null;
	}

	public void setSelect(int i) {
		int n = index(i);
		if (n >= 0) {
			mSelected = n;
		}
	}

	public Object GetSelectedObject() {
		return mObjects[mSelected];
	}

	/** The video view of window i, made for its fisheye parameters. */
	public SurfaceView GetView(int i) {
		int n = index(i);
		if (n < 0) {
			return null;
		}
		return mWnds[n].GetSurfaceView(mFishEyeParams[n].vidType);
	}

	public SurfaceView GetView(int i, FishEyeVidType vidType) {
		int n = index(i);
		return n >= 0 ? mWnds[n].GetSurfaceView(vidType) : null;
	}

	/** Sets window i's fisheye parameters, or every window's for -1. */
	public boolean setFishEyeParams(int i, FishEyeParams params) {
		boolean done = true;
		for (int k = 0; k < mWnds.length; k++) {
			if (i == -1 || k == index(i)) {
				mFishEyeParams[k] = params;
				done &= mWnds[k].setFishEyeParams(params);
			}
		}
		return done;
	}

	public FishEyeParams getFishEyeParams(int i) {
		int n = index(i);
		return n >= 0 ? mFishEyeParams[n] : null;
	}

	public void DestorySurfaceView(int i) {
		int n = index(i);
		if (n >= 0) {
			mWnds[n].DestorySurfaceView();
		}
	}

	/** Replaces window i with a new one for the given decode type; its object is kept. */
	public void createPlayerView(int i, Object errorLs, int decodeType) {
		int n = index(i);
		if (n < 0) {
			return;
		}
		mWnds[n].DestorySurfaceView();
		mWnds[n] = newWnd(n, decodeType);
		if (errorLs instanceof PlayVideoWnd.OnPlayerErrorListener) {
			mErrorLs = (PlayVideoWnd.OnPlayerErrorListener) errorLs;
		}
		SetWndType(mWndType);
	}

	/** Window i's state (PlayVideoWnd.E_STATE_* or an error state 13 and up). */
	public int getVSState(int i) {
		int n = index(i);
		return n >= 0 ? mWnds[n].getState() : -1;
	}

	public void setState(int i, int state) {
		int n = index(i);
		if (n < 0) {
			return;
		}
		PlayVideoWnd wnd = mWnds[n];
		wnd.SetState(state);
		switch (state) {
		case PlayVideoWnd.E_STATE_ONSTOP:
			wnd.ShowView(wnd.getPlaybtn());
			break;
		case 13:
			wnd.SetState(FunSDK.TS("Play_Failed"));
			break;
		case 14:
			wnd.SetState(FunSDK.TS("EE_DVR_CONNECT_DEVICE_ERROR"));
			break;
		case 15:
			wnd.SetState(FunSDK.TS("Receive_Data_Timeout"));
			break;
		case 17:
			wnd.SetState(FunSDK.TS("Illegal_User"));
			break;
		case 18:
			wnd.SetState(FunSDK.TS("Main_Stream_Max_Count"));
			break;
		default:
			break;
		}
	}

	public void setState(int i, String text) {
		int n = index(i);
		if (n >= 0) {
			mWnds[n].SetState(text);
		}
	}

	public void setChnTime(int i, Object time) {
		int n = index(i);
		if (n >= 0) {
			mWnds[n].setChnTime(time);
		}
	}

	public void setChnName(int i, String name) {
		int n = index(i);
		if (n >= 0) {
			mWnds[n].setStreamText(name == null ? "" : name);
		}
	}

	/** Indexes of the windows whose object has an open play handle. */
	public List<Integer> getOpenWndList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < mObjects.length; i++) {
			if (mObjects[i] instanceof PlayerAttribute && ((PlayerAttribute) mObjects[i]).lPlayHandle != 0) {
				list.add(i);
			}
		}
		return list;
	}

	public void setOnViewSimpleGestureListener(OnViewSimpleGestureListener ls) {
		mGestureLs = ls;
	}

	/** Reports a decoding error of window i (e.g. -5: the hardware decoder cannot take the stream). */
	public void onPlayerError(int i, int what) {
		int n = index(i);
		if (n >= 0 && mErrorLs != null) {
			mErrorLs.onPlayerError(mWnds[n], what);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		for (PlayVideoWnd wnd : mWnds) {
			wnd.setVisibility(visibility);
		}
		if (mClickLs != null) {
			for (Object obj : mObjects) {
				if (obj != null) {
					mClickLs.OnVisibility(obj, visibility == VISIBLE);
				}
			}
		}
	}
}
