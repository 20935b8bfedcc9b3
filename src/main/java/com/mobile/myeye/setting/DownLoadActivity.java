/*
 * Lists the tasks of a bound DownLoadService with their latest state, and stops a task when it is
 * tapped. refresh always takes the task list fresh from the service. mStates keeps the last state
 * text per task sign, built from the same broadcasts DevDownloadActivity handles, and each row
 * joins the two. The binding and the receiver start in MyOnCreate and both end in onDestroy.
 * refresh runs on connection, on each broadcast and after a tap.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.service.DownLoadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download queue of DownLoadService (its notification opens this screen): each task with
 * its progress from the service's broadcasts; tapping a task stops it.
 */
public class DownLoadActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private DownLoadService mService;
	private List<DownloadInfo<?>> mTasks = new ArrayList<DownloadInfo<?>>();
	/**
	 * Row texts shown by mAdapter, kept index-aligned with mTasks so a tapped position maps to its
	 * task.
	 */
	private List<String> mRows = new ArrayList<String>();
	/**
	 * Entries stay for the activity's lifetime, so a task keeps its last state across refreshes.
	 */
	private Map<String, String> mStates = new HashMap<String, String>();
	private ArrayAdapter<String> mAdapter;
	private BroadcastReceiver mReceiver;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof DownLoadService.MyBinder) {
				mService = ((DownLoadService.MyBinder) binder).getService();
				// The first real listing waits for the connection; before it, the list is empty.
				refresh();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_download);
		((TextView) findViewById(R.id.tv_config_title)).setText(FunSDK.TS("Download"));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		ListView list = (ListView) findViewById(R.id.lv_download);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onDownloadState(intent);
			}
		};
		registerReceiver(mReceiver, new IntentFilter(DevDownloadActivity.ACTION_FILE_DOWNLOAD));
		bindService(new Intent(this, DownLoadService.class), mConnection, BIND_AUTO_CREATE);
	}

	private void onDownloadState(Intent intent) {
		String sign = intent.getStringExtra("string_sign");
		if (sign == null) {
			return;
		}
		switch (intent.getIntExtra("download_status", -1)) {
		case 0:
			mStates.put(sign, FunSDK.TS("Download_Failed"));
			break;
		case 1:
			mStates.put(sign, FunSDK.TS("Start_Download"));
			break;
		case 2:
			// Progress shows as a whole percent with the double truncated, e.g. 42.7 gives "42%".
			mStates.put(sign, (int) intent.getDoubleExtra("download_position", 0) + "%");
			break;
		case 3:
			mStates.put(sign, FunSDK.TS("Download_Complete"));
			break;
		case 4:
			mStates.put(sign, FunSDK.TS("Stop_Download"));
			break;
		default:
			// Unknown statuses return without a refresh.
			return;
		}
		refresh();
	}

	@SuppressWarnings("unchecked")
	private void refresh() {
		mTasks.clear();
		mRows.clear();
		// Until the service connects, the list shows as empty.
		if (mService != null) {
			mTasks.addAll((List<DownloadInfo<?>>) mService.GetList());
		}
		for (DownloadInfo<?> info : mTasks) {
			String state = mStates.get(info.GetStrSign());
			// A task without a file name shows its sign; otherwise only the last path segment is
			// shown.
			String name = info.getFileName() == null ? info.GetStrSign() : new File(info.getFileName()).getName();
			// A task with no broadcast yet shows as waiting.
			mRows.add(name + "\n" + (state == null ? FunSDK.TS("Waiting") : state));
		}
		findViewById(R.id.tv_download_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/** Stops the tapped task (running or waiting) through the service. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadInfo<?> info = mTasks.get(position);
		Intent intent = new Intent(this, DownLoadService.class);
		// The service receives the task itself, its sign and the stop flag as a start command.
		intent.putExtra("download_info", info);
		intent.putExtra("download_key", info.GetStrSign());
		intent.putExtra("download_stop", true);
		startService(intent);
		// The stop state shows at once instead of waiting for the service's broadcast.
		mStates.put(info.GetStrSign(), FunSDK.TS("Stop_Download"));
		refresh();
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_download_back) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		unbindService(mConnection);
		super.onDestroy();
	}
}
