/*
 * Shows a device's properties screen and runs a few device actions from it. MyOnCreate binds the
 * views, then initData fires asynchronous requests for the NatInfo and SystemInfo configs (through
 * the base class), the location, connection type, device time and chip info. Replies come back
 * through OnFunSDKResult by message code, or through updateUI by config name, and each fills its
 * own row. Two HTTP calls run alongside: a chip lookup whose result is posted to the main looper,
 * and a release lookup started from the SystemInfo reply whose answer reaches the screen through
 * MyHandler. Taps sync the device's time zone, time and daylight rules to the phone, reboot it,
 * open the serial QR screen or start the upgrade service, and RefreshViewReceiver turns broadcasts
 * on this class's action into upgrade status text.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DSTimeBean;
import com.lib.bean.DayLightTimeBean;
import com.lib.bean.EncryptChipInfoBean;
import com.lib.bean.HandleConfigData;
import com.lib.bean.LocationBean;
import com.lib.bean.SystemInfoBean;
import com.lib.bean.TimeZoneBean;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDK_NatStatusInfo;
import com.mobile.bean.DEV_StatusNatInfo_JSON;
import com.mobile.bean.DEV_SystemInfo_JSON;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.DeviceInfo;
import com.mobile.myeye.R;
import com.mobile.myeye.service.DeviceUpdateService;
import com.mobile.myeye.utils.Logger;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.StringUtils;
import com.mobile.myeye.view.circular.CircularProgressView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.myeye.widget.TimeTextView;
import com.mobile.utils.XUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设备属性
 */
public class DevAboutActivity extends Dev2ConfigBase implements View.OnTouchListener, SDK_NatStatusInfo.SDK_NatStatusInfo_Status {
    /**
     * Used as the config name when the phone time is pushed in onTimeSyn, and matched against
     * msgContent.str in the 5129 branch to find that reply.
     */
    public static final String OPTIME_SETTING = "OPTimeSetting";
    /**
     * Used as the command name of the 1452 time query in initData, and matched in the 5131 branch
     * to pick out its reply.
     */
    public static final String OPTIME_QUERY = "OPTimeQuery";
    /**
     * These four texts are compared with equals against the NAT status in updateUI, so each must
     * match the device's text exactly, case included; any other status leaves cloudStatus
     * unchanged.
     */
    private static final String JSON_NAT_STATUS_CONNECTED = "Conneted";
    private static final String JSON_NAT_STATUS_DISENABLE = "Disenable";
    private static final String JSON_NAT_STATUS_PROBING = "Probing";
    private static final String JSON_NAT_STATUS_CONNECTING = "Connecting";
    /**
     * Starts as an empty bean bound to mConfig, and is replaced by the parsed object when updateUI
     * receives Status.NatInfo.
     */
    public DEV_StatusNatInfo_JSON netInfoStatus;
    /**
     * The QR click reads the serial number from this object, so until SystemInfo arrives it is the
     * empty bean made in initData.
     */
    public DEV_SystemInfo_JSON mSystemInfo;
    private SweetAlertDialog dialog;
    private ImageView back;
    private RelativeLayout snLayout;
    private TextView name;
    private TextView sn;
    private ImageView core;
    private TextView hard;
    private TextView soft;
    private TextView lastUpdate;
    private TextView runningTime;
    private TimeTextView mTime_tv;
    private TextView videoType;
    private TextView cloudStatus;
    private TextView update;
    private RelativeLayout updateLayout;
    /**
     * mConfig is registered for both get and set, while mSystemInfoConfig is registered for get
     * only (see initData).
     */
    private ConfigParam mConfig;
    private ConfigParam mSystemInfoConfig;
    /**
     * Holds msg.arg1 of the upgrade check reply, where 1 or above enables the upgrade row. It is
     * handed unchanged to DeviceUpdateService when that row is tapped.
     */
    private int checkUpgrade;
    private SDK_NatStatusInfo natInfo;
    /**
     * Time in ms at which the QR screen was last opened. It is updated only when a tap actually
     * opens it, which gives the one-second debounce in OnClicked.
     */
    private long preTimes;
    // 系统设备时间
    private String mSysTime;
    /**
     * Stays null until a General.Location reply has been parsed. syncDevTimeZone writes daylight
     * rules and location only when this is set.
     */
    private LocationBean mLocationBean;
    private CircularProgressView progress;
    private BroadcastReceiver mReceiver;
    private DeviceInfo info;
    private H264_DVR_DEVICEINFO All_Info;
    private int video_Type;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Views are bound first so that later listener setup and SDK replies find their fields
        // set. initData then issues the requests and registers the two ConfigParams, and
        // GetConfig(false) runs after it so those registrations are already in place.
        setContentView(R.layout.activity_dev_about);
        initView();
        initData();
        initListener();
        initUpgrade();
        GetConfig(false);

    }


    private void initView() {
        back = ((ImageView) findViewById(R.id.iv_dev_about_back_btn));
        snLayout = ((RelativeLayout) findViewById(R.id.rl_dev_about_sn));
        name = ((TextView) findViewById(R.id.tv_dev_about_name));
        sn = ((TextView) findViewById(R.id.tv_dev_about_sn));
        core = ((ImageView) findViewById(R.id.iv_dev_about_sn_core));
        hard = ((TextView) findViewById(R.id.tv_dev_about_hardware_version));
        soft = ((TextView) findViewById(R.id.tv_dev_about_software_version));
        lastUpdate = ((TextView) findViewById(R.id.tv_dev_about_last_update));
        runningTime = ((TextView) findViewById(R.id.tv_dev_about_running_time));

        // 校时
        mTime_tv = (TimeTextView) findViewById(R.id.auto_synctime);
        // Underlines the time text and turns on anti-aliasing for its paint.
        mTime_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTime_tv.getPaint().setAntiAlias(true);
        videoType = ((TextView) findViewById(R.id.tv_dev_about_video_type));
        cloudStatus = ((TextView) findViewById(R.id.tv_dev_about_cloud_status));
        updateLayout = ((RelativeLayout) findViewById(R.id.rl_dev_about_video_update));
        update = ((TextView) findViewById(R.id.tv_dev_about_video_update));

        progress = (CircularProgressView) findViewById(R.id.progress_view);
        // The upgrade row stays unclickable until the 5125 upgrade check reports a value of 1 or
        // above.
        updateLayout.setClickable(false);

        // The reboot button is routed to OnClicked through this activity. Its confirm dialog is
        // built fresh on each tap.
        findViewById(R.id.reboot_dev).setOnClickListener(this);
    }

    /**
     * RefreshViewReceiver also calls this method on a "refresh" broadcast. Each call makes new
     * beans, adds the configs again and re-sends every request below. The replies land as follows:
     * location in 5128, connection type in 5151, time query and chip info in 5131.
     */
    private void initData() {
        // 设备网络信息(穿透)
        natInfo = new SDK_NatStatusInfo();
        netInfoStatus = new DEV_StatusNatInfo_JSON();
        mSystemInfo = new DEV_SystemInfo_JSON();
        mConfig = new ConfigParam("Status.NatInfo", netInfoStatus, null);
        mConfig.chnnel = -1;
        mSystemInfoConfig = new ConfigParam("SystemInfo", mSystemInfo, null);
        mSystemInfoConfig.chnnel = -1;
        AddGetAndSetCfg(mConfig);
        AddGetCfg(mSystemInfoConfig);

        // info is read by every FunSDK call in this class, so it must be fetched before the
        // requests below are sent.
        info = DataCenter.Instance().GetDevInfo();
        // The reply is parsed in the 5128 branch into mLocationBean, which time sync later edits
        // and sends back. The timeout is 5 * 1000 = 5000 ms.
        FunSDK.DevGetConfigByJson(GetId(), info.devDevId, "General.Location", 1024, -1, 5 * 1000, 0);
        checkEncryptChipInfo();
        FunSDK.DevGetConnectType(GetId(), info.devDevId, 0);
        // If this query fails or returns no data, the 5131 branch falls back to ticking the clock
        // from the phone's current time.
        FunSDK.DevCmdGeneral(GetId(), info.devDevId, 1452, OPTIME_QUERY, -1, 5 * 1000, null, 0, 0);
    }

    /**
     * snLayout and core get both a click and a touch listener. onTouch returns false, so the touch
     * only handles press colouring and the click still reaches OnClicked.
     */
    private void initListener() {
        back.setOnClickListener(this);
        snLayout.setOnClickListener(this);
        core.setOnClickListener(this);
        snLayout.setOnTouchListener(this);
        core.setOnTouchListener(this);
    }


    /**
     * 校时
     */
    private void onTimeSyn() {
        //设置设备的时区
        TimeZoneBean jzone = new TimeZoneBean();
        // Offset in minutes, with the sign flipped, from getTimeZoneOffset (for example -480 on a
        // UTC+8 phone). It is sent as System.TimeZone before the time itself.
        jzone.timeMin = getTimeZoneOffset();
        jzone.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(GetId(), info.devDevId, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", jzone), -1, 5000, 0);

        Calendar instance = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The formatted string is kept in mSysTime, because the 5129 success branch shows and
        // parses this exact value rather than reading the time back from the device.
        mSysTime = sdf.format(instance.getTime());//获取当前系统时间
        JSONObject jsonObject = new JSONObject();
        // The request body carries Name, SessionID and the time under the key OPTimeSetting. The
        // reply is recognised in 5129 by the same name.
        jsonObject.put("Name", "OPTimeSetting");
        jsonObject.put("SessionID", "0x00000001");
        jsonObject.put("OPTimeSetting", mSysTime);
        FunSDK.DevSetConfigByJson(GetId(), info.devDevId, OPTIME_SETTING, jsonObject.toJSONString(), -1, 5000, 0);
    }

    /**
     * 计算时界差
     *
     * @return 时区偏移的分钟数
     */
    private int getTimeZoneOffset() {
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw offset without daylight saving, so the result stays the same in
        // summer. The sign is flipped. UTC+8 gives 28800000 ms, then 28800 s, so the result is
        // -480. UTC-5 gives 300. UTC+5:30 gives 19800 s, so the result is -330.
        int millisecond = instance.get(Calendar.ZONE_OFFSET);//计算毫秒数
        int second = millisecond / 1000;//计算秒数
        return -(second / 60);//计算时区
    }

    /**
     * The upgrade check reply comes back as message 5125. The receiver registered here listens for
     * this class's own action string and must be unregistered in onDestroy, or the activity leaks
     * it.
     */
    private void initUpgrade() {
        FunSDK.DevCheckUpgrade(GetId(), info.devDevId, 0);
        mReceiver = new RefreshViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mobile.myeye.setting.DevAboutActivity");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.auto_synctime:
                // The auto-sync dialog is built once and reused. Confirming runs syncDevTimeZone
                // and then onTimeSyn, so the time zone and location are sent before the time
                // itself.
                if (dialog == null) {
                    dialog = new SweetAlertDialog(DevAboutActivity.this)
                            .setTitleText(FunSDK.TS("Auto_SynTime"))
                            .setCancelText(FunSDK.TS("Cancel"))
                            .setConfirmText(FunSDK.TS("OK"))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    // 同时调用：同步时间和设置时区
                                    syncDevTimeZone(GetId(), info.devDevId, mLocationBean);
                                    onTimeSyn();
                                    dialog.dismiss();
                                }
                            });
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.iv_dev_about_back_btn:
                finish();
                break;
            case R.id.rl_dev_about_sn:
            case R.id.iv_dev_about_sn_core:
                long thisTime = System.currentTimeMillis();
                // sn is filled only by the SystemInfo updateUI, so an empty sn means the serial is
                // not known yet and a toast is shown instead.
                if (MyUtils.isEmpty(sn.getText().toString())) {
                    Toast.makeText(this, FunSDK.TS("EE_CLOUD_DEV_MAC_EMPTY"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Debounce example: taps at 5000, 5600 and 6200 ms open the screen at 5000, skip
                // at 5600 (600 ≤ 1000), and open again at 6200 (1200 > 1000 since the last
                // opening).
                if (thisTime - preTimes > 1000) {
                    preTimes = thisTime;
                    Intent QR = new Intent(this, QRCodeActivity.class);
                    QR.putExtra("code", mSystemInfo.getSerialNo());
                    startActivity(QR);
                }
                break;
            case R.id.reboot_dev:
                // This local dialog shadows the dialog field, so the reboot prompt is a new
                // instance on every tap and never reuses the sync dialog.
                SweetAlertDialog dialog = new SweetAlertDialog(DevAboutActivity.this)
                        .setTitleText(FunSDK.TS("Sure_to_restart_device"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmText(FunSDK.TS("OK"))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("Action", "Reboot");
                                // Wraps {"Action":"Reboot"} with the OPMachine name and session
                                // "0x01", and sends it as bytes through command 1450.
                                String sendData = HandleConfigData.getSendData("OPMachine", "0x01", jsonObject);
                                FunSDK.DevCmdGeneral(GetId(), info.devDevId,
                                        1450, "OPMachine", 1024, 5000,
                                        sendData.getBytes(), -1, 0);
                                // The toast and finish() run right after the send, without waiting
                                // for the device to answer.
                                Toast.makeText(DevAboutActivity.this, FunSDK.TS("Rebooting_wait"), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_dev_about_video_update:
                // Hands the check result to the service and disables the row at once, so a second
                // tap cannot start another upgrade. Later status text comes from
                // RefreshViewReceiver.
                Intent service = new Intent(this, DeviceUpdateService.class);
                service.putExtra("checkUpgrade", checkUpgrade);
                startService(service);
                updateLayout.setClickable(false);
                update.setText(FunSDK.TS("Initing"));
                break;
        }
    }

    @Override
    public int setValues() {
        return 0;
    }


    /**
     * 同步设备时间, 同时设置时区
     *
     * @param handle
     * @param devId
     * @param mLocationBean
     */
    protected void syncDevTimeZone(final int handle, final String devId, LocationBean mLocationBean) {
        // Same time-zone payload as in onTimeSyn, computed from the phone's raw offset.
        TimeZoneBean jzone = new TimeZoneBean();
        jzone.timeMin = getTimeZoneOffset();
        jzone.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(handle, devId, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", jzone), -1, 5000, 0);
        // The parsed location bean is edited in place and sent back whole, so its other fields
        // keep the values the device reported.
        if (mLocationBean != null) {
            DayLightTimeBean dayLightTimeInfo = this.getDayLightTimeInfo(TimeZone.getDefault());
            if (dayLightTimeInfo != null) {
                // With DST, both boundaries use the year from getDayLightTimeInfo. For a zone
                // whose summer time runs from late March to late October, this gives month 3 and
                // month 10 with the days found by the scans.
                if (dayLightTimeInfo.useDLT) {
                    mLocationBean.setdSTRule("On");
                    DSTimeBean dSTStart = new DSTimeBean();
                    dSTStart.setYear(dayLightTimeInfo.year);
                    dSTStart.setMonth(dayLightTimeInfo.beginMonth);
                    dSTStart.setDay(dayLightTimeInfo.beginDay);
                    DSTimeBean dSTEnd = new DSTimeBean();
                    dSTEnd.setYear(dayLightTimeInfo.year);
                    dSTEnd.setMonth(dayLightTimeInfo.endMonth);
                    dSTEnd.setDay(dayLightTimeInfo.endDay);
                    mLocationBean.setdSTStart(dSTStart);
                    mLocationBean.setdSTEnd(dSTEnd);
                } else {
                    mLocationBean.setdSTRule("Off");
                }
            }
            // The location is sent even if getDayLightTimeInfo returned null. In that case no DST
            // fields are changed.
            FunSDK.DevSetConfigByJson(handle, devId, "General.Location", HandleConfigData.getSendData("General.Location", "0x02", mLocationBean), -1, 5000, 0);
        }
    }

    /**
     * Finds DST boundaries by checking midnight of calendar days in the current year of the given
     * zone. The first loop takes beginMonth as the first month whose 1st is in DST, and endMonth
     * as the next month whose 1st is not; this relies on both starting at 0. Example for DST from
     * late March to late October: April 1 is in DST, so beginMonth is 4; November 1 is not, so
     * endMonth is 11. Any exception is swallowed and the partly filled bean is returned.
     */
    protected DayLightTimeBean getDayLightTimeInfo(final TimeZone timezone) {
        final DayLightTimeBean info = new DayLightTimeBean();
        info.useDLT = timezone.useDaylightTime();
        if (info.useDLT) {
            try {
                final Date currentDate = new Date();
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                yearFormat.setTimeZone(timezone);
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                dayFormat.setTimeZone(timezone);
                SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                minuteFormat.setTimeZone(timezone);
                info.year = Integer.parseInt(yearFormat.format(currentDate));
                for (int i = 1; i <= 12; ++i) {
                    final String dayText = String.format("%04d-%02d-%02d", info.year, i, 1);
                    // Both checks run on the same i. In the month where beginMonth is set, that
                    // day is in DST, so the end check cannot fire in the same step.
                    if (info.beginMonth == 0 && timezone.inDaylightTime(dayFormat.parse(dayText))) {
                        info.beginMonth = i;
                    }
                    // If every month after beginMonth starts inside DST, endMonth stays 0 and the
                    // end scan below is skipped.
                    if (info.beginMonth > 0 && info.endMonth == 0 && !timezone.inDaylightTime(dayFormat.parse(dayText))) {
                        info.endMonth = i;
                        break;
                    }
                }
                // beginMonth's 1st was already found inside daylight time in the loop above, so
                // the month before it is scanned for its first day in DST, and beginMonth moves
                // back to that month. In the example above beginMonth becomes 3 and beginDay the
                // first March day whose midnight is past the switch. If none is found, or
                // beginMonth is 1, the start stays the 1st of beginMonth.
                info.beginDay = 1;
                for (int i = 1; info.beginMonth > 1 && i <= 31; ++i) {
                    final String dayText = String.format("%04d-%02d-%02d", info.year, info.beginMonth - 1, i);
                    if (timezone.inDaylightTime(dayFormat.parse(dayText))) {
                        --info.beginMonth;
                        info.beginDay = i;
                        break;
                    }
                }
                // Example: endMonth 11 scans October 1..31 and stops at the first day whose
                // midnight is outside DST. The end then becomes that October day, with endMonth
                // 10.
                if (info.endMonth > 1) {
                    info.endDay = 1;
                    for (int i = 1; i <= 31; ++i) {
                        final String dayText = String.format("%04d-%02d-%02d", info.year, info.endMonth - 1, i);
                        if (!timezone.inDaylightTime(dayFormat.parse(dayText))) {
                            --info.endMonth;
                            info.endDay = i;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return info;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5128: { // 获取配置
                if (msg.arg1 >= 0) {
                    // The software version is split on dots and needs at least 7 parts. Parts 3
                    // onward are joined without dots, so "1.2.3.4.5.6.7" gives "4567", which is
                    // passed with the build time to requestFirmwareVersion.
                    if (msgContent.str.equals("SystemInfo")) {
                        HandleConfigData<SystemInfoBean> config = new HandleConfigData<SystemInfoBean>();
                        if (true == config.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class)) {
                            SystemInfoBean info = config.getObj();
                            String version = info.getSoftWareVersion();
                            String[] split = version.split("\\.");
                            if (split.length >= 7) {
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int i = 3; i < split.length; i++) {
                                    stringBuffer.append(split[i]);
                                }
                                if (stringBuffer.length() > 0) {
                                    requestFirmwareVersion(stringBuffer.toString(), info.getBuildTime());
                                }
                            }
                        }
                    } else if (StringUtils.contrast(msgContent.str, "General.Location")) {
                        HandleConfigData<LocationBean> config = new HandleConfigData<LocationBean>();
                        if (true == config.getDataObj(G.ToString(msgContent.pData), LocationBean.class)) {
                            mLocationBean = config.getObj();
                        }
                    }
                }
            }
            break;
            case 5151: { // 平台连接方式
                // A negative arg1 leaves the text as it was. Codes without their own branch, such
                // as 3 or 4, show "IP", the same as 2.
                if (msg.arg1 >= 0) {
                    video_Type = msg.arg1;
                    if (video_Type == 0) { // P2P
                        videoType.setText(FunSDK.TS("P2P_Mode"));
                    } else if (video_Type == 1) { // TRANS
                        videoType.setText(FunSDK.TS("Transmit_Mode"));
                    } else if (video_Type == 2) {
                        videoType.setText("IP");
                    } else if (video_Type == 5) { // RPS
                        videoType.setText("RPS");
                    } else if (video_Type == 6) { // RTS P2P
                        videoType.setText("RTS P2P");
                    } else if (video_Type == 7) { // RTS Proxy
                        videoType.setText("RTS Proxy");
                    } else if (video_Type == 8) { // P2P_V2
                        videoType.setText("P2P_V2");
                    } else if (video_Type == 9) { // Proxy_V2
                        videoType.setText("Proxy_V2");
                    } else {
                        videoType.setText("IP");
                    }
                }
            }
            break;
            case 5129: // 设置配置
                // Only the OPTimeSetting reply is handled here. The System.TimeZone and
                // General.Location set replies reach only the super call.
                if (OPTIME_SETTING.equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        Toast.makeText(this, FunSDK.TS("Time_Syn_Failure"), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the clock shows the phone time sent in onTimeSyn and starts
                        // ticking from it. If parsing fails, the text is set but the timer is not
                        // started.
                        mTime_tv.setText(mSysTime);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date parse;
                        try {
                            parse = format.parse(mSysTime);
                            mTime_tv.setDevSysTime(parse.getTime());
                            mTime_tv.onStartTimer();
                            Toast.makeText(this, FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 5131: { // 设备命令
                if (OPTIME_QUERY.equals(msgContent.str)) {
                    if (msg.arg1 >= 0 && null != msgContent.pData) {
                        // getDataObj leaves the time string in the field dataValue. If Ret is below 0 it
                        // returns false, and then neither the text nor the timer is set.
                        if (this.getDataObj(G.ToString(msgContent.pData), OPTIME_QUERY)) {
                            mSysTime = dataValue;
                            if (mSysTime != null) {
                                mTime_tv.setText(mSysTime);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date parse;
                                try {
                                    parse = format.parse(mSysTime);
                                    mTime_tv.setDevSysTime(parse.getTime());
                                    mTime_tv.onStartTimer();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else { // 查询失败时，使用手机本地时间
                        mTime_tv.setDevSysTime(new Date().getTime());
                        mTime_tv.onStartTimer();
                    }
                } else if ("EncyptChipInfo".equals(msgContent.str)) {
                    if (msg.arg1 >= 0 && null != msgContent.pData) {
                        HandleConfigData<EncryptChipInfoBean> config = new HandleConfigData<EncryptChipInfoBean>();
                        if (true == config.getDataObj(G.ToString(msgContent.pData), EncryptChipInfoBean.class)) {
                            EncryptChipInfoBean encryptChipInfoBean = config.getObj();
                            if (null != encryptChipInfoBean) {
                                // An oEMID of 8 or less shows "original(n)", a larger one
                                // "licensee(n)". The HTTP lookup fills the same row, so the later
                                // of the two answers wins. Only the HTTP path also requires the
                                // value to be 0 or above.
                                if (encryptChipInfoBean.getoEMID() <= 8) {
                                    ((TextView) findViewById(R.id.tv_oemId)).setText("original(" + encryptChipInfoBean.getoEMID() + ")");
                                } else {
                                    ((TextView) findViewById(R.id.tv_oemId)).setText("licensee(" + encryptChipInfoBean.getoEMID() + ")");
                                }
                                findViewById(R.id.oemId_rl).setVisibility(View.VISIBLE);
                                findViewById(R.id.line_oemId).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            break;
            case 5125: { // 检查升级
                // The spinner is hidden whatever the check returned.
                progress.setVisibility(View.GONE);
                checkUpgrade = msg.arg1;
                // The check value is logged at error level with the Logger tied to this activity.
                Logger.initInstance(this).error("check-->" + checkUpgrade + "," + msg.arg1);
                // 返回值大于等于1表示可以升级
                if (checkUpgrade >= 1) {
                    updateLayout.setFocusable(true);
                    updateLayout.setClickable(true);
                    update.setText(FunSDK.TS("Can_Upgrade"));
                    updateLayout.setOnClickListener(this);
                    updateLayout.setOnTouchListener(this);
                } else {
                    updateLayout.setClickable(false);
                    update.setText(FunSDK.TS("Version_newest"));
                }
            }
            break;
            default:
                break;
        }
        super.OnFunSDKResult(msg, msgContent);
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (v.getId() == R.id.iv_dev_about_sn_core) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                snLayout.setBackgroundColor(getResources().getColor(R.color.little_grey));
            } else {
                snLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
        }
        return false;
    }

    @Override
    public void updateUI(boolean success, String cfgName, Object obj) {
        // Any result, success or failure, hides the cloud-status spinner. A failure for either
        // config writes the failure text into cloudStatus.
        findViewById(R.id.dev_about_cloud_progress_view).setVisibility(View.GONE);
        if (success) {
            if (cfgName.equals("Status.NatInfo")) {
                netInfoStatus = (DEV_StatusNatInfo_JSON) obj;
                // 网络状态
                System.out.println("netInfoStatus.getNatStatus()msg.what--->" + netInfoStatus.getNatStatus());
                // The four checks are separate ifs, but the constants differ, so at most one sets
                // the text.
                if (JSON_NAT_STATUS_CONNECTED.equals(netInfoStatus.getNatStatus())) {
                    cloudStatus.setText(FunSDK.TS("SDK_NAT_STATUS_CONNECTED"));
                }
                if (JSON_NAT_STATUS_DISENABLE.equals(netInfoStatus.getNatStatus())) {
                    cloudStatus.setText(FunSDK.TS("SDK_NAT_STATUS_DISENABLE"));
                }
                if (JSON_NAT_STATUS_PROBING.equals(netInfoStatus.getNatStatus())) {
                    cloudStatus.setText(FunSDK.TS("SDK_NAT_STATUS_PROBING"));
                }
                if (JSON_NAT_STATUS_CONNECTING.equals(netInfoStatus.getNatStatus())) {
                    cloudStatus.setText(FunSDK.TS("SDK_NAT_STATUS_CONNECTING"));
                }
            } else if (cfgName.equals("SystemInfo")) {
                mSystemInfo = (DEV_SystemInfo_JSON) obj;
                name.setText(mSystemInfo.getSerialNo());
                sn.setText(FunSDK.TS("SerialNumber2") + mSystemInfo.getSerialNo());
                hard.setText(mSystemInfo.getHardWare());
                soft.setText(mSystemInfo.getSoftWareVersion());
                lastUpdate.setText(mSystemInfo.getBuildTime());
                // DeviceRunTime is a hex string converted to an int. XUtils returns an array used
                // here as days, hours and minutes at indexes 0 to 2.
                int[] usedTimeV2 = XUtils.getUsedTimeV2(G.getIntFromHex(mSystemInfo
                        .getDeviceRunTime()));
                runningTime.setText(usedTimeV2[0] + FunSDK.TS("days")
                        + usedTimeV2[1] + FunSDK.TS("h")
                        + usedTimeV2[2] + FunSDK.TS("m"));
            }
        } else {
            cloudStatus.setText(FunSDK.TS("Get_cfg_failed"));
        }
    }

    /**
     * This override and the next one have empty bodies, so these updateUI variants change nothing
     * on this screen.
     */
    @Override
    public void updateUI(String key, String value) {
    }

    @Override
    public void updateUI(int type, boolean success) {
    }

    /**
     * Filled by getDataObj. dataValue carries the OPTimeQuery time string to the 5131 branch.
     */
    private String seeionsid;
    private int ret;
    private String dataValue;

    /**
     * Stores Ret, SessionID and the value under name in fields, and returns true only when Ret is
     * 0 or above. fastjson's getIntValue gives 0 for a missing Ret, so a reply without Ret counts
     * as success. dataValue is cleared on a negative Ret or on bad JSON, but keeps its old value when
     * the text parses to null.
     */
    private boolean getDataObj(String jsonStr, String name) {
        try {
            JSONObject json = JSON.parseObject(jsonStr);
            if (json == null)
                return false;

            ret = json.getIntValue("Ret");
            if (ret >= 0) {
                seeionsid = json.getString("SessionID");
                dataValue = json.getString(name);
                return true;
            } else {
                dataValue = null;
                return false;
            }
        } catch (JSONException e) {
            dataValue = null;
            e.printStackTrace();
            return false;
        }
    }

    // 将十六进制String转为int
    private int getInt(String value) {
        // Drops a two-character prefix and parses the rest as hex, so "0x1F" gives 31. Strings of
        // two characters or fewer give 0, and non-hex digits throw NumberFormatException.
        int prefixLength = 2;
        int ret = 0;
        if (value.length() > prefixLength) {
            ret = Integer.parseInt(
                    value.substring(prefixLength, value.length())
                    , 16);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in initUpgrade.
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * A "refresh" extra re-runs initData and returns before touching the status text. Otherwise
     * "show_progress" toggles the spinner and the "status" extra is shown, so any broadcast
     * without "refresh" needs a "status" extra or toString fails.
     */
    public class RefreshViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data.getBoolean("refresh", false)) {
                initData();
                return;
            } else if (data.getBoolean("show_progress", false)) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
            update.setText(data.get("status")
                    .toString());

        }
    }

    private void checkEncryptChipInfo() {
        // Runs two lookups for the same OEM row: an HTTP query by the device id and device command
        // 1020, answered in 5131. An HTTP failure is ignored.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MyUtils.getHttpServer(this) + "/api/queryDevice?sn=" + info.devDevId).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    // This runs on an OkHttp worker thread, so the view changes below are posted
                    // to the main looper rather than made here.
                    String body = response.body().string();
                    try {
                        JSONObject jsb = JSON.parseObject(body);
                        if (null != jsb && jsb.containsKey("device")) {
                            JSONObject jsbData = jsb.getJSONObject("device");
                            if (null != jsbData && jsbData.containsKey("chipOemId")) {
                                final String chipOemId = jsbData.getString("chipOemId");
                                if (!StringUtils.isStringNULL(chipOemId)) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                                        @Override
                                        public void run() {
                                            int oem_id_num = Integer.parseInt(chipOemId);
                                            // A chipOemId from 0 to 8 shows "original(n)", any
                                            // other value "licensee(n)". The value is parsed
                                            // inside the posted Runnable, outside this try block.
                                            if (oem_id_num >= 0 && oem_id_num <= 8) {
                                                ((TextView) findViewById(R.id.tv_oemId)).setText("original(" + oem_id_num + ")");
                                            } else {
                                                ((TextView) findViewById(R.id.tv_oemId)).setText("licensee(" + oem_id_num + ")");
                                            }
                                            findViewById(R.id.oemId_rl).setVisibility(View.VISIBLE);
                                            findViewById(R.id.line_oemId).setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        FunSDK.DevCmdGeneral(GetId(), info.devDevId, 1020, "EncyptChipInfo", -1, 5000, null, 0, 0);
    }

    /**
     * Sends the version string after changeDevId masks it, together with the build time, as JSON.
     * A boolean data.release in the reply becomes message 1 or 0 for MyHandler. Missing keys or a
     * parse error are dropped silently.
     */
    private void requestFirmwareVersion(String deviceVersion, String buildTime) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("devId", changeDevId(deviceVersion));
        jsonObject.put("releaseDate", buildTime);
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());
        Request request = new Request.Builder().url(MyUtils.getHttpServer(this) + "/soft/api/infoVersionView/findRelease").
                post(requestBody).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response) {
                    String body = response.body().string();
                    try {
                        JSONObject jsb = JSON.parseObject(body);
                        if (null != jsb && jsb.containsKey("data")) {
                            JSONObject jsonObject = jsb.getJSONObject("data");
                            if (null != jsonObject && jsonObject.containsKey("release")) {
                                boolean release = jsonObject.getBoolean("release");
                                handler.sendEmptyMessage(release ? 1 : 0);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Created while the activity is constructed, so the handler binds to that thread's looper and
     * handleMessage runs where views may be touched.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Keeps the activity only through a WeakReference, so a late HTTP answer does not hold a
     * finished activity. If it has been collected, the message is dropped. what 1 shows "Release";
     * any other value shows "Debug".
     */
    public static class MyHandler extends Handler {
        private WeakReference<DevAboutActivity> reference;

        MyHandler(DevAboutActivity activity) {
            reference = new WeakReference<DevAboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DevAboutActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            ((TextView) activity.findViewById(R.id.tv_release_version)).setText(msg.what == 1 ? "Release" : "Debug");
        }
    }

    /**
     * Masks part of the string and keeps its length. If the character at index 5 is below '5',
     * indexes 8 to 18 become eleven X's; otherwise indexes 8 to 16 become "XXXXX0000". Example:
     * "1234567890ABCDEFGHIJK" has '6' at index 5, so it becomes "12345678XXXXX0000HIJK". A string
     * too short for these indexes throws, and the input is returned unchanged.
     */
    public static String changeDevId(String deviceVersion) {
        try {
            if (deviceVersion.charAt(5) < '5') {
                return deviceVersion.substring(0, 8) + "XXXXXXXXXXX" + deviceVersion.substring(19);
            } else {
                return deviceVersion.substring(0, 8) + "XXXXX0000" + deviceVersion.substring(17);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return deviceVersion;
        }

    }
}
