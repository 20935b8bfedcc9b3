/*
 * Wraps two full-size frames: mBehind holds the menu, and mAbove takes over the host's existing
 * children in attachToActivity. All motion goes through setOffset. It clamps the offset to the
 * menu width (view width minus behind offset) and translates the content by it. It also derives
 * the menu's visibility, parallax shift and fade from the open fraction. Touch handling takes over
 * a drag once it passes the touch slop, follows the finger, and on release settles fully open or
 * closed by the halfway point. dispatchDraw paints the shadow at the content's current edge.
 */
package com.mobile.myeye.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind an activity's content on the left: the content slides right to show it
 * (toggle, showMenu, showContent, or a drag starting at the content's left edge), leaving the
 * behind offset of content visible, with a shadow along its edge and the menu fading in.
 */
public class SlidingMenu extends FrameLayout {
	/**
	 * Which side the menu opens from; RIGHT flips the sign of every translation and drag.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/**
	 * Styles for attachToActivity: SLIDING_CONTENT wraps only android.R.id.content, and any other
	 * value wraps the whole decor view.
	 */
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	/**
	 * How a drag may start on the content: within mMargin of the left edge, anywhere, or never.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Current slide distance in pixels, kept between 0 and menuWidth by setOffset; 0 means the
	 * content covers the menu.
	 */
	private float mOffset;
	/**
	 * State of the current gesture: where the finger went down, the offset at that moment, and
	 * whether the gesture has become a drag.
	 */
	private float mDownX;
	private float mStartOffset;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMargin;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Edge zone for TOUCHMODE_MARGIN is 24 dp, e.g. 72 pixels at density 3.
		mMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		// The menu starts hidden, matching an offset of 0.
		mBehind.setVisibility(INVISIBLE);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** How dark the menu is at the start of the slide (0 not at all, 1 black). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** How far the menu moves along with the content (0 not at all, 1 as much). */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	/** Puts the menu under an activity: its content (SLIDING_CONTENT) or its whole window. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup host = slideStyle == SLIDING_CONTENT ? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		// Always takes the first child until none remain, so every existing view moves, in order,
		// into the content frame.
		while (host.getChildCount() > 0) {
			View child = host.getChildAt(0);
			host.removeViewAt(0);
			mAbove.addView(child);
		}
		// Gives the content an opaque background so the menu does not show through it while
		// sliding.
		if (mAbove.getBackground() == null) {
			mAbove.setBackgroundColor(Color.WHITE);
		}
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	private int menuWidth() {
		// The menu width is whatever the behind offset leaves, e.g. a width of 1080 with an offset
		// of 200 gives 880; it is never negative.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	public boolean isMenuShowing() {
		// Counts as showing only when fully slid out. A partly dragged menu counts as closed, so
		// toggle opens it the rest of the way.
		return mOffset > 0 && mOffset >= menuWidth();
	}

	public void showMenu() {
		// Before layout the width is 0, so setOffset clamps even the 1 passed here to 0. The
		// posted runnable repeats the call once the real width is known.
		setOffset(menuWidth() > 0 ? menuWidth() : 1);
		if (getWidth() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					setOffset(menuWidth());
				}
			});
		}
	}

	public void showContent() {
		setOffset(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void setOffset(float offset) {
		mOffset = Math.max(0, Math.min(offset, menuWidth()));
		float sign = mMode == RIGHT ? -1 : 1;
		mAbove.setTranslationX(sign * mOffset);
		// Open fraction from 0 to 1, with a zero width treated as closed.
		float open = menuWidth() == 0 ? 0 : mOffset / menuWidth();
		mBehind.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		// The menu lags behind the content. E.g. with scale 0.25 and width 880, at half open it
		// sits 0.5 * 880 * 0.25 = 110 pixels back towards its hidden side.
		mBehind.setTranslationX(sign * -(1 - open) * menuWidth() * mBehindScrollScale);
		// Alpha rises from 1 - fadeDegree when closed to 1 when open, e.g. a degree of 0.35 starts
		// at 0.65.
		mBehind.setAlpha(1 - mFadeDegree * (1 - open));
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mStartOffset = mOffset;
			mDragging = false;
			// mOffset is the content's left edge in LEFT mode, so a down to its right lands on the
			// visible content.
			if (mOffset > 0 && mDownX > mOffset) {
				// a tap on the visible edge of the content closes the menu
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchModeAbove == TOUCHMODE_NONE) {
				break;
			}
			// A drag may start anywhere in full-screen mode or while the menu is out; otherwise
			// only a down within mMargin of the left edge qualifies.
			boolean fromEdge = mTouchModeAbove == TOUCHMODE_FULLSCREEN || mOffset > 0 || mDownX < mMargin;
			// Only horizontal travel beyond the slop counts, so vertical moves stay with the
			// children.
			if (fromEdge && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps the following moves and the up coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// The offset follows the finger from where it was at the down, e.g. a start of 0
				// and a finger moved 300 to the right gives 300 in LEFT mode.
				setOffset(mStartOffset + (ev.getX() - mDownX) * (mMode == RIGHT ? -1 : 1));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Settles by the halfway point, e.g. with an 880 menu an offset of 500 opens fully
				// and 400 closes.
				setOffset(mOffset > menuWidth() / 2f ? menuWidth() : 0);
			} else {
				// A release without a drag closes the menu.
				showContent();
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mOffset > 0 && mShadowWidth > 0) {
			// The content's translation is its left edge in LEFT mode, so the shadow is drawn just
			// left of it. In RIGHT mode the negative translation places it just right of the
			// content's right edge.
			int edge = (int) mAbove.getTranslationX();
			if (mMode == RIGHT) {
				mShadow.setBounds(getWidth() + edge, 0, getWidth() + edge + mShadowWidth, getHeight());
			} else {
				mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadow.draw(canvas);
		}
	}
}
