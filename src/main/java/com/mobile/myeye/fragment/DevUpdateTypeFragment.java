/*
 * Settings page that lets the user pick when device upgrades download automatically: never, over
 * Wi-Fi only, or automatically. initView inflates the general settings layout and adds three rows
 * through addItem. Each row is tagged with a SettingType, and the row whose constant matches the
 * stored "auto_dl_upgrade_type" preference is shown in red. Tapping a row writes the matching
 * Define constant through SPUtil and removes the fragment. The back icon removes it without
 * writing anything.
 */
package com.mobile.myeye.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.SPUtil;

/**
 * @description 升级类型界面
 */

public class DevUpdateTypeFragment extends Fragment implements View.OnClickListener {


    /**
     * Takes no arguments; the page reads everything it shows from SPUtil when its view is created.
     */
    public static DevUpdateTypeFragment newInstance() {
        return new DevUpdateTypeFragment();
    }

    private View mView;

    private ImageView mImgBack;

    private TextView mTxtTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Reuses the general settings layout; its ll_settings container receives the rows that
        // addItem builds.
        mView = inflater.inflate(R.layout.activity_general_setting, container, false);

        initView();

        return mView;
    }

    private LinearLayout setting;

    private void initView() {

        mImgBack = (ImageView) mView.findViewById(R.id.img_back);
        mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);

        setting = (LinearLayout) mView.findViewById(R.id.ll_settings);

        mTxtTitle.setText(FunSDK.TS("Device_Update_Type"));

        mImgBack.setOnClickListener(this);

        // A row is red when the stored preference, which defaults to AUTO_DL_UPGRADE_WIFI when
        // unset, equals that row's constant. The preference is read again for each of the three
        // rows.
        addItem(SettingType.NEVER_DOWNLOAD, FunSDK.TS("Device_Update_Never"), true, null, SPUtil.getInstance(getActivity()).getSettingParam("auto_dl_upgrade_type", Define.AUTO_DL_UPGRADE_WIFI) == Define.AUTO_DL_UPGRADE_NONE);

        addItem(SettingType.WIFI_DOWNLOAD, FunSDK.TS("Device_Update_Wifi"), true, null, SPUtil.getInstance(getActivity()).getSettingParam("auto_dl_upgrade_type", Define.AUTO_DL_UPGRADE_WIFI) == Define.AUTO_DL_UPGRADE_WIFI);

        addItem(SettingType.AUTO_DOWNLOAD, FunSDK.TS("Device_Update_Auto"), true, null,  SPUtil.getInstance(getActivity()).getSettingParam("auto_dl_upgrade_type", Define.AUTO_DL_UPGRADE_WIFI) == Define.AUTO_DL_UPGRADE_ALL);
    }

    public void onClick(View view) {
        if(view.getId() == R.id.img_back){
            // The back icon closes the page without saving anything.
            getFragmentManager().beginTransaction().remove(this).commit();
        }else{
            Object tag = view.getTag();
            // Only rows built by addItem carry a SettingType tag, so clicks on any other view are
            // ignored.
            if (tag != null && tag instanceof SettingType) {
                switch ((SettingType) tag) {
                    case NEVER_DOWNLOAD:
                        // Each case saves its choice before removing the fragment, so the new
                        // setting takes effect as soon as the row is tapped.
                        SPUtil.getInstance(getActivity()).setSettingParam("auto_dl_upgrade_type",Define.AUTO_DL_UPGRADE_NONE);
                        getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    case WIFI_DOWNLOAD:
                        SPUtil.getInstance(getActivity()).setSettingParam("auto_dl_upgrade_type",Define.AUTO_DL_UPGRADE_WIFI);
                        getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    case AUTO_DOWNLOAD:
                        SPUtil.getInstance(getActivity()).setSettingParam("auto_dl_upgrade_type",Define.AUTO_DL_UPGRADE_ALL);
                        getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                }
            }
        }

    }

    /**
     * The constants are added in this order, which is the order the rows appear on screen.
     */
    public enum SettingType {
        // 不下载
        NEVER_DOWNLOAD,
        // 挂接Wi-Fi下载
        WIFI_DOWNLOAD,
        // 自动后台更新 自动下载
        AUTO_DOWNLOAD,
    }

    /**
     * Builds one row and appends it to the settings container. The title is red when isRed is set
     * and black otherwise, and an optional value view goes into the row's FrameLayout. The type is
     * stored as the row tag, and this fragment handles its clicks.
     */
    private View addItem(SettingType type, CharSequence title, boolean enable, View view, boolean isRed) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting, setting, false);
        TextView title_tv = (TextView) v.findViewById(R.id.tv_setting_title);
        FrameLayout value_tv = (FrameLayout) v.findViewById(R.id.fl_setting_val);
        title_tv.setText(title);
        if (isRed) {
            title_tv.setTextColor(getActivity().getResources().getColor(R.color.red));
        } else {
            title_tv.setTextColor(getActivity().getResources().getColor(R.color.black));
        }

        if (view != null) {
            value_tv.addView(view);
        }
        v.setTag(type);
        if (enable) {
            // Gives enabled rows a pressed look: grey on ACTION_DOWN, white again on ACTION_UP.
            v.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(getResources().getColor(android.R.color.white));
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // receives the tap.
                    return false;
                }
            });
        }
        v.setOnClickListener(this);
        // A separator is added before every row except the first, giving row, line, row, line, row
        // for three items.
        if (setting.getChildCount() > 0) {
            setting.addView(addLine());
        }
        setting.addView(v);
        return v;
    }

    private View addLine() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.line, setting, false);
    }


}
