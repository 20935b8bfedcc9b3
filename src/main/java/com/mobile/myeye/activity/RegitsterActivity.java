/*
 * Runs a three-page account registration flow: the user enters a phone number or email, receives a
 * verification code and types it, then chooses a user name and password. Each request goes out
 * through FunSDK with a sequence number, and OnFunSDKResult drops any reply whose sequence no
 * longer matches the current counter. The Handler carries two self-posted messages: a debounced
 * user-name availability check and a once-a-second countdown that controls re-sending the code.
 * mCurShowIndex tracks the page, and noCodeRegister makes the flow skip page 1 and register
 * without a code.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.CheckNetWork;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

public class RegitsterActivity extends BaseActivity {

	static final int SEND_MAX_TIMEOUT = 120; // 发送后，允许再次发送的时间120秒
	static int TIME_ON_SECOND = 1000; // 一秒间隔
	private static final int SECOND_TIMES = 5; // 倒计时消息
	private static final int USER_NAME_CHECKED = 6; // 用户名检查消息
	public final static int RegisterResultCode = 1002;

	/**
	 * Last name sent for an availability check; a name equal to it is not queried again.
	 */
	String mUserNameChecked = "";
	/** The answer for mUserNameChecked: true when the name is free. */
	boolean mUserNameFree = false;
	/**
	 * Raised on each edit, each query and on submit, so a 5046 reply carrying an older sequence is
	 * ignored.
	 */
	int nCheckUseNameSeq = 0;
	/**
	 * True while a query is in flight; the handler postpones new queries until OnFunSDKResult
	 * clears it.
	 */
	boolean mIsCheckingUserName = false;

	ViewFlipper mViewFlipper;
	View[] mPages;

	private ButtonCheck mBcShowPsd, mBcShowPsd2;
	private EditText pwd1,pwd2;
	ButtonCheck mBtnUserCheck;
	EditText mUserEdit;
	private String mUserName = "";

	private String mPhoneNum = "";
	private String mPhoneNumSend = "";
	private String mPsd = "";
	private String numCode = "";
	private boolean noCodeRegister = false;
	private boolean isRegWithEmail = false;

	int nCheckSeq = 1; // 注册时验证获取验证码结果的序号
	private XTitleBar mTitle;
	int mCurShowIndex = 0; // 0-输入手机 1-输入验证码 2-设置密码
	TextView mErrorInfo;
	Button mBtnTimout,mBtnNoPhone,mBtnNoPhone1 ;
	CheckBox mCheckBox;
	EditText mEditNoPhone ;
	
	int mSendTimesout = 0; // 发送验证码，重试120秒

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_NAME_CHECKED:
				// Retry in 2 seconds instead of sending a second query while one is pending.
				if (mIsCheckingUserName) {
					mHandler.sendEmptyMessageDelayed(USER_NAME_CHECKED, 2000);
				} else {
					String strName = mUserEdit.getText().toString();
					// Invalid names and the name already queried need no new request.
					if (!XUtils.isXMAccountUserNameCorrect(strName)
							|| mUserNameChecked.equals(strName)) {

					} else {
						mIsCheckingUserName = true;
						++nCheckUseNameSeq;
						mUserNameChecked = strName;
						mUserNameFree = false;

						ShowError(null);
						// Hide the mark until the reply decides it.
						mBtnUserCheck.setVisibility(View.INVISIBLE);
						FunSDK.SysCheckUserRegiste(GetId(), mUserNameChecked,
								nCheckUseNameSeq);
					}
				}
				break;

			case SECOND_TIMES:
				// Guarded decrement: with a 120-second start, the 120th tick reaches 0 and stops
				// rescheduling.
				if (mSendTimesout > 0) {
					--mSendTimesout;
				}
				if (mSendTimesout <= 0) {
					// The skip-code button reappears only when no code was typed.
					if (GetEditText(R.id.etRegCode).replace(" ", "").length() == 0) {
						SetViewVisibility(R.id.btn_jump_code1, View.VISIBLE);
					}
					SetEnable(R.id.btnTimeout, true);
					mBtnTimout.setText(FunSDK.TS("ReGetRegCode"));
				} else {
					mBtnTimout.setText(FunSDK.TS("ReGetRegCode") + "("
							+ mSendTimesout + FunSDK.TS("s") + ")");
					// Self-reposting keeps exactly one tick pending; GetRegCode removes it before
					// a new send.
					mHandler.sendEmptyMessageDelayed(SECOND_TIMES, TIME_ON_SECOND);

				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_page);
		initView();
		initData();
		// Points the SDK at a semicolon-separated host list and port before any request is made.
		FunSDK.SysInitNet("reg0.example;reg1.example;reg2.example",
				15010);
	}
	

	private void initView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mPages = new View[3];
		mPages[0] = findViewById(R.id.reg_page_code);
		mPages[1] = findViewById(R.id.reg_page_check_code);
		mPages[2] = findViewById(R.id.reg_page_reg);
		pwd1 = (EditText) findViewById(R.id.register_passwd);
		pwd2 = (EditText) findViewById(R.id.register_passwd2);
		pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Resend stays disabled until a countdown finishes.
		SetEnable(R.id.btnTimeout, false);

		mBtnTimout = (Button) findViewById(R.id.btnTimeout);
		mErrorInfo = (TextView) findViewById(R.id.tvErrorInfo);

		ListenButtons(new int[] { R.id.btn_get_code, R.id.btn_next_step,
				R.id.btn_jump_code, R.id.btn_jump_code1, R.id.btnTimeout,
				R.id.register_ok_btn });
		findViewById(R.id.register_mobile).requestFocus();

		mBcShowPsd = (ButtonCheck) findViewById(R.id.register_show_password_iv);
		mBcShowPsd2 = (ButtonCheck) findViewById(R.id.register_show_password_iv2);
		mUserEdit = (EditText) findViewById(R.id.et_reg_username);
		mUserEdit.setFilters(new InputFilter[]{MyUtils.getFilter(32)});
		mBtnUserCheck = (ButtonCheck) findViewById(R.id.btnUserCheck);
		findViewById(R.id.register_page_title).setOnClickListener(this);
		findViewById(R.id.txt_Privacy_Statement).setOnClickListener(this);
		
		mCheckBox = (CheckBox)findViewById(R.id.checkbox);
		
		// When requestIsPhone is false, the first field takes an email address and the skip
		// buttons use the no-phone label.
		if(!MacroUtils.requestIsPhone(this)){
			
			mEditNoPhone = (EditText) findViewById(R.id.register_mobile);
			mEditNoPhone.setHint(FunSDK.TS("Please_enter_your_email_address"));

			mBtnNoPhone = (Button) findViewById(R.id.btn_jump_code);
			mBtnNoPhone.setText(FunSDK.TS("Jump_RegCode_No_Phone"));
			
			mBtnNoPhone1 = (Button) findViewById(R.id.btn_jump_code1);
			mBtnNoPhone1.setText(FunSDK.TS("Jump_RegCode_No_Phone"));
			
		
		}
		
	}

	private void initData() {

		mBcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
				// The listener inverts the state it receives to get the new one, applies it to
				// both fields and syncs the other toggle so both icons agree.
				isChecked = !isChecked;
				SetShowPsd(R.id.register_passwd, isChecked);
				SetShowPsd(R.id.register_passwd2, isChecked);
				if (mBcShowPsd2.IsChecked() != isChecked) {
					mBcShowPsd2.Checked(isChecked);
				}
				return true;
			}
		});
		
		mBcShowPsd2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
				isChecked = !isChecked;
				 SetShowPsd(R.id.register_passwd2, isChecked);
				 SetShowPsd(R.id.register_passwd, isChecked);
				 if(mBcShowPsd.IsChecked() != isChecked){
					 mBcShowPsd.Checked(isChecked);
				 }
				return true;
			}
		});

		mUserEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {// 改变后：
				String strName = editable.toString();
				// Names are checked only on the password page, debounced by 2 seconds.
				if (mCurShowIndex == 2) {
					CheckUserName(strName, 2000);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps one page; on page 0 it closes the activity.
		if (mCurShowIndex > 0) {
			ShowPage(mCurShowIndex - 1);
		} else {
			finish();
		}
	}

	/**
	 * A valid, unqueried name raises the sequence, which invalidates any in-flight reply, and
	 * restarts the 2-second timer, so typing "abc" then "abcd" within 2 seconds queues one check,
	 * for "abcd". A valid name already queried re-shows the cached result.
	 */
	void CheckUserName(String strName, int nDelay) {

		if (XUtils.isXMAccountUserNameCorrect(strName)
				&& !mUserNameChecked.equals(strName)) {
			++nCheckUseNameSeq;
			mHandler.removeMessages(USER_NAME_CHECKED);
			mHandler.sendEmptyMessageDelayed(USER_NAME_CHECKED, nDelay);
		} else if (strName.length() == 0) {
			mBtnUserCheck.setVisibility(View.INVISIBLE);
		} else if (!XUtils.isXMAccountUserNameCorrect(strName)) {
			ShowError(FunSDK.TS("illegal_username"));
		} else {
			mBtnUserCheck.setVisibility(View.VISIBLE);
			mBtnUserCheck.Checked(mUserNameFree);
		}
	}

	private void ShowPage(int nIndex) {
		// Without this return the current page would be hidden below.
		if (mCurShowIndex == nIndex) {
			return;
		}

		// In skip-code mode page 1 is bypassed, so Back from page 2 calls ShowPage(1) and lands on
		// page 0.
		if (nIndex == 1) {
			if (noCodeRegister) {
				nIndex = 0;
			}
		}

		ShowError(null);

		Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		mViewFlipper.setInAnimation(inAnim);
		mViewFlipper.setOutAnimation(outAnim);
		// mPages indexes must match the flipper's child order, since both are switched together.
		mViewFlipper.setDisplayedChild(nIndex);
		mPages[mCurShowIndex].setVisibility(View.INVISIBLE);
		mPages[nIndex].setVisibility(View.VISIBLE);
		mCurShowIndex = nIndex;
	}

	void ShowError(String strError) {
		// null clears the message; an empty string shows the generic network error text.
		if (strError == null) {
			mErrorInfo.setText("");
		} else if (strError.equals("")) {
			mErrorInfo.setText(FunSDK.TS("Net_Error"));
		} else {
			mErrorInfo.setText(strError);
		}
	}

	void GetRegCode() {
		ShowError(null);

		// Stop early when NetWorkUseful reports 0.
		if (CheckNetWork.NetWorkUseful(this) == 0) {
			ShowError(FunSDK.TS("net_disabled"));
			return;
		}
		
		mPhoneNum = GetEditText(R.id.register_mobile).replace(" ", "");
		boolean isEmpty = XUtils.isEmpty(mPhoneNum);
		
		if(!MacroUtils.requestIsPhone(this)){
			if(isEmpty || !XUtils.isEmail(mPhoneNum)){
				ShowError(FunSDK.TS("Invalid_Email"));
				return;
			
			}else{
				isRegWithEmail = true ;
			}
		}else{
			if (!isEmpty && XUtils.isEmail(mPhoneNum) ) {
				isRegWithEmail = true;
			} else if (isEmpty || !XUtils.isPhoneNum(mPhoneNum)) {
				ShowError(FunSDK.TS("PhoneOrEmailError"));
				return;
			} else {
				isRegWithEmail = false;
			}
		}
		
		// Reset skip mode and the old code, and raise nCheckSeq so replies to earlier sends are
		// dropped.
		noCodeRegister = false;
		SetValue(R.id.etRegCode, "");
		SetValue(R.id.tvSendInfo, "");
		++nCheckSeq;
		// Stop any running countdown; a successful reply starts a new one.
		mHandler.removeMessages(SECOND_TIMES);
		SetViewVisibility(R.id.btn_jump_code, View.INVISIBLE);
		SetViewVisibility(R.id.btn_jump_code1, View.INVISIBLE);
		if (isRegWithEmail) {
			FunSDK.SysSendEmailCode(GetId(), mPhoneNum, nCheckSeq);
		} else {
			FunSDK.SysSendPhoneMsg(GetId(), "", mPhoneNum, nCheckSeq);
		}
		APP.ShowProgess(FunSDK.TS("Waiting2"));
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.register_page_title:
			onBackPressed();
			break;
		case R.id.txt_Privacy_Statement: {
			Intent intent = new Intent(this, PrivacyStatementActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btnTimeout:
			GetRegCode();
			break;

		case R.id.btn_get_code: // 获取验证码
			mPhoneNum = GetEditText(R.id.register_mobile).replace(" ", "");
			// If the same address was already sent and its countdown is still running, reuse that
			// code and go straight to page 1.
			if (XUtils.isMobileNO(mPhoneNum)|| XUtils.isEmail(mPhoneNum) ) {
				if (mPhoneNumSend.equals(mPhoneNum)) {
					if (mSendTimesout > 0) {
						ShowPage(1);
						break;
					}
				}
				GetRegCode();
			} else {
				ShowError(FunSDK.TS("moblie_error"));
			}
			break;
			
			case R.id.btn_jump_code:
			case R.id.btn_jump_code1:
				// Skip the code step; registration then sends no code or phone.
				noCodeRegister = true;
				ShowPage(2);
				break;
				
		case R.id.btn_next_step:
			numCode = GetEditText(R.id.etRegCode).replace(" ", "");
			// The code is only checked for presence here; the server validates it on registration.
			if (XUtils.isEmpty(numCode)) {
				ShowError(FunSDK.TS("hint_captcha"));
			} else {
				ShowPage(2);
			}
			break;
			
		case R.id.register_ok_btn: {
			// Fields are validated first; IsParamsRight shows its own error.
			if (!IsParamsRight()) {
				return;
			}
			numCode = GetEditText(R.id.etRegCode).replace(" ", "");
			if (!noCodeRegister && XUtils.isEmpty(numCode)) {
				ShowError(FunSDK.TS("register_code_null"));
				return;
			}
			
			//隐私政策选择
			if (!mCheckBox.isChecked()) {
				Toast.makeText(this, FunSDK.TS("Please_agree_privacy_policy"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Invalidate and cancel any name check so its reply cannot overwrite the registration
			// result.
			++nCheckUseNameSeq;
			mHandler.removeMessages(USER_NAME_CHECKED);

			APP.ShowProgess(FunSDK.TS("Waiting2"));
			// The progress dialog cannot be dismissed while registration is pending.
			APP.setProgressCancelable(false);

			ShowError(null);

			// Three paths: skip mode with empty code and phone, email code, or SMS code with the
			// phone number.
			if (noCodeRegister) {
				FunSDK.SysRegUserToXM(GetId(), mUserName, mPsd, "", "", 0);
			} else {
				if (isRegWithEmail) {
					FunSDK.SysRegisteByEmail(GetId(), mUserName, mPsd,
							mPhoneNum, numCode, 0);
				} else {
					FunSDK.SysRegUserToXM(GetId(), mUserName, mPsd, numCode,
							mPhoneNum, 0);
				}
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fills mUserName (spaces removed) and mPsd (kept as typed) and checks them in order, showing
	 * only the first failure. The phone/email check is skipped in skip-code mode; only its error
	 * text depends on the device type.
	 */
	private boolean IsParamsRight(){
		mUserName = GetEditText(R.id.et_reg_username).replace(" ", "");
		mPsd = GetEditText(R.id.register_passwd);
		String repeatPsd = GetEditText(R.id.register_passwd2);
		if (XUtils.isEmpty(mUserName)) {
			ShowError(FunSDK.TS("UserNameEmpty"));
			return false;
		}else if (!XUtils.isXMAccountUserNameCorrect(mUserName)) {
			ShowError(FunSDK.TS("illegal_username"));
			return false;
		}  else if (XUtils.isEmpty(mPsd) ) {
			ShowError(FunSDK.TS("Password_empty"));
			return false;
			
		} else if(!XUtils.isCorrectPassword(mPsd)){
			ShowError(FunSDK.TS("edit_pwd_error5"));
			return false;
		} else if (!repeatPsd.equals(mPsd)) {
			ShowError(FunSDK.TS("EE_ACCOUNT_PASSWORD_NOT_SAME"));
			return false;
		}
		if(!MacroUtils.requestIsPhone(this)){
			if (! noCodeRegister && !XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)) {
				ShowError(FunSDK.TS("Invalid_Email"));
				return false;
			} else {
				return true ;
			}
		
		}else {
			if (! noCodeRegister && !XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)) {
				ShowError(FunSDK.TS("moblie_error"));
				return false;
			}else{
				return true ;
			}
		}
			
		
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every SDK reply closes the progress dialog, including stale ones.
		APP.HideProgess();
		
		switch (msg.what) {
		case 5046: // 检查用户名是否已注册

			// Cleared before the sequence test so a stale reply still lets the debounced check
			// resume.
			mIsCheckingUserName = false;
			if (nCheckUseNameSeq != msgContent.seq) {
				break;
			}

			String checkedName = mUserEdit.getText().toString();
			// The field may have changed since the query, so the result is applied only if it
			// still matches.
			if (!mUserNameChecked.equals(checkedName)) {
				break;
			}

			// -213706 shows its error and marks the name taken, a non-negative code marks it free,
			// and other negatives leave the mark hidden.
			if (msg.arg1 == -213706) {
				ShowError(ErrorManager.GetSDKStrErrorByNO(msg.arg1));
			} else if (msg.arg1 >= 0) {
				ShowError(null);
			} else {
				break;
			}

			mBtnUserCheck.setVisibility(View.VISIBLE);
			mUserNameFree = msg.arg1 >= 0;
			mBtnUserCheck.Checked(mUserNameFree);
			break;
			
		case 5011: // 注册结果
		case 5042:
		case 5048:
			if (msg.arg1 < 0) {
				ShowError(ErrorManager.GetSDKStrErrorByNO(msg.arg1));
			} else {

				// On success the name is saved, and name and password are returned to the caller
				// under RegisterResultCode.
				SPUtil.getInstance(this).setSettingParam("user_username",mUserName);
				
				APP.ShowToast(FunSDK.TS("Register_Success"));
				
				Intent data = new Intent();
				data.putExtra("username", mUserName);
				data.putExtra("password", mPsd);
				setResult(RegisterResultCode, data);
				
				finish();
			}

			break;
			

		case 5010: // 发送验证码结果
		case 5041: {
			// Replies to superseded sends are ignored.
			if (nCheckSeq != msgContent.seq) {
				break;
			}
			if (msg.arg1 < 0) {
				String strErr = ErrorManager.GetSDKStrErrorByNO(msg.arg1);// 错误码
				// The skip button is offered on any failure unless the code is -214405 with a
				// known message.
				if (strErr.equals("") || msg.arg1 != -214405) {
					SetViewVisibility(R.id.btn_jump_code, View.VISIBLE);
				}
				ShowError(strErr);
			} else {
				SetValue(R.id.tvSendInfo, FunSDK.TS("RegCode_Send_To")
						+ mPhoneNum);

				// Remember the address so btn_get_code can reuse this code, then start the
				// 120-second countdown and show the code page.
				mPhoneNumSend = mPhoneNum;
				SetEnable(R.id.btnTimeout, false);
				mSendTimesout = SEND_MAX_TIMEOUT;
				mHandler.sendEmptyMessageDelayed(SECOND_TIMES, TIME_ON_SECOND);
				ShowPage(1);
			}
		}
			break;

		default:
				break;
		}
		
		return 0;
	}
}
