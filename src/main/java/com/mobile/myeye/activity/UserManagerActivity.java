/*
 * Shows an account-management list in which each row pairs a translated title with the activity it
 * opens. MyOnCreate adds the device-password row unless the login is a third-party internet login,
 * then attaches the adapter and asks FunSDK for user info. The 5049 reply fills phone and email
 * and appends the binding and cancel-account rows. Tapping a row opens its activity, except
 * cancel-account, which asks for confirmation and calls SysCancellationAccount; the 5075 reply
 * then returns to login, opens CancelAccountActivity, or shows an error. The binding row is
 * removed when that screen returns RESULT_BOUND.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.utils.StringUtils;
import com.mobile.utils.XUtils;
import com.ui.base.ErrorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerActivity extends BaseActivity {
	/**
	 * Backs mAdapter; each entry holds "MoreId" (the title bound to R.id.text) and "Class" (the
	 * target activity), and list-view positions equal indices here.
	 */
	private ArrayList<Map<String, Object>> mlistItem = null;
	private SimpleAdapter mAdapter;

	private ListView mUser_manager_list;
	/**
	 * Filled from the 5049 reply and used to decide on the binding row and to build the
	 * cancel-account intent; both stay null until that reply arrives.
	 */
	String phone = null;
	String email = null;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_manager);
		mlistItem = new ArrayList<Map<String, Object>>();
		mAdapter = new SimpleAdapter(this, mlistItem, R.layout.more_list_items,
				new String[] { "MoreId" }, new int[] { R.id.text });
		mUser_manager_list = (ListView) findViewById(R.id.user_manager_List);

		// Third-party logins get no device-password row, so the rows added later sit one position
		// higher.
		if (!isLoginByOtherWay()) {
			// 修改设备密码
			AddItem(FunSDK.TS("Change_DEVPassword"),
					ModifyUserPwdActivity.class);

		}

		SetMyAdapter();
		// Third-party sessions request info with empty credentials and XM cloud logins pass the
		// stored name and password; any other login type sends no request, so neither the binding
		// row nor the cancel row is ever added.
		if (isLoginByOtherWay()) {
			FunSDK.SysGetUerInfo(GetId(), "", "", 0);
		} else {
			if (DataCenter.Instance().getLoginAttribute().getLoginType()
					== Define.LOGIN_BY_XM_CLOUD) {
				String userName = SPUtil.getInstance(this).getSettingParam(
						"user_username", "");
				String passwd = SPUtil.getInstance(this).getSettingParam(
						"user_password", "");
				FunSDK.SysGetUerInfo(GetId(), userName, passwd, 0);
			}
		}
	}

	/**
	 * 是否是通过第三方方式登录
	 */
	private boolean isLoginByOtherWay() {
		// True only for an internet login whose type is not LOGIN_BY_XM_CLOUD.
		return DataCenter.Instance().getLoginAttribute().isLoginByInternet()
				&& (DataCenter.Instance().getLoginAttribute().getLoginType()
				!= Define.LOGIN_BY_XM_CLOUD);
	}

	@Override
	public void setListener() {
		findViewById(R.id.user_manager_back).setOnClickListener(this);
	}

	/**
	 * Appends a row without refreshing; once the adapter is attached, callers must call
	 * notifyDataSetChanged themselves.
	 */
	void AddItem(String id, Class<?> cls) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("MoreId", id);
		item.put("Class", cls);
		mlistItem.add(item);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Results with arg1 -214313 are ignored for every message.
		if (msg.arg1 == -214313) {
			return 0;
		}
		switch (msg.what) {
			// 注销账号
			case 5075:
				// On success the task is cleared so the login page is left alone on the stack,
				// then the network SDK is uninitialised.
				if (msg.arg1 >= 0) {
					Toast.makeText(this, FunSDK.TS("Cancel_Account_Success"),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					FunSDK.MyUnInitNetSDK();
				} else if (msg.arg1 == -604302) {
					// For arg1 -604302, "type" is true when phone is a cellphone number and
					// "email" then carries the phone, otherwise the email; the reply's seq is used
					// as the request code.
					Intent intent = new Intent();
					intent.putExtra("type", !TextUtils.isEmpty(phone) && MyUtils.isCellphone(phone));
					intent.putExtra("email",
							!TextUtils.isEmpty(phone) && MyUtils.isCellphone(phone) ? phone : email);
					intent.setClass(this, CancelAccountActivity.class);
					startActivityForResult(intent, msgContent.seq);
				} else if (msg.arg1 < 0) {
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
				}
				break;
			// 获取用户信息
			case 5049:
				// A failed lookup adds no rows, leaving at most the device-password row.
				if (msg.arg1 < 0) {
					return 0;
				}
				try {
					JSONObject json = new JSONObject(msgContent.str);
					JSONObject inner = json.getJSONObject("data");
					// optString yields "" for a missing key, so each empty field falls back to a
					// second key; an email matching the pattern is then set to null.
					phone = inner.optString("phone");
					email = inner.optString("mail");
					if (TextUtils.isEmpty(phone)) {
						phone = inner.optString("mobile_phone");
					}
					if (TextUtils.isEmpty(email)) {
						email = inner.optString("email");
					}
					if (email.matches("\\w+@vendor.example")) {
						email = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The binding row is added when both fields are blank, or when email is blank and
				// phone is not a mobile number; the cancel row is appended on every successful
				// reply.
				if ((StringUtils.isStringNULL(phone) && StringUtils
						.isStringNULL(email))
						|| (StringUtils.isStringNULL(email) && !XUtils.isMobileNO(phone)))
					AddItem(FunSDK.TS("binding_account"),
							BindngPhoneActivity.class);
				AddItem(FunSDK.TS("Cancel_Account"),
						CancelAccountActivity.class);
				mAdapter.notifyDataSetChanged();
				break;
		}
		return 0;
	}

	@Override
	public void OnClicked(int v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the binding screen answers 1; its row is at position 1, or 0 after a third-party
		// login (no device-password row). Items are matched by translated title, not by class.
		if (resultCode == BindngPhoneActivity.RESULT_BOUND) {
			for (int i = 0; i < mlistItem.size(); i++) {
				if (mlistItem.get(i).get("MoreId")
						.equals(FunSDK.TS("binding_account"))) {
					mlistItem.remove(i);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void SetMyAdapter() {
		mUser_manager_list.setAdapter(mAdapter);
		mUser_manager_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent intent = new Intent();
						// The position indexes mlistItem directly because the list view has no
						// header rows.
						Map<String, Object> item = mlistItem.get(position);
						if (item == null) {
							return;
						}
						Class<?> cls = (Class<?>) item.get("Class");
						if (cls == null)
							return;
						// The cancel-account row is matched by its simple class name and is never
						// started from here; confirming sends SysCancellationAccount, and the
						// answer arrives as message 5075.
						if (cls.getSimpleName().equals("CancelAccountActivity")) {
							AlertDialog.Builder mDialog = new AlertDialog.Builder(
									UserManagerActivity.this);
							mDialog.setTitle(FunSDK.TS("Warm_prompt"));
							mDialog.setMessage(FunSDK
									.TS("If_Cancel_Account_Than_Delete_All_Devices"));
							mDialog.setPositiveButton(FunSDK.TS("OK"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											FunSDK.SysCancellationAccount(
													GetId(), "", 0);
										}
									});
							mDialog.setNegativeButton(FunSDK.TS("Cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							mDialog.setCancelable(true); // true can cancel false
															// can't
							mDialog.create().show();
						} else {
							intent.setClass(UserManagerActivity.this, cls);
							// The request code is position + 1, so codes shift whenever rows are
							// added or removed.
							UserManagerActivity.this.startActivityForResult(
									intent, position + 1);
						}
					}
				});
	}

}
