/*
 * Runs the login screen for every way into the app: cloud account, WeChat or Facebook (through
 * LoginOthersWayManager), LAN, and direct connection to a device's own Wi-Fi. Each path records
 * its mode with setLoginAttribute, which updates the shared mLoginAttribute, DataCenter and
 * preferences, then sends an asynchronous FunSDK request. Results come back in OnFunSDKResult
 * keyed by msg.what, and later branches read the stored mode to decide what to save or retry. A
 * successful account login saves the user and opens MyEyeMainActivity. A direct login adds the
 * device, reads its system info and channel names, then opens MonitorActivity, asking for a new
 * device password when the device rejects the first one.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.PicUpdate;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.dialog.AppPrivacyDlg;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.userlogin.LoginAttribute;
import com.mobile.myeye.userlogin.LoginOthersWayManager;
import com.mobile.myeye.utils.CheckNetWork;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.MyToast;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.MyWifiManager;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.ui.controls.XCRoundRectImageView;

import java.util.ArrayList;

/**
 * Also receives third-party login callbacks from LoginOthersWayManager through
 * LoginResultListener, and FunSDK results through OnFunSDKResult from BaseActivity.
 */
public class LoginPageActivity extends BaseActivity implements LoginOthersWayManager.LoginResultListener {

    /**
     * Password tried first for every direct device login, both when the phone is already on the
     * device's Wi-Fi and after joining it; if the device rejects it, the user is prompted for
     * another.
     */
    private static final String DEFAULT_DEVICE_PASSWORD = "";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; every result is also
     * forwarded to mLoginOthersWayManager whatever its code.
     */
    private static final int REQUEST_REGIST_ACTIVITY = 100;
    private static final int REQUEST_BIND_ACTIVITY = 101;
    private static final int REQUEST_GOOGLE_ACTIVITY = 102;

    private EditText mPassword;
    private AutoCompleteTextView actUser;
    private ImageView mImgEye;
    private ImageView mTextWX;
    private XCRoundRectImageView mLoginBtn;

    /**
     * Tracks whether the password is shown as plain text; flipped only by the img_eye click
     * handler.
     */
    private boolean mIsShowPwd = false;
    private LoginOthersWayManager mLoginOthersWayManager;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast rather than exiting.
     */
    private long lastOnBackPressTime;
    /**
     * Built by deviceLogin and then read by the result branches and password dialogs of the direct
     * path; null until a direct login has been attempted.
     */
    private SDBDeviceInfo directDevice;
    private MyWifiManager manager;
    /**
     * Wi-Fi connection captured before the direct search, so the earlier network can be re-added
     * if joining the device's Wi-Fi fails.
     */
    private WifiInfo currentInfo;
    /**
     * SSID of the device being logged into, shown in the password prompt.
     */
    private String deviceName;
    private ImageView mTextFBL;
    // 记录登录的方式
    private LoginAttribute mLoginAttribute = new LoginAttribute();
    /**
     * Taken from the launching intent; when true the saved password is filled in, login may start
     * at once, and on success the password is kept in the User record.
     */
    private boolean isAutoLogin;// 是否是自动登录
    /**
     * Last credentials submitted; the login result branch uses them to create or update the User
     * record.
     */
    private String username, password;
    private ImageView mTextDL;
    /**
     * Rebuilt on early edits of the username so the suggestion list follows the typed prefix.
     */
    private ArrayAdapter<String> arrayAdapter;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_page);

        initView();
        initData();
        //直接创建manager
        mLoginOthersWayManager = new LoginOthersWayManager(this);
        //将监听事件的接口传递下去
        mLoginOthersWayManager.setmLoginResultListener(this);
    }

    private void initData() {
        // Extra key is read exactly as spelled here; a caller using another key gets the default
        // false.
        isAutoLogin = getIntent().getBooleanExtra("is_aoto_login", false);
        manager = MyWifiManager.getInstance(this);
        // 查看上次是什么登陆方式
        int loginType = SPUtil.getInstance(this).getSettingParam("login_type", 0);
        // Re-applies the saved type so DataCenter holds it before the check below; the same value
        // is also written back to preferences.
        setLoginAttribute(loginType);
        // Saved WeChat, Google or Facebook modes take credentials from the values parseOpenIDJson
        // stored after the last successful third-party login, and leave the fields blank; cloud,
        // local, direct and the default type fill the username field instead.
        if (DataCenter.Instance().getLoginAttribute().isLoginByInternet() && loginType != Define.LOGIN_BY_XM_CLOUD) {
            username = SPUtil.getInstance(this).getSettingParam("user_name_wechat", "");// 微信登陆过来请求时返回的
            password = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
        } else {
            actUser.setText(SPUtil.getInstance(this).getSettingParam("user_username", ""));
            if (isAutoLogin) {
                String password = SPUtil.getInstance(this).getSettingParam("user_password", "");
                mPassword.setText(password);
            } else {
                mPassword.setText("");
            }
            // Read back from the fields after trimming so the values match what is shown.
            username = actUser.getText().toString().trim();
            password = mPassword.getText().toString().trim();
        }
        //已有账号和密码时自动登录
        if (MyUtils.isEmpty(username) || MyUtils.isEmpty(password)) {
            return;
        }
        // Local and direct modes never auto-login, since login() always goes to the cloud servers.
        if (isAutoLogin && DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
            login(username, password);
        }
    }

    private void initView() {
        // Shown before any view is bound, so the dialog appears even if later setup fails.
        showPrivacyDialog();

        mLoginBtn = (XCRoundRectImageView) findViewById(R.id.btnLogin);
        mLoginBtn.setText(FunSDK.TS("Cloud"));
        mLoginBtn.setOnClickListener(this);

        actUser = (AutoCompleteTextView) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        mImgEye = (ImageView) findViewById(R.id.img_eye);
        mTextWX = (ImageView) findViewById(R.id.weixin_login);
        mTextDL = (ImageView) findViewById(R.id.direct_login);
        mTextFBL = (ImageView) findViewById(R.id.facebook_login);
        //是否支持微信登录
        if (MacroUtils.isSuportWXLogin(this)) {
            mTextWX.setVisibility(View.VISIBLE);
        }
        //是否支持facebook登录
        if (MacroUtils.isSupportFacebookLogin(this) && MyUtils.isApplicationAvilible(this, "com.facebook.katana")) {
            mTextFBL.setVisibility(View.VISIBLE);
        } else {
            mTextFBL.setVisibility(View.GONE);
        }
        actUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only edits starting at the first or second character rebuild the adapter; s is
                // the text before the change, so typing "a" into an empty field builds suggestions
                // from "".
                if (start < 2) {
                    // Apostrophes are removed before the lookup.
                    String username = s.toString().trim().replace("'", "");
                    //设置适配器
                    arrayAdapter = new ArrayAdapter<String>(LoginPageActivity.this, android.R.layout.simple_list_item_1, User.allUsernames(username));
                    actUser.setAdapter(arrayAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An exact username match fills its stored password masked and hides the eye icon;
                // no match clears the password, which in turn makes the password watcher show the
                // eye again.
                User user = User.findByUserName(s.toString());
                if (user == null) {
                    mPassword.setText("");
                } else {
                    // Forced to masked so a password loaded from a stored User is not displayed as
                    // plain text.
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setText(user.password);
                    mImgEye.setVisibility(View.GONE);
                }
            }

        });

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon is hidden only by the username watcher; it comes back whenever the
                // password is emptied.
                if (s.length() == 0) {
                    mImgEye.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void showPrivacyDialog() {
        // When NetWorkUseful returns 0 no dialog appears and the agreement flag is unchanged, so
        // the dialog is offered again on a later launch.
        if (CheckNetWork.NetWorkUseful(this) == 0) {
            return;
        }
        boolean isAgree = SPUtil.getInstance(this).getSettingParam("is_agree_app_privacy", false);
        if (!isAgree) {// 隐私政策框
            AppPrivacyDlg appPrivacyDlg = new AppPrivacyDlg();
            appPrivacyDlg.setOnAppPrivacyResultListener(new AppPrivacyDlg.OnAppPrivacyResultListener() {
                @Override
                public void onResult(boolean isAgree) {
                    // Only agreement is saved; declining leaves the flag false, so the dialog
                    // returns next time.
                    if (isAgree) {
                        SPUtil.getInstance(LoginPageActivity.this).setSettingParam("is_agree_app_privacy", true);
                    }
                }
            });
            appPrivacyDlg.show(getSupportFragmentManager(), "AppPrivacy");
        }
    }

    /**
     * Mutates the single mLoginAttribute instance, hands it to DataCenter and saves the type so
     * initData can restore it on the next launch; only cloud, WeChat, Google and Facebook count as
     * internet logins, while local and direct do not.
     */
    private void setLoginAttribute(int type) {
        boolean isByInternet = type == Define.LOGIN_BY_XM_CLOUD
                || type == Define.LOGIN_BY_WECHAT
                || type == Define.LOGIN_BY_GOOGLE
                || type == Define.LOGIN_BY_FACEBOOK;
        mLoginAttribute.setLoginType(type);
        mLoginAttribute.setLoginByInternet(isByInternet);
        DataCenter.Instance().setLoginAttribute(mLoginAttribute);
        SPUtil.getInstance(this).setSettingParam("login_type", type);
    }


    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.register_user:
                startActivityForResult(new Intent(this, RegitsterActivity.class), REQUEST_REGIST_ACTIVITY);
                break;
            case R.id.btnLogin:
                // Validation happens before setLoginAttribute, so an empty field leaves the
                // previous mode in place.
                username = actUser.getText().toString().trim();
                password = mPassword.getText().toString().trim();
                if (MyUtils.isEmpty(username)) {
                    Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MyUtils.isEmpty(password)) {
                    Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Must precede login(), which saves credentials only when the mode is cloud.
                setLoginAttribute(Define.LOGIN_BY_XM_CLOUD);
                login(username, password);
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.img_eye:
                // Selection is read before the transformation method changes and restored
                // afterwards so the cursor stays where it was.
                int index = mPassword.getSelectionStart();
                if (mIsShowPwd) {
                    mIsShowPwd = false;
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mImgEye.setImageResource(R.drawable.pwd_unchecked);
                } else {
                    mIsShowPwd = true;
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mImgEye.setImageResource(R.drawable.pwd_checked);
                }

                mPassword.setSelection(index);
                break;
            case R.id.weixin_login: {
                setLoginAttribute(Define.LOGIN_BY_WECHAT);
                // The progress dialog is hidden later by the login result or by onStop.
                mLoginOthersWayManager.loginByWeChat(this);
                APP.ShowProgess(FunSDK.TS("Logining2"));
            }
            break;

            case R.id.facebook_login: {
                setLoginAttribute(Define.LOGIN_BY_FACEBOOK);
                // Logging out first makes each tap start a fresh Facebook login.
                mLoginOthersWayManager.logoutByFacebook();
                mLoginOthersWayManager.loginByFacebook(this);
            }
            break;

            case R.id.Local_login: {
                //局域网登录
                FunSDK.MyInitNetSDK();
                setLoginAttribute(Define.LOGIN_BY_LOCAL);
                SPUtil.getInstance(this).setSettingParam("user_id", 0);
                FunSDK.SysInitLocal(MyUtils.getMediaPath(this) + "/DBFile.db");
                // Not cancelable, so the user cannot dismiss the wait while the request runs.
                APP.setProgressCancelable(false);
                APP.ShowProgess(FunSDK.TS("Logining2"));
                //请求通过局域网连接，返回所有局域网设备列表
                FunSDK.SysGetDevList(GetId(), "", "", 0);
            }
            break;
            case R.id.direct_login: {
                // Direct path opens the database in AP mode and then runs the Wi-Fi search
                // synchronously on the UI thread.
                FunSDK.MyInitNetSDK();
                setLoginAttribute(Define.LOGIN_BY_DIRECT);
                FunSDK.SysInitAsAPModle(MyUtils.getMediaPath(this) + "/DBFile.db");

                APP.ShowProgess(FunSDK.TS("Direct_Device_Searching"));
                directDevice();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called both from the login button and from initData's auto-login; it initialises the SDK and
     * cloud servers on every call, saves credentials only in cloud mode, and then requests the
     * device list, whose result arrives in OnFunSDKResult.
     */
    private void login(String username, String password) {

        FunSDK.MyInitNetSDK();
        FunSDK.SysInitNet("arsp.cloud.example;arsp1.cloud.example;arsp2.cloud.example", 15010);
        // For a third-party auto-login the stored WeChat values are not copied into the cloud
        // username and password preferences.
        if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_XM_CLOUD) {
            SPUtil.getInstance(this).setSettingParam("user_username", username);
            SPUtil.getInstance(this).setSettingParam("user_password", password);
        }

        // Registers this activity with APP only when no live current activity is set; onResume
        // does the same unconditionally.
        if (APP.CurActive() == null || APP.CurActive().isFinishing()) {
            APP.SetCurActive(this);
        }
        APP.setProgressCancelable(false);

        APP.ShowProgess(FunSDK.TS("Logining2"));
        FunSDK.SysGetDevList(GetId(), username, password, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps APP pointing at this activity whenever it returns to the foreground.
        APP.SetCurActive(this);
    }

    /**
     * First checks whether the current SSID contains any prefix from Define.WIFI_FIND_PREFIX,
     * ignoring case, and logs in directly on a match; otherwise it scans and picks the strongest
     * matching network to join; with no match it hides the progress dialog and shows a toast.
     */
    private void directDevice() {
        if (!manager.isWifiConnect()) {
            // Wi-Fi info is read right after this call without waiting for a connection.
            manager.openWifi();
        }
        currentInfo = manager.getWifiInfo();
        // getSSID may return null, which the loop guards before comparing.
        String current = currentInfo.getSSID();
        for (String prefix : Define.WIFI_FIND_PREFIX) {
            if (current != null && current.toLowerCase().contains(prefix.toLowerCase())) {
                // 找到设备,直接登录
                deviceLogin(current, DEFAULT_DEVICE_PASSWORD);
                return;
            }
        }
        manager.startScan(0);
        ScanResult availableScan = null;
        int level = -1;
        if (manager.getWifiList() != null) {
            for (ScanResult scanResult : manager.getWifiList()) {
                for (String prefix : Define.WIFI_FIND_PREFIX) {
                    if (scanResult.SSID.toLowerCase().contains(prefix.toLowerCase())) {
                        // Levels are stored as absolute values, so a smaller number means a
                        // stronger signal: networks at -70 and -45 give level 70 and then 45, and
                        // the -45 network is kept.
                        if (level == -1 || (level > -1 && Math.abs(level) > Math.abs(scanResult.level))) {
                            level = Math.abs(scanResult.level);
                            availableScan = scanResult;
                        }
                        // Stops checking further prefixes so one network is weighed only once.
                        break;
                    }
                }
            }
        }
        //判断信号强度
        if (level >= 0 && availableScan != null) {
            startLinkWifiDevice(availableScan);
        } else {
            APP.HideProgess();
            Toast.makeText(this, FunSDK.TS("NO_DEVICE"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the device record for the joined network with login name admin and the given
     * password, marks it online, stores it as the only device in DataCenter, and asks the SDK to
     * add it; the add result then triggers the system-info request in OnFunSDKResult.
     */
    private void deviceLogin(String deviceName, String password) {
        this.deviceName = deviceName;
        APP.ShowProgess(FunSDK.TS("Logining2"));
        directDevice = new SDBDeviceInfo();
        G.SetValue(directDevice.st_0_Devmac, "192.168.10.1:34567");// 通过ap模式直接连接设备
        G.SetValue(directDevice.st_1_Devname, deviceName);
        G.SetValue(directDevice.st_4_loginName, "admin");
        G.SetValue(directDevice.st_5_loginPsw, password);
        // Port is set in its own field as well as inside the address string.
        directDevice.st_6_nDMZTcpPort = 34567;
        directDevice.isOnline = true;

        // Replaces DataCenter's device list with this single device.
        DataCenter.Instance().UpdateData(new SDBDeviceInfo[]{directDevice}, 1);
        // 请求系统添加设备
        FunSDK.SysAddDevice(GetId(), G.ObjToBytes(directDevice), "", "", 0);
    }

    /**
     * Joins the chosen network off the UI thread, waits five seconds, then on the UI thread logs
     * into the device if Wi-Fi is connected; otherwise it tries to restore the previous network
     * and shows a timeout or connect error.
     */
    private void startLinkWifiDevice(final ScanResult maxResult) {
        APP.ShowProgess(String.format(FunSDK.TS("Direct_Device_Linking"), maxResult.SSID));
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // 创建wifi
                WifiConfiguration createWifiInfo = manager.CreateWifiInfo(maxResult.SSID, "1234567890", 3);
                // 连接wifi设备
                boolean addNetwork = manager.addNetwork(createWifiInfo);
                // 先等待5秒
                SystemClock.sleep(5000);
                // Reports only whether the network was added; whether it connected is checked
                // separately in onPostExecute.
                return addNetwork;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Hidden here and shown again by deviceLogin on success.
                APP.HideProgess();
                if (result) {
                    // wifi连接成功
                    if (manager.isWifiConnect()) {
                        deviceLogin(maxResult.SSID, DEFAULT_DEVICE_PASSWORD);
                    } else {
                        // wifi未连接,恢复连接前使用的wifi
                        WifiConfiguration exsits = manager.IsExsits(currentInfo.getSSID());
                        // The previous network is re-added only when a saved configuration exists
                        // for its SSID.
                        if (exsits != null) {
                            manager.addNetwork(exsits);
                        }
                        Toast.makeText(LoginPageActivity.this, FunSDK.TS("EE_DVR_SDK_TIMEOUT"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(LoginPageActivity.this, FunSDK.TS("EE_DVR_SOCKET_CONNECT"), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Returns the value after the first "key=" up to the next ";" and trimmed, e.g.
     * "name=n1;uaes=u1;paes=p1" with key "uaes" gives "u1"; a null input, an empty key or a
     * missing key gives "". The first occurrence wins, with no check that the key starts a pair.
     */
    private String getValueByKey(String string, String key) {
        if (string == null || key == null || key.length() == 0) {
            return "";
        }
        key = key + "=";
        if (!string.contains(key)) {
            return "";
        }
        string = string.substring(string.indexOf(key) + key.length());
        if (string.contains(";")) {
            string = string.substring(0, string.indexOf(";"));
        }
        return string.trim();
    }

    @Override
    public void onDestroy() {
        mLoginOthersWayManager.unInit();

        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Both ids lead to one step: asking for "SystemInfo" as JSON from the address in
            // directDevice, which is set only by deviceLogin.
            case 5004:
            case 5005:
                // 添加设备后获取设备系统信息
                FunSDK.DevGetConfigByJson(GetId(), G.ToString(directDevice.st_0_Devmac),
                        "SystemInfo", 4096, -1, 20000, 0);
                break;
            case 5100: {
                // 获取通道名后进入预览
                APP.HideProgess();
                // On success arg1 carries the channel count.
                if (msg.arg1 <= 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                if (msg.arg1 > 0) {
                    // The device is found by msgContent.seq in DataCenter's list; channel 0 is
                    // selected and a one-entry play list for that device opens MonitorActivity.
                    SDK_ChannelNameConfigAll channelAll = DataCenter.Instance().ChannelNameConfigAll(msgContent.pData);
                    channelAll.nChnCount = msg.arg1;
                    SDBDeviceInfo devInfo = DataCenter.Instance().GetDevList().get(msgContent.seq);
                    devInfo.setChannel(channelAll);
                    DataCenter.Instance().nOptChannel = 0;
                    DataCenter.Instance().strOptDevID = G.ToString(DataCenter.Instance()
                            .getCurrentSDBDeviceInfo(msgContent.seq).st_0_Devmac);
                    ArrayList<PlayInfo> playList = new ArrayList<>();
                    playList.add(new PlayInfo(0, G.ToString(devInfo.st_0_Devmac)));
                    MonitorActivity.actionStart(this, playList);
                }
            }
            break;
            case 5109:
                // Two specific codes prompt for a new device password; any other failure shows a
                // generic error.
                if (msg.arg1 <= 0) {
                    APP.HideProgess();
                    if (msg.arg1 == -11314 || msg.arg1 == -11301) {
                        new SweetAlertDialog(LoginPageActivity.this, SweetAlertDialog.INPUT_TYPE)
                                .setContentText(String.format(FunSDK.TS("Input_Direct_Device_Pwd"), deviceName))
                                .setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("OK"))
                                .setTitleText(FunSDK.TS("Invalid_Password"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialogPop) {
                                        // The entered password replaces the stored one, is saved
                                        // locally for the device address and login name, and the
                                        // device is re-submitted with SysChangeDevInfo so the
                                        // login is retried.
                                        String password = dialogPop.getInputText();
                                        G.SetValue(directDevice.st_5_loginPsw, password);
                                        FunSDK.DevSetLocalPwd(G.ToString(directDevice.st_0_Devmac),
                                                G.ToString(directDevice.st_4_loginName),
                                                G.ToString(directDevice.st_5_loginPsw));
                                        FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(directDevice), "", "", 0);
                                        if (APP.CurActive() == null || APP.CurActive().isFinishing()) {
                                            APP.SetCurActive(LoginPageActivity.this);
                                        }
                                        APP.ShowProgess(FunSDK.TS("Logining2"));
                                        dialogPop.dismiss();
                                    }
                                }).show();
                    } else
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                // Only when arg3 is 4 is pData decoded as a binary H264_DVR_DEVICEINFO; the info
                // is stored under the id in msgContent.str and channel names are requested,
                // passing msgContent.seq on.
                if (msgContent.arg3 == 4) {
                    H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
                    G.BytesToObj(info, msgContent.pData);

                    DataCenter.Instance().UpdateDeviceInfo(msgContent.str, info, msg.arg2);
                    FunSDK.DevGetChnName(GetId(), msgContent.str, "", "", msgContent.seq);
                }
                break;
            case 5128: {
                // 设备系统信息
                if (msg.arg1 <= 0) {
                    APP.HideProgess();
                    // Only this one code prompts for a password here, unlike the two accepted in
                    // the branch above.
                    if (msg.arg1 == -11301) {
                        new SweetAlertDialog(LoginPageActivity.this, SweetAlertDialog.INPUT_TYPE)
                                .setContentText(String.format(FunSDK.TS("Input_Direct_Device_Pwd"), deviceName))
                                .setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("OK"))
                                .setTitleText(FunSDK.TS("Invalid_Password"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialogPop) {
                                        String password = dialogPop.getInputText();
                                        G.SetValue(directDevice.st_5_loginPsw, password);
                                        FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(directDevice), "", "", 0);
                                        FunSDK.DevSetLocalPwd(G.ToString(directDevice.st_0_Devmac),
                                                G.ToString(directDevice.st_4_loginName),
                                                G.ToString(directDevice.st_5_loginPsw));
                                        if (APP.CurActive() == null || APP.CurActive().isFinishing()) {
                                            APP.SetCurActive(LoginPageActivity.this);
                                        }
                                        APP.ShowProgess(FunSDK.TS("Logining2"));
                                        dialogPop.dismiss();
                                    }
                                }).show();
                    } else
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }

                // The device id comes from directDevice rather than the message, and the info is
                // parsed from JSON instead of bytes.
                String devId = G.ToString(directDevice.st_0_Devmac);
                H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
                info.ParserFromJson(msgContent.pData);
                DataCenter.Instance().UpdateDeviceInfo(devId, info, msg.arg2);
                FunSDK.DevGetChnName(GetId(), devId, "", "", msgContent.seq);

            }
            break;
            case 8504: {
                // 绑定账号结果
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                int loginType = mLoginAttribute.getLoginType();
                if (loginType == Define.LOGIN_BY_WECHAT) {
                    mLoginOthersWayManager.loginByWeChat(this);
                } else if (loginType == Define.LOGIN_BY_FACEBOOK) {
                    mLoginOthersWayManager.loginByFacebook(this);
                }
            }
            break;
            case 5000:
                // 登录结果
                APP.HideProgess();
                // These two codes send the user to BindXMAccountActivity with the matching login
                // type; break skips both the error and the success path.
                if (msg.arg1 == -604034) {
                    Intent intent = new Intent(this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", Define.LOGIN_BY_WECHAT);
                    startActivityForResult(intent, REQUEST_BIND_ACTIVITY);
                    break;
                } else if (msg.arg1 == -604042) {
                    Intent intent = new Intent(this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", Define.LOGIN_BY_FACEBOOK);
                    startActivityForResult(intent, REQUEST_BIND_ACTIVITY);
                    break;
                } else if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                // Success path: stores the device list, saves third-party identity fields from
                // msgContent.str, and in cloud mode updates the User record.
                DataCenter.Instance().UpdateData(msgContent.pData);
                parseOpenIDJson(msgContent);
                if (DataCenter.s_instance.getLoginAttribute().getLoginType() == Define.LOGIN_BY_XM_CLOUD) {
                    // Existing user with auto-login keeps the new password, existing user without
                    // it has the password cleared, and a new user is saved with the password only
                    // under auto-login.
                    if (username != null) {
                        User user = User.findByUserName(username);
                        if (user != null && isAutoLogin) {
                            user.password = password;
                        } else if (user != null && !isAutoLogin) {
                            user.password = "";
                        } else {
                            user = new User(username, isAutoLogin ? password : "");
                        }
                        user.save();
                    }
                }
                SPUtil.getInstance(this).setSettingParam("user_id", msg.arg1);
                startActivity(new Intent(this, MyEyeMainActivity.class));
                // finish removes the login screen, so back from the main screen does not return
                // here.
                SPUtil.getInstance(this).setSettingParam("USER_lOGIN_STATE", true);
                APP.HideProgess();
                finish();
                break;
            case 5007: {
                // 检查更新
                if (msg.arg1 < 0)
                    return 0;
                APPUpdate appupdate = new APPUpdate();
                G.BytesToObj(appupdate, msgContent.pData);

                PicUpdate[] picUpdate = null;
                if (msg.arg2 > 0) {
                    picUpdate = new PicUpdate[msg.arg2];
                    for (int i = 0; i < msg.arg2; i++)
                        picUpdate[i] = new PicUpdate();
                    G.BytesToObj(picUpdate, msgContent.pData, G.Sizeof(appupdate));
                }

            }
            break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Reads semicolon-separated key=value pairs through getValueByKey; the uaes and paes values
     * become the WeChat username and password that initData uses for the next auto-login. Missing
     * keys are saved as "", and a null str leaves earlier values untouched.
     */
    private void parseOpenIDJson(MsgContent msg) {
        if (msg.str != null) {
            String name = getValueByKey(msg.str, "name");
            String userName = getValueByKey(msg.str, "uaes");
            String password = getValueByKey(msg.str, "paes");
            String sysUserName = getValueByKey(msg.str, "sysUserName");
            SPUtil.getInstance(this).setSettingParam("user_name_wechat", userName);
            SPUtil.getInstance(this).setSettingParam("user_password_wechat", password);
            SPUtil.getInstance(this).setSettingParam("user_sys_username_wechat", sysUserName);
            //微信or FB昵称
            SPUtil.getInstance(this).setSettingParam("wx_QQ_wibo_name", name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REGIST_ACTIVITY:
                if (resultCode == RegitsterActivity.RegisterResultCode) {
                    actUser.setText(data.getStringExtra("username"));
                    mPassword.setText("");
                }
                break;
            case REQUEST_BIND_ACTIVITY:// 绑定完成后，直接使用返回的信息进行登录。
                if (resultCode == RESULT_OK) {
                    if ("Skip".equals(data.getAction())) {
                        APP.ShowProgess(FunSDK.TS("Logining2"));
                        FunSDK.SysBindingAccount(GetId(), "", "", 0);
                    } else {
                        int loginType = data.getIntExtra("Login_type", -1);
                        if (loginType == Define.LOGIN_BY_WECHAT) {
                            mLoginOthersWayManager.loginByWeChat(this);
                        } else if (loginType == Define.LOGIN_BY_FACEBOOK) {
                            mLoginOthersWayManager.loginByFacebook(this);
                        }
                    }
                }
                break;
        }

        mLoginOthersWayManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastOnBackPressTime > 3000) {
            MyToast.makeTextShort(this, FunSDK.TS("Press_again_exit"), true);
            lastOnBackPressTime = System.currentTimeMillis();
        } else {
            MyEyeApplication.getInstance().exit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Hides the progress dialog whenever the screen stops, including a dialog left by a
        // third-party flow that never returned.
        APP.HideProgess();
        super.onStop();
    }

    @Override
    public void weChatLoginResult(String openid) {
        setLoginAttribute(Define.LOGIN_BY_WECHAT);
        FunSDK.SysInitNet("arsp.cloud.example;arsp1.cloud.example;arsp2.cloud.example", 15010);
        if (openid != null) {
            actUser.setText("");// 微信登陆，目前的做法就是当已经登陆过后，再次登陆 清空用户名和密码
            mPassword.setText("");
            //通过默认的方式登录。
            FunSDK.SysGetDevListEx(GetId(), openid, "wx", 20, 0);
        }
    }

    @Override
    public void facebookLoginResult(String openid, String accessToken) {
        setLoginAttribute(Define.LOGIN_BY_FACEBOOK);
        FunSDK.SysInitNet("arsp.cloud.example;arsp1.cloud.example;arsp2.cloud.example", 15010);
        if (openid != null) {
            actUser.setText("");// facebook登陆，目前的做法就是当已经登陆过后，再次登陆 清空用户名和密码
            mPassword.setText("");
            APP.ShowProgess(FunSDK.TS("Logining2"));
            //通过默认的方式登录。
            FunSDK.SysGetDevListEx(GetId(), openid, "fb" + "_" + accessToken, 20, 0);
            // Logs the openid with the activity's TAG.
            Log.i(TAG, "facebookLoginResult: Login XM Account !! openId:" + openid);
        }
    }

}
