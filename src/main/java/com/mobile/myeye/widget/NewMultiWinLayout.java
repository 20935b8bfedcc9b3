/*
 * Builds a square grid of cells, attaches one XMMediaPlayer surface to each, and turns gestures
 * into window selection, grid/single-window switching and paging. setViewCount must run before
 * bindingPlayer, because bindingPlayer indexes mLayouts and uses mWndCount. Cells and players
 * share one index, row * mRowCount + column, which is also each cell's view id. Per-cell taps,
 * flings and zooms arrive through the VideoWndCtrl and zoom listener methods. Flings on the layout
 * itself go through the private GestureDetectorCompat and ask for another group only in grid mode.
 * mIsSingleWnd, mSelectedId and mCanFling are the state these paths share.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.myeye.R;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.xinterface.EmptyZoomListener;
import com.mobile.myeye.xinterface.MultiWinClickListener;
import com.mobile.myeye.xinterface.OnPageChangeListener;
import com.ui.media.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

public class NewMultiWinLayout extends LinearLayout implements GLSurfaceView20.OnZoomListener, VideoWndCtrl.OnViewSimpleGestureListener, VRSoftGLView.OnVRSoftZoomListener {
    /**
     * RIGHT and LEFT are the values passed as "what" to doResult by the per-cell fling handler.
     */
    public static final int RIGHT = 0;  //手势向右
    public static final int LEFT  = 1;  //手势向左
    /**
     * Set by setViewCount for a count of 1, toggled by onDoubleTap and setShowView; it gates
     * per-cell paging, onScale and grid-level group paging.
     */
    private boolean          mIsSingleWnd = false;   // 是否为单幅显示
    private int[]            mFrameBgs;  //窗口框背景
    private int              mWndCount;  //显示窗口数目
    private XMMediaPlayer[]  mPlayers;   //多路播放器
    /**
     * -1 means nothing is selected; getSelectedId reports that as 0.
     */
    private int              mSelectedId = -1; //当前选中窗口ID
    private RelativeLayout[][] mLayouts;
    /**
     * Rows and columns are always equal, both set to the floor of the square root of the window
     * count.
     */
    private int              mRowCount;         //行数/列数
    private int              mColumnCount;
    private OnMultiWndListener mMultiWndLs;
    private boolean mCanFling; //是否可以飞滑
    private OnLoadNextGroupListener nextGroupLs; //切换下一组监听器
    private OnPageChangeListener    mOnPageChangeListener;
    private MultiWinClickListener mMultiWinClickListener;

    /**
     * 带两个参数的构造函数
     * @param context 上下文
     * @param attrs   属性集合
     */
    public NewMultiWinLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 显示多窗口视图
     * @param context  上下文
     * @param attrs    属性集合
     * @param defStyle 默认样式
     */
    public NewMultiWinLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFrameBgs = new int[2];
        mCanFling = true;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiWinLayout);
        // The styled attributes fall back to the normal and selected frame drawables when not
        // given.
        mFrameBgs[0] = a.getResourceId(R.styleable.MultiWinLayout_wndFrameNormal, R.drawable.wnd_margin_normal);
        mFrameBgs[1] = a.getResourceId(R.styleable.MultiWinLayout_wndFrameSelected, R.drawable.wnd_margin_selected);
        a.recycle();

        // This detector is what onInterceptTouchEvent and onTouchEvent feed, so only wndGestureLns
        // sees touches on the layout itself.
        gestureDetector = new GestureDetectorCompat(getContext(), wndGestureLns);  //初始化检测器
    }

    public NewMultiWinLayout(Context context) {
        this(context, null);
    }

    public void setOnLoadNextGroupListener(OnLoadNextGroupListener loaderLs) {
        this.nextGroupLs = loaderLs;
    }

    /**
     * 设置显示视图个数
     * @param viewCount
     */
    public void setViewCount(int viewCount) {
    	// Old rows are torn down first so repeated calls rebuild the grid instead of stacking a
    	// second one, and the selection is reset because old ids may no longer exist.
    	destroyWnd();
    	mSelectedId = -1;
        mWndCount = viewCount;
        mIsSingleWnd = (mWndCount == 1);  //是否为单幅显示

        // Example: 4 gives 2x2 and 9 gives 3x3; a count of 6 gives a 2x2 grid of 4 cells while
        // mWndCount stays 6.
        mColumnCount = mRowCount = (int) Math.sqrt(viewCount);
        mLayouts = new RelativeLayout[mRowCount][mColumnCount];
        setOrientation(LinearLayout.VERTICAL);
        // Weight sum equals the row count and each row has weight 1, so rows share the height
        // equally; columns do the same inside each row.
        setWeightSum(mRowCount);
        for (int i = 0; i < mRowCount; i++) {
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(mColumnCount);
            rootParams.weight = 1;
            for (int j = 0; j < mColumnCount; j++) {
                LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                colParams.weight = 1;
                mLayouts[i][j] = new RelativeLayout(getContext());
                // Id = row * mRowCount + column, e.g. row 1, column 2 of a 3x3 grid gets 5;
                // gesture handlers use this id directly as the player index.
                mLayouts[i][j].setId(mRowCount * i + j);
                // In single-window mode the cell gets no frame drawable.
                if (!mIsSingleWnd) {
                    mLayouts[i][j].setBackgroundResource(R.drawable.wnd_margin_normal);
                }
                rowLayout.addView(mLayouts[i][j], colParams);
            }
            addView(rowLayout, rootParams);
        }
    }

    //得到显示窗口个数
    public int getWndCount() {
        return mWndCount;
    }

    //摧毁窗口
    private void destroyWnd() {
    	// Each row is emptied of its cells before the rows themselves are removed from this
    	// layout.
    	for(int i =0; i < getChildCount(); i++) {
    		ViewGroup rowgroup = (ViewGroup) getChildAt(i);
            if (rowgroup != null) {   
            	rowgroup.removeAllViews();
            }
        }
    	removeAllViews();
    }

    /**
     * 绑定播放器
     * @param players 多窗口播放器
     */
    public boolean bindingPlayer(XMMediaPlayer[] players) {
    	if (players == null) {
    		return false;
    	}
        mPlayers = players;
        // Player i goes to cell (i / mRowCount, i % mColumnCount); in a 3x3 grid player 5 lands in
        // row 1, column 2. The loop stops at the smaller of mWndCount and players.length.
        for (int i = 0; i < mWndCount && i < players.length; i++) {
            players[i].setSurface(mLayouts[i / mRowCount][i % mColumnCount]);
            players[i].setOnViewSimpleGestureListener(this);
        }
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(getImageButtonSize(), getImageButtonSize());
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        for (int i = 0; i < mRowCount; i++) {
            for (int j = 0; j < mColumnCount; j++) {
                // Cells whose index is at or past players.length get a centered add button that
                // forwards clicks to mMultiWinClickListener; with 4 cells and 3 players only cell
                // 3 gets one.
                if (mRowCount * i + j >= players.length) {
                    ImageButton imageButton = new ImageButton(getContext());
                    imageButton.setBackground(getResources().getDrawable(R.drawable.montion_add_player));
                    imageButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMultiWinClickListener != null) {
                                mMultiWinClickListener.OnClickEvents();
                            }
                        }
                    });
                    mLayouts[i][j].addView(imageButton, btnParams);
                }
            }
        }

        // Registers this layout as zoom listener on every player in the array, which is what feeds
        // onScale.
        addZoomListener();

        return true;
    }

    /**
     * Reads mPlayers, so it depends on bindingPlayer having been called; the listener is always
     * set in slot 0.
     */
    public void addZoomListener() {
        for (XMMediaPlayer player : mPlayers) {
            player.setOnZoomListener(0, this);
        }
    }

    public void removeZoomListener() {
        // Swaps in an EmptyZoomListener so zoom gestures from the players stop reaching onScale.
        for (XMMediaPlayer player : mPlayers) {
            player.setOnZoomListener(0, new EmptyZoomListener());
        }
    }

	public RelativeLayout getWnd(int index) {
		// Returns null before any grid is built or for an index at or past mWndCount.
		if (mLayouts == null || index >= mWndCount) {
			return null;
		}

		return mLayouts[index/ mRowCount][index % mColumnCount];
	}

    public void setSelectedId(int selectedId) {
        mSelectedId = selectedId;
    }

    public int getSelectedId() {
        return mSelectedId < 0 ? 0 : mSelectedId;
    }

    public boolean isSingleWnd() {
        return mIsSingleWnd;
    }

    /**
     * 设置控件可见性
     * @param v
     * @param visibility
     */
    public void setViewVisibility(View v, int visibility) {
        // Applies the visibility to every cell and row other than v's and shows or hides the
        // matching player window, guarded by mPlayers.length; v's own cell and its row are left as
        // they are.
        for (int i = 0; i < getChildCount(); i++) {
            int rowIndex = v.getId()/mRowCount;
            ViewGroup rowgroup = (ViewGroup) getChildAt(i);
            if (rowgroup != null) {
                for (int j = 0; j < rowgroup.getChildCount(); j++) {
                    View cell = rowgroup.getChildAt(j);
                    if (cell.getId() != v.getId()) {
                        cell.setVisibility(visibility);
                        if (visibility == View.VISIBLE) {
                            if (mPlayers.length > i * mRowCount + j) {
                                mPlayers[i * mRowCount + j].showWnd();
                            }
                        } else {
                            if (mPlayers.length > i * mRowCount + j) {
                                mPlayers[i * mRowCount + j].hideWnd();
                            }
                        }
                    }
                }
                // Skipping v's row keeps the row that holds v on screen when the others are
                // hidden.
                if (i != rowIndex) {
                    rowgroup.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * 点击事件
     * @param v
     * @param e
     * @return
     */
    @Override
    public boolean onSingleTapUp(View v, MotionEvent e) {
        // Selection changes only in grid mode and only when a different cell is tapped: the new
        // cell gets the selected frame, the previous one gets the normal frame, and the listener
        // hears about both. Returns false.
        if (mSelectedId != v.getId() && !mIsSingleWnd) {
            v.setBackgroundResource(mFrameBgs[1]);
            if (mMultiWndLs != null) {
                mMultiWndLs.onSelectedWnd(v.getId(), true);
            }
            if (mSelectedId >= 0) {
                mLayouts[mSelectedId/mRowCount][mSelectedId % mColumnCount].setBackgroundResource(mFrameBgs[0]);
                if (mMultiWndLs != null) {
                    mMultiWndLs.onSelectedWnd(mSelectedId, false);
                }
            }
            mSelectedId = v.getId();
            addZoomListener();
        }
        return false;
    }

    /**
     * 双击事件
     * @param v
     * @param e
     * @return
     */
    @Override
    public boolean onDoubleTap(View v, MotionEvent e) {
        // A double tap always selects v, but the grid/single toggle happens only when there is
        // more than one window.
        mSelectedId = v.getId();
        if (mWndCount > 1) {
            // Going back to the grid restores v's selected frame, shows the other cells and
            // detaches the zoom listener, so onScale no longer changes mCanFling.
            if (mIsSingleWnd) {
                mLayouts[v.getId()/mRowCount][v.getId() % mColumnCount].setBackgroundResource(R.drawable.wnd_margin_selected);
                setViewVisibility(v, View.VISIBLE);
                mIsSingleWnd   = false;
                if (mMultiWndLs != null) {
                    mMultiWndLs.onSingleWnd(v.getId(), false);
                }
                removeZoomListener();
            } else {
                // Going to single view clears v's frame, hides every other cell and row, and
                // attaches the zoom listener so zooming can block paging.
                mLayouts[v.getId() / mRowCount][v.getId() % mColumnCount].setBackgroundResource(0);
                setViewVisibility(v, View.GONE);
                mIsSingleWnd   = true;
                if (mMultiWndLs != null) {
                    mMultiWndLs.onSingleWnd(v.getId(), true);
                }
                addZoomListener();
            }
        }

        // The listener's onDoubleTap runs in every case, including a single-window grid.
        if (mMultiWndLs != null) {
            mMultiWndLs.onDoubleTap(v, e);
        }
        return true;
    }

    /**
     * 单幅显示
     * @param v
     * @param visibility
     */
    public void setShowView(View v, int visibility) {
    	setViewVisibility(v,visibility);
    	// GONE hides the other cells, which is exactly single-window mode.
    	mIsSingleWnd = visibility == View.GONE;
    }

    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent e) {
        if (mMultiWndLs != null) {
            mMultiWndLs.onSingleTapConfirmed(v, e);
        }
        return false;
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Paging within the group needs single mode and an unzoomed view. Only the horizontal move
        // counts, and it must exceed 20 px either way; smaller moves are ignored. The fling is
        // always reported as consumed.
        if ( mIsSingleWnd && mCanFling) {
            float deltaX = e2.getX() - e1.getX();
            float eventY = e2.getY();
            float eventStarY = e1.getY();
            if (deltaX > 20) { // 向右滑动
                doResult(RIGHT, view);
            } else if (deltaX < -20) { //向左滑动
                doResult(LEFT, view);
            }
        }
        return true;
    }

    /**
     * 切换单幅显示的窗口
     * @param what
     */
    public void doResult(int what, View v) {
        int rowIndex = v.getId() / mRowCount;
        // At the group's edges the listener is asked for another group: RIGHT on cell 0 sends what
        // 0, LEFT on the last player's cell sends what 1, both with wndNum 1.
        if (what == RIGHT && v.getId() == 0) {
            if (nextGroupLs != null) {
                nextGroupLs.onLoadNextGroup(mPlayers[v.getId()], 0, 1);
            }
        }
        if (what == LEFT && v.getId() == (mPlayers.length - 1)) {
            if (nextGroupLs != null) {
                nextGroupLs.onLoadNextGroup(mPlayers[v.getId()], 1, 1);
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup rowgroup = (ViewGroup) getChildAt(i);
            if (rowgroup != null) {
                for (int j = 0; j < rowgroup.getChildCount(); j++) {
                    View cell = rowgroup.getChildAt(j);
                    // RIGHT shows cell id-1. Example in 2x2 showing cell 2: cell 1 is found in row
                    // 0, cell 2 and player 2 are hidden, cell 1 and player 1 are shown, row 0
                    // replaces row 1, cell 1 is selected, and the page listener gets (2, 1).
                    if (what == RIGHT && v.getId() != 0) {
                        if (cell.getId() == (v.getId()-1)) {
                            if (v.getId() < mPlayers.length) {
                                v.setVisibility(View.GONE);
                                // i*mRowCount+j is the found cell's id, so +1 is v's player here
                                // and -1 is v's player in the LEFT branch.
                                mPlayers[i*mRowCount+j+1].hideWnd();
                                cell.setVisibility(View.VISIBLE);
                                mPlayers[i*mRowCount+j].showWnd();
                                if (rowIndex != i) {
                                    rowgroup.setVisibility(View.VISIBLE);
                                    getChildAt(rowIndex).setVisibility(View.GONE);
                                }
                                mSelectedId = cell.getId();
                                if (mOnPageChangeListener != null) {
                                    mOnPageChangeListener.onPageScrollStateChanged(v.getId(), cell.getId());
                                }
                            }
                        }
                    } else if (what == LEFT && (v.getId()) != (mPlayers.length - 1)) {
                        if (cell.getId() == (v.getId()+1)) {
                            if (v.getId() < (mPlayers.length - 1)) {
                                v.setVisibility(View.GONE);
                                mPlayers[i*mRowCount+j-1].hideWnd();
                                cell.setVisibility(View.VISIBLE);
                                mPlayers[i*mRowCount+j].showWnd();
                                if (rowIndex != i) {
                                    rowgroup.setVisibility(View.VISIBLE);
                                    getChildAt(rowIndex).setVisibility(View.GONE);
                                }
                                mSelectedId = cell.getId();
                                if (mOnPageChangeListener != null) {
                                    mOnPageChangeListener.onPageScrollStateChanged(v.getId(), cell.getId());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
	public boolean onDoubleTapEvent(View v, MotionEvent e) {
		return false;
	}

    @Override
    public boolean onDown(View v, MotionEvent e) {
		return false;
	}

    /**
     * 设置窗口点击监听器
     * @param ls 窗口点击监听器
     */
    public void setOnMultiWndListener(OnMultiWndListener ls) {
        mMultiWndLs = ls;
    }

    public boolean isCanFling() {
        return mCanFling;
    }

    @Override
    public void onScale(float scale, View v, MotionEvent e) {
        if (!mIsSingleWnd) {
            return;
        }
        if (scale == 1) {
            if (!mCanFling) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mCanFling = true;
                    }
                }).start();
            }
        } else {
            mCanFling = false;
        }
    }

    @Override
    public void onVRSoftScale(float scale, View v, MotionEvent e) {
        // VR views reuse the same zoom-to-fling logic.
        onScale(scale, v, e);
    }

    @Override
    public void onBoundary(boolean left, boolean right) {

    }

    @Override
    public void onLongPress(View v, MotionEvent e) {

    }

    @Override
    public boolean onScroll(View v, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onTrans(float transX, float transY) {

    }

    public static interface OnMultiWndListener {
        public boolean onSelectedWnd(int index, boolean isSelected);
        public void onSingleWnd(int index, boolean isSingle);
        public boolean onDoubleTap(View v, MotionEvent e);
        public boolean onSingleTapConfirmed(View v, MotionEvent e);
    }

    private  GestureDetectorCompat gestureDetector;

    //飞滑监听器
    private GestureDetector.OnGestureListener wndGestureLns = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        //检测点击事件
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        //检测滚动
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override public boolean
        onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            //e1 开始移动前的接触点
            //e2 开始移动后的接触点
            //vx 此处改为x方向移动距离
            vx = e2.getX() - e1.getX();
            float endY = e2.getY();
            float startY = e1.getY();
            // Grid mode only. A displacement above 20 asks for another group with player 0, what 0
            // and wndNum mWndCount. Any other value, including a small rightward 5, asks with the
            // last player and what 1. In grid mode the fling is consumed; otherwise it returns
            // false.
            if (!mIsSingleWnd && (mWndCount != 1)) {
                if (vx > 20) { // 向右滑动
                    if (nextGroupLs != null) {

                        nextGroupLs.onLoadNextGroup(mPlayers[0], 0, mWndCount);
                    }
                } else if (vx < 20) {  //向左滑动 -- 负会有歧义，所以用小于
                    if (nextGroupLs != null) {
                        nextGroupLs.onLoadNextGroup(mPlayers[mPlayers.length - 1], 1, mWndCount);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
          // Whatever the detector consumes, chiefly a grid-mode fling, is intercepted from the
          // child cells; other events pass through to them.
          return gestureDetector.onTouchEvent(ev) ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    private int getImageButtonSize() {

        // Add-button size: 4 windows get 150, 9 get 120, 16 get 100, and any other count gets 120.
        if (mWndCount == 4) {
            return 150;
        } else if (mWndCount == 9) {
            return 120;
        } else if (mWndCount == 16) {
            return 100;
        }

        return 120;
    }
    /**
     * what is 0 for a rightward request and 1 for a leftward one; wndNum is the window count of
     * the requesting view.
     */
    public static interface OnLoadNextGroupListener {
        public void onLoadNextGroup(XMMediaPlayer player, int what, int wndNum);
    }

    public void setMultiWinClickListener(MultiWinClickListener multiWinClickListener) {
        mMultiWinClickListener = multiWinClickListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }
}
