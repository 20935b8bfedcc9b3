/*
 * Keeps device alarm subscriptions alive and turns incoming alarm results into notifications.
 * onCreate registers with FunSDK to get userId and fills the MpsClient init struct with the stored
 * account and push token. It then either logs in to fetch a device list, when the list is empty,
 * or builds baseVector from the list and starts the repeating bindDevice pass. baseVector holds
 * every device with a serial; openedVector and closedVector record devices whose results came back
 * on or off, and bindDevice skips any device in either. OnFunSDKResult moves devices between the
 * two vectors and posts a notification for alarm messages. The vectors and userId are static and
 * shared with the static methods and the receiver, so onCreate must run before those are used.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ALARM_INFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.manager.AlarmRingManager;
import com.mobile.myeye.thread.BaseThreadPool;
import com.mobile.myeye.userlogin.LoginAttribute;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service implements IFunSDKResult{
	
	private static final String DEFAULT_USERNAME_AND_PWD = "YOUR_DEFAULT_CREDENTIAL";
	/**
	 * Source for initPushList; replaced from DataCenter in onCreate and again when a case 5000
	 * result arrives.
	 */
	public List<SDBDeviceInfo> mDeviceList = new ArrayList<>();
	private SMCInitInfo mSMCInitInfo;
	private Notification notification;
	private NotificationManager manager;
	private SPUtil util;
	/**
	 * Content text of the next notification; only the alarm branches set it, and only when the
	 * serial matches a baseVector entry, so otherwise it keeps its previous value.
	 */
	private String mPushName;
	// The channel and time of the alarm being notified: what the alarm result screen plays back.
	private int mAlarmChannel = -1;
	private String mAlarmTime;
	
	/**
	 * Handle from FunSDK.RegUser, passed to every MpsClient and FunSDK call; it stays -1 until
	 * onCreate runs.
	 */
	private static int userId = -1;
	private Notification.Builder mBuilder;
	
	/**
	 * Indexes into this vector are sent as the seq of SDK requests and read back as ex.seq in
	 * results, so the order must not change between a request and its result.
	 */
	private static Vector<PushDeviceInfo> baseVector;
	/**
	 * Devices whose last result reported push on; onDestroy unlinks each of them.
	 */
	public static Vector<PushDeviceInfo> openedVector;
	/**
	 * Devices reported off, or whose stored push setting is off (initVectorData); bindDevice never
	 * links these.
	 */
	public static Vector<PushDeviceInfo> closedVector;
	
	/**
	 * Period argument given to BaseThreadPool.doTask, with an initial delay of 0.
	 */
	private static final int PUSH_DEVICE_REFRESH_TIME = 60;
	// The repeating bindDevice pass; cancelled when a new one starts and when the service ends.
	private ScheduledFuture<?> mBindTask;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		baseVector = DataCenter.Instance().getPushVector();
		openedVector = new Vector<PushDeviceInfo>();
		closedVector = new Vector<PushDeviceInfo>();

		util = SPUtil.getInstance(this);

		// userId must be set before init(), because MpsClient.Init takes it.
		userId = FunSDK.RegUser(this);

		Log.e("PushService", "PushService onCreate-->" + userId);

		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mDeviceList = DataCenter.Instance().GetDevList();

		mSMCInitInfo = new SMCInitInfo();

		// Type 2 is the login that doLogin serves from a local database file, so no account is
		// copied into the struct.
		if(DataCenter.Instance().getLoginAttribute().getLoginType() != 2) {
			String userName = "";
			String passWord = "";
			// Internet logins other than type 1 keep their account under the WeChat keys; every
			// other login reads the plain username and password keys.
			if (DataCenter.Instance().getLoginAttribute().isLoginByInternet() && DataCenter.Instance().getLoginAttribute().getLoginType() != 1) {
				userName = SPUtil.getInstance(this).getSettingParam("user_name_wechat","");
				passWord = SPUtil.getInstance(this).getSettingParam("user_password_wechat","");
			}else{
				userName = SPUtil.getInstance(this).getSettingParam("user_username","");
				passWord = SPUtil.getInstance(this).getSettingParam("user_password", "");
			}
			G.SetValue(mSMCInitInfo.st_0_user, userName);
			G.SetValue(mSMCInitInfo.st_1_password, passWord);
			Log.e("lmy","PushService userName:"+userName);
		}
		// init serializes the whole struct, so the credentials must be filled in first.
		init();

		//初始化
		if(mDeviceList.isEmpty()) {//设备列表为空的时候 登录获取设备列表
			doLogin();
		}else {
			// Order matters: baseVector is rebuilt first, then devices with push off are put in
			// closedVector, so bindDevice links only the rest.
			initPushList();
			initVectorData();
			bindDevice();
		}
	}
	
	/**
	 * Adds the push token as the last field, then hands the serialized struct to MpsClient.Init.
	 */
	private void init() {
		String token = MyUtils.getPushToken(this);
		G.SetValue(mSMCInitInfo.st_2_token, token);
		MacroUtils.checkSupport(this, "SUPPORT_GOOGLE_PUSH");
		MpsClient.Init(userId, G.ObjToBytes(mSMCInitInfo), 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, changes nothing.
		if(intent != null){
			boolean isPush = intent.getBooleanExtra("pushFlag",false);
			String sn = intent.getStringExtra("sn");
			if(isPush){
				// This link is not immediate: the serial is dropped from both vectors so the next
				// bindDevice pass links it again.
				addBindDevice(sn);
			}else{
				removeBindDevice(sn);
			}

		}
		return super.onStartCommand(intent, 3, startId);
	}

	/**
	 * cancel(false) lets a pass already running finish but leaves only one schedule active. Each
	 * pass links every baseVector device that is in neither vector: MpsClient.LinkDev when
	 * MyUtils.isSn accepts the serial, otherwise DevSetAttrAlarm with byte 1. The loop index goes
	 * out as seq so the result finds the device through baseVector.get(ex.seq). A device keeps
	 * being retried every period until a result moves it into a vector.
	 */
	private void bindDevice(){
		if (mBindTask != null) {
			mBindTask.cancel(false);
		}
		mBindTask = BaseThreadPool.getInstance().doTask(new Runnable() {
			@Override
			public void run() {
				if (baseVector != null && baseVector.size() > 0) {
					for (int i = 0; i < baseVector.size(); i++) {
						PushDeviceInfo deviceInfo = baseVector.get(i);
						if(!openedVector.contains(deviceInfo) && !closedVector.contains(deviceInfo)) {
							if (MyUtils.isSn(G.ToString(deviceInfo.getInfo().st_0_Devmac))) {
								MpsClient.LinkDev(userId, G.ToString(deviceInfo.getInfo().st_0_Devmac), G.ToString(deviceInfo.getInfo().st_4_loginName), G.ToString(deviceInfo.getInfo().st_5_loginPsw), i);
							} else {
								byte[] bytAlarm = {1};
								FunSDK.DevSetAttrAlarm(userId, G.ToString(deviceInfo.getInfo().st_0_Devmac), 2, bytAlarm, bytAlarm.length, 1, 10000, i);
							}
						}
					}
				}
			}
		},0L,PUSH_DEVICE_REFRESH_TIME);
	}

	/**
	 * Static, so it touches only the static vectors. The device is not linked here; the next
	 * bindDevice pass does that.
	 */
	private static void addBindDevice(String sn){
		if(MyUtils.isEmpty(sn)){
			return ;
		}
		//如果设备的Sn在关闭设备列表或开启设备列表里，则移除
		for(PushDeviceInfo deviceInfo : closedVector) {
			if(deviceInfo.getSn().equals(sn)) {
				closedVector.removeElement(deviceInfo);
				// Stopping right after removeElement is required: advancing the for-each over a
				// Vector after a removal would throw ConcurrentModificationException.
				break;
			}
		}

		for(PushDeviceInfo pushDeviceInfo:openedVector){
			if(pushDeviceInfo.getSn().equals(sn)){
				openedVector.removeElement(pushDeviceInfo);
				break;
			}
		}
	}

	/**
	 * Unlinks every baseVector entry with this serial, sending byte 0 where bindDevice sends 1.
	 * The opened and closed vectors are left alone here and change only when a result arrives.
	 */
	private static void removeBindDevice(String sn){
		if(MyUtils.isEmpty(sn)){
			return ;
		}
		for (int i = 0; i< baseVector.size(); i++){
			PushDeviceInfo deviceInfo = baseVector.get(i);
			if (deviceInfo.getSn().equals(sn)) {
				if (MyUtils.isSn(sn)) {
					MpsClient.UnlinkDev(userId, G.ToString(deviceInfo.getInfo().st_0_Devmac), i);
				}else{
					byte[] bytAlarm = {0};
					FunSDK.DevSetAttrAlarm(userId, G.ToString(deviceInfo.getInfo().st_0_Devmac), 2, bytAlarm, bytAlarm.length, 1, 10000, i);
				}
			}
		}
	}

	/**
	 * getPush defaults to false, so a device whose push was never switched on lands in
	 * closedVector and is not linked.
	 */
	private void initVectorData(){
		for(PushDeviceInfo deviceInfo : baseVector) {
			if(!deviceInfo.getPush(this, false)) {
				closedVector.addElement(deviceInfo);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The repeating pass is cancelled first so it cannot link devices again during teardown.
		if (mBindTask != null) {
			mBindTask.cancel(false);
		}
		
		if(openedVector != null && openedVector.size() > 0) {
			for(PushDeviceInfo deviceInfo : openedVector) {
				if(MyUtils.isSn(deviceInfo.getSn())) {
					// seq -1 matches no baseVector index, so the result handlers' bounds checks
					// ignore these results.
					MpsClient.UnlinkDev(userId, deviceInfo.getSn(), -1);
				}else {
					byte[] bytAlarm = {0};
					FunSDK.DevSetAttrAlarm(userId, deviceInfo.getSn(), 2, bytAlarm, bytAlarm.length, 1, 10000, -1);//取消报警信息消息
				}
			}
		}
	}
	
	/**
	 * Shorthand that forwards to FunSDK.TS.
	 */
	private String F(String strID) {
		return FunSDK.TS(strID);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		System.out.println("PushService,msg.what--->" + msg.what + ";msg.arg1:" + msg.arg1 + ";ex.str:" + ex.str);
		switch (msg.what) {
			case 5110:
				// A negative arg1 leaves the vectors unchanged. Otherwise arg2 > 0 moves the
				// device to openedVector and any other value moves it to closedVector.
				if (msg.arg1 >= 0 ) {
					PushDeviceInfo pushDeviceInfo = null;
					// The seq is bounds-checked because -1 is sent from onDestroy and the
					// receiver, and baseVector may have shrunk; for example, seq 2 with three
					// devices maps to baseVector.get(2).
					if (baseVector != null && ex.seq >= 0 && baseVector.size() > ex.seq ){
						pushDeviceInfo =baseVector.get(ex.seq);
					}
					if (msg.arg2 > 0) {//开启
						if (pushDeviceInfo != null) {
							addOrRemoveElement(openedVector, closedVector, pushDeviceInfo);
						}
					}else if (pushDeviceInfo != null) {//关闭
						addOrRemoveElement(closedVector, openedVector, pushDeviceInfo);
					}

				}
				break;
			case 5000:
				// Runs the same three steps as onCreate's non-empty branch, on the list parsed
				// from ex.pData.
				mDeviceList = DataCenter.Instance().UpdateData(ex.pData);
				initPushList();
				initVectorData();
				bindDevice();
				break;
			case 6005:
				// ex.str carries the serial; dropping it from both vectors makes the next pass
				// link it again.
				addBindDevice(ex.str);
				break;
			case 6001:
				if (msg.arg1 >= 0 && baseVector != null && ex.seq >= 0 && baseVector.size() > ex.seq) {
					PushDeviceInfo pushDeviceInfo = baseVector.get(ex.seq);
					addOrRemoveElement(closedVector, openedVector, pushDeviceInfo);
					FunSDK.SysCloseWXAlarmListen(userId, pushDeviceInfo.getSn(), 0);
				}
				break;
			case 6000:
				if (msg.arg1 >= 0 && baseVector != null && ex.seq >= 0 && baseVector.size() > ex.seq) {
					PushDeviceInfo pushDeviceInfo = baseVector.get(ex.seq);
					addOrRemoveElement(openedVector, closedVector, pushDeviceInfo);
				}
				break;
			// Alarms are dropped when there is no serial or when the stored device_push_<sn>
			// switch is off.
			case 5132:
				SDK_ALARM_INFO alarmInfo = new SDK_ALARM_INFO();
				G.BytesToObj(alarmInfo,ex.pData);
				String sourceCode = null;
				StringBuilder wireless = new StringBuilder();
				String strSn = ex.str;
				if(MyUtils.isEmpty(strSn)) {
					return 0;
				}
				
				if(!util.getSettingParam("device_push_"+strSn, false)) {//报警开关没有开启的话就不接收自定义推送
					return 0;
				}
				// Used as the notification id; it stays 0 when the serial is not found. For
				// example, a match at index 3 gives notify(3, …), so a later alarm from the same
				// device replaces the earlier notification.
				int defaultPosition = 0;
				//获取设置的名称和通道
				for(int i=0; i<baseVector.size(); i++){
					if(baseVector.get(i).getSn().equals(strSn)){
						mPushName = G.ToString(baseVector.get(i).getInfo().st_1_Devname)+"("+FunSDK.TS("Serial_Number2")+strSn+" "+FunSDK.TS("Channel2")+alarmInfo.st_0_nChannel+")";
						defaultPosition = i;
						break;
					}
				}
				int iEvent = alarmInfo.st_1_iEvent;
				// Numeric event codes map to string ids; any other code leaves sourceCode null and
				// falls through to the JSON below.
				switch (iEvent) {
					case 6:
						sourceCode = F("Push_Blind");
						break;
					case 4:
						sourceCode = F("Push_Motion");
						break;
					case 5:
						sourceCode = F("Video_Loss");
						break;
					case 25:
						sourceCode = F("Video_Analyze");
						break;
					case 26:
						sourceCode = F("IPC_Alarm");
						break;
					case 10:
						sourceCode = F("Storage_NotExist");
						break;
					case 11:
						sourceCode = F("Storage_Failure");
						break;
					case 12:
						sourceCode = F("Storage_LowSpace");
						break;
					default:
						break;
				}
				// For ConsSensorAlarm with at least three comma fields in ExtInfo, the second
				// field names the sensor: "a,Door,b" gives From_Wirelese + "Door" + Alarm_Wireless
				// as the body. Any event not listed maps to Video_Loss.
				if (sourceCode == null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(G.ToStringJson(ex.pData)).optJSONObject("AlarmInfo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject != null && jsonObject.has("Event")) {
						if (jsonObject.optString("Event").equals("ConsSensorAlarm") && jsonObject.has("ExtInfo")) {
							String[] info = jsonObject.optString("ExtInfo").split(",");
							if (info.length >= 3) {
								wireless.append(FunSDK.TS("From_Wirelese"));
								wireless.append(info[1]);
								wireless.append(FunSDK.TS("Alarm_Wireless"));
							}
						}
						else if(jsonObject.optString("Event").equals("MotionDetect") || jsonObject.optString("Event").equals("VideoMotion")) {
							sourceCode = F("Push_Motion");
						}
						else if(jsonObject.optString("Event").equals("BlindDetect") || jsonObject.optString("Event").equals("VideoBlind")) {
							sourceCode = F("Push_Blind");
						}
						else if(jsonObject.optString("Event").equals("StorageNotExist")) {
							sourceCode = F("Storage_NotExist");
						}
						else if(jsonObject.optString("Event").equals("StorageFailure")) {
							sourceCode = F("Storage_Failure");
						}
						else if(jsonObject.optString("Event").equals("StorageLowSpace") || jsonObject.optString("Event").equals("StorrageLowSpace")) {
							sourceCode = F("Storage_LowSpace");
						}
						else if(jsonObject.optString("Event").equals("LocalIO") || jsonObject.optString("Event").equals("LocalAlarm")) {
							sourceCode = F("Local_Alarm");
						}
						else if (jsonObject.optString("Event").equals("VideoAnalyze")) {
							sourceCode = F("Video_Analyze");
						}
						else if (jsonObject.optString("Event").equals("IPCAlarm")) {
							sourceCode = F("IPC_Alarm");
						}
						else if (jsonObject.optString("Event").equals("appEventHumanDetectAlarm")) {
							sourceCode = F("appEventHumanDetectAlarm");
						}
						else{
							sourceCode = F("Video_Loss");
						}
					}
				}
				System.out.println("strId_EUIMSG.DEV_GET_LAN_ALARM-->" + sourceCode);
				// These are set before showNotification because it copies them into the
				// result-screen intent.
				mAlarmChannel = alarmInfo.st_0_nChannel;
				mAlarmTime = alarmInfo.st_3_SysTime.toString();
				showNotification(sourceCode, wireless.toString(), strSn, true, defaultPosition);
				break;
			case 6007:
			case 6008:
				// The JSON is parsed before the serial and switch checks, and MyUtils.GetAlarmType
				// maps every event except ConsSensorAlarm.
				StringBuilder serverWireless = new StringBuilder();
				String strId = null;
				String serverSn = ex.str;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(G.ToStringJson(ex.pData)).optJSONObject("AlarmInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null && jsonObject.has("Event")) {
					if (jsonObject.optString("Event").equals("ConsSensorAlarm") && jsonObject.has("ExtInfo")) {
						String[] info = jsonObject.optString("ExtInfo").split(",");
						if (info.length >= 3) {
							serverWireless.append(FunSDK.TS("From_Wirelese"));
							serverWireless.append(info[1]);
							serverWireless.append(FunSDK.TS("Alarm_Wireless"));
						}
					} else {
						strId = MyUtils.GetAlarmType(jsonObject.optString("Event"));
					}
				}
				
				if (MyUtils.isEmpty(serverSn)) {
					return 0;
				}
				if (!util.getSettingParam("device_push_" + serverSn, false)) {//报警开关没有开启的话就不接收自定义推送
					return 0;
				}
				// Notification id used when the serial matches no device.
				int serverPosition = 1;
				//获取设置的名称和通道
				for (int i = 0; i < baseVector.size(); i++) {
					if (baseVector.get(i).getSn().equals(serverSn)) {
						if (jsonObject != null && jsonObject.has("Channel")) {
							int channelNumber = jsonObject.optInt("Channel");
							// The reported channel starts at 0, so Channel 0 is shown as 1;
							// mAlarmChannel below keeps the raw value.
							++channelNumber;//返回的通道是从0开始的
							mPushName = baseVector.get(i).getInfo().getDeviceName() + "(" + FunSDK.TS("Serial_Number2") + serverSn +
									" " +
									FunSDK.TS("Channel2") + channelNumber + ")";
						} else {
							mPushName = baseVector.get(i).getInfo().getDeviceName() + "(" + FunSDK.TS("Serial_Number2") + serverSn + ")";
						}
						serverPosition = i;
						break;
					}
				}
				// A notification goes out once any alarm has set mPushName. A serial not in
				// baseVector reuses the last name and id 1.
				if (mPushName != null) {
					// A missing Channel gives -1, and a missing StartTime gives null, which makes
					// showNotification use the current time.
					mAlarmChannel = jsonObject == null ? -1 : jsonObject.optInt("Channel", -1);
					mAlarmTime = jsonObject == null ? null : jsonObject.optString("StartTime", null);
					showNotification(strId, serverWireless.toString(), serverSn, true, serverPosition);
				}
				break;
		}
		
		return 0;
	}

	/**
	 * 添加或移出数组中的设备信息
	 * @param openVec  添加到数组
	 * @param closeVec 移除数组
	 * @param element  设备信息
	 */
	public static <T> void addOrRemoveElement(Vector<T> openVec, Vector<T> closeVec, T element){
		if(openVec != null){
			openVec.addElement(element);
		}
		int pos = -1;
		if(closeVec != null && closeVec.size() > 0){
			for(int i =0 ; i < closeVec.size() ; i++){
				if(closeVec.get(i).equals(element)) {
					pos = i;
					break;
				}
			}
		}
		if(pos >= 0){
			closeVec.remove(pos);
		}
	}
	
	/**
	 * The body prefers the wireless text, then code, then ON_AlarmCb. On Android O and later the
	 * notification goes to channel "1011", which is created or updated on each call. A Toast is
	 * shown and the alarm ring is played with every notification.
	 */
	private void showNotification(String code, String wireless, String sn, boolean flag, int defaultPosition) {
		String body = null;
		if(wireless != null && !wireless.equals("")) {
			body = wireless;
		}else if(code != null){
			body = code;
		}else{
			body = F("ON_AlarmCb");
		}
		mBuilder = new Notification.Builder(this);
		mBuilder.setSmallIcon(R.drawable.icon).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon)).setContentTitle(body).setWhen(System.currentTimeMillis());
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			//创建通道
			mBuilder.setChannelId("1011");
			NotificationChannel channel = new NotificationChannel(
					"1011",
					F("Push"),
					NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channel);
		}

		Intent i;
		if(flag){
			ComponentName cn = new ComponentName(getPackageName(), PushResultActivity.class.getName());
			i = new Intent();
			i.setClass(this, PushResultActivity.class);
			i.setComponent(cn);
			i.setAction(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("sn_val", sn);
			i.putExtra("channel_val", mAlarmChannel);
			i.putExtra("alarm_time", mAlarmTime != null ? mAlarmTime : MyUtils.date2Str("yyyy-MM-dd HH:mm:ss", new Date()));
			i.putExtra("Notif", true);
			i.putExtra("Test", "test");
			// A random request code gives each notification its own PendingIntent, so
			// FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier alarm's intent.
			PendingIntent pending = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pending);
		} else {
			mBuilder.setContentIntent(null);
		}
		mBuilder.setContentText(mPushName);
		
		notification = mBuilder.build();
		// Assigning the field replaces any flags that build() set; auto-cancel removes the
		// notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		Toast.makeText(PushService.this, FunSDK.TS("have_alarm_info")+":"+mPushName, Toast.LENGTH_LONG).show();
		// Posting with an id already in use replaces that notification.
		manager.notify(defaultPosition, notification);
		playSound(this);
		
	}


	/**
	 * Synchronized on the service, so overlapping calls reach AlarmRingManager one at a time.
	 */
	public synchronized void playSound(Context cx){
		AlarmRingManager.getInstance(cx).play();

   	}

	/**
	 * Reads the account keys the same way onCreate does. Type 2 opens the local database and
	 * requests the list with empty credentials. Other internet logins set the servers and request
	 * the list with the stored account. Any other case sends no request.
	 */
	private void doLogin()
	{
		LoginAttribute la = DataCenter.Instance().getLoginAttribute();
		// third-party logins keep their account under the WeChat keys, as onCreate reads them
		boolean other = la.isLoginByInternet() && la.getLoginType() != 1;
		String pwd = SPUtil.getInstance(this).getSettingParam(other ? "user_password_wechat" : "user_password","");
		String name = SPUtil.getInstance(this).getSettingParam(other ? "user_name_wechat" : "user_username","");
		// 从本地文件中获取
		if(la.getLoginType()==2){
			FunSDK.SysInitLocal(MyUtils.getMediaPath(PushService.this) + "/DBFile.db");// 初始化数据库和本地设备列表
			FunSDK.SysGetDevList(userId, "", "", 0);// 初始化获取序列号，便于登录
		} else if (la.isLoginByInternet()) {
			FunSDK.SysInitNet("arsp.push-server.example;arsp1.push-server.example;arsp2.push-server.example", 15010);// 初始化服务器域名
			FunSDK.SysGetDevList(userId, name, pwd, 0);// 初始化获取序列号，便于登录
		}

	}

	/**
	 * Clears and rebuilds baseVector from mDeviceList, skipping empty serials and entries that
	 * contains() already finds. Indexes can shift here, so a result whose seq was sent before the
	 * rebuild resolves to whatever device now holds that index.
	 */
	private void initPushList() {
		baseVector.removeAllElements();
		PushDeviceInfo pushDeviceInfo;
		for(SDBDeviceInfo deviceInfo : mDeviceList) {
			String sn = G.ToString(deviceInfo.st_0_Devmac);
			if(MyUtils.notEmpty(sn)) {
				pushDeviceInfo = new PushDeviceInfo(sn, deviceInfo);
				if(!baseVector.contains(pushDeviceInfo))
					baseVector.addElement(pushDeviceInfo);
			}
		}
	}

	/**
	 * Returns -1 until onCreate has registered.
	 */
	public static int getId() {
		return userId;
	}

	/**
	 * Static, so it relies on baseVector and userId that onCreate has set. Flag 0 adds a new
	 * device, which the next bindDevice pass links, or relinks an existing device whose push is
	 * on, sending its index as seq. Flag 1 unlinks by serial with seq -1 and leaves baseVector
	 * unchanged.
	 */
	public static class DeviceUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("device_update_flag",-1);
			String strSn = intent.getStringExtra("device_sn");
			if(flag == 0) {//添加设备或修改用户名密码
				SDBDeviceInfo deviceInfo = DataCenter.Instance().GetDBDeviceInfo(strSn);
				if(deviceInfo != null) {
					PushDeviceInfo pushDeviceInfo = new PushDeviceInfo(strSn, deviceInfo);
					if(!baseVector.contains(pushDeviceInfo)) {
						baseVector.add(pushDeviceInfo);
					}else {
						for(int i = 0; i< baseVector.size(); i++) {
							PushDeviceInfo info = baseVector.get(i);
							if(info.getSn().equals(strSn)) {
								if(info.getPush(context, false)) {
									MpsClient.LinkDev(userId, G.ToString(info.getInfo().st_0_Devmac), G.ToString(info.getInfo().st_4_loginName), G.ToString(info.getInfo().st_5_loginPsw), i);
								}
							}
						}

					}
				}
			}else if(flag == 1) {//删除设备
				if(MyUtils.isSn(strSn)) {
					MpsClient.UnlinkDev(userId, strSn, -1);
				}else {
					byte[] bytAlarm = {0};
					FunSDK.DevSetAttrAlarm(userId, strSn, 2, bytAlarm, bytAlarm.length, 1, 10000, -1);//取消报警信息消息
				}
			}
		}
	}
	
}
