/*
 * Resets the password of the device whose serial arrives in the "DevSN" intent extra, using device
 * commands that need no login, by one of two paths. On the question path, opening the screen sends
 * SetLanguage. Its reply triggers GetSafetyQuestion, and the returned questions become answer
 * hints. Save sends CheckSafetyAnswer, and an accepted answer sends SetNewPassword. On the code
 * path, a scanned QR text or the device's own GetVerifyQRCode text goes to requestCheckCode, whose
 * background HTTP reply is posted to a main-thread handler that opens CheckVerifyCodeActivity.
 * Every SDK reply comes back through OnFunSDKResult and is routed by the command name in ex.str.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SetLanguage;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.ui.base.ErrorManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for resetting a device password, driven by button ids in OnClicked and by SDK replies in
 * OnFunSDKResult. The password fields are read once to validate on save and read again when the
 * answer is accepted.
 */
public class RetrievePasswordActivity extends BaseActivity {

    /**
     * Serial taken from the intent. It is the target of every device command here and the prefix
     * of the stored mode key.
     */
    private String mDevSN;
    private EditText mETxtAnswer1;
    private EditText mETxtAnswer2;
    private EditText mETPwd;
    private EditText mETConfirmPwd;

    /**
     * Stays null until a GetSafetyQuestion reply is parsed, and the save button does nothing while
     * it is null or empty. Each reply replaces it with a fresh list.
     */
    private List<String> mQuestions;
    /**
     * Stored reset mode for this device, or -1 when nothing is stored. Per the comment below, 3
     * and 4 allow the verify-code path and 1 and 4 allow the question path.
     */
    private int mQuestionORVerifyQRCode;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because the view lookups there need it.
        setContentView(R.layout.activity_retrieve_password);

        initView();

        mDevSN = getIntent().getStringExtra("DevSN");

        // A device record whose login name is not exactly "admin" gets a warning dialog. The OK
        // handler is empty, so the screen stays open, while Cancel closes it. Because the dialog
        // is cancelable, Back only dismisses it.
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(mDevSN);
        if (info != null) {
            if (!G.ToString(info.st_4_loginName).equals("admin")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(FunSDK.TS("Warm_prompt"));
                builder.setMessage(FunSDK.TS("only_admin_support_reset_devPwd"));
                builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        // The key is the serial followed by "QuestionORVerifyQRCode", so serial "ABC" reads
        // "ABCQuestionORVerifyQRCode". An unset key gives -1, which hides both panels below.
        mQuestionORVerifyQRCode = SPUtil.getInstance(getApplicationContext()).getSettingParam(mDevSN + "QuestionORVerifyQRCode", -1);
        // The scan/verify panel shows only for modes 3 and up, and only for an internet login. For
        // example, mode 4 with a non-internet login still hides it.
        if (mQuestionORVerifyQRCode > 2 && DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
            findViewById(R.id.ll_retrieve_pwd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_retrieve_pwd).setVisibility(View.GONE);
        }

        // 通过验证码重置密码(3, 4)    通过回答问题重置密码(1, 4)
        if (mQuestionORVerifyQRCode == 1 || mQuestionORVerifyQRCode == 4) {
            findViewById(R.id.layout_way_1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_way_1).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tv_way1)).setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("resetPwd_answer_devQuestion"));
        ((TextView) findViewById(R.id.tv_way2)).setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("local_network_reset_pwd"));

        // The SetLanguage request starts the question chain. OnFunSDKResult asks for the questions
        // only once this reply arrives, so with a null serial no questions are ever requested.
        if (mDevSN != null) {
            // 设置设备语言
            SetLanguage language = new SetLanguage();
            language.setLanguage(MyUtils.getSetLanguage(this));
            FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "SetLanguage", HandleConfigData.getSendData("SetLanguage", "0x01", language), 1650, -1, 0, 5000, 0);
        }
    }

    private void initView() {
        mETxtAnswer1 = findViewById(R.id.et_answer1);
        mETxtAnswer2 = findViewById(R.id.et_answer2);
        mETPwd = findViewById(R.id.et_pwd);
        mETConfirmPwd = findViewById(R.id.et_confirmPwd);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.back:
                finish();
                break;

            case R.id.retrieve_pwd_btn:
                // 检查相机权限
                if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is what onActivityResult checks before reading the scan text.
                    startActivityForResult(new Intent(getApplicationContext(), CaptureActivity.class), 1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }
                break;

            case R.id.btn_retrieve_pwd_ap:
                // Asks the device for its own QR text. The reply is handled in the GetVerifyQRCode
                // branch and ends in the same requestCheckCode call as a camera scan.
                FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "GetVerifyQRCode", null, 1650, -1, 0, 5000, 0);
                break;

            case R.id.btn_save:
                // Save is ignored silently until questions have been loaded.
                if (mQuestions != null && mQuestions.size() != 0) {

                    // The first answer is always required. The second is required only when the
                    // device asked more than one question.
                    if (MyUtils.isEmpty(mETxtAnswer1.getText().toString())) {
                        Toast.makeText(getApplicationContext(), FunSDK.TS("pls_input_answer"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (mQuestions.size() > 1) {
                        if (MyUtils.isEmpty(mETxtAnswer2.getText().toString())) {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("pls_input_answer"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Only the new password is trimmed, so "abc" against a confirmation of "abc "
                    // counts as a mismatch below.
                    String pwd = mETPwd.getText().toString().trim();
                    String confirmPwd = mETConfirmPwd.getText().toString();

                    // The empty message appears only when both fields are blank. One blank field
                    // next to a filled one falls through to the mismatch check.
                    if (MyUtils.isEmpty(pwd) && (MyUtils.isEmpty(confirmPwd))) {
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!pwd.equals(confirmPwd)) {
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Builds
                    // {"Name":"CheckSafetyAnswer","SessionId":"0x1","CheckSafetyAnswer":{"Answer":[...]}}
                    // with one or two trimmed answers.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Name", "CheckSafetyAnswer");
                        object.put("SessionId", "0x1");

                        JSONObject js = new JSONObject();
                        object.put("CheckSafetyAnswer", js);

                        JSONArray array = new JSONArray();
                        js.put("Answer", array);

                        // With two or more questions, only the first two answers are sent, in the
                        // order of the questions (answer 1 is hinted with question 1).
                        if (mQuestions.size() > 1) {
                            array.put(mETxtAnswer1.getText().toString().trim());
                            array.put(mETxtAnswer2.getText().toString().trim());
                        } else {
                            array.put(mETxtAnswer1.getText().toString().trim());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The reply comes back as a CheckSafetyAnswer message to OnFunSDKResult, which
                    // sends the new password only if the answers were accepted.
                    FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "CheckSafetyAnswer", object.toString(), 1650, -1, 0, 5000, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1 is used. The scanner's "core_result" text is
        // passed on as the code to resolve over HTTP.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String qrcodeResult = data.getStringExtra("core_result");
            requestCheckCode(qrcodeResult);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Only messages with what 5150 are handled, and ex.str names the command each reply
        // answers. Every path returns 0.
        if (msg.what == 5150) {
            if ("SetLanguage".equals(ex.str)) { // 设备语言设置结果
                // GetSafetyQuestion is sent on any SetLanguage reply, whatever its result code.
                FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "GetSafetyQuestion", "", 1650, -1, 0, 5000, 0);
            } else if ("GetSafetyQuestion".equals(ex.str)) { // 安防问题
                // A negative arg1 marks a failed command here and in the branches below.
                if (msg.arg1 < 0) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Get_F"), Toast.LENGTH_SHORT).show();
                } else {
                    if (ex.pData != null && ex.pData.length > 0) {
                        try {
                            // The expected reply is {"GetSafetyQuestion":{"Question":[strings]}}.
                            // Any parse failure, missing object or non-string entry falls into the
                            // catch, which closes the screen.
                            JSONObject json = new JSONObject(G.ToString(ex.pData));
                            JSONObject object = json.optJSONObject("GetSafetyQuestion");

                            JSONArray array = object.optJSONArray("Question");

                            mQuestions = new ArrayList<>();

                            for (int i = 0; i < array.length(); ++i) {
                                mQuestions.add((String) array.get(i));
                            }

                            // A question list that parses but is empty also closes the screen, so
                            // initQuestions always sees at least one question.
                            if (mQuestions.size() > 0) {
                                initQuestions();
                            } else {
                                // 数据异常
                                Toast.makeText(getApplicationContext(), FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_LONG).show();
                                finish();
                                return 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 数据异常
                            Toast.makeText(getApplicationContext(), FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }
                    }
                }
            } else if ("CheckSafetyAnswer".equals(ex.str)) { // 安防问题回答
                // On failure, Ret 219 and Ret 220 each get their own message and return. Any other
                // Ret, an unreadable body or a missing body falls through to the generic error
                // display.
                if (msg.arg1 < 0) {
                    // 解析错误码
                    if (ex.pData != null && ex.pData.length > 0) {
                        try {
                            JSONObject object = new JSONObject(G.ToString(ex.pData));
                            int ret = object.optInt("Ret");
                            if (ret == 219) {
                                Toast.makeText(getApplicationContext(), FunSDK.TS("pls_dev_Restart"), Toast.LENGTH_SHORT).show();
                                return 0;
                            } else if (ret == 220) { // 答案错误
                                Toast.makeText(getApplicationContext(), FunSDK.TS("answer_error"), Toast.LENGTH_SHORT).show();
                                return 0;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // 解析一般错误码
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                } else { // 回答正确 重置密码
                    // The answers were accepted, so the new password is sent as
                    // {"Name":"SetNewPassword","SessionId":"0x1","SetNewPassword":{"NewPassword":...}}.
                    // The field is read again at this point, so it holds whatever was typed when
                    // the reply arrived.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Name", "SetNewPassword");
                        object.put("SessionId", "0x1");

                        JSONObject js = new JSONObject();
                        object.put("SetNewPassword", js);

                        js.put("NewPassword", mETPwd.getText().toString().trim());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FunSDK.DevConfigJsonNotLogin(GetId(), mDevSN, "SetNewPassword", object.toString(), 1650, -1, 0, 5000, 0);
                }
            } else if ("SetNewPassword".equals(ex.str)) { // 设置设备密码
                // A failed reset leaves the screen open for another try, while success closes it.
                if (msg.arg1 < 0) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("reset_pwd_fail"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Reset_S"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if ("GetVerifyQRCode".equals(ex.str)) { // 获取APP扫描二唯码
                if (msg.arg1 < 0) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Get_F"), Toast.LENGTH_SHORT).show();
                } else {
                    if (ex.pData != null && ex.pData.length > 0) {
                        try {
                            // The expected reply is
                            // {"GetVerifyQRCode":{"VerifyQRCode":{"Text":...}}}. An empty Text or
                            // any parse failure closes the screen.
                            JSONObject json = new JSONObject(G.ToString(ex.pData));
                            JSONObject object = json.optJSONObject("GetVerifyQRCode");
                            JSONObject verifyQRCode = object.optJSONObject("VerifyQRCode");

                            String code = verifyQRCode.optString("Text");
                            if (!MyUtils.isEmpty(code)) {
                                // 根据扫描到的二唯码获取验证码
                                requestCheckCode(code);
                            } else {
                                // 数据异常
                                Toast.makeText(getApplicationContext(), FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_LONG).show();
                                finish();
                                return 0;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // 数据异常
                            Toast.makeText(getApplicationContext(), FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_LONG).show();
                            finish();
                            return 0;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Bound to the main looper so the toasts and activity start run on the UI thread. The HTTP
     * callback in requestCheckCode posts here from its own thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MessageData data = (MessageData) msg.obj;
            // A reply without a serial counts as an illegal QR code, and nothing opens.
            if (MyUtils.isEmpty(data.getSn())) {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Illegal_QR_code"), Toast.LENGTH_LONG).show();
                return;
            }

            switch (msg.what) {
                // Cases 0 (phone) and 1 (email) both show where the code was sent and open the
                // verify screen with an empty third argument. Case 2 shows no message and passes
                // the returned security code as that argument.
                case 0:
                    Toast.makeText(getApplicationContext(), FunSDK.TS("code_send_to") + ":" + data.getPhone() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG).show();
                    CheckVerifyCodeActivity.startActivity(RetrievePasswordActivity.this, mDevSN, "");
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), FunSDK.TS("code_send_to") + ":" + data.getPhone() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG).show();
                    CheckVerifyCodeActivity.startActivity(RetrievePasswordActivity.this, mDevSN, "");
                    break;
                case 2:
                    CheckVerifyCodeActivity.startActivity(RetrievePasswordActivity.this, mDevSN, data.getPhone());
                    break;
                default:
                    break;
            }
        }
    };

    // 初始化问题
    private void initQuestions() {
        // Zero or one question hides the question layout and numbers the local-network way as 1.
        // Two or more show the layout, number the ways 1 and 2, and put the first two questions
        // into the answer hints.
        if (mQuestions.size() <= 1) { // 一个问题
            findViewById(R.id.layout_way_1).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_way2)).setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("local_network_reset_pwd"));
        } else { // 两个问题
            findViewById(R.id.layout_way_1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_way1)).setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("resetPwd_answer_devQuestion"));
            ((TextView) findViewById(R.id.tv_way2)).setText(FunSDK.TS("way") + " 2:" + FunSDK.TS("local_network_reset_pwd"));
            mETxtAnswer1.setHint(mQuestions.get(0));
            mETxtAnswer2.setHint(mQuestions.get(1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the camera request from the scan button. A denied or empty result does
        // nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getApplicationContext(), CaptureActivity.class), 1);
            }
        }
    }

    /**
     * Turns a QR text into a verify request. The text is URL-encoded as UTF-8 (for example, "a b"
     * becomes "a+b") and passed to MyUtils to build the URL. A new client with a 10-second connect
     * and 20-second read timeout sends a GET, and the reply is handled asynchronously on an OkHttp
     * worker thread.
     */
    private void requestCheckCode(String code) {
        try {

            String url = MyUtils.getRequestCodeUrl(getApplicationContext(), URLEncoder.encode(code, "UTF-8"));

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();

            Call call = client.newCall(request);

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is parsed as a JSON object. The keys notifyPhone, notifyEmail and
                    // securityCode are checked in that order, and the first one present decides
                    // the handler case (0, 1 or 2). A reply with none of them sends nothing.
                    String result = response.body().string();

                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("notifyPhone")) {

                            String phone = object.optString("notifyPhone");
                            String sn = object.optString("sn");

                            Message message = new Message();
                            message.what = 0;
                            message.obj = new MessageData(sn, phone);
                            mHandler.sendMessage(message);
                        } else if (object.has("notifyEmail")) {

                            // The email address travels in MessageData's phone field, the same as
                            // a phone number.
                            String phone = object.optString("notifyEmail");
                            String sn = object.optString("sn");

                            Message message = new Message();
                            message.what = 1;
                            message.obj = new MessageData(sn, phone);
                            mHandler.sendMessage(message);
                        } else if (object.has("securityCode")) {

                            // The security code also travels in the phone field, and the handler
                            // passes it on to the verify screen.
                            String phone = object.optString("securityCode");
                            String sn = object.optString("sn");

                            Message message = new Message();
                            message.what = 2;
                            message.obj = new MessageData(sn, phone);
                            mHandler.sendMessage(message);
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

    /**
     * Carries the returned serial and one destination or code string from the HTTP thread to
     * mHandler. The "phone" field holds a phone number, an email address or a security code,
     * depending on the message's what value.
     */
    public static class MessageData {
        String sn;
        String phone;

        public MessageData(String sn, String phone) {
            this.sn = sn;
            this.phone = phone;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
