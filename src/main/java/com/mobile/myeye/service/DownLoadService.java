/*
 * Runs device recording downloads one at a time. Requests arrive as "download_info" extras in
 * onStartCommand. AddDownQueue skips duplicates and files already saved, assigns a "temp_" file
 * name, and appends the item to downloadList (exposed to bound activities through MyBinder and
 * GetList) and to downloadQueue (items still waiting). download() polls the next item into
 * currentInfo and starts either a by-file or a by-time SDK transfer, keeping its handle in
 * downloadVal. OnFunSDKResult accepts only callbacks for that handle, throttles progress, and
 * broadcasts status on "com.mobile.myeye.file_download". On completion it renames the temp file,
 * then moves on through initAndStartDownload. The item count is mirrored into the "Downloading"
 * key of the "test" preferences.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.setting.DownLoadActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class DownLoadService extends Service implements IFunSDKResult {

	private NotificationManager manager;
	private int userId;
	/**
	 * One notification id shared by every notify and cancel, so all download states replace each
	 * other in a single notification.
	 */
	private static final int DOWNLOAD_NOTIFY_TAG = 233;
	/**
	 * Holds both the waiting items and the running one. Items leave it on stop, failure or
	 * completion.
	 */
	private List<DownloadInfo<?>> downloadList = new ArrayList<DownloadInfo<?>>();
	private boolean isDownloading = false;// 是否正在下载
	/**
	 * Zero means no transfer is active. It is set from the SDK return value in download() and
	 * cleared before a stop, so late callbacks from the old transfer no longer match.
	 */
	private int downloadVal;// 下载唯一标识
	private DownloadInfo<?> currentInfo; // 当前正在下载信息对象
	/**
	 * Holds only the items still waiting: download() polls the running item out of it into
	 * currentInfo.
	 */
	private Queue<DownloadInfo<?>> downloadQueue;
	/**
	 * A pending completion or failure result is shown once by showCurrentDownloadNotification and
	 * then reset to 0.
	 */
	private int downloadState = 0;// 0：初始状态 1：下载完成 -1：下载失败
	/**
	 * Zero until the first matching callback. It is never reset between downloads, so the first
	 * callback of the next transfer is compared against the last one of the previous transfer.
	 */
	private long startMillis;// 计时
	private long endMillis;// 计时
	private Notification.Builder mBuilder;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Used as a FIFO: offer appends at the tail and poll takes the head.
		downloadQueue = new LinkedBlockingDeque<>();
		
		// Registering makes FunSDK deliver download results to OnFunSDKResult. The id is released
		// in onDestroy.
		this.userId = FunSDK.RegUser(this);
		
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon).setAutoCancel(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelNotify();
		FunSDK.UnRegUser(userId);
	}

	/**
	 * 获取下载任务
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null && intent.hasExtra("download_info")) {
			DownloadInfo<?> info = (DownloadInfo<?>) intent
					.getSerializableExtra("download_info");
			// An explicit "download_key" overrides the item's own sign when matching the item to
			// stop.
			String signString = intent.getStringExtra("download_key");

			if (signString == null)
				signString = info.GetStrSign();
			// "download_stop" set to true stops or unqueues the item; otherwise the item is
			// enqueued.
			if(intent.getBooleanExtra("download_stop", false)) {
				StopDownData(info, signString);
			}
			else {
				AddDownQueue(info);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * If the sign matches the running item and a transfer handle is active, the transfer is
	 * stopped, a stop broadcast is sent and the next item is started a second later. Otherwise a
	 * waiting item is simply removed from the queue and the list.
	 */
	private void StopDownData(DownloadInfo<?> info, String signString) {
		if(info == null) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if(currentInfo != null && downloadVal > 0 && signString.equals(currentInfo.GetStrSign())) {
			// The handle is copied and cleared before DevStopDownLoad, so callbacks that arrive
			// during the stop fail the sender check in OnFunSDKResult.
			int val = downloadVal;
			downloadVal = 0;
			FunSDK.DevStopDownLoad(val);
			isDownloading = false;
			
			Intent intent = new Intent();
			intent.setAction("com.mobile.myeye.file_download");
			// 类型区分0为平常下载回放录像 -1为存储计划内下载
			int downloadType = 0;
			
			if(info.getObj() instanceof H264_DVR_FINDINFO) {// 存储计划内下载
				downloadType = -1;
			}
			
			intent.putExtra("download_status", Define.ON_DOWNLOAD_STOP);
			intent.putExtra("string_sign", signString);
			
			// 用于管理不同用户下载信息
			DownloadInfo<?> downloadInfo = GetObjById(signString);
			if (downloadInfo != null) {
				downloadList.remove(downloadInfo);
			}
			// This also marks the stop as by-time when the running item is by-time even though the
			// request carried file data.
			if (currentInfo.getObj() instanceof H264_DVR_FINDINFO
					&& info.getObj() instanceof H264_DVR_FILE_DATA) {// 存储计划内下载
				downloadType = -1;
			}
			intent.putExtra("download_type", downloadType);

			editor.putInt("Downloading", downloadList.size());
			editor.commit();
			sendBroadcast(intent);
			
			currentInfo = null;
			
			// Sleeps one second off the main thread. onPostExecute then runs on the main thread to
			// start the next queued item and refresh the notification.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					SystemClock.sleep(1000);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					download();
					showCurrentDownloadNotification(0);
				}
				
			}.execute();
			
		}else {
			// The item is looked up in downloadList and then removed from the queue as well, so it
			// will not be started later.
			DownloadInfo<?> itemInfo = GetObjById(signString);
			if (itemInfo != null) {
				downloadQueue.remove(itemInfo);//downloadQueue队列中删除下载对象
				if (downloadList.contains(itemInfo))
					downloadList.remove(itemInfo);
			}
			showCurrentDownloadNotification(0);
			editor.putInt("Downloading", downloadList.size());
			editor.commit();
		}
		
	}

	/**
	 * Linear scan of downloadList by sign. It returns the first match, or null when none is found.
	 */
	private DownloadInfo<?> GetObjById(String signString) {
		for (int i = 0; i < downloadList.size(); i++) {
			DownloadInfo<?> downloadInfo = downloadList.get(i);
			if (signString.equals(downloadInfo.GetStrSign())) {
				return downloadInfo;
			}
		}
		return null;
	}

	/**
	 * 把下载任务放入下载队列
	 * 
	 * @param info
	 */
	private void AddDownQueue(DownloadInfo<?> info) {
		// Any item whose sign is already listed, whether waiting or running, is ignored.
		if(GetObjById(info.GetStrSign()) != null) {
			return;
		}

		Object obj = info.getObj();
		// 添加判断，如果文件存在，则不加入下载队列
		if (obj instanceof H264_DVR_FILE_DATA) {
			// The final file name uses the prefix "n-" plus the serial. The transfer writes to the
			// same name with "temp_" in front, and the file is renamed in the 5117 case. For
			// serial ABC the prefixes are "n-ABC" and "temp_n-ABC".
			String prefix = "n-" + info.getSn();
			H264_DVR_FILE_DATA data = (H264_DVR_FILE_DATA) obj;
			String downloadFileNameByData = MyUtils
					.getDownloadFileNameByData(prefix, data);
			// A positive result from isFileExists means the recording is already saved, so it is
			// not queued again.
			long isFileExists = MyUtils.isFileExists(downloadFileNameByData);
			if (isFileExists > 0 || info.equals(currentInfo)
					|| downloadQueue.contains(info)) {
				return;
			}
			prefix = "temp_" + prefix;
			String downloadFileOriginNameByData = MyUtils
					.getDownloadFileNameByData(prefix, data);
			info.setFileName(downloadFileOriginNameByData);

			downloadList.add(info); // 用于管理不同用户下载信息
			downloadQueue.offer(info); // 放入下载队列

		} else if (obj instanceof H264_DVR_FINDINFO) {
			String prefix = "n-" + info.getSn();

			H264_DVR_FINDINFO data = (H264_DVR_FINDINFO) obj;
			String downloadFileNameByData = MyUtils
					.getDownloadFileNameByInfo(prefix, data);
			long isFileExists = MyUtils.isFileExists(downloadFileNameByData);
			if (isFileExists > 0) {
				return;
			}
			prefix = "temp_" + prefix;
			String downloadFileOriginNameByData = MyUtils
					.getDownloadFileNameByInfo(prefix, data);

			info.setFileName(downloadFileOriginNameByData);
			downloadList.add(info);
			downloadQueue.offer(info);
		}
		// A new transfer starts only when idle. Otherwise the item waits until the running one
		// completes, fails or is stopped.
		if (!isDownloading) {
			download();
		}
		showCurrentDownloadNotification(0);
	}

	/**
	 * 下载，这里是核心下载方法
	 */
	private void download() {
		// With an empty queue, isDownloading is left as the caller set it; after the last item
		// initAndStartDownload leaves it false.
		if(downloadQueue.size() <= 0) {
			return;
		}

		isDownloading = true;
		DownloadInfo<?> info = downloadQueue.poll();
		currentInfo = info;
		
		Object obj = info.getObj();
		if (obj instanceof H264_DVR_FILE_DATA) {
			// By-file transfers pass 0 as the last argument and by-time transfers pass -1. The
			// return value becomes the handle that callbacks are matched against.
			downloadVal = FunSDK.DevDowonLoadByFile(userId, info.getSn(),
					G.ObjToBytes(obj), info.getFileName(), 0);
		} else if (obj instanceof H264_DVR_FINDINFO) {
			downloadVal = FunSDK.DevDowonLoadByTime(userId, info.getSn(),
					G.ObjToBytes(obj), info.getFileName(), -1);
		}

		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("Download", 5);
		editor.commit();
	}

	/**
	 * Clears the running item, then starts the next one and refreshes the notification. It is
	 * called after a transfer completes or fails.
	 */
	private void initAndStartDownload() {
		currentInfo = null;
		isDownloading = false;
		download();
		showCurrentDownloadNotification(0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only callbacks whose sender is the active handle are processed, so stale callbacks after
		// a stop are ignored.
		if (downloadVal == msgContent.sender && currentInfo != null) {
			// Throttling: a 5118 progress event arriving under 800 ms after the last handled one
			// is dropped unless it has reached 100%. For example, arg1=2000 and arg2=500 gives
			// 25%, and if it arrives 300 ms later it is skipped.
			if(startMillis == 0){
				startMillis = System.currentTimeMillis();
			}else{
				endMillis = System.currentTimeMillis();
				long spanMillis = endMillis - startMillis;
				// 进度回调限频，未完成时800毫秒内只处理一次
				if(spanMillis < 800 && msg.what == 5118
						&& (msg.arg2*100.0/msg.arg1)<100){
					return 0;
				}
				startMillis = endMillis;
			}
			
			
			Intent intent = new Intent();
			intent.setAction("com.mobile.myeye.file_download");
			SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String signString = currentInfo.GetStrSign();
			intent.putExtra("string_sign", signString);
			// 类型区分0为平常下载回放录像 -1为存储计划内下载
			int downloadType = 0;
			if(currentInfo.getObj() instanceof H264_DVR_FINDINFO) {// 存储计划内下载
				downloadType = -1;
			}
			intent.putExtra("download_type", downloadType);
			intent.putExtra("DownLoadInfo", currentInfo);
			// A negative arg1 on any message counts as a failure. The item is dropped and the
			// queue moves on without sending the switch's broadcast below.
			if (msg.arg1 < 0) {
				// 出错，继续下一个下载任务
				downloadState = -1;
				mBuilder.setContentTitle(FunSDK.TS("Download_Failed"));
				manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
				intent.putExtra("download_status", Define.ON_DOWNLOAD_FAILED);
				sendBroadcast(intent);
				deleteDownList(signString);
				editor.putInt("Downloading", downloadList.size());
				editor.commit();
				initAndStartDownload();
				return 0;
			}
			switch (msg.what) {
			// 开始下载
			case 5116: {					
				mBuilder.setContentTitle(FunSDK.TS("Start_Download"))
						.setProgress(100, 0, true);
				manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
				intent.putExtra("download_status", Define.ON_DOWNLOAD_START);
				editor.putInt("Downloading", downloadList.size());
				editor.commit();
				break;
			}
			// 下载进度
			case 5118: {
				// Percent of total: arg2=750 and arg1=1500 give 50.0, which is truncated to an int
				// for the notification bar.
				double position = msg.arg2 * 100.0 / msg.arg1;
				String className = currentInfo.getObj().getClass().getName();

				showCurrentDownloadNotification((int) position);
				// Comparing the class name selects the by-time start time; all other items are
				// read as file data.
				if ("com.lib.sdk.struct.H264_DVR_FINDINFO".equals(className)){
					intent.putExtra("download_file", ((H264_DVR_FINDINFO) currentInfo
							.getObj()).st_2_startTime.toString());
				}else
					intent.putExtra("download_file", ((H264_DVR_FILE_DATA) currentInfo
							.getObj()).st_3_beginTime.toString());
				intent.putExtra("download_status", Define.ON_DOWNLOADING);
				intent.putExtra("download_position", position);
				break;
			}
			// 下载成功
			case 5117: {
				downloadState = 1;
				mBuilder.setContentTitle(FunSDK.TS("Download_Complete"))
						.setProgress(100, 100, false);
				manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
				intent.putExtra("download_status", Define.ON_DOWNLOAD_COMPLETE);
				intent.putExtra("download_name", currentInfo.getFileName());
				String strOldName = currentInfo.getFileName();
				File oldFile = new File(strOldName);
				String strNewName = strOldName;
				if(currentInfo.getObj() instanceof H264_DVR_FILE_DATA) {
					// For file items, the serial is taken from the sign text before the first
					// underscore. By-time items use getSn().
					strNewName = MyUtils.getDownloadFileNameByData("n-"+signString.split("_")[0], (H264_DVR_FILE_DATA) currentInfo.getObj());
				}
				else if(currentInfo.getObj() instanceof H264_DVR_FINDINFO) {
					strNewName = MyUtils.getDownloadFileNameByInfo("n-"+currentInfo.getSn(),	(H264_DVR_FINDINFO) currentInfo.getObj());
				}
				File newFile = new File(strNewName);
				// Moves the finished "temp_" file to its final name, which is the name the
				// existence check in AddDownQueue looks for.
				oldFile.renameTo(newFile);
				
				deleteDownList(signString);
				editor.putInt("Downloading", downloadList.size());
				editor.commit();

				initAndStartDownload();
				break;
			}
			default:
				break;
			}
			// Start, progress and completion share this one broadcast. Other message types are
			// broadcast with no status extra.
			sendBroadcast(intent);
		}
		return 0;
	}

	/**
	 * A pending completion or failure title wins once and is then cleared. Otherwise the title
	 * reads "Stop_Download" when idle with nothing queued, or shows the count of remaining items
	 * including the running one. With 2 waiting, the count is "3".
	 */
	private void showCurrentDownloadNotification(int progress) {
			if (downloadState == 1) {
				mBuilder.setContentTitle(FunSDK.TS("Download_Complete"))
						.setProgress(0, 0, false);
				downloadState = 0;
            }else if(downloadState == -1) {
				mBuilder.setContentTitle(FunSDK.TS("Download_Failed"))
						.setProgress(0, 0, false);
				downloadState = 0;
            }else {
            	if(!isDownloading && downloadQueue.size() == 0) {
            		mBuilder.setContentTitle(FunSDK.TS("Stop_Download")).setProgress(0, 0, false);
            	}else {
            		mBuilder.setContentTitle(String.format(FunSDK.TS("Downloading"), String.valueOf(downloadQueue.size() + 1))).setProgress(100, progress, false);
				}
            }

		// On API 26 and later, the notification is bound to channel "1002", which is created on
		// every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId("1002");
			NotificationChannel channel = new NotificationChannel("1002",FunSDK.TS("Download"), NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channel);
		}

		mBuilder.setAutoCancel(true);
		// 设置通知点击事件
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DownLoadActivity.class), PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(pendingIntent);
		manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
	}

	public void cancelNotify() {
		manager.cancel(DOWNLOAD_NOTIFY_TAG);
	}

	/**
	 * 活动绑定的服务
	 */
	public final class MyBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	/**
	 * 返回下载列表
	 */
	public List<?> GetList() {
		return downloadList;
	}

	/**
	 * Matches the sign against the serial, an underscore and the object's toString, rather than
	 * against GetStrSign.
	 */
	public void deleteDownList(String sign) {
		for (int i = 0; i < downloadList.size(); i++) {
			DownloadInfo<?> downLaodDeviceInfo = downloadList.get(i);
			String compare = downLaodDeviceInfo.getSn() + "_"
					+ downLaodDeviceInfo.getObj().toString();
			if (sign.equals(compare)) {
				downloadList.remove(downLaodDeviceInfo);
			}
		}
	}
}
