/*
 * Builds a general settings screen at runtime by inflating one row per setting into the
 * ll_settings container, each row holding a title and an optional value widget such as a spinner,
 * toggle image or text. Every spinner and toggle reads its starting state from SPUtil preferences
 * and writes each change straight back, so the preferences are the only shared state. Rows tagged
 * DEVICE_UPDATE_TYPE, CLEAR_CACHE or FEEDBACK are dispatched by onClick to a fragment, a confirm
 * dialog or the feedback screen. The back key first closes the update-type fragment when it is
 * visible, and a language change restarts the app at the login page.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.dialog.SettingDlg;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.fragment.DevUpdateTypeFragment;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTxtTitle;
    private TextView txtCache;
    private ImageView mImgBack;
    private LinearLayout setting;
    /**
     * Assigned only when the update-type row is clicked; onBackPressed reads it to close that
     * fragment before leaving the screen.
     */
    private DevUpdateTypeFragment mDevUpdateTypeFragment;
    private Spinner sp;
    private ArrayAdapter<CharSequence> adapter;
    private Spinner sp_stream;
    private ArrayAdapter<CharSequence> adapter_stream;
    private Spinner sp_lan;
    private ArrayAdapter<CharSequence> adapter_lan;


    /**
     * Preference store shared by every row listener; each setting is read and written here by its
     * string key.
     */
    private SPUtil util;
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_general_setting);
        initView();
        isListenAllBtns = false;
    }

    private void initView() {
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtTitle.setText(FunSDK.TS("general"));
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        setting = (LinearLayout) findViewById(R.id.ll_settings);
        util = SPUtil.getInstance(this);

        // The entry order is the stored value: 0 is never, 1 is Wi-Fi only, 2 is auto, because
        // onItemSelected saves the position unchanged.
        adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(FunSDK.TS("Device_Update_Never"), FunSDK.TS("Device_Update_Wifi"), FunSDK.TS("Device_Update_Auto"));
        sp = new Spinner(this);
        sp.setAdapter(adapter);
        // With nothing stored the default 1 selects the Wi-Fi entry; any stored value other than 0
        // or 1, for example 5, falls to the else branch and selects index 2.
        if (util.getSettingParam("auto_dl_upgrade_type", 1) == 0) {
            sp.setSelection(0, true);
        } else if (util.getSettingParam("auto_dl_upgrade_type", 1) == 1) {
            sp.setSelection(1, true);
        } else {
            sp.setSelection(2, true);
        }
        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the adapter index directly, so reordering the entries above would change
                // the meaning of values already saved.
                util.setSettingParam("auto_dl_upgrade_type", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same scheme as the update spinner: 0 is auto, 1 is sub stream, 2 is main stream, with
        // default 0 selecting auto.
        adapter_stream = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        adapter_stream.addAll(FunSDK.TS("Device_Stream_Auto"), FunSDK.TS("Sub_stream"),FunSDK.TS("Main_stream"));
        sp_stream = new Spinner(this);
        sp_stream.setAdapter(adapter_stream);
        if (util.getSettingParam("auto_dl_stream_type", 0) == 0) {
            sp_stream.setSelection(0, true);
        } else if (util.getSettingParam("auto_dl_stream_type", 0) == 1) {
            sp_stream.setSelection(1, true);
        } else {
            sp_stream.setSelection(2, true);
        }
        sp_stream.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                util.setSettingParam("auto_dl_stream_type", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selected index is both stored and passed to MyUtils.setLanguage, so the position of
        // each entry is the language code that gets saved; index 0 is the auto entry.
        adapter_lan = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        adapter_lan.addAll(FunSDK.TS("Device_Stream_Auto"), FunSDK.TS("Chinese"), FunSDK.TS("Traditional_Chinese"), FunSDK.TS("English") ,
                FunSDK.TS("Korean"), FunSDK.TS("Portuguese"), FunSDK.TS("French"), FunSDK.TS("Turkish"),
                FunSDK.TS("Spanish"), FunSDK.TS("Russian"), FunSDK.TS("Italian"), FunSDK.TS("German"), FunSDK.TS("Japanese"));
        sp_lan = new Spinner(this);
        sp_lan.setAdapter(adapter_lan);
        int index = util.getSettingParam("is_language_auto", 0);
        int position = 0;
        // Clamps a saved index to the 13 entries; for example, a stored 20 or -1 shows position 0.
        if (index < 0 || index >= adapter_lan.getCount()) {
            position = 0;
        } else {
            position = index;
        }
        sp_lan.setSelection(position, true);
        sp_lan.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only when the selection differs from the saved value, so reselecting the
                // current language does not restart the app.
                if (util.getSettingParam("is_language_auto", 0) != position) {
                    util.setSettingParam("is_language_auto", position);
                    MyUtils.setLanguage(GeneralSettingActivity.this, position, true);
                    Intent intent = new Intent(GeneralSettingActivity.this, LoginPageActivity.class);
                    // CLEAR_TASK with NEW_TASK drops this screen and the whole back stack, so the
                    // login page starts alone with the new language and the is_aoto_login extra
                    // set to true.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("is_aoto_login",true);
                    startActivity(intent);
                    FunSDK.MyUnInitNetSDK();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both spinner rows carry STREAM_CLICK, which onClick does not dispatch on, and are not
        // linked, so the row itself has no press highlight; the spinner handles its own taps.
        addItem(SettingDlg.SettingType.STREAM_CLICK, FunSDK.TS("Stream_type"), false, sp_stream);
        addItem(SettingDlg.SettingType.STREAM_CLICK, FunSDK.TS("Default_Language"), false, sp_lan);
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.in);
        // Linked row with an arrow image; it gets the press highlight and its click opens
        // DevUpdateTypeFragment.
        addItem(SettingDlg.SettingType.DEVICE_UPDATE_TYPE, FunSDK.TS("Device_Update_Type"), true, img);
        // The handler reads the stored flag, writes its inverse and swaps the image to match;
        // returning false leaves the touch unconsumed.
        addItem(SettingDlg.SettingType.NONE_CLICK, FunSDK.TS("Auto_Highlight"), false, getCheckedImage(util.getSettingParam("is_auto_brightest", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(util.getSettingParam("is_auto_brightest",false)){
                    util.setSettingParam("is_auto_brightest", false);
                    ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                }else{
                    util.setSettingParam("is_auto_brightest",true);
                    ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                }
                return false;
            }
        }));

        addItem(SettingDlg.SettingType.NONE_CLICK, FunSDK.TS("Hard_decoding"), false, getCheckedImage(util.getSettingParam("device_decoding_type",false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isEnableHDec = true;
                if (util.getSettingParam("device_decoding_type",false)) {
                    isEnableHDec = false;
                    util.setSettingParam("device_decoding_type", false);
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                } else {
                    isEnableHDec = true;
                    util.setSettingParam("device_decoding_type", true);
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                }
                // Passes the new state to the decoder as well as saving it, so the hardware
                // decoding choice applies at once, not only on the next launch.
                DecoderManaer.SetEnableHDec(isEnableHDec);
                return false;
            }
        }));

        // The image is inverted against the key: it shows checked while Search_device is false,
        // and Search_device true goes with checked_no, the search-off state.
        addItem(SettingDlg.SettingType.NONE_CLICK, FunSDK.TS("Search_function"), false, getCheckedImage(!util.getSettingParam("Search_device", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the first touch ever, first_set_search is cleared before the dialog is shown,
                // so the prompt appears once whichever button is pressed; only OK turns search
                // off.
                if (util.getSettingParam("first_set_search", true)) {
                    util.setSettingParam("first_set_search", false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettingActivity.this);
                    builder.setTitle(FunSDK.TS("Warm_prompt"));
                    builder.setMessage(FunSDK.TS("Off_search_prompt"));
                    builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            util.setSettingParam("Search_device", true);
                            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                        }
                    }).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                } else if (util.getSettingParam("Search_device", false)) {
                    util.setSettingParam("Search_device", false);
                    ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                } else {
                    util.setSettingParam("Search_device", true);
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                }
                return false;
            }
        }));
        // Looked up once when the screen is built, using the stored username; the result can be
        // null, hence the checks in the handler.
        final User user = User.findByUserName(SPUtil.getInstance(getApplicationContext()).getSettingParam("user_username", ""));
        // Also inverted: checked while is_aoto_login is false. Switching to checked copies
        // user_password into the User record and saves it; switching to unchecked saves an empty
        // password.
        addItem(SettingDlg.SettingType.NONE_CLICK, FunSDK.TS("AutoLogin"), false, getCheckedImage(!util.getSettingParam("is_aoto_login", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(util.getSettingParam("is_aoto_login", false)){
                    util.setSettingParam("is_aoto_login", false);
                    ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                    if (user != null) {
                        user.password = SPUtil.getInstance(getApplicationContext()).getSettingParam("user_password", "");
                        user.save();
                    }
                }else{
                    util.setSettingParam("is_aoto_login", true);
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                    if (user != null) {
                        user.password = "";
                        user.save();
                    }
                }
                return false;
            }
        }));

        // Kept as a field so the clear-cache dialog can refresh the shown size after clearing.
        txtCache = new TextView(this);
        txtCache.setText(MyEyeApplication.getCacheSize());
        txtCache.setTextColor(getResources().getColor(R.color.app_theme_color));
        addItem(SettingDlg.SettingType.CLEAR_CACHE, FunSDK.TS("Cache_Clean"), true, txtCache);
        // Feedback row has no value widget; addItem skips a null view.
        addItem(SettingDlg.SettingType.FEEDBACK, FunSDK.TS("feedback_title"), true, null);
    }
    /**
     * Makes a toggle image: flag true shows checked_yes, false shows checked_no, with 8sp top and
     * bottom margins converted to pixels and 10px padding; the listener is attached as a touch
     * listener, not a click listener.
     */
    private ImageView getCheckedImage(boolean flag, View.OnTouchListener listener) {
        ImageView img = new ImageView(this);
        if(flag){
            img.setImageResource(R.drawable.checked_yes);
        }else{
            img.setImageResource(R.drawable.checked_no);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = MyUtils.sp2px(this, 8);
        layoutParams.bottomMargin = MyUtils.sp2px(this, 8);
        img.setLayoutParams(layoutParams);
        img.setPadding(10,10,10,10);
        img.setOnTouchListener(listener);
        return img;
    }
    /**
     * Inflates with attachToRoot false so the row gets layout params from ll_settings but is added
     * by hand below, after an optional divider; the tag st is what onClick dispatches on.
     */
    private View addItem(SettingDlg.SettingType st, CharSequence name, boolean isLinked, View view) {
        //得到父布局
        View item = LayoutInflater.from(this).inflate(R.layout.item_setting, setting, false);
        //拆分到子控件。
        TextView tvTitle= (TextView) item.findViewById(R.id.tv_setting_title);
        FrameLayout flValue = (FrameLayout) item.findViewById(R.id.fl_setting_val);
        tvTitle.setText(name);
        if(view != null){
            flValue.addView(view);
        }
        item.setTag(st);
        if(isLinked){
            // Press feedback for linked rows: grey on down, white on up; returning false lets the
            // click still reach onClick.
            item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 改变背景
                            v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(getResources().getColor(android.R.color.white));
                            break;
                    }
                    return false;

                }
            });
        }
        // Every row, linked or not, reports clicks to this activity; unlinked rows just have no
        // highlight.
        item.setOnClickListener(this);
        // A divider goes before every row except the first, so n rows get n-1 dividers.
        if (setting.getChildCount() > 0) {
            setting.addView(addLine());
        }
        setting.addView(item);
        return item;
    }

    private View addLine() {
        return LayoutInflater.from(this).inflate(R.layout.line, setting, false);
    }
    @Override
    public void OnClicked(int resId) {

    }

    @Override
    public int OnFunSDKResult(final Message msg, final MsgContent msgContent) {
        // No SDK results are handled on this screen; 0 is always returned.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Tags are enum constants, so == compares them correctly. Each click creates and adds a
        // fresh fragment into the fragment container and overwrites the field.
        if (v.getTag() == SettingDlg.SettingType.DEVICE_UPDATE_TYPE) {
            mDevUpdateTypeFragment = DevUpdateTypeFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.fragment, mDevUpdateTypeFragment, "DevFragment").commit();
            return;
        }
        if(v.getTag() == SettingDlg.SettingType.FEEDBACK){
            Intent i = new Intent(this, FeedbackActivity.class);
            startActivity(i);
            return;
        }
        // Cache is cleared only on OK, after which the size label and a toast are refreshed; there
        // is no return here, so control continues into the id switch.
        if (v.getTag() == SettingDlg.SettingType.CLEAR_CACHE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettingActivity.this);
            builder.setTitle(FunSDK.TS("Warm_prompt"));
            builder.setMessage(FunSDK.TS("Clean_caches2"));
            builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 删除缓存
                    MyEyeApplication.clearCache();
                    txtCache.setText(MyEyeApplication.getCacheSize());
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Clean_cache_success"), Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
        // The back image has no tag, so it reaches this switch and finishes the activity.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // With the update-type fragment showing, the first back press only removes it; the next
        // one leaves the activity.
        if(mDevUpdateTypeFragment != null && mDevUpdateTypeFragment.isVisible()){
            getFragmentManager().beginTransaction().remove(mDevUpdateTypeFragment).commit();
            return;
        }else{
            super.onBackPressed();
        }
    }
}
