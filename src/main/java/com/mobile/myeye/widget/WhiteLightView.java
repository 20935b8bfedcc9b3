/*
 * A settings panel for a device's white light that reads the "Camera.WhiteLight" JSON config
 * through FunSDK and writes each user change back to it. showView asks for the config, and the
 * 5128 reply in OnFunSDKResult parses it into mWhiteLight and sets the mode radio group, the time
 * labels and the intelligent-mode spinners. After that, setTime, onCheckedChanged and
 * onItemSelected change mWhiteLight and call sendData, and the 5129 save reply closes the wait
 * dialog. Handlers that must react only to the user are gated: the radio group by the pressed
 * state of the checked button, and the spinners by SpinnerIsTouched, which only onTouch sets.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.CameraWhiteLight;

/**
 * Registers itself as every listener it needs, so each handler tells its sources apart by view id.
 */
public class WhiteLightView extends BaseView implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    protected RadioGroup mWhiteLightSwitchRG;
    protected TextView mWhiteLightOpenTime;
    protected TextView mWhiteLightCloseTime;
    /**
     * Stays null until a config reply parses with result 100, and goes back to null when a parse
     * fails; the radio and spinner handlers check for null, but setTime and sendData use it
     * directly.
     */
    protected CameraWhiteLight mWhiteLight;
    protected LinearLayout mTimeSettingLayout;
    protected LinearLayout mIntelligentModelLayout;
    private String[] levelArray;
    /**
     * Each label is also parsed as a number: dropping the trailing "s" gives the seconds, so "30s"
     * is 30, and the array index is the duration spinner's position.
     */
    private String[] durationArray;
    /**
     * Set only in showView when a fetch is started, and reused by sendData for every write.
     */
    private int mChannel;

    /**
     * The view tree is built at once, inflated with no parent container, so the layout exists
     * before showView is ever called.
     */
    public WhiteLightView(Context context, String devId) {
        super.onAttach(context);
        this.devId = devId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onCreateView(inflater, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        mView = inflater.inflate(R.layout.white_light, null);
        mWhiteLightSwitchRG = (RadioGroup) mView.findViewById(R.id.switch_white_light_radio_group);
        mWhiteLightOpenTime = (TextView) mView.findViewById(R.id.open_setting_text_white_light);
        mView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
        mView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
        mWhiteLightCloseTime = (TextView) mView.findViewById(R.id.close_setting_text_white_light);
        mTimeSettingLayout = (LinearLayout) mView.findViewById(R.id.time_setting);
        mIntelligentModelLayout = (LinearLayout) mView.findViewById(R.id.intelligent_model_setting);
        //时间
        String[] timeArray = new String[]{"5s", "10s", "30s", "60s", "90s", "120s"};
        this.durationArray = timeArray;
        //等级
        String[] modeArray = new String[]{FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"), FunSDK.TS("Intelligent_level_Height")};
        this.levelArray = modeArray;

        // The sensitivity spinner's positions 0 to 2 are later mapped to device levels by position
        // * 2 + 1.
        int[] modeArrayValues = new int[]{0, 1, 2};
        InitSpinnerText(R.id.setting_intelligent_sensitivity, modeArray, modeArrayValues);

        int[] timeArrayValues = new int[]{0, 1, 2, 3, 4, 5};
        InitSpinnerText(R.id.setting_Intelligent_duration, timeArray, timeArrayValues);

        //专家灯颜色
        String[] colorArray = new String[]{FunSDK.TS("Auto_Color"), FunSDK.TS("Setting_Color"), FunSDK.TS("Setting_White_Black")};
        int[] colorArrayValues = new int[]{0, 1, 2};
        InitSpinnerText(R.id.setting_expert_color_white_light, colorArray, colorArrayValues);
        // Touch listeners are set on the spinners and on the intelligent button so a touch can be
        // noted or blocked before the selection or check listeners run.
        mWhiteLightSwitchRG.setOnCheckedChangeListener(this);
        mView.findViewById(R.id.switch_intelligent_white_light).setOnTouchListener(this);
        ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setOnItemSelectedListener(this);
        ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setOnItemSelectedListener(this);
        mView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
        mView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
        //专家灯颜色
        mView.findViewById(R.id.setting_expert_color_white_light).setOnTouchListener(this);
        ((Spinner) mView.findViewById(R.id.setting_expert_color_white_light)).setOnItemSelectedListener(this);

        BaseActivity.InitItemLaguage((ViewGroup) mView);
        return mView;
    }

    /**
     * 显示布局
     *
     * @param parent ViewGroup
     * @param lp     LayoutParams
     * @param chnID  chnID
     */
    @Override
    public void showView(ViewGroup parent, ViewGroup.LayoutParams lp, int chnID) {
        // The fetch and wait dialog happen only while isSuccess is false; the dialog is closed in
        // OnFunSDKResult once the reply arrives.
        if (!isSuccess) {
            if (mStateChangeListener != null) {
                mStateChangeListener.showWaitDialog();
            }
            mChannel = chnID;
            FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.WhiteLight", 1024, chnID, 5000,
                    0);
        }
        super.showView(parent, lp, chnID);
    }


    @Override
    public boolean setTime(int hour, int minute, boolean isStartTime) {
        // Each time pick updates both the label and the model and sends the whole config right
        // away, so mWhiteLight must already hold a parsed config.
        if (isStartTime) {
            mWhiteLightOpenTime.setText(combineTime(hour, minute));
            mWhiteLight.setSHour(hour);
            mWhiteLight.setSMinute(minute);
            sendData();
        } else {
            mWhiteLightCloseTime.setText(combineTime(hour, minute));
            mWhiteLight.setEHour(hour);
            mWhiteLight.setEMinute(minute);
            sendData();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check() called from OnFunSDKResult also fires this listener; the button is
        // not pressed then, so returning here keeps a config just read from being sent straight
        // back.
        View item = mView.findViewById(checkedId);
        if (null != item) {
            if (!item.isPressed()) {
                return;
            }
        }
        if (null == mWhiteLight) {
            Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (checkedId) {
            case R.id.switch_auto_white_light:
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Auto");
                sendData();
                break;
            case R.id.switch_open_white_light:
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("KeepOpen");
                sendData();
                break;
            case R.id.switch_close_white_light:
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Close");
                sendData();
                break;
            // The labels are refilled from the stored hours and minutes before the time rows are
            // shown, so they match what will be sent.
            case R.id.switch_timing_white_light: {
                String starTime = parseTime(mWhiteLight.getSHour(), mWhiteLight.getSMinute());
                String endTime = parseTime(mWhiteLight.getEHour(), mWhiteLight.getEMinute());
                mWhiteLightOpenTime.setText(starTime);
                mWhiteLightCloseTime.setText(endTime);
                mWhiteLight.setWorkMode("Timing");
                mTimeSettingLayout.setVisibility(View.VISIBLE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                sendData();
                break;
            }
            case R.id.switch_intelligent_white_light:
                // If the light has no motion-trigger section, the mode is not changed and nothing
                // is sent; onTouch normally blocks this touch before it gets here.
                if (null != mWhiteLight.getMoveTrigLight()) {
                    mWhiteLight.setWorkMode("Intelligent");
                    mIntelligentModelLayout.setVisibility(View.VISIBLE);
                    mTimeSettingLayout.setVisibility(View.GONE);
                    // Device level to spinner position: 2 or less gives 0 (Low), 3 gives 1
                    // (Middle), anything else gives 2. For example, level 5 gives 2, and
                    // onItemSelected writes 2 * 2 + 1 = 5 back.
                    int level = mWhiteLight.getLevel();
                    int selectLevel = 2;
                    if (level <= 2) {
                        selectLevel = 0;
                    } else if (level == 3) {
                        selectLevel = 1;
                    }
                    int time = mWhiteLight.getDuration();
                    ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection(selectLevel);
                    // Finds the label whose number equals the stored seconds, for example 30 gives
                    // index 2; if nothing matches, the spinner keeps its current position.
                    for (int i = 0; i < durationArray.length; i++) {
                        if (Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() - 1)) == time) {
                            ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(i);
                        }
                    }
                    sendData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is looked at, and returning false leaves the normal touch handling in
        // place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.setting_intelligent_sensitivity:
                    case R.id.setting_Intelligent_duration:
                    case R.id.setting_expert_color_white_light:
                        // Marks the next spinner selection as made by the user, so onItemSelected
                        // acts on it once and then clears the mark.
                        SpinnerIsTouched = true;
                        break;
                    case R.id.switch_intelligent_white_light:
                        // Returning true uses up the touch so the intelligent button is not
                        // checked when the light lacks a motion trigger; with no config loaded,
                        // the touch goes through and onCheckedChanged shows "no_data".
                        if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() == null) {
                            Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections made by setSelection from the mode code come here too; without the touch mark
        // they are ignored, so loading values sends nothing.
        if (!SpinnerIsTouched) {
            return;
        }
        switch (parent.getId()) {
            case R.id.setting_intelligent_sensitivity:
                if (null != mWhiteLight && mWhiteLight.getMoveTrigLight() != null) {
                    // Positions 0, 1 and 2 become levels 1, 3 and 5, which the mapping in
                    // onCheckedChanged reads back as the same positions.
                    mWhiteLight.setLevel(position * 2 + 1);
                    sendData();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                }
                SpinnerIsTouched = false;
                break;
            case R.id.setting_Intelligent_duration:
                if (null != mWhiteLight && mWhiteLight.getMoveTrigLight() != null) {
                    // "90s" at position 4 gives a duration of 90.
                    mWhiteLight.setDuration(Integer.parseInt(durationArray[position].substring(0,
                            durationArray[position].length() - 1)));
                    sendData();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                }
                // The mark is cleared even when the change is refused, so a refused pick does not
                // let a later selection made in code be sent.
                SpinnerIsTouched = false;
                break;
            case R.id.setting_expert_color_white_light:
                // The light's config holds no colour setting to store it in; only the touch is
                // cleared, so later selections made in code are not sent.
                SpinnerIsTouched = false;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_open_time_rl_white_light: {
                // The label is expected in "HH:mm" form from parseTime or combineTime: characters
                // 0 to 2 give the hour and the part after the colon gives the minute, so "07:30"
                // gives 7 and 30.
                String startTime = mWhiteLightOpenTime.getText().toString().trim();
                // The true or false flag marks start or end, matching the isStartTime flag that
                // setTime takes.
                mTimeSettingListener.updateTime(Integer.parseInt(startTime.substring(0, 2)),
                        Integer.parseInt(startTime.substring(3)), true);
                break;
            }
            case R.id.setting_close_time_rl_white_light: {
                String endTime = mWhiteLightCloseTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(endTime.substring(0, 2)),
                        Integer.parseInt(endTime.substring(3)), false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 数据上传
     */
    @Override
    protected void sendData() {
        super.sendData();
        // The whole config is written for the channel saved in showView, and the reply comes back
        // as message 5129.
        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.WhiteLight", mWhiteLight.getSendMsg(), mChannel, 5000, 0);
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // config fetched
            case 5128:
                // Replies for other config names are ignored here but still passed to the base
                // class below.
                if ("Camera.WhiteLight".equals(msgContent.str)) {
                    mWhiteLight = new CameraWhiteLight("Camera.WhiteLight");
                    int result = mWhiteLight.onParse(G.ToString(msgContent.pData), mChannel);
                    // Only 100 from onParse is treated as a good parse. Any other value shows
                    // "Data_exception", leaves the radio group unchanged and drops the half-read
                    // config, so a mode picked then says "no_data" instead of sending it.
                    if (result == 100) {
                        // The radio button is picked from the mode string; a mode not listed here
                        // leaves the group and the layouts unchanged.
                        if (mWhiteLight.getWorkMode().equals("Auto")) {
                            mWhiteLightSwitchRG.check(R.id.switch_auto_white_light);
                        } else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
                            mWhiteLightSwitchRG.check(R.id.switch_open_white_light);
                        } else if (mWhiteLight.getWorkMode().equals("Timing")) {
                            mWhiteLightSwitchRG.check(R.id.switch_timing_white_light);
                            // Only the time rows are shown here; the other mode branches set no
                            // visibility, so the layouts keep what the XML or earlier handlers
                            // left.
                            mTimeSettingLayout.setVisibility(View.VISIBLE);
                            String starTime = parseTime(mWhiteLight.getSHour(), mWhiteLight.getSMinute());
                            String endTime = parseTime(mWhiteLight.getEHour(), mWhiteLight.getEMinute());
                            mWhiteLightOpenTime.setText(starTime);
                            mWhiteLightCloseTime.setText(endTime);
                        } else if (mWhiteLight.getWorkMode().equals("Close")) {
                            mWhiteLightSwitchRG.check(R.id.switch_close_white_light);
                        } else if (mWhiteLight.getWorkMode().equals("Intelligent")) {
                            // An "Intelligent" config without a motion-trigger section checks no
                            // button.
                            if (mWhiteLight.getMoveTrigLight() != null) {
                                mWhiteLightSwitchRG.check(R.id.switch_intelligent_white_light);
                                mIntelligentModelLayout.setVisibility(View.VISIBLE);
                                // This uses the same level-to-position mapping as
                                // onCheckedChanged, so both paths show the same sensitivity for a
                                // given level.
                                int level = mWhiteLight.getLevel();
                                int selectLevel = 2;
                                if (level <= 2) {
                                    selectLevel = 0;
                                } else if (level == 3) {
                                    selectLevel = 1;
                                }
                                int time = mWhiteLight.getDuration();
                                ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection(selectLevel);
                                for (int i = 0; i < durationArray.length; i++) {
                                    if (Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() -
                                            1)) == time) {
                                        ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(i);
                                    }
                                }
                            }
                        }
                        // The dialog is closed on both the good and the failed parse, so the panel
                        // never stays blocked after a reply.
                        if (null != mStateChangeListener) {
                            mStateChangeListener.dismissDialog();
                        }
                    } else {
                        mWhiteLight = null;
                        Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        if (null != mStateChangeListener) {
                            mStateChangeListener.dismissDialog();
                        }
                    }
                }
                break;
            // config saved
            case 5129:
                // The save reply only closes the dialog; the config is not read again to check
                // what was stored.
                if (null != mStateChangeListener) {
                    mStateChangeListener.dismissDialog();
                }
                break;
            default:
                break;
        }
        // The base class always gets the message after this handling.
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    /**
     * Pads hour and minute to two digits, for example 7 and 5 give "07:05" and 12 and 30 give
     * "12:30"; onClick depends on this fixed width.
     */
    private String parseTime(int hour, int minute) {
        String time = String.valueOf(hour);
        if (time.length() == 1) {
            time = "0" + time;
        }
        String minuteStr = String.valueOf(minute);
        if (minuteStr.length() == 1) {
            minuteStr = "0" + minuteStr;
            time = time + ":" + minuteStr;
        } else {
            time = time + ":" + minuteStr;
        }
        return time.trim();
    }

    /**
     * Gives the same text as parseTime for values 0 to 99, for example 9 and 5 give "09:05", so
     * labels set by setTime can be parsed by onClick the same way.
     */
    private String combineTime(int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        if (hour < 10) {
            sb.append("0").append(hour).append(":");
        } else {
            sb.append(hour).append(":");
        }
        if (minute < 10) {
            sb.append("0").append(minute);
        } else {
            sb.append(minute);
        }
        return sb.toString();
    }
}
