/*
 * Hosts the download-by-date fragment and relays DownLoadService progress broadcasts to it while
 * the activity lives. The receiver is registered on create and unregistered in onDestroy. Each
 * broadcast names its task by "string_sign", and the status decides which fragment callback
 * receives it.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.fragment.DownloadByDateFragment;

/**
 * Downloads the selected channel's recording of a time range (DownloadByDateFragment). The
 * download runs in DownLoadService; its progress broadcasts ("com.mobile.myeye.file_download")
 * are handed to the fragment.
 */
public class DevDownloadActivity extends BaseActivity {
	public static final String ACTION_FILE_DOWNLOAD = "com.mobile.myeye.file_download";
	private DownloadByDateFragment mFragment;
	private BroadcastReceiver mReceiver;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_download);
		((TextView) findViewById(R.id.tv_config_title)).setText(FunSDK.TS("Download"));
		mFragment = new DownloadByDateFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_dev_download, mFragment).commit();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onDownloadState(intent);
			}
		};
		registerReceiver(mReceiver, new IntentFilter(ACTION_FILE_DOWNLOAD));
	}

	/** download_status: 0 failed, 1 started, 2 progress, 3 complete, 4 stopped. */
	private void onDownloadState(Intent intent) {
		String sign = intent.getStringExtra("string_sign");
		// Broadcasts without a task sign, or that arrive while the fragment is not attached, are
		// dropped because the fragment could not show them.
		if (sign == null || !mFragment.isAdded()) {
			return;
		}
		switch (intent.getIntExtra("download_status", -1)) {
		case 0:
		// A stopped task is reported the same way as a failed one.
		case 4:
			mFragment.onDownloadFailed(sign);
			break;
		case 1:
			mFragment.onDownloadStart(sign);
			break;
		case 2:
			// Progress carries the file being written and a double position.
			mFragment.updateView(sign, intent.getStringExtra("download_file"),
					intent.getDoubleExtra("download_position", 0));
			break;
		case 3:
			mFragment.onDownloadComplete(sign, intent.getStringExtra("download_name"));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_dev_download_back) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in MyOnCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
