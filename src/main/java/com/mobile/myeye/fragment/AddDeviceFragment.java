/*
 * Shows a form for adding a device by serial number, IP address or domain, with an optional port,
 * user name and password. On submit it fills an SDBDeviceInfo and passes it to
 * FunSDK.SysAddDevice. Fields come from typing or from a QR code read in CaptureActivity; when the
 * camera permission is missing it is requested first, and the scanner opens in
 * onRequestPermissionsResult. FunSDK replies asynchronously to OnFunSDKResult under the userId
 * registered in onAttachFragment. After a successful add the device goes to the host
 * NewDeviceList, the form is cleared and, for an internet login, a broadcast is sent. The info and
 * MD5Pwd fields link submit, the scan result and that reply.
 */
package com.mobile.myeye.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.mobile.myeye.activity.RetrievePasswordByScanActivity;
import com.mobile.myeye.activity.SearchDeviceResultActivity;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.dialog.NewDeviceList;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.ui.controls.XCRoundRectImageView;

import java.util.List;

/**
 * The two-argument constructor takes the host NewDeviceList and activity, while an instance built
 * with the no-argument constructor has mNewDeviceList null, so every use of mNewDeviceList checks
 * it for null first.
 */
@SuppressLint("ValidFragment")
public class AddDeviceFragment extends BaseFragment implements View.OnClickListener, IFunSDKResult, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code shared by the camera permission request and the scanner activity, so
     * onRequestPermissionsResult and onActivityResult both key on it.
     */
    private static final int SCANSQUARE_REQUESTCODE = 1;
    /**
     * Used only in onRequestPermissionsResult to relaunch the scanner; onActivityResult handles
     * only SCANSQUARE_REQUESTCODE and ignores results with this code.
     */
    private static final int SCANSQUARE_REQUEST_PWD = 2;
    protected XCRoundRectImageView returnBtn;
    protected EditText devNameEt;
    protected RelativeLayout devSnRl;
    protected EditText devSnEt;
    protected LinearLayout hideLayout;
    protected EditText devUsernameEt;
    protected EditText devPasswordEt;
    protected CheckBox seniorIv;
    protected Button searchBtn;
    protected XCRoundRectImageView submitBtn;
    protected CheckBox ddnsIv;
    protected TextView ddnsTv;
    protected EditText devPortEt;
    protected RelativeLayout devPortRl;
    protected TextView seniorTv;
    protected boolean showFlag = false;
    protected TextView testTv;
    /**
     * Created anew on each submit and read again in OnFunSDKResult when the add succeeds, so it
     * must still describe the last submitted device when the SDK reply arrives.
     */
    protected SDBDeviceInfo info;
    private ImageButton coreBtn;
    /**
     * Password text taken from a scanned QR code, or null when nothing was scanned since the last
     * initInput.
     */
    private String MD5Pwd;
    private FragmentActivity mActivity;
    private NewDeviceList mNewDeviceList;

    public AddDeviceFragment() {
    }

    /**
     * Keeps the host so that cancel and a successful add can reset its title, hide the add form
     * and hand it the new device.
     */
    public AddDeviceFragment(NewDeviceList fragment, FragmentActivity activity) {
        this.mNewDeviceList = fragment;
        this.mActivity = activity;
    }

    @Override
    public void onAttachFragment() {
        // Registers with FunSDK only once per instance; the returned userId routes the
        // SysAddDevice and SysGetDevState replies back to OnFunSDKResult.
        if (userId == -1) {
            userId = FunSDK.RegUser(this);
        }
        // A fragment the framework recreates with the no-argument constructor gets its activity here.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.local_add_device_by_sn, container, false);
        // initListener needs every field that initView sets, so the two calls must stay in this
        // order.
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        initView(view);
        initListener();

        return view;
    }

    /**
     * The view is built in onCreateView above, so nothing is returned here.
     */
    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void initView(View view) {
        devSnRl = (RelativeLayout) view.findViewById(R.id.rl_device_sn_sn);
        devPortRl = (RelativeLayout) view.findViewById(R.id.rl_device_sn_port);
        devNameEt = (EditText) view.findViewById(R.id.et_device_sn_name);
        devSnEt = (EditText) view.findViewById(R.id.et_device_sn_sn);
        coreBtn = (ImageButton) view.findViewById(R.id.ib_core_btn);
        hideLayout = (LinearLayout) view.findViewById(R.id.ll_device_sn_input_hide);
        devPortEt = (EditText) view.findViewById(R.id.et_device_sn_port);
        devUsernameEt = (EditText) view.findViewById(R.id.et_device_sn_username);
        devPasswordEt = (EditText) view.findViewById(R.id.et_device_sn_password);
        devPasswordEt.setTypeface(Typeface.DEFAULT);
        seniorIv = (CheckBox) view.findViewById(R.id.iv_device_sn_senior);
        seniorTv = (TextView) view.findViewById(R.id.tv_device_sn_senior);
        ddnsIv = (CheckBox) view.findViewById(R.id.iv_device_ddns);
        ddnsTv = (TextView) view.findViewById(R.id.tv_device_ddns);
        testTv = (TextView) view.findViewById(R.id.tv_test);
        submitBtn = (XCRoundRectImageView) view.findViewById(R.id.submit_btn);
        submitBtn.setText(FunSDK.TS("OK"));
        returnBtn = (XCRoundRectImageView) view.findViewById(R.id.return_btn);
        returnBtn.setText(FunSDK.TS("Cancel"));
        searchBtn = (Button) view.findViewById(R.id.search_btn);


        // The advanced block starts hidden and follows seniorIv, and the port row likewise follows
        // ddnsIv; see onCheckedChanged.
        hideLayout.setVisibility(View.GONE);
        devPortEt.setHint(FunSDK.TS("Info_First"));
        testTv.setVisibility(View.GONE);

        devPortRl.setVisibility(View.GONE);
        devNameEt.setFilters(new InputFilter[]{MyUtils.getFilter(30)});

        view.findViewById(R.id.retrieve_pwd_btn).setOnClickListener(this);
        view.findViewById(R.id.quick_config_btn).setOnClickListener(this);

        // The retrieve-password button is shown only for an internet login or a local login.
        if (DataCenter.Instance().getLoginAttribute().isLoginByInternet()
                || DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_LOCAL) {
            view.findViewById(R.id.retrieve_pwd_btn).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.retrieve_pwd_btn).setVisibility(View.GONE);
        }
    }

    private void initListener() {
        coreBtn.setOnClickListener(this);
        testTv.setOnClickListener(this);
        seniorIv.setOnCheckedChangeListener(this);
        seniorTv.setOnClickListener(this);
        ddnsIv.setOnCheckedChangeListener(this);
        ddnsTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        // The port hint follows the kind of address: an IP or URL asks for a port, a serial number
        // makes it optional, and any other text clears the port and shows the first-step hint.
        devSnEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (MyUtils.isIP(editable.toString()) || MyUtils.isURL(editable.toString())) {
                    devPortEt.setHint(FunSDK.TS("Enter_Device_Port"));
                } else if (MyUtils.isSn(editable.toString())) {
                    devPortEt.setHint(FunSDK.TS("DMZPortOptional"));
                } else {
                    devPortEt.setText("");
                    devPortEt.setHint(FunSDK.TS("Info_First"));
                }
            }
        });
        // Typed port text is kept only while the address field holds an IP, URL or serial number;
        // otherwise each insertion is replaced by empty text. Deletions still pass, and
        // LengthFilter(5) caps the port at five characters.
        devPortEt.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String sn = devSnEt.getText().toString();
                //ip、url或序列号状态下可输入
                if (MyUtils.isIP(sn) || MyUtils.isURL(sn) || MyUtils.isSn(sn)) {
                    return source;
                }
                return "";
            }
        }, new InputFilter.LengthFilter(5)});
    }

    /**
     * Dispatches every click wired in initView and initListener by view id; a case that fails
     * validation breaks out early and leaves the form as it is.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_core_btn:

                // With the camera granted the scanner opens at once; otherwise the permission
                // request reuses the scan request code, and onRequestPermissionsResult opens the
                // scanner if the user grants it.
                if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    startActivityForResult(intent, SCANSQUARE_REQUESTCODE);

                } else {
                    //弹出对话框获取相机权限
                    // 没有赋予权限
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SCANSQUARE_REQUESTCODE);

                }
                break;
            case R.id.retrieve_pwd_btn:
                startActivity(new Intent(mActivity, RetrievePasswordByScanActivity.class));
                break;
            case R.id.search_btn:
                Intent intent = new Intent(activity, SearchDeviceResultActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.quick_config_btn:
                // Quick config sends the Wi-Fi the phone is on (its scan result gives the security)
                // with the password asked for here; off Wi-Fi there is nothing to send.
                final WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final String ssid = MyUtils.initSSID(wifi.getConnectionInfo().getSSID());
                List<ScanResult> results = wifi.getScanResults();
                ScanResult found = null;
                // A null scan list counts as no match; with several entries of the same SSID the
                // last one is kept.
                for (int i = 0; results != null && i < results.size(); i++) {
                    if (results.get(i).SSID.equals(ssid)) {
                        found = results.get(i);
                    }
                }
                if (found == null) {
                    Toast.makeText(activity, FunSDK.TS("Wifi_Connect_Failed2"), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Copied into a final local so the dialog listener can read it.
                final ScanResult wifiResult = found;
                new SweetAlertDialog(activity, SweetAlertDialog.INPUT_TYPE).setTitleText(ssid)
                        .setContentText(FunSDK.TS("Input_Wifi_Password")).setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmText(FunSDK.TS("OK")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Intent it = new Intent(activity, QuickConfigResultActivity.class);
                        // Connection and DHCP info are read again when the user confirms, while
                        // the scan entry is the one found before the dialog opened.
                        it.putExtra("wifiInfo", wifi.getConnectionInfo());
                        it.putExtra("wifiResult", wifiResult);
                        it.putExtra("wifiDhcp", wifi.getDhcpInfo());
                        it.putExtra("password", sDialog.getInputText());
                        it.putExtra("linkType", 0);
                        it.putExtra("versionStyle", Define.WIFI_CONFIG_GENERATION_ONE);
                        activity.startActivity(it);
                    }
                }).show();
                break;
            case R.id.submit_btn:
                // info is replaced on every press, before validation, so the success callback sees
                // the object from the last press.
                info = new SDBDeviceInfo();
                String devName = devNameEt.getText().toString().trim();
                // Holds the serial number, IP or domain typed in the address field.
                String mac = devSnEt.getText().toString().trim();
                String port = devPortEt.getText().toString().trim();
                String userName = devUsernameEt.getText().toString().trim();
                String pwd = devPasswordEt.getText().toString().trim();

                info.isOnline = true;

                if (MyUtils.isEmpty(devName)) {
                    devNameEt.setError(FunSDK.TS("Info_Error1"));
                    break;
                }

                if (MyUtils.isEmpty(mac)) {
                    devSnEt.setError(FunSDK.TS("Info_Error1"));
                    break;
                }


                // An IP or URL with a valid integer port uses that port and otherwise gets 34567;
                // any other address uses a valid integer port and otherwise gets 0. For example,
                // an IP with an empty port gives 34567, and a serial number with port "8000" gives
                // 8000. A port that MyUtils.isInteger accepts but parseInt rejects also falls back
                // to 34567.
                try {
                    if (MyUtils.isIP(mac) || MyUtils.isURL(mac)) {//当是ip、域名状态时
                        if (!MyUtils.isEmpty(port) && MyUtils.isInteger(port)) {//如果端口号不为空，并且为正整数
                            info.st_6_nDMZTcpPort = Integer.parseInt(port);//存入此数据
                        } else {
                            info.st_6_nDMZTcpPort = 34567;
                        }
                    } else if (MyUtils.notEmpty(port) && MyUtils.isInteger(port)) {
                        info.st_6_nDMZTcpPort = Integer.parseInt(port);
                    } else {
                        info.st_6_nDMZTcpPort = 0;
                    }
                } catch (NumberFormatException e) {
                    info.st_6_nDMZTcpPort = 34567;
                }

                // A serial number is stored as typed, and an IP or URL gets ":" and the port
                // appended, so a host with an empty port becomes "host:34567"; any other text is
                // marked invalid and nothing is sent.
                if (MyUtils.isSn(mac)) {//纯序列号状态不处理
                    G.SetValue(info.st_0_Devmac, mac);
                } else if (MyUtils.isIP(mac) || MyUtils.isURL(mac)) {
                    G.SetValue(info.st_0_Devmac, mac + ":" + info.st_6_nDMZTcpPort);
                } else {
                    devSnEt.setError(FunSDK.TS("Info_Invalid"));
                    break;
                }

                // An empty user name becomes "admin"; "default" and "guest" in any letter case,
                // and "666666", are refused with an error on the field.
                if (MyUtils.isEmpty(userName)) {
                    G.SetValue(info.st_4_loginName, "admin");
                } else if ("default".equals(userName.toLowerCase()) || "666666".equals(userName) || "guest".equals(userName.toLowerCase())) {
                    devUsernameEt.setError(FunSDK.TS("UserName_illegal"));
                    break;
                } else {
                    G.SetValue(info.st_4_loginName, userName);

                }

                // An empty password is stored as empty; a password still equal to the scanned
                // MD5Pwd gets the "MD5_" prefix, and a typed or edited one is stored as entered.
                if (MyUtils.isEmpty(pwd)) {
                    G.SetValue(info.st_5_loginPsw, "");
                } else {
                    if (MD5Pwd != null && pwd.equals(MD5Pwd)) {
                        G.SetValue(info.st_5_loginPsw, "MD5_" + pwd);

                    } else {
                        G.SetValue(info.st_5_loginPsw, pwd);

                    }
                }

                G.SetValue(info.st_1_Devname, devName);
                info.st_7_nType = 0;

                // The progress dialog needs a live current activity, so this fragment's activity
                // becomes current when none is set or the current one is finishing.
                if (APP.CurActive() == null
                        || APP.CurActive().isFinishing()) {
                    APP.SetCurActive(activity);
                }
                // The progress cannot be cancelled by the user; OnFunSDKResult hides it on any
                // reply.
                APP.setProgressCancelable(false);
                APP.ShowProgess(FunSDK.TS("Adding_Device"));
                // The add is asynchronous and its result arrives in OnFunSDKResult. The local
                // credentials are stored and the host title is reset right away, before that
                // reply.
                FunSDK.SysAddDevice(userId, G.ObjToBytes(info), "", "", 0);
                FunSDK.DevSetLocalPwd(G.ToString(info.st_0_Devmac), G.ToString(info.st_4_loginName), G.ToString(info.st_5_loginPsw));
                if (mNewDeviceList != null) {
                    mNewDeviceList.setTitle(FunSDK.TS("DeviceList"));
                }
                break;
            case R.id.tv_device_ddns:
                ddnsIv.toggle();
                break;
            case R.id.tv_device_sn_senior:
                seniorIv.toggle();
                break;
            // The inputs stay filled; only a successful add clears them through initInput.
            case R.id.return_btn:
                if (mNewDeviceList != null) {
                    mNewDeviceList.setTitle(FunSDK.TS("DeviceList"));
                    mNewDeviceList.setAddDevShow(false);
                }
                break;
            case R.id.tv_test:
                String sn = devSnEt.getText().toString();
                if (MyUtils.isSn(sn) || MyUtils.isURL(sn) || MyUtils.isIP(sn)) {
                    // The address is sent with a trailing ";", and the reply is handled in
                    // OnFunSDKResult.
                    FunSDK.SysGetDevState(userId, sn + ";", 0);
                }
                break;
        }

    }

    /**
     * Puts scanned text into the address field; it does nothing before the view is built, while
     * devSnEt is still null.
     */
    public void setScanResult(String result) {
        if (devSnEt != null) {
            devSnEt.setText(result);
        }
    }

    /**
     * Called after a successful add. Clearing MD5Pwd keeps a later typed password from being taken
     * for a scanned one; checkbox states and hidden rows are left as they are.
     */
    public void initInput() {
        devNameEt.setText("");
        devSnEt.setText("");
        devPortEt.setText("");
        devPortEt.setHint(FunSDK.TS("Info_First"));
        devUsernameEt.setText("");
        devPasswordEt.setText("");
        MD5Pwd = null;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every reply hides the progress first; a negative arg1 is shown by ErrorManager and ends
        // handling.
        APP.HideProgess();
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1,
                    msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            // The toast text depends only on whether arg1 is zero.
            case 5009: {
                if (msg.arg1 == 0) {
                    Toast.makeText(activity, "不在线", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "在线", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5004: {//设备添加成功
                // The device is handed on before initInput clears the fields; info itself is kept,
                // and its st_0_Devmac goes into the broadcast below.
                if (mNewDeviceList != null && info != null) {
                    mNewDeviceList.addDevResult(info);
                }
                initInput();
                if (mNewDeviceList != null) {
                    mNewDeviceList.setAddDevShow(false);
                }

                // Only for an internet login, other receivers are told through the
                // "com.mobile.myeye.update_device" broadcast, which carries the serial and the add
                // flag.
                if (DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
                    Intent intent = new Intent("com.mobile.myeye.update_device");
                    intent.putExtra("device_sn", G.ToString(info.st_0_Devmac));
                    intent.putExtra("device_update_flag", Define.DEVICE_ADD_FLAG);
                    activity.sendBroadcast(intent);
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.iv_device_sn_senior:
                if (checked) {
                    hideLayout.setVisibility(View.VISIBLE);
                    devPortEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else {
                    hideLayout.setVisibility(View.GONE);
                    devPortEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                break;
            case R.id.iv_device_ddns:
                if (checked) {
                    devSnEt.setHint(FunSDK.TS("Enter_Device_Info"));
                    devPortRl.setVisibility(View.VISIBLE);
                    coreBtn.setVisibility(View.GONE);
                } else {
                    devSnEt.setHint(FunSDK.TS("Serial_Num"));
                    devPortRl.setVisibility(View.GONE);
                    coreBtn.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * 授权回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since each request here asks for the camera
        // alone; a denial does nothing.
        if (requestCode == SCANSQUARE_REQUESTCODE) {
            //扫描设备二维码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限请求成功走此方法
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                startActivityForResult(intent, SCANSQUARE_REQUESTCODE);
            }
        } else if (requestCode == SCANSQUARE_REQUEST_PWD) {
            //扫描密码二维码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                startActivityForResult(intent, SCANSQUARE_REQUEST_PWD);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == SCANSQUARE_REQUESTCODE) {

            String result = data.getStringExtra("core_result");//编码后的二维码数据
            // Link text must split on "sv=" into exactly two parts; the part after it is decoded
            // by FunSDK.DecQRCodeDevInfo and split on "&". Three fields give the serial and then
            // the password and user name in either order, and two fields give the serial and user
            // name. Text that is not a link is accepted only as a serial number.
            if (result.contains("http")) {
                if (result.split("sv=").length == 2) {
                    String[] strings = FunSDK.DecQRCodeDevInfo(result.split("sv=")[1]).split("&");//解devInfo
                    if (strings.length == 3) {
                        // A serial field without exactly one "=" leaves the address field
                        // unchanged.
                        if (strings[0].contains("sn=") && strings[0].split("=", -1).length == 2) {
                            devSnEt.setText(strings[0].split("=", -1)[1].trim());
                        }

                        // A second field containing "pw" with exactly one "=" holds the password
                        // and puts the user name third; otherwise the user name is second and the
                        // password third.
                        if (strings[1].contains("pw") && strings[1].split("=", -1).length == 2) {
                            devPasswordEt.setText(strings[1].split("=", -1)[1].trim());
                            devUsernameEt.setText(fieldValue(strings[2]));
                        } else {
                            devUsernameEt.setText(fieldValue(strings[1]));
                            devPasswordEt.setText(fieldValue(strings[2]));
                        }
                        // Opens the advanced block so the filled credentials are visible, and
                        // records the password as MD5Pwd so that submit marks it with "MD5_" if it
                        // is left unchanged.
                        seniorIv.setChecked(true);
                        MD5Pwd = devPasswordEt.getText().toString();
                    } else if (strings.length == 2) {
                        devSnEt.setText(fieldValue(strings[0]));
                        devUsernameEt.setText(fieldValue(strings[1]));
                    } else {
                        Toast.makeText(mActivity, FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mActivity, FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_SHORT).show();
                }


            } else if (MyUtils.isSn(result)) {
                setScanResult(result);
            } else {
                Toast.makeText(mActivity, FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /** The value of a scanned "key=value" field, or "" when the field has no "=". */
    private static String fieldValue(String field) {
        // The -1 limit keeps trailing empty parts, so "user=" gives an empty value; with more than
        // one "=" only the text between the first and second is returned, so "pw=a=b" gives "a".
        String[] parts = field.split("=", -1);
        return parts.length > 1 ? parts[1].trim() : "";
    }

}
