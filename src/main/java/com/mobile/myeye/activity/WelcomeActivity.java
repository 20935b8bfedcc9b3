/*
 * Splash screen that obtains storage permission and then phone-state permission before init()
 * shows an optional advertisement image with a countdown and opens LoginPageActivity. A Timer
 * posts the remaining seconds to mHandler, which updates the skip label and leaves when the count
 * reaches zero. The skip label, onStop and the handler each cancel the timer. onStop sets
 * shouldOpenDirect, so coming back to this screen, for example after the ad link has opened a
 * viewer, goes straight to login. initData points FunSDK at paths under DEFAULT_PATH and marks the
 * app as newly opened.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.service.LoggingService;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
	//广告图片
	private ImageView iv;
	// 是否还在打开广告
	private boolean isOpening = false;

	// 写入文件权限
	private final static int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
	// 获取设备信息权限
	private final static int PERMISSION_READ_PHONE_STATE = 2;

	// 广告时间
	private static int AD_TIME = 5;
	// 延时执行
	private static int DELAY_TIME = 500;
	/**
	 * Seconds left, sent and then lowered on each tick. With an ad, 5 gives ticks 5,4,3,2,1,0, so
	 * the screen leaves about 5.5 s after init; without one it is 1, which gives ticks 1 and then
	 * 0, about 1.5 s.
	 */
	private int adTime = AD_TIME;

	//跳过广告文字
	private TextView skipAdTv;

	@Override
	public void OnClicked(int v) {
	}

	// 权限检测
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// A launcher intent arriving while this is not the task root means the app already has a
		// task; finishing here keeps a second splash from running on top of it.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}

		setContentView(R.layout.welcome_page);
		// Storage is checked first because the app paths and language setup need it, and phone
		// state is only asked for after storage is granted; in this method init() runs only when
		// both are held.
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
			// 创建私有目录
			MyEyeApplication.getInstance().onCreatePath();
			// 初始化语言框架
			MyEyeApplication.getInstance().InitLanguage();
			initFunSDK();
			int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.READ_PHONE_STATE);
			if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
				init();
			} else {
				ActivityCompat.requestPermissions(WelcomeActivity.this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						PERMISSION_READ_PHONE_STATE);
			}
		} else {
			ActivityCompat.requestPermissions(WelcomeActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSION_WRITE_EXTERNAL_STORAGE);
		}
	}

	private void initFunSDK() {
		// 启动日志系统的服务
		try {
			Intent intent = new Intent(this, LoggingService.class);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		iv = (ImageView)findViewById(R.id.iv_logo);
		skipAdTv = (TextView)findViewById(R.id.skip_ad);
		getAdvertise(MyEyeApplication.adName);
		String path = ClientMessage.GetPicPath();
		// A non-empty picture path means an ad is shown: the image, the skip label with the count,
		// and a tap that opens the ad URL.
		if (XUtils.notEmpty(path)) {
			((ImageView) findViewById(R.id.iv_logo)).setImageBitmap(BitmapFactory.decodeFile(path));
			skipAdTv.setVisibility(View.VISIBLE);
			skipAdTv.setText(FunSDK.TS("ignore_advertisement")+adTime);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(ClientMessage.GetADUrl());
					if(uri != null){
						// 正在打开
						isOpening = true;
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		} else {
			// With no ad the countdown is cut to a single second before login.
			adTime = 1;
		}
		timer = new Timer();
		// The first tick comes after DELAY_TIME ms and then one every second, on the Timer's own
		// thread.
		timer.schedule(timerTask,DELAY_TIME,1000);

		//跳过广告
		skipAdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(timer != null){
					timer.cancel();
				}
				// Removing pending messages keeps an already queued 0 from starting the login page
				// a second time.
				mHandler.removeCallbacksAndMessages(null);
				inLoginActivity();
			}
		});
		initData();
	}

	@Override
	protected void onPause() {
		isOpening = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		if(timer != null){
			timer.cancel();
			mHandler.removeCallbacksAndMessages(null);
		}
		// The cancelled Timer cannot be scheduled again, so onResume goes straight to login
		// instead of restarting the countdown.
		shouldOpenDirect = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (shouldOpenDirect) {
			inLoginActivity();
		}

		super.onResume();
	}

	private boolean shouldOpenDirect = false;

	private void initData() {
		SPUtil.getInstance(this).setSettingParam("is_newly_open_app", true);
		// Attribute ids 4, 3 and 2 receive the user database file, the update folder and the base
		// folder under DEFAULT_PATH.
		FunSDK.SetFunStrAttr(
				4,
				MyEyeApplication.DEFAULT_PATH + "userInfo.db");
		FunSDK.SetFunStrAttr(
				3,
				MyEyeApplication.DEFAULT_PATH + "update");
		FunSDK.SetFunStrAttr(
				2,
				MyEyeApplication.DEFAULT_PATH);
		// 告诉 FunSDK
		FunSDK.SetIntAttr(GetId(), 5,
				SPUtil.getInstance(this).getSettingParam("auto_dl_upgrade_type", 1));
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every negative result shows an error and stops here; for message 5098 a success hides
		// the progress indicator and confirms with a toast.
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
			return 0;
		}
		if (msg.what == 5098) {
			APP.HideProgess();
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,msgContent.str,false);
				return 0;
			}
			Toast.makeText(WelcomeActivity.this, "发送日志文件成功", Toast.LENGTH_SHORT)
					.show();
		}
		return 0;
	}


	private Timer timer;

	/**
	 * 登录到登录页面
	 */
	private void inLoginActivity() {
		//判断是否自动登录
		if (!SPUtil.getInstance(this).getSettingParam("is_aoto_login", false)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_aoto_login",true);
			openActivity(LoginPageActivity.class, bundle);
		} else {
			openActivity(LoginPageActivity.class);
		}
		// Finishing takes the splash off the back stack, so pressing back on the login page does
		// not return here.
		finish();
	}

	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts the count and the handler updates the
			// views; the post-decrement sends the value before lowering it.
			mHandler.sendEmptyMessage(adTime--);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Zero ends the countdown by cancelling the timer, hiding the label and opening login;
			// the label text is still set to the count just afterwards.
			if (msg.what == 0) {
				if(timer != null){
					timer.cancel();
				}
				skipAdTv.setVisibility(View.GONE);
				inLoginActivity();
			}
			skipAdTv.setText(FunSDK.TS("ignore_advertisement") + msg.what);
		}
	};


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
			// Once storage is granted, a task-root splash still checks phone state, while any
			// other instance calls init() straight away.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 创建私有目录
				MyEyeApplication.getInstance().onCreatePath();
				// 初始化语言框架
				MyEyeApplication.getInstance().InitLanguage();
				initFunSDK();
				if (isTaskRoot()) {
					int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
							Manifest.permission.READ_PHONE_STATE);
					if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
						init();
					} else {
						ActivityCompat.requestPermissions(WelcomeActivity.this,
								new String[]{Manifest.permission.READ_PHONE_STATE},
								PERMISSION_READ_PHONE_STATE);
					}
				} else {
					init();
				}
			} else {
				// Refusing either permission closes the splash without opening login.
				finish();
			}
		} else if (requestCode == PERMISSION_READ_PHONE_STATE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				init();
			} else {
				// 没有获取到读取手机信息权限
				finish();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
