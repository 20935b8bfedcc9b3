/*
 * Arranges a square grid of video windows, binds one media player to each cell, and turns gesture
 * callbacks from the players' views into window selection, a single-window view and paging between
 * windows. setViewCount builds rows of LinearLayouts holding RelativeLayout cells whose view ids
 * are their flat index. bindingPlayer must be called after it, so that each player gets the cell
 * with the same index; cells without a player get an add button. A tap moves the selection frame,
 * and a double tap hides every other cell to show one window alone, or brings the grid back.
 * Horizontal flings in single-window mode step to the neighbouring window, and all these handlers
 * share mSelectedId, mIsSingleWnd and the grid dimensions.
 */
package com.mobile.myeye.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.myeye.R;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.monitor.MonitorPlayer;
import com.mobile.myeye.xinterface.MultiWinClickListener;
import com.mobile.myeye.xinterface.OnPageChangeListener;
import com.ui.media.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

public class MultiWinLayout extends LinearLayout implements GLSurfaceView20.OnZoomListener, VideoWndCtrl.OnViewSimpleGestureListener, VRSoftGLView.OnVRSoftZoomListener {
	private boolean mIsSingleWnd = false;
	private int mWndCount, mRowCount, mColumnCount;
	/**
	 * Indexed [row][column]. A flat window id maps to [id/mRowCount][id%mColumnCount], which works
	 * because the row and column counts are always equal.
	 */
	private RelativeLayout[][] mLayouts;
	private XMMediaPlayer[] mPlayers;
	/**
	 * A value of -1 means nothing is selected, and getSelectedId and onScale then treat it as
	 * window 0.
	 */
	private int mSelectedId = -1;
	private int[] mFrameBgs = new int[2];
	private OnMultiWndListener mMultiWndLs;
	public final static int RIGHT = 0;
	public final static int LEFT = 1;
	/**
	 * Window total that doDoResult uses to stop a left fling at the last window; only setCount
	 * assigns it.
	 */
	private int count = 0;
	private OnPageChangeListener mOnPageChangeListener;

	public MultiWinLayout(Context context) {
		super(context);
	}

	public MultiWinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiWinLayout);
		// Index 0 is the unselected frame and index 1 the selected frame. The window frame drawables
		// are used as defaults when the attributes are missing.
		mFrameBgs[0] = a.getResourceId(R.styleable.MultiWinLayout_wndFrameNormal, R.drawable.wnd_margin_normal);
		mFrameBgs[1] = a.getResourceId(R.styleable.MultiWinLayout_wndFrameSelected, R.drawable.wnd_margin_selected);
	}

	public MultiWinLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public MultiWinLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * 设置当前窗口数量
	 * @param wndCount
	 */
	public void setViewCount(int wndCount)
	{
		// The old rows and their cells are removed first, so calling this again replaces the grid
		// instead of adding to it.
		destroyWnd();
		
		// The old selection is dropped because its id may not exist in the new grid.
		mSelectedId = -1;
		this.mWndCount = wndCount;
		mIsSingleWnd = (mWndCount == 1);
		
		// The count is truncated to a square side: 9 gives 3x3, 16 gives 4x4, and 10 would also
		// give 3x3.
		mRowCount = mColumnCount = (int)Math.sqrt(wndCount);
		
		mLayouts = new RelativeLayout[mRowCount][mColumnCount];
		
		setOrientation(VERTICAL);
		// The weight sum equals the row count and each row has weight 1, so the rows share the
		// height equally; the cells do the same inside each row.
		setWeightSum(mRowCount);
		
		LinearLayout lineLayout;
		for (int i=0; i<mRowCount; i++) {
			LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lineLayout = new LinearLayout(getContext());
			lineLayout.setOrientation(HORIZONTAL);
			lineLayout.setWeightSum(mColumnCount);
			
			lineParams.weight = 1;
			
			for (int j=0; j<mColumnCount; j++)
			{
				LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				relativeParams.weight = 1;
				
				mLayouts[i][j] = new RelativeLayout(getContext());
				// The id is the flat index: in a 3x3 grid, row 1 column 2 gets 1*3+2 = 5. Player
				// indices and every gesture handler rely on this.
				mLayouts[i][j].setId(i*mRowCount + j);
				// A lone window gets no frame.
				if(!mIsSingleWnd)
				{
					mLayouts[i][j].setBackgroundResource(R.drawable.wnd_margin_normal);
				}
				lineLayout.addView(mLayouts[i][j], relativeParams);
			}
			
			addView(lineLayout, lineParams);
		}
	}
	
	/**
	 * 销毁窗口
	 */
	private void destroyWnd()
	{
		ViewGroup layout;
		for (int i=0; i<getChildCount(); i++)
		{
			layout = (ViewGroup)getChildAt(i);
			if(layout != null)
			{
				layout.removeAllViews();
			}
		}

		removeAllViews();
	}
	
	/**
	 * 绑定播放器
	 * @param player
	 */
	public boolean bindingPlayer(XMMediaPlayer[] player)
	{
		// A null array returns false and leaves any previously bound players in place.
		if(null == player)
		{
			return false;
		}
		
		mPlayers = player;
		// Player i draws into the cell with id i, and this stops at whichever is shorter, the
		// window count or the array.
		for(int i=0; i<mWndCount && i<mPlayers.length; i++)
		{
			mPlayers[i].setSurface(mLayouts[i/mRowCount][i%mColumnCount]);
			mPlayers[i].setOnViewSimpleGestureListener(this);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getImageButtonSize(), getImageButtonSize());
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		for(int i=0; i<mRowCount; i++)
		{
			for(int j=0; j<mColumnCount; j++)
			{
				// A cell whose flat index has no player gets an add button; in a 2x2 grid with two
				// players, cells 2 and 3 do. Its clicks go to mMultiWinClickListener.
				if(i*mRowCount+j >= mPlayers.length)
				{
					ImageButton img = new ImageButton(getContext());
					img.setBackground(getResources().getDrawable(R.drawable.montion_add_player));
					img.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							if(mMultiWinClickListener != null){
								mMultiWinClickListener.OnClickEvents();
							}
							
						}});
					
					mLayouts[i][j].addView(img, lp);
				}
			}
		}
		
		// Zoom callbacks are wired here only in single-window mode, for the first player, and only
		// when its first view is one of the two GL view types.
		if((mPlayers[0].getVideo().GetView(0) instanceof GLSurfaceView20 ||
				mPlayers[0].getVideo().GetView(0) instanceof VRSoftGLView) && mIsSingleWnd)
		{
			mPlayers[0].setOnZoomListener(0, this);
		}
		
		return true;
	}
	
	/**
	 * 根据矩阵条件获取指定的layout对象
	 * @param id
	 */
	public RelativeLayout getWnd(int id)
	{
		// Returns null until setViewCount has built the grid, or when id is not below the window
		// count.
		if((null == mLayouts) || (id >= mWndCount))
		{
			return null;
		}
		
		return mLayouts[id/mRowCount][id%mColumnCount];
	}
	
	/**
	 * 设置要选中的窗口id
	 * @param selectedId
	 */
	public void setSelectedId(int selectedId)
	{
		// Only stores the id: no frame changes and no listener is told.
		mSelectedId = selectedId;
	}
	
	/**
	 * 获取当前选中窗口
	 */
	public int getSelectedId()
	{
		// An unselected state (-1) is reported as window 0.
		return mSelectedId < 0 ? 0 : mSelectedId;
	}
	
	/**
	 * 是否为单屏显示
	 */
	public boolean isSingleWnd()
	{
		return mIsSingleWnd;
	}
	
	/**
	 * Side length of the add button: 150 for 4 windows, 100 for 16, and 120 for 9 or any other
	 * count.
	 */
	private int getImageButtonSize()
	{
		if(mWndCount == 4)
		{;
			return 150;
		}
		else if(mWndCount == 9)
		{
			return 120;
		}
		else if(mWndCount == 16)
		{
			return 100;
		}
		else
		{
			return 120;
		}
	}
	/**
	 * 设置视图显示状态
	 * @param except
	 * @param visibility
	 */
	public void setViewVisibility(View except, int visibility)
	{
		// Sets every cell except the one with except's id, and shows or hides the matching player
		// window. Rows other than except's row are switched as a whole, so hidden rows take no
		// height.
		ViewGroup layout;
		for(int i=0; i<getChildCount(); i++)
		{
			// Row of the kept cell; id 5 in a 3x3 grid is row 1.
			int rowIndex = except.getId()/mRowCount;
			layout = (ViewGroup)getChildAt(i);
			if(null == layout)
			{
				continue;
			}
			
			for(int j=0; j<layout.getChildCount(); j++)
			{
				View v = layout.getChildAt(j);
				if(v.getId() != except.getId())
				{
					v.setVisibility(visibility);
					
					if(visibility == View.VISIBLE)
					{
						// Cells with no bound player, such as add-button cells, only change
						// visibility.
						if(mPlayers.length > (i*mRowCount+j))
							mPlayers[i*mRowCount+j].showWnd();
					}
					else
					{
						if(mPlayers.length > (i*mRowCount+j))
							mPlayers[i*mRowCount+j].hideWnd();
					}
				}
			}
			
			if(i != rowIndex)
			{
				layout.setVisibility(visibility);
			}
		}
	}

	@Override
	public boolean onSingleTapUp(View v, MotionEvent e) {
		// Tapping the cell that is already selected, or any tap in single-window mode, changes
		// nothing.
		if((mSelectedId == v.getId()) || mIsSingleWnd){
			return false;
		}

		// The new frame is set and reported before the old one is cleared, so the listener gets
		// the add event before the remove event.
		v.setBackgroundResource(mFrameBgs[1]);
		if(mMultiWndLs != null)
		{
			mMultiWndLs.onSelectedWnd(v.getId(), true);
		}

		//把前一个选中的设置为未选中
		if(mSelectedId >= 0)
		{
			mLayouts[mSelectedId/mRowCount][mSelectedId%mColumnCount].setBackgroundResource(mFrameBgs[0]);
			if(mMultiWndLs != null)
			{
				mMultiWndLs.onSelectedWnd(mSelectedId, false);
			}
		}

		mSelectedId = v.getId();

		if((mPlayers[mSelectedId].getVideo().GetView(mSelectedId) instanceof GLSurfaceView20) && mIsSingleWnd)
		{
			GLSurfaceView20 wnd = (GLSurfaceView20)mPlayers[mSelectedId].getVideo().GetView(0);
			wnd.setOnZoomListener(this);
		}
		return false;
	}
	
	@Override
	public boolean onDoubleTap(View v, MotionEvent e) {
		// With one window there is nothing to toggle, but the listener still receives the double
		// tap below.
		if(mWndCount > 1)
		{
			if(mIsSingleWnd)
			{
				// Leaving single-window mode: the tapped cell keeps the selected frame and the
				// other cells and rows are shown again.
				mLayouts[v.getId()/mRowCount][v.getId()%mColumnCount].setBackgroundResource(R.drawable.wnd_margin_selected);
				setViewVisibility(v, View.VISIBLE);
				mIsSingleWnd = false;
				if(mMultiWndLs != null)
				{
					mMultiWndLs.onSingleWnd(v.getId(), false);
				}
			}
			else
			{
				// Single-window mode is entered only when the current channel's play state is STATE_PLAY.
				// Otherwise the double tap changes nothing here, though the listener is still
				// notified below.
				if(mPlayers[v.getId()].getPlayState(mPlayers[v.getId()].getCurrentPlayerChnnel()) == XMMediaPlayer.STATE_PLAY)
				{
					// The frame background is cleared while this window is shown alone.
					mLayouts[v.getId()/mRowCount][v.getId()%mColumnCount].setBackgroundResource(0);
					setViewVisibility(v, View.GONE);
					mIsSingleWnd = true;
					if(mMultiWndLs != null)
					{
						mMultiWndLs.onSingleWnd(v.getId(), true);
					}
					
					if((mPlayers[v.getId()].getVideo().GetView(0) instanceof GLSurfaceView20) && mIsSingleWnd)
					{
						GLSurfaceView20 wnd = (GLSurfaceView20)mPlayers[v.getId()].getVideo().GetView(0);
						wnd.setOnZoomListener(this);
					}
				}
			}
		}

		if(mMultiWndLs != null){
			mMultiWndLs.onDoubleTap(this, e);
		}

		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(View view, MotionEvent e) {
		// Single taps are forwarded only in single-window mode.
		if((mMultiWndLs != null) && mIsSingleWnd)
		{
			mMultiWndLs.onSingleTapConfirmed(this, e);
		}
		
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
	public boolean onFling(View v, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Flings page only in single-window mode with more than one window, and every fling is
		// reported as consumed.
		if(mIsSingleWnd && mWndCount > 1)
		{
			//判断哪个动作
			float endX = e2.getX();
			float startX = e1.getX();
			float deltaX = endX - startX;
			System.out.println("xyz-----old  " + v.getId());
			// Horizontal travel of more than 20 pixels picks a direction. For example, a start x
			// of 100 and an end x of 150 give +50, a right swipe to the window before.
			if(deltaX>20){ //右滑动
				doResult(RIGHT,v);
				return true;
			}
			else if(deltaX<-20){  //左滑动
				doResult(LEFT,v);
				return true;
			}
		}
		return true;
	}

	
	/**
	 * Finds the cell whose id is one lower (RIGHT) or one higher (LEFT) than the shown cell. It
	 * hides the shown cell and its player, shows the neighbour and its player, and swaps row
	 * visibility when the neighbour is in another row.
	 */
	public void doResult(int action,View view){
		int rowIndex = view.getId()/mRowCount;
		ViewGroup layout;
		for(int i=0;i<getChildCount();i++){
			layout = (ViewGroup)getChildAt(i);
			if(null == layout){
				continue;
			}
			
			for(int j=0; j<layout.getChildCount(); j++){
				View v = layout.getChildAt(j);
				
				// Right swipes stop at window 0, and the current id must have a bound player.
				if((action == RIGHT) && (view.getId() != 0)
						&& (v.getId() == (view.getId()-1))){
						if(view.getId() < mPlayers.length){
							view.setVisibility(View.GONE);
							// The current window is one past the neighbour's flat index
							// i*mRowCount+j.
							mPlayers[i*mRowCount+j+1].hideWnd();
							v.setVisibility(View.VISIBLE);
							mPlayers[i*mRowCount+j].showWnd();
							if(rowIndex != i){
								layout.setVisibility(View.VISIBLE);
								// In a 2x2 grid, moving from id 2 to id 1 shows row 0 and hides
								// row 1.
								getChildAt(rowIndex).setVisibility(View.GONE);
							}
							if(mOnPageChangeListener != null){
								mOnPageChangeListener.onPageScrollStateChanged(view.getId(), v.getId());
							}
						}
				}
				else if((action == LEFT) && ((view.getId() != (count - 1)))
						&& (v.getId() == (view.getId()+1)
						&& (view.getId() < (mPlayers.length-1)))){
					view.setVisibility(View.GONE);
					mPlayers[i*mRowCount+j-1].hideWnd();
					v.setVisibility(View.VISIBLE);
					mPlayers[i*mRowCount+j].showWnd();
					if(rowIndex != i){
						layout.setVisibility(View.VISIBLE);
						getChildAt(rowIndex).setVisibility(View.GONE);
					}
					if(mOnPageChangeListener != null){
						mOnPageChangeListener.onPageScrollStateChanged(view.getId(), v.getId());
					}
				}
			}
		}
	}
	
	@Override
	public void onBoundary(boolean holdX, boolean holdY) {}

	@Override
	public void onLongPress(View v, MotionEvent e) {}

	@Override
	public boolean onScroll(View v, MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onTrans(float deltaX, float deltaY) {}
	
	public interface OnMultiWndListener {
		boolean onDoubleTap(View v, MotionEvent e);

		boolean onSingleTapConfirmed(View v, MotionEvent e);

		void onSingleWnd(int id, boolean isSelected);

		boolean onSelectedWnd(int id, boolean isAdd);
	}

	public void setOnMultiWndListener(OnMultiWndListener ls) {
		mMultiWndLs = ls;
	}

	@Override
	public void onScale(float scale, View v, MotionEvent e) { 
		 float x = e.getX();
		 float y = e.getY();
		 // At scale 1.0 the view is not zoomed, so touch drags go to the selected player's getPtz
		 // handler, and only when that player is a MonitorPlayer.
		 if (scale == 1.0) {
			 int id = mSelectedId < 0 ? 0 : mSelectedId;
			 if(!(mPlayers[id] instanceof MonitorPlayer))
			 {
				 return;
			 }
			 
			 // Actions other than down, move and up are ignored.
			 switch(e.getAction())
			 {
			 case MotionEvent.ACTION_DOWN:
				 ((MonitorPlayer)mPlayers[id]).getPtz().onFingerTouchDown(true, x, y);
				 break;

			 case MotionEvent.ACTION_MOVE:
				 ((MonitorPlayer)mPlayers[id]).getPtz().onFingerTouchMove(true, x, y);
				 break;

			 case MotionEvent.ACTION_UP:
				 ((MonitorPlayer)mPlayers[id]).getPtz().onFingerTouchUp(true, x, y);
				 break;
			 }
		}
	}

	@Override
	public void onVRSoftScale(float scale, View view, MotionEvent event) {
		// Zoom from a VR soft view is handled the same way as zoom from a GL view.
		onScale(scale, view, event);
	}
	
	private MultiWinClickListener mMultiWinClickListener;

	/**
	 * Sets the last window id that a left fling may leave.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	public void setMultiWinClickListener(MultiWinClickListener multiWinClickListener){
		mMultiWinClickListener = multiWinClickListener;
	}

	public void setOnPageChangeListener(OnPageChangeListener changelistener) {
		mOnPageChangeListener = changelistener;
	}

	/**
	 * Never set to true, so the cells' views always receive touches before this layout.
	 */
	private boolean mInterceptFlag = false;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mInterceptFlag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 获取窗口数量
	 */
	public int getWndCount() {
		return mWndCount;
	}
}
