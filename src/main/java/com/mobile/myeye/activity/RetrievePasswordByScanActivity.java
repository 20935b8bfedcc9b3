/*
 * Offers two ways to reset a device password: scan a device QR code and send its text to a web
 * service, or pick a device from a LAN search and check whether it supports the reset. The scan
 * path starts in OnClicked with a camera permission check and opens CaptureActivity. It returns
 * through onActivityResult to requestCheckCode, whose OkHttp callback posts a Message to mHandler
 * for display. The LAN path runs searchDevice, and the search result in OnFunSDKResult fills list.
 * A tap then queries GetSafetyAbility, and that reply decides whether RetrievePasswordActivity
 * opens. list is shared by the adapter, the tap listener and the result handler, which reads it by
 * the index sent with the query.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.SearchDeviceResultAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.MyListView;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordByScanActivity extends BaseActivity {

    private MyListView result;
    private SearchDeviceResultAdapter adapter;
    /**
     * Devices shown by the adapter. It is rebuilt on every search and indexed both by the tap
     * listener and by the seq of GetSafetyAbility replies.
     */
    private List<SDK_CONFIG_NET_COMMON_V2> list;

    /**
     * Bound to the main looper so the OkHttp callback in requestCheckCode, which runs on a worker
     * thread, can show Toasts and dialogs on the UI thread. msg.obj is always a MessageData built
     * by that callback: what 0 carries a phone number, 1 an email address and 2 a security code,
     * all read through getPhone.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RetrievePasswordActivity.MessageData messageData = (RetrievePasswordActivity.MessageData) msg.obj;
            // A reply without a serial number is treated as an unreadable QR code, whatever its
            // kind.
            if (MyUtils.isEmpty(messageData.getSn())) {
                Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("Illegal_QR_code"), Toast.LENGTH_LONG).show();
                return;
            }
            switch (msg.what) {
                case 0:
                    Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("code_send_to") + ":"
                            + messageData.getPhone() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("code_send_to") + ":"
                            + messageData.getPhone() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // A security code is shown in a dismissable dialog rather than a Toast, so it
                    // stays until the user has read it; the OK button only closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RetrievePasswordByScanActivity.this);
                    builder.setTitle(FunSDK.TS("code"));
                    builder.setMessage(messageData.getPhone());
                    builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
            }
        }
    };


    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.retrieve_pwd_dlg);
        init();
    }

    private void init() {
        TextView tv_way1 = (TextView) findViewById(R.id.tv_way1);
        tv_way1.setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("skill_dev_code_reset_pwd"));
        TextView tv_way2 = (TextView) findViewById(R.id.tv_way2);
        tv_way2.setText(FunSDK.TS("way") + " 2:" + FunSDK.TS("local_network_reset_pwd"));
        ((TextView) findViewById(R.id.retrieve_pwd_btn)).setText(FunSDK.TS("skill_QR_code"));
        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        //Display LAN device
        result = (MyListView) findViewById(R.id.pslv_search_result);
        result.setPullLoadEnable(false);
        result.setPullRefreshEnable(true);
        list = new ArrayList<>();
        adapter = new SearchDeviceResultAdapter(this, list);
        adapter.isRetrievePwd(true);
        result.setAdapter(adapter);
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not a device entry, so row n maps to list index n - 1; for example,
                // tapping row 3 queries list.get(2).
                if (position > 0) {
                    SDK_CONFIG_NET_COMMON_V2 device = list.get(position - 1);
                    APP.ShowProgess(FunSDK.TS("Waiting2"));
                    // The list index is passed as the last argument, and OnFunSDKResult reads it
                    // back as msgContent.seq to find which device the GetSafetyAbility reply
                    // belongs to.
                    FunSDK.DevConfigJsonNotLogin(GetId(), G.ToString(device.st_14_sSn), "GetSafetyAbility", "", 1650, -1, 0, 5000,  position - 1);
                }
            }
        });

        result.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // searchDevice clears list, so notifying right after empties the view until the
                // new search result arrives.
                searchDevice();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {

            }
        });
        searchDevice();
    }

    /**
     * Starts an asynchronous LAN search whose devices arrive later in OnFunSDKResult, which also
     * hides the progress dialog. The list is cleared first so each search shows only devices from
     * its own reply, and the dialog cannot be cancelled meanwhile.
     */
    private void searchDevice() {
        list.clear();
        APP.SetCurActive(RetrievePasswordByScanActivity.this);
        APP.setProgressCancelable(false);
        APP.ShowProgess(FunSDK.TS("LOADING"));
        FunSDK.DevSearchDevice(GetId(), 0, 0);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.retrieve_pwd_btn:
                // Request code 1 is shared by the scanner launch and the permission request.
                // onRequestPermissionsResult opens the scanner once permission is granted, so a
                // first tap without permission needs no second tap.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(RetrievePasswordByScanActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan carries its text under core_result, and an empty text is ignored
        // so no request is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String res = data.getStringExtra("core_result");
            if (!MyUtils.isEmpty(res)) {
                requestCheckCode(res);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed call, and progress is hidden first so the dialog does not
        // stay up. A failed GetSafetyAbility query is reported as the device not supporting reset,
        // while other errors go to ErrorManager.
        if (msg.arg1 < 0) {
            APP.HideProgess();
            if ("GetSafetyAbility".equals(msgContent.str)) {
                Toast.makeText(this, FunSDK.TS("dev_not_support_reset_devPwd"), Toast.LENGTH_SHORT).show();
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            }
            return 0;
        }
        switch (msg.what) {
            // device search result
            case 5126:
                // arg2 is the number of devices found; zero only shows a message, but the refresh
                // animation and progress are still ended below.
                if (msg.arg2 == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                } else {
                    // Each slot gets an empty struct before G.BytesToObj copies the raw reply into
                    // them. Entries that list.contains already reports are skipped.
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
                if (result != null && result.isRefresh()) {
                    result.stopRefresh();
                }
                APP.HideProgess();
                break;

            // JSON config result
            case 5150:
                APP.HideProgess();
                if ("GetSafetyAbility".equals(msgContent.str)) {
                    HandleConfigData info = new HandleConfigData();
                    if (info.getDataObj(G.ToStringJson(msgContent.pData), GetSafetyAbility.class)) {
                        GetSafetyAbility ability = (GetSafetyAbility) info.getObj();
                        SDK_CONFIG_NET_COMMON_V2 device = list.get(msgContent.seq);
                        if (device != null) {
                            // Both abilities are folded into one stored code per serial. Neither
                            // positive stores 0; with VerifyQRCode 0 or 2, Question 0, 1 or 2 is
                            // stored as is; with VerifyQRCode 1 it becomes 3, 4 or 5. For example,
                            // VerifyQRCode 1 with Question 2 stores 5. Other combinations write
                            // nothing, and the earlier stored value stays.
                            if (ability.getQuestion() <= 0 && ability.getVerifyQRCode() <= 0) {
                                SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                            } else {
                                if (ability.getVerifyQRCode() == 0 || ability.getVerifyQRCode() == 2) {
                                    if (ability.getQuestion() == 0) {
                                        SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                                    } else if (ability.getQuestion() == 1) {
                                        SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 1);
                                    } else if (ability.getQuestion() == 2) {
                                        SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 2);
                                    }
                                } else if (ability.getVerifyQRCode() == 1) {
                                    if (ability.getQuestion() == 0) {
                                        SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 3);
                                    } else if (ability.getQuestion() == 1) {
                                        SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 4);
                                    } else if (ability.getQuestion() == 2) {
                                        SPUtil.getInstance(getApplicationContext()).setSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 5);
                                    }
                                }
                            }
                            // The code is read back with default 0. Only 4 and 5 (VerifyQRCode 1
                            // with Question 1 or 2) open RetrievePasswordActivity for this serial,
                            // while 3 (VerifyQRCode 1, Question 0) and lower show the
                            // not-supported message.
                            int type = SPUtil.getInstance(this).getSettingParam(G.ToString(device.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                            if (type > 3) {
                                Intent intent = new Intent(RetrievePasswordByScanActivity.this, RetrievePasswordActivity.class);
                                intent.putExtra("DevSN", G.ToString(device.st_14_sSn));
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, FunSDK.TS("dev_not_support_reset_devPwd"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if ("GetVerifyQRCode".equals(msgContent.str)) {
                    // The text under GetVerifyQRCode.VerifyQRCode.Text takes the same
                    // requestCheckCode path as a scanned code; a parse failure leaves res null,
                    // and nothing is sent.
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        String res = null;
                        try {
                            JSONObject json = new JSONObject(G.ToString(msgContent.pData));
                            JSONObject object = json.optJSONObject("GetVerifyQRCode");
                            res = object.optJSONObject("VerifyQRCode").optString("Text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (res != null) {
                            requestCheckCode(res);
                        }
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * URL-encodes the text as UTF-8, builds the URL with MyUtils.getRequestCodeUrl and sends an
     * asynchronous GET with a 10 second connect and 20 second read timeout. The reply is parsed on
     * OkHttp's worker thread and checked for notifyPhone, then notifyEmail, then securityCode.
     * Only the first key present is forwarded, with the sn field, to mHandler as what 0, 1 or 2,
     * and a reply with none of them shows nothing.
     */
    public void requestCheckCode(final String text) {
        try {
            String encodedText = URLEncoder.encode(text, "UTF-8");
            String requestUrl = MyUtils.getRequestCodeUrl(RetrievePasswordByScanActivity.this, encodedText);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().
                    get().
                    url(requestUrl).
                    build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("notifyPhone")) {
                            String phone = json.optString("notifyPhone");
                            String sn = json.optString("sn");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = new RetrievePasswordActivity.MessageData(sn, phone);
                            mHandler.sendMessage(message);
                        } else if (json.has("notifyEmail")) {
                            String email = json.optString("notifyEmail");
                            String sn = json.optString("sn");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = new RetrievePasswordActivity.MessageData(sn, email);
                            mHandler.sendMessage(message);
                        } else if (json.has("securityCode")) {
                            String code = json.optString("securityCode");
                            String sn = json.optString("sn");
                            Message message = new Message();
                            message.what = 2;
                            message.obj = new RetrievePasswordActivity.MessageData(sn, code);
                            mHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request made in OnClicked; a denied or empty result leaves the screen as it
        // is.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(RetrievePasswordByScanActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    }

}
