/*
 * Configures FunSDK logging and keeps recent log lines in a static bounded queue. onCreate
 * registers with FunSDK and records the app version, the device model and the SDK level. Each
 * onStartCommand reads the output flags, server and port from SPUtil settings and passes them to
 * LogInit. Messages with what 1 and non-empty text become timestamped Logging entries in the
 * queue. getLoggingList exposes that queue to other code and creates it on demand if the service
 * has not.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.Logging;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 统计后台服务
 */
public class LoggingService extends Service implements IFunSDKResult {
	
	private int userId;
	private String version = "";
	private String mobile = "";
	private int androidVersion;
	
	private int logType;
	
	/**
	 * Capacity of the log queue. At this limit the oldest entry gives way to the newest.
	 */
	private static final int MAX_LOGGING_COUNT = 800;
	private static Queue<Logging> logList;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Replaces any queue that getLoggingList created earlier, so entries stored before the
		// service started are discarded.
		logList = new ArrayBlockingQueue<>(MAX_LOGGING_COUNT);
		
		userId = FunSDK.RegUser(LoggingService.this);
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mobile = Build.MODEL;
		androidVersion = Build.VERSION.SDK_INT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The three setting values are combined with bitwise OR. With the defaults, 1 | 2 | 0
		// gives 3.
		logType = SPUtil.getInstance(this).getSettingParam("logging_ui", 1) |
				SPUtil.getInstance(this).getSettingParam("logging_file", 2) | 
				SPUtil.getInstance(this).getSettingParam("logging_net", 0);
		
		FunSDK.LogInit(userId,
				SPUtil.getInstance(this).getSettingParam("logging_server", "203.0.113.10") , 
				SPUtil.getInstance(this).getSettingParam("logging_port", 9911),
				MyEyeApplication.DEFAULT_PATH + "logging.log", 
				logType
				);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 1:{
			if(msg.what == 1){
				if(MyUtils.notEmpty(msgContent.str)){
					// Each entry carries the current local time, plus the device and app details
					// captured in onCreate.
					String currTime = MyUtils.date2Str("yyyy-MM-dd HH:mm:ss", new Date());
					Logging logging = new Logging(currTime, mobile, version, androidVersion, msgContent.str);
					
					// 队列已满时丢弃最早的一条
					if (!getLoggingList().offer(logging)) {
						getLoggingList().poll();

						getLoggingList().offer(logging);
					}
				}
			}
			break;
		}
		default:
			break;
		}
		return 0;
	}

    /**
     * Creates the queue on first access, so callers get a usable queue even when the service has
     * never been created.
     */
    public static Queue<Logging> getLoggingList() {
        if (null == logList) {
            logList = new ArrayBlockingQueue<>(MAX_LOGGING_COUNT);
        }
        return logList;
    }
}
