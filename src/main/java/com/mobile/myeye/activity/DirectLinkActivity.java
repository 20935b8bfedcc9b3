/*
 * Lists nearby Wi-Fi networks whose names mark them as devices and, when one is tapped, joins that
 * network directly and waits for the phone to be on it. The Wi-Fi details and password received in
 * the intent are not read here; they are passed on to QuickConfigResultActivity once the join
 * succeeds. A background poll reports success or timeout to a main-thread handler, which hides the
 * progress dialog and either opens the result screen or shows a toast. Pull-to-refresh rebuilds
 * the list from the latest scan results.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.DirectLinkAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.thread.BaseThreadPool;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.WifiConnect;
import com.mobile.myeye.view.MyListView;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

public class DirectLinkActivity extends BaseActivity {

    private BaseAdapter mAdapter;
    private ImageView back;
    private MyListView list;
    private List<WiFiDevice> deviceList;
    private WifiManager mWifi;

    private WifiInfo wifiInfo;                  //当前连接wifi信息
    private DhcpInfo wifiDhcp;                  //当前wifi的IP地址（如需要）
    private ScanResult wifiResult;              //当前连接wifi扫描信息
    private String wifiPwd;                     //用户选择wifi的密码
    /**
     * Upper bound, in milliseconds, on how long the poll waits for the phone to report the chosen
     * SSID.
     */
    private static final int DEFAULT_TIMEOUT_MS = 5 * 1000;
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_direct_link);
        back = (ImageView) findViewById(R.id.iv_derect_link_back_btn);
        list = (MyListView) findViewById(R.id.lv_pderect_link_list);
        // Only pull-to-refresh is used; loading more is off and onLoadMore does nothing.
        list.setPullLoadEnable(false);
        initData();
        initListener();
    }

    /**
     * Reads the extras to pass on later, starts a scan, and fills the list from whatever scan
     * results are available now.
     */
    private void initData() {
        wifiInfo = getIntent().getParcelableExtra("wifiInfo");
        wifiResult = getIntent().getParcelableExtra("wifiResult");
        wifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
        wifiPwd = getIntent().getStringExtra("password");

        mWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // startScan is asynchronous, so the first initList sees earlier results; a pull refresh
        // picks up newer ones.
        mWifi.startScan();
        deviceList = new ArrayList<WiFiDevice>();
        mAdapter = new DirectLinkAdapter(this, deviceList);
        list.setAdapter(mAdapter);
        initList();
    }

    private void initListener() {
        back.setOnClickListener(this);
        list.setXListViewListener(new MyListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // Waits two seconds off the UI thread to give the scan time. onPostExecute then
                // rebuilds the list and ends the refresh animation on the UI thread.
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        SystemClock.sleep(2000);
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        initList();
                        list.stopRefresh();
                    }


                };
                asyncTask.execute();
            }

            @Override
            public void onLoadMore() {

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds no device, so rows are offset by one: tapping position 3 picks
                // deviceList index 2.
                if (position == 0) {
                    return;
                }
                final WiFiDevice device = deviceList.get(position - 1);
                // Makes sure APP has a live activity to host the progress dialog, which the user
                // cannot cancel while the join runs.
                if (APP.CurActive() == null || APP.CurActive().isFinishing()) {
                    APP.SetCurActive(DirectLinkActivity.this);
                }
                APP.setProgressCancelable(false);
                APP.ShowProgess(FunSDK.TS("Direct_Link_Device"));
                // If the connection request itself fails, the progress is hidden at once and no
                // polling starts.
                if (WifiConnect.getInstanceByWifiManager(mWifi).connectByDefault(device.ssid)) {
                    BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
                        public void run() {
                            // Polls every 500 ms: success needs the current SSID, normalized with
                            // initSSID, to equal the device SSID, and Wi-Fi to be on. The SSID is
                            // checked before the timeout, so with 5000 ms the loop makes about
                            // eleven checks before it sends what=0.
                            long startTime = System.currentTimeMillis();
                            for (; ; ) {
                                long endTime = System.currentTimeMillis();
                                if (MyUtils.initSSID(mWifi.getConnectionInfo().getSSID()).equals(device.ssid) && mWifi.isWifiEnabled()) {
                                    // Waits two seconds after the match before reporting success,
                                    // then hands the device to the handler as msg.obj.
                                    SystemClock.sleep(2000);
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = device;
                                    handler.sendMessage(message);
                                    break;
                                }

                                if ((endTime - startTime) >= DEFAULT_TIMEOUT_MS) {
                                    handler.sendEmptyMessage(0);
                                    break;
                                }
                                SystemClock.sleep(500);
                            }
                        }
                    }, 4);
                } else {
                    APP.HideProgess();
                    Toast.makeText(DirectLinkActivity.this, FunSDK.TS("Wifi_Connect_Failed"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Bound to the main looper so the poll thread can report from the background; both outcomes
     * hide the progress dialog first.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            APP.HideProgess();
            switch (msg.what) {
                case 0:
                    Toast.makeText(DirectLinkActivity.this, FunSDK.TS("EE_DVR_SDK_TIMEOUT"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Intent intent = new Intent(DirectLinkActivity.this, QuickConfigResultActivity.class);
                    intent.putExtra("wifiInfo", wifiInfo);
                    intent.putExtra("wifiResult", wifiResult);
                    intent.putExtra("wifiDhcp", wifiDhcp);
                    intent.putExtra("password", wifiPwd);
                    // linkType 1 marks this direct-link flow for the result screen, sent along
                    // with the extras this screen received, unchanged.
                    intent.putExtra("linkType", 1);
                    intent.putExtra("wiFiDevice", (WiFiDevice) msg.obj);
                    startActivity(intent);
                    DirectLinkActivity.this.finish();
                    break;
            }


        }
    };


    /**
     * Rebuilds deviceList from the latest scan results. It skips SSIDs that are empty or the
     * literal "0x" and keeps those that contain any Define.WIFI_FIND_PREFIX entry, ignoring case.
     * It drops devices that WiFiDevice.findBySsidAndMac already knows or that are already in the
     * list.
     */
    private void initList() {
        deviceList.clear();
        List<ScanResult> results = mWifi.getScanResults();
        for (ScanResult result : results) {
            if (MyUtils.isEmpty(result.SSID) || result.SSID.equals("0x")) {
                continue;
            }
            boolean isDevice = false;
            for (String prefix : Define.WIFI_FIND_PREFIX) {
                // Both sides are lower-cased and contains is used rather than startsWith, so e.g.
                // a prefix "abc" would match an SSID "MyABC_01".
                if (result.SSID.toLowerCase().contains(prefix.toLowerCase())) {
                    isDevice = true;
                    break;
                }
            }

            if (isDevice) {
                WiFiDevice device = new WiFiDevice();
                device.ssid = MyUtils.initSSID(result.SSID);
                device.mac = result.BSSID;

                if (WiFiDevice.findBySsidAndMac(device) == null) {
                    // contains relies on WiFiDevice.equals to spot a device already added from an
                    // earlier scan result.
                    if (deviceList.contains(device)) {
                        continue;
                    }


                    deviceList.add(device);

                }

            }

        }
        // Needed because the adapter holds this same list object, which was cleared and refilled
        // in place.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnClicked(int v) {
        switch (v) {
            case R.id.iv_derect_link_back_btn:
                this.finish();
                break;
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
