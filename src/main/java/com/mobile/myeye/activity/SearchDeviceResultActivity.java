/*
 * Lists devices found by a LAN search and lets the user pick one to add. searchDevice clears the
 * shared list and starts the search, then OnFunSDKResult decodes the reply into list and refreshes
 * the adapter. A tap wraps the chosen device in a Bundle under "obj", placed in the intent extra
 * "value", and opens AddDeviceBySearchActivity. Pulling the list down reruns the search.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.SearchDeviceResultAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.view.MyListView;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceResultActivity extends BaseActivity {

    private ImageView back;
    private MyListView result;
    private SearchDeviceResultAdapter adapter;
    private List<SDK_CONFIG_NET_COMMON_V2> list;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_device_result);
        initView();
        initListener();
        initData();
        MyEyeApplication.getInstance().addActivity(this);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back_btn);
        result = (MyListView) findViewById(R.id.pslv_search_result);
        result.setPullLoadEnable(false);
        result.setPullRefreshEnable(true);
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new SearchDeviceResultAdapter(this, list);
        result.setAdapter(adapter);
        searchDevice();
    }

    private void initListener() {
        back.setOnClickListener(this);
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not a device entry, so row n maps to list index n - 1; tapping row 1
                // opens list.get(0).
                if (position > 0) {
                    SDK_CONFIG_NET_COMMON_V2 device = list.get(position - 1);
                    Intent intent = new Intent(SearchDeviceResultActivity.this, AddDeviceBySearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("obj", device);
                    intent.putExtra("value", bundle);
                    startActivity(intent);
                }
            }
        });
        result.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // searchDevice clears list, so notifying here empties the view until the new
                // result arrives.
                searchDevice();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Clearing before the search means each reply replaces the previous results; the progress
     * dialog cannot be cancelled and is hidden only in OnFunSDKResult.
     */
    private void searchDevice() {
        list.clear();
        APP.SetCurActive(SearchDeviceResultActivity.this);
        APP.setProgressCancelable(false);
        APP.ShowProgess(FunSDK.TS("LOADING"));
        FunSDK.DevSearchDevice(GetId(), 0, 0);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.iv_back_btn:
                finish();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any failure hides the progress dialog and is reported through ErrorManager before any
        // result is read.
        if (msg.arg1 < 0) {
            APP.HideProgess();
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            // device search result
            case 5126:
                if (msg.arg2 == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                } else {
                    // arg2 gives the device count, and each slot needs an empty struct before
                    // G.BytesToObj fills it from the raw reply. Entries that list.contains already
                    // reports are not added twice.
                    SDK_CONFIG_NET_COMMON_V2[] deviceTmps = new SDK_CONFIG_NET_COMMON_V2[msg.arg2];
                    for (int i = 0; i < deviceTmps.length; i++) {
                        deviceTmps[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    G.BytesToObj(deviceTmps, msgContent.pData);
                    for (SDK_CONFIG_NET_COMMON_V2 dev : deviceTmps) {
                        if (!list.contains(dev)) {
                            list.add(dev);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // The pull-refresh animation is stopped in both branches, so an empty search does
                // not leave the list spinning.
                if (result != null && result.isRefresh()) {
                    result.stopRefresh();
                }
                APP.HideProgess();
                break;
        }
        return 0;
    }
}
