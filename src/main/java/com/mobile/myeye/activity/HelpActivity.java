/*
 * init registers this activity as the click listener on the five section rows and the back button,
 * and onClick splits them by tag. A tagged view opens DetailActivity with its first child's text
 * and its tag string as extras. An untagged view goes to OnClicked, which finishes only for
 * help_back.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.MediaAdapter;
import com.mobile.myeye.base.BaseActivity;

/**
 * Help screen: a tap on a section opens its page in DetailActivity, the button goes back.
 * OnFunSDKResult always returns 0.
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
        setContentView(R.layout.activity_help);
        init();
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.help_back) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // A section's tag names its page; its title is the section's text.
        if (v.getTag() == null) {
            OnClicked(v.getId());
            return;
        }
        // The field is replaced on every tap; nothing else reads it.
        intent = new Intent(this, DetailActivity.class);
        // The casts require each tagged section to be a RelativeLayout whose first child is a
        // TextView and whose tag is a String; any other layout throws ClassCastException here.
        intent.putExtra("text", ((TextView) ((RelativeLayout) v).getChildAt(0)).getText().toString());
        intent.putExtra("tag", (String) v.getTag());
        startActivity(intent);
    }

    private void init(){
        mDevice = (RelativeLayout) findViewById(R.id.help_device);
        mMonitor = (RelativeLayout) findViewById(R.id.help_monitor);
        mFile = (RelativeLayout) findViewById(R.id.help_file);
        mFeature = (RelativeLayout) findViewById(R.id.help_feature);
        mDeclare = (RelativeLayout) findViewById(R.id.help_declare);
        mButton = (Button) findViewById(R.id.help_back);
        // A single loop gives all six views the same listener; onClick tells them apart by tag,
        // not by id.
        for (View v : new View[] { mDevice, mMonitor, mFile, mFeature, mDeclare, mButton }) {
            v.setOnClickListener(this);
        }
    }

    public void onDestory(){

    }
}
