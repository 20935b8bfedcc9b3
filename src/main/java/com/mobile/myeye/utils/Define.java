/*
 * Holds shared constants for the app: login state codes, preference key strings, download status
 * codes, logging flags, device model lists, Wi-Fi and media type codes, and alarm event names.
 * getPushEventStrId is its one method and looks up an int constant of this class by its field name
 * through reflection.
 */
package com.mobile.myeye.utils;

import java.lang.reflect.Field;

public class Define {
    //登录状态
    public static final int LOGIN_NONE = 0;//未登录
    public static final int LOGIN_BY_XM_CLOUD = 1;//云账户登录
    public static final int LOGIN_BY_LOCAL = 2;//本地账户登陆
    public static final int LOGIN_BY_DIRECT = 3;//免登陆
    public static final int LOGIN_BY_WECHAT = 4;//微信登陆
    public static final int LOGIN_BY_GOOGLE = 5;//google登陆
    public static final int LOGIN_BY_FACEBOOK = 6;//facebook登陆

    public static final String LOGIN_TYPE = "login_type";//登录类型

    /**
     * Key strings. Wherever they address saved entries, the string value is what counts, so
     * renaming a constant is harmless but changing its value is not.
     */
    public static final String USER_USERNAME = "user_username";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_ID = "user_id";//用户绑定的体验账号id
    public static final String USER_IS_AUTO_LOGIN = "user_is_auto_login";
    public static final String USER_IS_REMOEBER_PWD = "user_is_remember_pwd";
    public static final String USER_USERNAME_WECHAT = "user_name_wechat";
    public static final String USER_PASSWORD_WECHAT = "user_password_wechat";
    public static final String USER_SYS_USERNAME_WECHAT = "user_sys_username_wechat";
    public static final String IS_AUTO_LOGIN = "is_aoto_login";
    public static final String IS_DISTORTION_CAMERA = "is_distortion_cm";
    public static final String IS_AUTO_SYNTIME = "is_auto_syntime";
    public static final String LANGUAGE_AUTO = "is_language_auto";
    public static final String IS_AUTO_BRGHTEST = "is_auto_brightest";
    public static final String DEFAULT_LOGGING_IP = "203.0.113.61";
    public static final int DEFAULT_LOGGING_PORT = 9911;
    public static final String PRIVACY_URL = "https://www.vendor.example/page/privacy.jsp";
    /**
     * Download status codes 0 to 6, plus -1 for an item already in the download list whose current
     * value must be kept.
     */
    public static final int ON_DOWNLOAD_FAILED = 0;
    public static final int ON_DOWNLOAD_START = 1;
    public static final int ON_DOWNLOADING = 2;
    public static final int ON_DOWNLOAD_COMPLETE = 3;
    public static final int ON_DOWNLOAD_STOP = 4;
    public static final int ON_DOWNLOADING_CLICK_INVALID = 5;//这个代表已经存在于正在下载的列表中
    public static final int ON_DOWNLOAD_CURRENT = 6;//当前界面正在下载
    public static final int ON_DOWNLOAD_IN_DOWNLOAD_LIST = -1;//已经在下载list中的，不需要重新赋值
    public static final String GUIDE_ACTIVITY = "guide_activity";
    public static final String IS_NEWLY_OPEN = "is_newly_open_app";
    public static final String SP_LOGGING_SERVER = "logging_server";
    public static final String SP_LOGGING_PORT = "logging_port";
    public static final String SP_LOGGING_UI = "logging_ui";
    public static final String SP_LOGGING_FILE = "logging_file";
    public static final String SP_LOGGING_NET = "logging_net";
    /**
     * Logging targets are single bits so they can be OR-ed: UI is 1, file 2 and net 4, so UI plus
     * net is 1 | 4 = 5. A target is tested with a mask such as (flags & LOGGING_FILE_MSG) != 0.
     */
    public static final int LOGGING_NONE_MSG = 0;//无LOGGING
    public static final int LOGGING_UI_MSG = 1;//Logging UI
    public static final int LOGGING_FILE_MSG = 1<<1;//Logging File
    public static final int LOGGING_NET_MSG = 1<<2;//Logging NET
    public static final String USER_BIND_ACOUNT_NAME = "wx_QQ_wibo_name";
    /**
     * Device model code strings, kept as opaque text; CAN_TALK_DEVICE_LIST holds 11 entries and
     * CLOUD_DEVICE_LIST 10.
     */
    public static final String CAN_TALK_DEVICE_LIST[] = {"07810", "07510", "07531", "12502", "14840", "01531",
            "07832", "07831", "07518", "01514", "01810"};//可以双向语音的设备
    public static final String CLOUD_DEVICE_LIST[] = {"00006810","00007810","00001831",
            "00001810","00001905","00001902","00001901","00001906","00001900","00007831"};
    public static final String IS_FISH = "is_fish";//鱼眼设备标志
    public static final String IS_FISH_HW = "is_fish_hw";//支持硬解判断标志。
    public static final String IS_FISH_SW_180="is_fish_sw_180";//支持台式鱼眼180°校正
    public static final String IS_FISH_SW_360="is_fish_sw_360";//支持台式鱼眼360°校正
    public static final String FISH_MODE="fish_mode";//记录鱼眼模式
    public static final String FISH_INSTALL="fish_install";//记录用户鱼眼模式
    public static final String DEVICE_PUSH_PREFIX = "device_push_";
    public static final String DEVICE_DECODING_TYPE = "device_decoding_type";
    public static final String VIDEO_SCALE = "video_scale";
    public static final String IS_NO_CORRECT = "is_no_correct";
    /**
     * Not final, unlike its neighbours, so any code may change this delay at run time; the value
     * is in milliseconds.
     */
    public static int GET_STATE_TIME_DELAY = 5000;// millisecond
    public static final String AUTO_DL_UPGRADE_TYPE = "auto_dl_upgrade_type";//自动下载更新配置
    /**
     * Values for the AUTO_DL_UPGRADE_TYPE setting: 0 never, 1 only on Wi-Fi, 2 on any network.
     */
    public static final int AUTO_DL_UPGRADE_NONE = 0;//不自动下载更新包
    public static final int AUTO_DL_UPGRADE_WIFI = 1;//当检测到 WiFi 场景下，默认下载更新包，不会重复提示；
    public static final int AUTO_DL_UPGRADE_ALL = 2;//任何场景下，都默认进行下载，不会重复提示；
    public static final String AUTO_DL_STREAM_TYPE = "auto_dl_stream_type";
    public static final String SUPPORT_MUSIC_LIGHT = "support_music_light";//support盒子内置灯光
    public static final String SUPPORT_DOUBLE_LIGHT = "support_double_light";//support双灯模式
    public static final String SUPPORT_WHITE_LIGHT = "support_white_light";//support白光模式（硬件开关LED灯，LED灯颜色是白色的）
    /**
     * Width-to-height ratios as floats: 16f/9 is about 1.778 and 4f/3 about 1.333. The f suffix
     * keeps the division from truncating to 1.
     */
    public static final float WND_SCALE_16_9 = 16f/9;
    public static final float WND_SCALE_4_3 = 4f/3;
    public static final String IS_SUPPORT_LIGHT = "_LedAbility";
    public static final String IS_TURN_TO_ADD_DEV = "turn_to_add_dev";
    public static final String IS_AGREE_APP_PRIVACY = "is_agree_app_privacy";//第三方库取得权限到设备的隐私协议
    public static final String NO_NEED_SHOW_WECHAT_TIP = "no_need_show_wechat_tip";
    //共享铃声
    public static final String RING_TONG_URI = "RingTongUri";
    public static final String GSENSOR_SWITCH = "gsensor_switch";
    public static final String WIFI_PASSWORD_PREFIX = "wifi_pwd_";//wifi配置密码保存
    public static final int MEDIA_TYPE_DEVICE = 0;//本地设备录像
    public static final int MEDIA_TYPE_CLOUD = 1;//云存储
    public static final int MEDIA_TYPE_CLOUD_ALARM_MSG = 2;//云存储报警消息
    public static final int DEVICE_ADD_FLAG = 0;//设备添加
    public static final int DEVICE_DELETE_FLAG = 1;//设备离线，原因被删除
    public static final String TEMP_DOWNLOAD_FILE_PREFIX = "temp";
    public static final String WX_BIND_NAME = "wx_bind_username_";
    public static final String WX_BIND_PASS = "wx_bind_password_";
    /**
     * Wi-Fi encryption kinds. ordinal() follows declaration order, so reordering changes any value
     * derived from it.
     */
    public enum EncrypType {
        WPA2_CCMP, WPA2_TKIP, WPA_TKIP, WPA_CCMP, WEP, NONE
    }
    //配置网络的类型
    //一代网络配置
    public static final int WIFI_CONFIG_GENERATION_ONE = 0;
    //二代网络配置
    public static final int WIFI_CONFIG_GENERATION_TOW = 1;
    /**
     * Wi-Fi name prefixes, 16 entries in all. Case variants such as "car" and "Car", or "robot_"
     * and "Robot_", are listed as separate entries.
     */
    public static final String WIFI_FIND_PREFIX[] = {
            "seye_", "car","robot_", "Robot_",
            "card_","NVR_","DVR_","beye_","IPC_","BOB_","Car","IPC","IPC_","XMJP_","feye_",
            "camera_"
    };

    /**
     * --------------------------------报警消息------------------------------------/
     */
    //视频丢失
    public static final String VideoLoss = "Video_Loss";
    //视频篡改
    public static final String VideoBlind = "Video_block";
    //移动侦测
    public static final String VideoMotion = "Motion_detection";
    //布控
    public static final String VideoAnalyze = "Video_Analyze";
    //存储空间不足
    public static final String StorageLowSpace = "Storage_LowSpace";
    //存储故障
    public static final String StorageFailure = "Storage_Failure";
    //存储不存在（无卡）
    public static final String StorageNotExist = "Storage_NotExist";
    //无线报警
    public static final String Pulse = "Wireless_Alarm";
    //本地报警
    public static final String LocalAlarm = "Local_Alarm";
    //IPC外部报警(红外)
    public static final String IPCAlarm = "IPC_Alarm";
    //人脸识别
    public static final String FaceRecognition = "FaceRecognition";
    //人脸探测
    public static final String FaceDetection = "Face_Detection";
    //红外无线报警
    public static final String PushWireless = "Push_Wireless";
    //红外移动侦测
    public static final String PushMotion = "Push_Motion";
    //红外视频丢失
    public static final String PushBlind = "Push_Blind";
    //应用透传人体检测事件
    public static final String appEventHumanDetectAlarm = "appEventHumanDetectAlarm";
    //搜索设备
    public static final String SERACH_DEVICE = "Search_device";

    // 按字段名反射读取本类中的 int 常量值，找不到时返回 0
    public static int getPushEventStrId(String event){
        try{
            // getDeclaredField matches the exact field name, case included, and finds only fields
            // declared in Define. An unknown name throws NoSuchFieldException and a null name a
            // NullPointerException, and both are caught below so the result is 0.
            Field id = Define.class.getDeclaredField(event);
            if(id != null &&
                    (id.getType().equals(int.class) || id.getType().equals(Integer.class))){
                // getInt(null) works because every field here is static. Only int constants give a
                // real value: "LOGIN_BY_WECHAT" returns 4, while "VideoLoss" names a String field,
                // fails the type check and returns 0.
                return id.getInt(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
