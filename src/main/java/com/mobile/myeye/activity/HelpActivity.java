package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.mobile.myeye.adapter.MediaAdapter;
import com.mobile.myeye.base.BaseActivity;

/**
 * Help screen. Its BaseActivity callbacks return without acting, and OnFunSDKResult always returns
 * 0.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mDevice;
    private RelativeLayout mMonitor;
    private RelativeLayout mFile;
    private RelativeLayout mFeature;
    private RelativeLayout mDeclare;
    private Button mButton;
    private Context mContext;
    private LayoutInflater mInflater;
    private MediaAdapter mPictureAdapter;
    private View mLayout;
    private Intent intent;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This override replaces the inherited onCreate with an empty body.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){

    }

    private void init(){

    }

    public void onDestory(){

    }
}
