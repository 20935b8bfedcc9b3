/*
 * Starts a firmware upgrade for the device whose id is held in DataCenter, and reports progress
 * both as notification id 30 and as broadcasts on the "com.mobile.myeye.setting.DevAboutActivity"
 * action. onCreate prepares the notification manager, the builder and channel "1004", and obtains
 * a FunSDK id so that results come back to OnFunSDKResult. onStartCommand passes the
 * "checkUpgrade" extra to DevStartUpgrade unless it is negative. Result 5103 swaps in a
 * non-auto-cancel "Reconnecting" builder. Result 5119 shows an indeterminate bar, and 5120 maps
 * stage codes to text and percent. Result 5104 reports success and requests attribute 4, and the
 * 5109 reply stores the decoded device info in DataCenter and broadcasts a refresh. mBuilder is
 * shared state: each case edits whichever builder is current before notifying.
 */
package com.mobile.myeye.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.utils.MyUtils;

/**
 * 设备更新提示
 */
@SuppressLint("NewApi")
public class DeviceUpdateService extends Service implements IFunSDKResult {

	/**
	 * Handle from FunSDK.GetId. It is passed to every SDK call so that results are routed to this
	 * service's OnFunSDKResult.
	 */
	private int userId;

	private NotificationManager mManager;
	private Notification.Builder mBuilder;
	/**
	 * Keeps its previous value when the service is restarted with a null intent, so a restart
	 * reuses the last requested value.
	 */
	private int checkUpgrade;
	private static final int ID = 30;

	@Override
	public void onCreate() {
		super.onCreate();
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mBuilder = new Notification.Builder(this)
				.setContentTitle(FunSDK.TS("Equipment_Update"))
				.setContentText(FunSDK.TS("Can_Upgrade"))
				.setSmallIcon(R.drawable.icon).setAutoCancel(true);
		// From API 26 a notification needs a channel. The builder is tied to "1004" and the
		// channel is created with low importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId("1004");
			NotificationChannel channel = new NotificationChannel("1004",FunSDK.TS("Equipment_Update"), NotificationManager.IMPORTANCE_LOW);
			mManager.createNotificationChannel(channel);
		}

		this.userId = FunSDK.GetId(this.userId, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			// A missing extra yields -1, which takes the "newest version" path below.
			this.checkUpgrade = intent.getIntExtra("checkUpgrade", -1);
		}
		
		// A negative value means there is nothing to upgrade: a toast is shown and no SDK call is
		// made.
		if(this.checkUpgrade<0){
			Toast.makeText(this,FunSDK.TS("Version_newest"), Toast.LENGTH_SHORT).show();
			return super.onStartCommand(intent, flags, startId);
		}
		
		// The checkUpgrade value is forwarded unchanged as the upgrade argument for the currently
		// selected device.
		FunSDK.DevStartUpgrade(userId, DataCenter.Instance().strOptDevID, this.checkUpgrade, 0);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 5109: {
			// arg3 of 4 matches the attribute requested in the 5104 case. A non-positive arg1 is
			// treated as a failed read and leaves the stored device info untouched.
			if(msgContent.arg3==4){				
				if(msg.arg1 <= 0)  return 0;
				System.out.println("DeviceUpdateService--->" + G.ToStringJson(msgContent.pData));
				
				H264_DVR_DEVICEINFO devinfo = new H264_DVR_DEVICEINFO();
				// The raw bytes from pData are unpacked into the struct's fields before the struct
				// is stored under the device id in msgContent.str.
				G.BytesToObj(devinfo,msgContent.pData);
				
				DataCenter.Instance().UpdateDeviceInfo(msgContent.str, devinfo,msg.arg2);
				
				Intent it = new Intent();
				it.setAction("com.mobile.myeye.setting.DevAboutActivity");
				it.putExtra("refresh", true);
				sendBroadcast(it);
			}
			break;
		}
		// The old notification is cancelled and a fresh builder is created with auto-cancel off.
		// Later 5119, 5120 and 5104 updates reuse this builder, so the notification stays after a
		// tap. This is the only status broadcast that asks the receiver to show its progress UI.
		case 5103: {
			mManager.cancel(ID);
			sendMessage(true, FunSDK.TS("Reconnecting"));
			mBuilder = new Notification.Builder(this)
					.setContentTitle(FunSDK.TS("Equipment_Update"))
					.setContentText(FunSDK.TS("Reconnecting"))
					.setSmallIcon(R.drawable.icon).setAutoCancel(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mBuilder.setChannelId("1004");
			}
			mManager.notify(ID, mBuilder.build());
			break;
		}
		case 5119: {
			// 进度未知
			mManager.notify(ID, mBuilder.setProgress(100, 0, true).build());
			break;
		}
		case 5120: {
			// arg1 is the stage and arg2 the percent. For example, arg1=1 and arg2=45 sets the
			// text "Downloading" with the bar at 45 and broadcasts "Downloading2" followed by
			// "45%".
			if (msg.arg1 == 1) {// 下载中
				mBuilder.setContentText(FunSDK.TS("Downloading")).setProgress(
						100, msg.arg2, false);
				sendMessage(false, FunSDK.TS("Downloading2")+ msg.arg2 + "%");
			} else if (msg.arg1 == 2) {// 上传中
				mBuilder.setContentText(FunSDK.TS("Uploading")).setProgress(100,
						msg.arg2, false);
				sendMessage(false,
						FunSDK.TS("Uploading")+ msg.arg2 + "%");
			} else if (msg.arg1 == 3) {// 安装中
				mBuilder.setContentText(FunSDK.TS("Is_Been_Updated"))
						.setProgress(100, msg.arg2, false);
				sendMessage(false,
						FunSDK.TS("Is_Been_Updated") + msg.arg2 + "%");
			} else if (msg.arg1 == 10) {// 结束
				// For the finished stage (10), arg2 values of 0 and 200 both count as success. Any
				// other value reports failure and leaves the bar where it was.
				if (msg.arg2 == 0) {
					mBuilder.setContentText(
							FunSDK.TS("Update_Success")).setProgress(100,
									100, false);
					sendMessage(false,
							FunSDK.TS("Update_Success"));
				} else if (msg.arg2 == 200) {
					mBuilder.setContentText(FunSDK.TS("Update_Success"))
							.setProgress(100, 100, false);
					sendMessage(false, FunSDK.TS("Update_Success"));
				} else {
					mBuilder.setContentText(FunSDK.TS("Update_Failed"));
					sendMessage(false, FunSDK.TS("Update_Failed"));
				}
			} else { // 其他状态都更新失败
				mBuilder.setContentText(FunSDK.TS("Update_Failed"));
				sendMessage(false, FunSDK.TS("Update_Failed"));
			}

			// A single notify follows whichever branch ran, so every 5120 message refreshes the
			// notification.
			mManager.notify(ID, mBuilder.build());
			break;
		}
		case 5104: {
			sendMessage(false,FunSDK.TS("Device_Update_Success"));
			mBuilder.setContentText(FunSDK.TS("Device_Update_Success"));
			mManager.notify(ID, mBuilder.build());
			// Device attributes are requested only when a device id is set. Their reply arrives as
			// 5109 and refreshes DataCenter.
			if (MyUtils.notEmpty(DataCenter.Instance().strOptDevID)) {
				FunSDK.DevGetAttr(userId, DataCenter.Instance().strOptDevID,
						4, -1, -1, 0, 0);
			}
			break;
		}
		}
		return 0;
	}

	/**
	 * Broadcasts a status text, plus a flag saying whether the receiver should show its progress
	 * UI. Only the reconnecting step passes true.
	 */
	private void sendMessage(boolean showProgress, String status) {
		Intent it = new Intent();
		it.setAction("com.mobile.myeye.setting.DevAboutActivity");
		it.putExtra("status", status);
		it.putExtra("show_progress", showProgress);
		sendBroadcast(it);
	}

}
