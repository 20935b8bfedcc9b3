/*
 * Receives Firebase push messages about device alarms and turns each one into a system
 * notification that opens PushResultActivity. When the service starts with an empty device list in
 * DataCenter, it registers with FunSDK and requests the device list using credentials stored in
 * settings. A 5000 result is passed to DataCenter, so later pushes can show the device's stored
 * name. Each message picks a title from the embedded alarm message or the alarm event type, fills
 * one reused notification builder and posts it under a fixed id. onDestroy unregisters the FunSDK
 * user id.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.basic.G;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.entity.LinkCenterExt;
import com.mobile.myeye.manager.AlarmRingManager;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

import java.util.Date;
import java.util.UUID;

public class MyFireBaseMessagingService extends FirebaseMessagingService implements IFunSDKResult {

	/**
	 * FunSDK user handle; it stays -1 when the device list was already loaded at creation, so no
	 * registration happened.
	 */
	private int mUserID = -1;
	private NotificationManager mManager;
	/**
	 * Created lazily on the first message and then reused, so settings from an earlier push stay
	 * on the builder unless overwritten; every branch below resets the title and content text.
	 */
	private NotificationCompat.Builder mBuilder;

	@Override
	public void onCreate() {
		super.onCreate();
		if(DataCenter.Instance().GetDevList().isEmpty()) {
			mUserID = FunSDK.RegUser(this);
			// Login type 1 reads the user_username and user_password keys, and types 4 to 6 read
			// the user_name_wechat and user_password_wechat keys; any other value sends an empty
			// name and password, and stored passwords default to "admin".
			int loginType = SPUtil.getInstance(this).getSettingParam("login_type", 0);
			String userName = "";
			String pwd = "";
			switch (loginType) {
				case 1:
					userName = SPUtil.getInstance(this).getSettingParam("user_username","");
					pwd = SPUtil.getInstance(this).getSettingParam("user_password","admin");
					break;
				case 4:
				case 5:
				case 6:
					userName = SPUtil.getInstance(this).getSettingParam("user_name_wechat","");
					pwd = SPUtil.getInstance(this).getSettingParam("user_password_wechat","admin");
			}
			FunSDK.SysGetDevList(mUserID, userName, pwd, 0);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		String alarmEvent = remoteMessage.getData().get("AlarmEvent");
		String sn = remoteMessage.getData().get("SerialNumber");
		String strLC = remoteMessage.getData().get("AlarmMsg");
		LinkCenterExt lc = new LinkCenterExt();
		if(strLC != null)
			lc.parseJson(strLC);

		SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(sn);

		// An unknown serial shows the plain serial; a known one shows the stored name with the
		// serial, e.g. name Gate and serial X1 give "Gate(X1)".
		String devName = info == null? sn: G.ToStringByHtml(info.st_1_Devname)+"("+sn+")";

		int ch = -1; // Default use device alarm
		Intent intent = new Intent();

		if(mManager == null)
			mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(mBuilder == null)
			mBuilder = new NotificationCompat.Builder(getApplication());

		int importance = NotificationManager.IMPORTANCE_LOW;

		String content = null;
		String title = null;
		int id = 1011;
		// On Android 8.0 and later a notification needs a channel, so channel "1011" is created
		// with low importance on every message and the builder is pointed at it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId(""+id);
			NotificationChannel mChannel = new NotificationChannel(""+id, FunSDK.TS("Push"), importance);
			mManager.createNotificationChannel(mChannel);
		}
		// Title choice: a non-empty msg from the parsed AlarmMsg wins and also passes its subSn
		// along; otherwise a missing AlarmEvent, or one containing VideoMotion, counts as motion,
		// and anything else as a generic alarm.
		if(!TextUtils.isEmpty(lc.getMsg())) {
			title = lc.getMsg();
			String subSn = lc.getSubSn();
			content = devName;
			mBuilder.setContentText(content);
			intent.setClass(this, PushResultActivity.class);
			intent.setComponent(new ComponentName(
					getPackageName(),
					PushResultActivity.class.getName()));

			intent.putExtra("subSn", subSn);
		}else if(alarmEvent == null || alarmEvent.contains("VideoMotion")){
			title = FunSDK.TS("Video_Motion");
			mBuilder.setContentText(devName);
			intent.setClass(this, PushResultActivity.class);
			intent.setComponent(new ComponentName(
					getPackageName(),
					PushResultActivity.class.getName()));
		}else{
			title = FunSDK.TS("ON_AlarmCb");
			mBuilder.setContentText(devName);
			intent.setClass(this, PushResultActivity.class);
			intent.setComponent(new ComponentName(
					getPackageName(),
					PushResultActivity.class.getName()));
		}

		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle(title);
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
		mBuilder.setTicker(title);//顶部滚动显示推送消息

		// When the running-state check returns 300, the intent becomes a launcher-style start with
		// new-task flags, so the tap can start or bring forward the app's task from outside an
		// activity.
		if(MyUtils.getApplicationRunningState(getApplication()) == 300) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		intent.putExtra("push_notice", true);
		intent.putExtra("sn_val", sn);
		intent.putExtra("channel_val", ch);
		// When the alarm happened: the time the push carries, else when it arrived.
		String alarmTime = remoteMessage.getData().get("AlarmTime");
		intent.putExtra("alarm_time", alarmTime != null ? alarmTime : MyUtils.date2Str("yyyy-MM-dd HH:mm:ss", new Date()));
		// A random request code gives each push its own PendingIntent, so FLAG_UPDATE_CURRENT does
		// not rewrite the extras of an earlier intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		// The fixed notification id 1 makes each new push replace the previous notification
		// instead of adding another.
		mManager.notify(1, mBuilder.build());
	}

	public synchronized void playSound(Context context) {
		AlarmRingManager.getInstance(context).play();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only message 5000 is handled, by copying its payload into DataCenter; every message
		// returns 0.
		switch (msg.what) {
			case 5000:
				DataCenter.Instance().UpdateData(msgContent.pData);
				break;
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes whatever id onCreate stored, which is -1 if it did not register; the reset then
		// marks the handle as gone.
		FunSDK.UnRegUser(mUserID);
		mUserID = -1;
	}
}
