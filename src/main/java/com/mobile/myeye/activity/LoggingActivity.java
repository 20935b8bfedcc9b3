/*
 * Shows the in-memory log entries held by LoggingService in a pull-to-refresh list. The activity
 * keeps its own copy, contentList, which is refilled from the service in onResume and on refresh,
 * so entries logged elsewhere appear without restarting it. Clicks clear the log, open log
 * settings, jump to the top on a title double-tap or to the end, and share the log file.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.LoggingAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.Logging;
import com.mobile.myeye.service.LoggingService;
import com.mobile.myeye.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoggingActivity extends BaseActivity {
    private RelativeLayout title;
    private ImageView back;
    private TextView setting;
    private MyListView content;
    private TextView clear;
    private TextView upload;
    private List<Logging> contentList;
    private BaseAdapter contentAdapter;
    private long titleclick;
    private int titleClickCount;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        Log.e(TAG, "LoggingActivity MyOnCreate");
        setContentView(R.layout.activity_logging);

        title = (RelativeLayout) findViewById(R.id.rl_logging_title);
        back = (ImageView) findViewById(R.id.iv_logging_back);
        setting = (TextView) findViewById(R.id.tv_logging_setting);
        content = (MyListView) findViewById(R.id.lv_logging_content);
        clear = (TextView) findViewById(R.id.tv_logging_clear);
        upload = (TextView) findViewById(R.id.tv_logging_upload);

        // The adapter is bound to this list, so it must be changed in place and followed by
        // notifyDataSetChanged rather than replaced.
        contentList = new ArrayList<Logging>();
        contentAdapter = new LoggingAdapter(this,contentList);
        content.setAdapter(contentAdapter);

        // Only pull-to-refresh is enabled, so onLoadMore is never expected to do work.
        content.setPullLoadEnable(false);
        content.setPullRefreshEnable(true);

        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentList.clear();
        contentList.addAll(LoggingService.getLoggingList());
        contentAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        title.setOnClickListener(this);
        back.setOnClickListener(this);
        setting.setOnClickListener(this);
        clear.setOnClickListener(this);
        findViewById(R.id.tv_logging_end).setOnClickListener(this);
        content.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                contentList.clear();
                contentList.addAll(LoggingService.getLoggingList());
                contentAdapter.notifyDataSetChanged();
                if(content.isRefresh())
                    content.stopRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void OnClicked(int what) {
        switch (what) {
            case R.id.iv_logging_back:
                finish();
                break;
            case R.id.rl_logging_title:
                // A click more than 500 ms after the last counted first click starts a new
                // sequence; a second click within 500 ms scrolls to the top and resets the count.
                // For example, clicks at 0 and 300 ms scroll, while clicks at 0 and 700 ms only
                // start a new sequence.
                if (System.currentTimeMillis() - titleclick > 500) {
                    titleclick = System.currentTimeMillis();
                    titleClickCount = 1;
                } else {
                    titleClickCount++;
                    if (titleClickCount == 2) {
                        titleClickCount = 0;
                        content.setSelection(0);
                    }
                }
                break;
            case R.id.tv_logging_setting:
                startActivity(new Intent(this,LoggingSettingActivity.class));
                break;
            case R.id.tv_logging_clear:
                // Clearing only the local copy would let the next resume or refresh restore the
                // entries, so the service's list is emptied too.
                LoggingService.getLoggingList().clear();
                contentList.clear();
                contentAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_logging_upload:
                // The shared file is logging.log under the application's DEFAULT_PATH; if it is
                // missing, shareFile shows only a toast.
                shareFile(this,new File(MyEyeApplication.DEFAULT_PATH + "logging" + ".log"));
                break;
            case R.id.tv_logging_end:
                // Selecting the index one past the last entry scrolls the list to its end.
                content.setSelection(contentList.size());
                break;
        }

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Shares the log file as text/plain through a content Uri of the app's file provider. If the
     * file is null or missing, only a toast is shown.
     */
    public void shareFile(Context mContext, File file) {
        if (file!= null && file.exists()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared with that authority; FileProvider rejects files outside its configured
            // paths.
            sendIntent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(mContext,mContext.getPackageName()+".fileprovider",file));
            sendIntent.setType("text/plain");
            // NEW_TASK allows starting from a non-activity Context, and the read grant lets the
            // receiving app open the content Uri.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(sendIntent, FunSDK.TS("Shared")));
        } else {
            Toast.makeText(mContext, "No Files !!!", Toast.LENGTH_SHORT).show();
        }
    }
}
