/*
 * Drives a device password recovery view: it searches the local network for devices, lists them,
 * and when one is tapped asks that device, without logging in, for its safety abilities to decide
 * whether the recovery activity may open. Every SDK reply arrives in OnFunSDKResult under the
 * handle returned by FunSDK.RegUser. The device list is shared with the adapter, and the tapped
 * position travels as the request sequence so the reply can find its device again. A button starts
 * a QR capture activity, asking for camera permission first if needed. QR text can be sent to a
 * web service by requestCheckCode, whose background reply is passed through a main-thread Handler
 * that shows where a code was sent or shows a security code in a dialog.
 */
package com.mobile.myeye.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.RetrievePasswordActivity;
import com.mobile.myeye.adapter.SearchDeviceResultAdapter;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePwdDlg implements IFunSDKResult{

    /**
     * Host activity, used for toasts, dialogs, preferences, and for starting the scanner and
     * recovery activities so their results return to it.
     */
    private Activity mContext;
    /**
     * Layout supplied by the caller; all views are looked up in it rather than inflated here.
     */
    private View mView;
    private final LayoutInflater inflater;
    private Button mBtnRetrievePwd;
    private MyListView result;
    private SearchDeviceResultAdapter adapter;
    /**
     * Backing list of the adapter, so every change must be followed by notifyDataSetChanged; the
     * config reply indexes into it by the tapped position.
     */
    private List<SDK_CONFIG_NET_COMMON_V2> list;
    /**
     * SDK user handle from RegUser; it is passed to every FunSDK call so that the replies are
     * delivered to OnFunSDKResult.
     */
    private int _user;

    public RetrievePwdDlg(Activity context, View mView){
        mContext = context;
        this.mView = mView;
        inflater = LayoutInflater.from(context);
        // init must run before searchDevice, because searchDevice clears the list that init
        // creates; _user must also be assigned before the search uses it.
        init();
        _user = FunSDK.RegUser(this);
        // 开始搜索设备
        searchDevice();
    }

    private void init(){
        ((TextView)mView.findViewById(R.id.tv_way1)).setText(FunSDK.TS("way")+" 1:" + FunSDK.TS("skill_dev_code_reset_pwd"));
        ((TextView)mView.findViewById(R.id.tv_way2)).setText(FunSDK.TS("way")+" 2:" + FunSDK.TS("local_network_reset_pwd"));

        mBtnRetrievePwd = (Button) mView.findViewById(R.id.retrieve_pwd_btn);
        mBtnRetrievePwd.setText(FunSDK.TS("skill_QR_code"));

        result = (MyListView)mView.findViewById(R.id.pslv_search_result);
        // Only pull-to-refresh is used; a refresh starts a new search rather than paging.
        result.setPullLoadEnable(false);
        result.setPullRefreshEnable(true);
        list = new ArrayList<>();
        adapter = new SearchDeviceResultAdapter(mContext, list);
        adapter.isRetrievePwd(true);
        result.setAdapter(adapter);
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                if (row<=0) return; // 0 位置是 list 的头部

                int position = row-1;
                // Example: the first device appears at row 1, so position 0 is read from the list.
                SDK_CONFIG_NET_COMMON_V2 bean = list.get(position);

                // The progress indicator stays up until the 5150 reply or the error branch of
                // OnFunSDKResult hides it.
                APP.ShowProgess(FunSDK.TS("Waiting2"));
                // The position is sent as the final argument and comes back as msgContent.seq,
                // which is how the reply selects the device from the list.
                FunSDK.DevConfigJsonNotLogin(_user, G.ToString(bean.st_14_sSn),
                        "GetSafetyAbility", "", 1650, -1, 0, 5000, position);

            }
        });
        result.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Making the progress indicator non-cancelable keeps it on screen until a search
                // reply or an error hides it.
                APP.setProgressCancelable(false);
                APP.ShowProgess(FunSDK.TS("LOADING"));
                searchDevice();
                // The list was just cleared by searchDevice, so this empties the view until the
                // search results arrive.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // 第一步按钮点击事件(扫码重置密码)
        mBtnRetrievePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED){
                    // The scan result comes back to the host activity under request code 3, so
                    // that activity has to handle it.
                    mContext.startActivityForResult(new Intent(mContext, CaptureActivity.class), 3);
                } else {
                    // When permission is missing, only the request is made, under code 2; the
                    // scanner does not start by itself, so the user has to tap again after
                    // granting.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 2);
                }
            }
        });

    }

    private void searchDevice(){
        // Clearing first means results from an earlier search do not stay on screen; the new
        // results are added in the 5126 branch.
        list.clear();
        FunSDK.DevSearchDevice(_user, 0, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent) {
        // A negative arg1 marks a failed request. A failed GetSafetyAbility is reported as the
        // device not supporting recovery; every other failure is passed to ErrorManager.
        if (msg.arg1 < 0) {
            APP.HideProgess();
            if ("GetSafetyAbility".equals(msgContent.str)){
                Toast.makeText(mContext, FunSDK.TS("dev_not_support_reset_devPwd"), Toast.LENGTH_SHORT).show();
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            }
        } else {
            switch (msg.what) {
                case 5126: { // 设备搜索结果
                    // arg2 is the number of devices found. An empty result shows a toast only
                    // during a pull refresh; otherwise an array of length arg2 is decoded, and it
                    // is empty when arg2 is 0.
                    if (msg.arg2 == 0 && result != null && result.isRefresh()) {
                        Toast.makeText(mContext, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The array is filled with fresh objects before BytesToObj so that the
                        // decoder has instances to write the raw pData into.
                        SDK_CONFIG_NET_COMMON_V2[] devs = new SDK_CONFIG_NET_COMMON_V2[msg.arg2];
                        for (int i = 0; i < devs.length; i++){
                            devs[i] = new SDK_CONFIG_NET_COMMON_V2();
                        }
                        G.BytesToObj(devs , msgContent.pData);

                        for (SDK_CONFIG_NET_COMMON_V2 dev : devs) {
                            // Devices that contains judges equal to ones already listed are
                            // skipped, so repeated search replies do not add duplicate rows.
                            if (!list.contains(dev)) {
                                list.add(dev);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // The refresh header is stopped whether or not devices were found.
                    if (result != null && result.isRefresh()){
                        result.stopRefresh();
                    }
                    APP.HideProgess();
                }
                break;
                case 5150: { // 设备 JSON 配置回调
                    APP.HideProgess();
                    if ("GetSafetyAbility".equals(msgContent.str)) {
                        HandleConfigData<GetSafetyAbility> safetyData = new HandleConfigData<>();
                        if (safetyData.getDataObj(G.ToStringJson(msgContent.pData), GetSafetyAbility.class)) {
                            GetSafetyAbility ability = safetyData.getObj();

                            // seq is the list position sent with the request in the item click
                            // handler.
                            SDK_CONFIG_NET_COMMON_V2 dev = list.get(msgContent.seq);
                            if (dev != null) {
                                // 根据设备的找回密码能力记录找回方式
                                if (ability.getQuestion() <= 0 && ability.getVerifyQRCode() <= 0) {
                                    SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                                } else if (ability.getVerifyQRCode() == 0 || ability.getVerifyQRCode() == 2) {
                                    if (ability.getQuestion() == 0) {
                                        SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                                    } else if (ability.getQuestion() == 1) {
                                        SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 1);
                                    } else if (ability.getQuestion() == 2) {
                                        SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 2);
                                    }
                                } else if (ability.getVerifyQRCode() == 1) {
                                    if (ability.getQuestion() == 0) {
                                        SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 3);
                                    } else if (ability.getQuestion() == 1) {
                                        SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 4);
                                    } else if (ability.getQuestion() == 2) {
                                        SPUtil.getInstance(mContext).setSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 5);
                                    }
                                }
                                // The code is read back with a default of 0, so a combination no
                                // branch matched leaves the last stored value for that serial
                                // number, or 0 if none was stored.
                                int showTipCode = SPUtil.getInstance(mContext).getSettingParam(G.ToString(dev.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                                // Only codes 4 and 5 open the recovery activity, which means QR
                                // verification 1 together with question 1 or 2. Code 3 and
                                // everything below it show the not-supported toast.
                                if(showTipCode > 3){
                                    Intent intent = new Intent(mContext, RetrievePasswordActivity.class);
                                    intent.putExtra("DevSN", G.ToString(dev.st_14_sSn));
                                    mContext.startActivity(intent);
                                }else{
                                    Toast.makeText(mContext, FunSDK.TS("dev_not_support_reset_devPwd"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else if ("GetVerifyQRCode".equals(msgContent.str)) {
                        // An empty payload is ignored. The QR text is read from
                        // GetVerifyQRCode.VerifyQRCode.Text and then sent to the web service.
                        if (msgContent.pData != null && msgContent.pData.length > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(G.ToString(msgContent.pData));
                                String qrCode = jsonObject.optJSONObject("GetVerifyQRCode").optJSONObject("VerifyQRCode").optString("Text");
                                if (qrCode != null) {
                                    requestCheckCode(qrCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * 请求验证码
     *
     * @param deviceId 二维码内容
     */
    public void requestCheckCode(String deviceId) {
        try {
            // The QR text is URL-encoded so that it can be placed in the request URL built by
            // MyUtils.
            String base64UrlEncode = URLEncoder.encode(deviceId, "UTF-8");

            String urlAll = MyUtils.getRequestCodeUrl(mContext,base64UrlEncode);

            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).build();

            Request request = new Request.Builder()
                    .get()
                    .url(urlAll)
                    .build();
            Call call = httpClient.newCall(request);
            // enqueue runs the callbacks on an OkHttp worker thread, so every UI action is posted
            // to mHandler, which runs on the main looper.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, FunSDK.TS("Net_Error"), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string before it is
                    // parsed.
                    String body = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // The keys are checked in order: notifyPhone, then notifyEmail, then
                        // securityCode, giving message codes 0, 1 and 2. A reply with none of
                        // these keys shows nothing.
                        if (jsonObject.has("notifyPhone")) {
                            String notifyPhone = jsonObject.optString("notifyPhone");
                            String uid = jsonObject.optString("sn");
                            Message msg = new Message();
                            msg.what = 0;
                            // The second MessageData argument carries the phone number, the email
                            // address or the security code, and the handler reads it back through
                            // getPhone in all three cases.
                            msg.obj = new RetrievePasswordActivity.MessageData(uid,notifyPhone);
                            mHandler.sendMessage(msg);
                        } else if (jsonObject.has("notifyEmail")) {
                            String notifyEmail = jsonObject.optString("notifyEmail");
                            String uid = jsonObject.optString("sn");
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = new RetrievePasswordActivity.MessageData(uid,notifyEmail);
                            mHandler.sendMessage(msg);
                        } else if (jsonObject.has("securityCode")) {
                            String securityCode = jsonObject.optString("securityCode");
                            String uid = jsonObject.optString("sn");
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = new RetrievePasswordActivity.MessageData(uid,securityCode);
                            mHandler.sendMessage(msg);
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

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RetrievePasswordActivity.MessageData messageData = (RetrievePasswordActivity.MessageData) msg.obj;
            // An empty serial number in the service reply is treated as an illegal QR code, and
            // nothing else is shown.
            if(MyUtils.isEmpty(messageData.getSn())){
                Toast.makeText(mContext, FunSDK.TS("Illegal_QR_code"), Toast.LENGTH_LONG).show();
                return;
            }
            switch (msg.what) {
                case 0://phone
                    Toast.makeText(mContext,
                            FunSDK.TS("code_send_to") + ":" + messageData.getPhone() + "  " + FunSDK.TS("pls_check"),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1://email
                    Toast.makeText(mContext,
                            FunSDK.TS("code_send_to") + ":" + messageData.getPhone() + "  " + FunSDK.TS("pls_check"),
                            Toast.LENGTH_LONG).show();
                    break;
                case 2://security code
                    // The security code itself is shown as the dialog message; the OK button
                    // simply closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(FunSDK.TS("code"));
                    builder.setMessage(messageData.getPhone());
                    builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                default:
                    break;
            }

        }
    };
}
