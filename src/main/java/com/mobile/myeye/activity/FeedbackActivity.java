/*
 * Collects a feedback message and optional contact text and sends them as an email, attaching a
 * file when one is chosen and exists. The extras decide which file: "isStorageHeadData" with
 * "filePath" attaches that file; otherwise the checkbox attaches the app log from
 * MyEyeApplication.getLogPath(). Sending runs on a new thread and reports through MyHandler, which
 * dismisses the loading dialog, shows a result toast and closes the screen.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.CheckNetWork;
import com.mobile.myeye.utils.EmailInformation;
import com.mobile.myeye.utils.SendEmail;
import com.mobile.myeye.utils.StringUtils;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.dialog.LoadingDialog;

import java.io.File;

/**
 * send the mail for feedback
 */
public class FeedbackActivity extends BaseActivity {

    protected EditText mFeedbackLinkInformation;
    protected EditText mFeedbackInformation;
    protected CheckBox mFeedbackCheckbox;
    protected Button mSendMessage;
    private ImageView backBtn;
    private String mFilePath;
    /**
     * True when the screen is opened to send a storage-head data file; the log checkbox is then
     * ignored.
     */
    private boolean mIsSendStorageHeadData;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        mIsSendStorageHeadData = this.getIntent().getBooleanExtra("isStorageHeadData", false);
        mFilePath = this.getIntent().getStringExtra("filePath");
        initView();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        mFeedbackInformation = (EditText) findViewById(R.id.feedback_information);
        mFeedbackLinkInformation = (EditText) findViewById(R.id.feedback_link_information);
        mSendMessage = (Button) findViewById(R.id.feedback_send_message);
        mFeedbackCheckbox = (CheckBox) findViewById(R.id.feedback_Checkbox);

        mSendMessage.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the upload progress and fills an EmailInformation with the account and the given
     * subject, body and attachment path. It then runs SendEmail on its own thread so the network
     * work stays off the UI thread. A null filepath means no attachment.
     */
    public void SendEmail(final String title, final String content, final String filepath) {
        APP.ShowProgess(FunSDK.TS("feedback_upload_log"));
        EmailInformation info = new EmailInformation();
        info.setUserName("support@mail.example");
        info.setPassWord("YOUR_MAIL_PASSWORD");
        info.setFromAddress("support@mail.example");
        info.setToAddress("support@mail.example");
        info.setSubject(title);
        info.setContent(content);
        info.setAttachFilePath(filepath);

        // MyHandler is created here on the UI thread, so its messages are handled on the UI
        // thread.
        SendEmail email = new SendEmail(info, new MyHandler(this));
        Thread thread = new Thread(email);
        thread.start();
    }

    @Override
    public void OnClicked(int v) {
        switch (v) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.feedback_send_message:
                // The message text is required; the contact text is optional.
                if (TextUtils.isEmpty(this.mFeedbackInformation.getText().toString())) {
                    Toast.makeText(this.getApplication(), FunSDK.TS("content_is_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A result of 0 from NetWorkUseful is treated as no connection and stops the send.
                if (CheckNetWork.NetWorkUseful(FeedbackActivity.this) == 0) {
                    Toast.makeText(this.getApplication(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The body is the message, then, only when contact text is filled in, a new line
                // with the translated "Link_Information" label followed by that text.
                StringBuilder builder = new StringBuilder();
                builder.append(this.mFeedbackInformation.getText().toString());
                if (!StringUtils.isStringNULL(this.mFeedbackLinkInformation.getText().toString())) {
                    builder.append("\n" + FunSDK.TS("Link_Information"));
                    builder.append(this.mFeedbackLinkInformation.getText().toString());
                }

                // When the requested file is missing, the mail still goes out with the normal
                // title and no attachment, and a toast says the file does not exist.
                if (mIsSendStorageHeadData && mFilePath != null) {
                    if (new File(mFilePath).exists()) {
                        SendEmail(XUtils.getAppName(this) + FunSDK.TS("StorageHeadData"), builder.toString(), mFilePath);
                    } else {
                        SendEmail(XUtils.getAppName(this) + FunSDK.TS("email_title"), builder.toString(), null);
                        Toast.makeText(this, FunSDK.TS("logfile_not_exists"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With the box unchecked, the mail carries text only.
                    if (mFeedbackCheckbox.isChecked()) {
                        if (new File(MyEyeApplication.getLogPath()).exists()) {
                            SendEmail(XUtils.getAppName(this) + FunSDK.TS("email_title"), builder.toString(), MyEyeApplication.getLogPath());

                        } else {
                            SendEmail(XUtils.getAppName(this) + FunSDK.TS("email_title"), builder.toString(), null);
                            Toast.makeText(this, FunSDK.TS("logfile_not_exists"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        SendEmail(XUtils.getAppName(this) + FunSDK.TS("email_title"), builder.toString(), null);
                    }
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Static, so it refers only to the activity it is given; what 1 means sent and 0 means failed.
     */
    static class MyHandler extends Handler {

        Activity mActivity;

        public MyHandler(Activity activity) {
            mActivity = activity;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.getInstance(mActivity).dismiss();
            if (msg.what == 1) {
                Toast.makeText(mActivity, FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 0) {
                Toast.makeText(mActivity, FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
            }
            // Finishes for every message, including any other than 0 and 1.
            mActivity.finish();
        }
    }
}
