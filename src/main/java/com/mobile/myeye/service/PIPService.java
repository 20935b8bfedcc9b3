/*
 * Shows a 200 by 200 pixel floating window over other apps, inflated from the pipview layout, for
 * as long as the service runs, and lets the user drag it with a finger. The layout params come
 * from the application object and are modified in place, so the window position is kept there. A
 * touch down stores where the finger sits inside the view, and each move or lift places the
 * window's top-left corner at the finger's screen position minus that offset.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;

/**
 * 画中画的服务
 */
public class PIPService extends Service {

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private View mLayout;
	/**
	 * Finger offset inside the view at touch down; subtracting it keeps the window from jumping so
	 * that its corner lands under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float x; 
	private float y; 
	private float StartX;
	private float StartY; 
	private int state;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mLayout = LayoutInflater.from(this).inflate(R.layout.pipview, null);
		createView();
	}
	
	/**创建窗口*/
	private void createView(){
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		/** 获取LayoutParams对象 */
		wmParams = ((MyEyeApplication) getApplication()).getMywmParams();

		/** 对wmParams属性初始化 */
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		// Not focusable, so key input and focus stay with the app beneath.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 设置Window flag
									
		// 如下三个参数比较重要
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		
		wmParams.width = 200;
		wmParams.height = 200;
		
		wmParams.format = PixelFormat.RGBA_8888;
		
		// The view added here is the one removed in onDestroy, so the two must stay paired.
		wm.addView(mLayout, wmParams);
		
		/**点击事件监听*/
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//获取相对屏幕的坐标，即以屏幕左上角为原点 
                x = event.getRawX(); 
                y = event.getRawY() - 25;	//25是系统状态栏的高度 
                Log.i("currP", "currX"+x+"====currY"+y); 
                switch (event.getAction()) { 
                case MotionEvent.ACTION_DOWN:		//捕获手指触摸按下动作
                    state = MotionEvent.ACTION_DOWN; 
                    StartX = x; 
                    StartY = y; 
                    //获取相对View的坐标，即以此View左上角为原点
                    mTouchStartX =  event.getX();        
                    mTouchStartY =  event.getY();
                    Log.i("startP", "startX"+mTouchStartX+"====startY"+mTouchStartY); 
				break;
	    		case  MotionEvent.ACTION_MOVE:	
	    			state = MotionEvent.ACTION_MOVE; 
		            updateViewPosition();
			 	break;
	    		case MotionEvent.ACTION_UP: 		 		
		            state = MotionEvent.ACTION_UP; 
		            updateViewPosition();
	                // Offsets are cleared after a lift; the next down records fresh ones before
	                // any move uses them.
	                mTouchStartX=mTouchStartY=0; 
				break;
				default:
				break; 
			}  
				return true;
			}
		});
		
	}
	
	/**更新悬浮窗口的位置*/
	private void updateViewPosition() {
		// Example: a down at view offset (50,40) and a raw position of (300,525) give y = 500
		// after the 25 shift, so the window moves to (250,460).
		wmParams.x=(int) (x-mTouchStartX);  
        wmParams.y=(int) (y-mTouchStartY);  
        wm.updateViewLayout(mLayout, wmParams); 
	}
	

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		wm.removeView(mLayout);
	}
}
