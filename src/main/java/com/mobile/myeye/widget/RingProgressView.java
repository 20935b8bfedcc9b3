/*
 * Counts elapsed seconds and draws the count, such as 12', centered on top of its image. onStart
 * resets the count, shows the selected image and schedules CutCountdown every second on a
 * single-thread scheduler. Each tick posts message 0 to mHandler, which redraws the view. onStop
 * shuts the scheduler down and restores the record image. Detaching from the window calls onStop
 * and frees the bitmap, and clicks are forwarded with the position given to setPosition.
 */
package com.mobile.myeye.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mobile.myeye.R;
import com.mobile.myeye.utils.MacroUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *显示计时文字的imageview 
 */
public class RingProgressView extends ImageView implements View.OnClickListener {
	private int mPosition;
	private OnMyClickListener mOnMyClickLs;
	//文字高度
	private float mFontHeight;
	//字体度量
	private Paint.FontMetrics mFontMetrics;
    private Bitmap mBitmap;
	private int miWidth;
	private int miHeight;
	private int miDownloadangle;

	private float mDensity;
	private int mCutTotalTimes = 0;//总的倒计时时间
	private int mCurTimeCount = 0;// 当前的时间
	//是否在开始倒计时 在保护开启或者按钮 时设置其值
	private boolean mbCount = false;
	private float mCutPercentage = 0;
	/**
	 * Lock object that serializes onStart and onStop, so the scheduler fields are replaced as a
	 * pair.
	 */
	private byte[] mLock = new byte[1];
	private Paint mTextPaint;
	private ScheduledExecutorService mCutService;
	private CutCountdown mCutCountdown;
	//用于更新view
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0, sent by each countdown tick, triggers a redraw.
			if( msg.what == 0){
				//调用绘制
				postInvalidate();
			}
			super.handleMessage(msg);
		}
	};
	public RingProgressView(Context context) {
		super(context);
		init(context);
	}

	public RingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);//设置抗锯齿
		mTextPaint.setTextAlign(Paint.Align.CENTER);//设置文本对齐方式为居中
		mTextPaint.setColor(Color.WHITE);//设置填充色
		mTextPaint.setTextSize(25);//设置尺寸
		/**
		 * 描述 字体相关参数
		 */
		mFontMetrics = mTextPaint.getFontMetrics(); 
		/**
		 *  文字高度为FontMetrics.bottom与FontMetrics.top之差
		 */
		mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
	}
	/**
	 * Scales the base text size of 25 by density, so density 2 gives 50. The font metrics are
	 * recomputed because onDraw's baseline depends on them.
	 */
	public void setDensity(float density) {
		/**
		 * 分辨率密度因数
		 */
		mDensity = density;
		/**
		 * 乘以分辨率因数为实际显示尺寸
		 */
		mTextPaint.setTextSize(25 * mDensity);
		mFontMetrics = mTextPaint.getFontMetrics();
		mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
		postInvalidate();
	}
	/**
	 * 绘制计时文字
	 * @param canvas
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 得到文字画在画布中的高度
		 */
		float baseY = getHeight() - (getHeight() - mFontHeight) / 2 - mFontMetrics.bottom;
		//绘制计时文字
		if(mbCount){
		canvas.drawText(mCurTimeCount+ "'", getWidth() / 2, baseY, mTextPaint);
		}else{
			canvas.drawText("", getWidth() / 2, baseY, mTextPaint);
		}
	}
	
	/**
	 * 设置图片资源，初始化图片的宽度和高度，
	 * @param resource
	 */
	public void setImageSrc(int resource){
	     mBitmap = BitmapFactory.decodeResource(getResources(), resource);
	     miWidth = mBitmap.getWidth();
	     miHeight = mBitmap.getHeight();
	}
	public void setPosition(int position) {
		mPosition = position;
		// The click listener is registered only once a position is set, so clicks carry that
		// position.
		setOnClickListener(this);
	}

	public int getCutTimes() {
		return mCurTimeCount;
	}
	/**
	 * 绘制画面传入progress变量，更新画面，具体流程onDraw
	 * @param progress
	 */
	private void updateProgress(int progress){
		miDownloadangle = progress;
		postInvalidate();
	}
	@Override
	public void onClick(View v) {
		if (mOnMyClickLs != null) {
			mOnMyClickLs.onClick(mPosition, v);
		}
	}

	public void setOnMyClickListener(OnMyClickListener listener) {
		mOnMyClickLs = listener;
	}
	
	public interface OnMyClickListener {
		public void onClick(int position, View v);
	}
	
	@Override
	public Handler getHandler() {
		if(mHandler != null)
			return mHandler;
		else
			return null;
	}
	
	private void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stopping first prevents the scheduler from posting redraws after the bitmap is freed.
		onStop();
		recycle();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}
	/**
	 * 开始倒计时 开启线程以1000毫秒为一个周期更新基本定时器的值
	 */
	public void onStart(){
		synchronized (mLock) {
			mbCount = true;
			setImageResource(R.drawable.montage_sel);
			// A running scheduler is shut down before a new one starts, so restarting never runs
			// two counters.
			if(mCutCountdown != null && mCutService != null){
				mCutService.shutdown();//允许运行中任务完成任务，不在接收新任务
				mCutService = null;
				mCutCountdown = null;
			}
			mCutCountdown = new CutCountdown();
			mCutService = Executors.newScheduledThreadPool(1);
			// The first tick comes one second after start, then one every second; the count is
			// reset to 0 just after scheduling.
			mCutService.scheduleAtFixedRate(mCutCountdown, 1000, 1000, TimeUnit.MILLISECONDS);
			mCurTimeCount = 0;
		}
	}
	/**
	 * 结束倒计时
	 */
	public void onStop(){
		synchronized (mLock){
			mbCount = false;
				// mbCount is always cleared, but the redraw and image swap happen only if a
				// countdown was actually running.
				if(mCutCountdown != null && mCutService != null){
					mCutService.shutdown();//允许运行中任务完成任务，不在接收新任务
					mCutService = null;
					mCutCountdown = null;
					postInvalidate();
					// MacroUtils.recordDisplayAsWord chooses between the word and the plain record
					// image.
					if (MacroUtils.recordDisplayAsWord(getContext())) {
						setImageResource(R.drawable.record_selector_word);
					}else{
						setImageResource(R.drawable.record_selector);
					}
				}
		}
	}

	class CutCountdown implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread, so it only updates the counter and leaves the redraw
			// to mHandler.
			mCurTimeCount++;
			/**
			 * 已经过的秒数与总时间的比例
			 */
			mCutPercentage = (float)mCurTimeCount / mCutTotalTimes;

			mHandler.sendEmptyMessage(0);
		}
	}
}
