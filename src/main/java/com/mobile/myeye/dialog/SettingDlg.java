/*
 * Shows the settings panel, sends taps on its four rows to their screens, hides the account row
 * unless the login is by internet, and shows the app's version name. initLayout wires the rows and
 * must assign mAccount before it calls onResume, which reads it. onResume runs again each time the
 * main screen comes back.
 */
package com.mobile.myeye.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.GeneralSettingActivity;
import com.mobile.myeye.activity.HelpActivity;
import com.mobile.myeye.activity.LoggingActivity;
import com.mobile.myeye.activity.UserManagerActivity;

/**
 * The main screen's "Settings" panel: the app's general settings, the account (internet logins
 * only, the ones that have an account), the SDK log, help, and the app's version.
 */
public class SettingDlg extends BaseDlg {
	/** What tapping a row of the general settings does; GeneralSettingActivity tags its rows with it. */
	public enum SettingType {
		/** A row with a spinner, which takes the tap itself. */
		STREAM_CLICK,
		/** Opens the device update type choice. */
		DEVICE_UPDATE_TYPE,
		/** A row with a switch: the row itself does nothing. */
		NONE_CLICK,
		/** Clears the cache. */
		CLEAR_CACHE,
		/** Opens the feedback form. */
		FEEDBACK
	}

	/** Set in initLayout, which BaseDlg's constructor calls: no field initializer here. */
	private View mAccount;

	public SettingDlg(FragmentActivity act, View v) {
		super(act, v);
	}

	@Override
	protected void initLayout() {
		View content = mInflater.inflate(R.layout.dlg_setting, (ViewGroup) mView, true);
		InitItemLaguage((ViewGroup) content);
		// The panel itself takes these clicks; onClick tells the rows apart by view id.
		for (int id : new int[] { R.id.setting_general, R.id.setting_account, R.id.setting_logging, R.id.setting_help }) {
			content.findViewById(id).setOnClickListener(this);
		}
		mAccount = content.findViewById(R.id.setting_account);
		// Called here so the account row has the right visibility from the start; it has to come
		// after mAccount is set.
		onResume();
		String version;
		try {
			// versionName of this app's own package. If the lookup fails, the label shows the
			// translated word and a colon with no number.
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
		((TextView) content.findViewById(R.id.setting_version)).setText(FunSDK.TS("Version") + ": "
				+ (version == null ? "" : version));
	}

	@Override
	public void onClick(View v) {
		Class<?> cls;
		switch (v.getId()) {
		case R.id.setting_general:
			cls = GeneralSettingActivity.class;
			break;
		case R.id.setting_account:
			cls = UserManagerActivity.class;
			break;
		case R.id.setting_logging:
			cls = LoggingActivity.class;
			break;
		case R.id.setting_help:
			cls = HelpActivity.class;
			break;
		// Any other view id starts nothing.
		default:
			return;
		}
		// Each row opens its own activity; the panel expects no result back.
		mActivity.startActivity(new Intent(mActivity, cls));
	}

	/** Only internet logins have an account to manage. */
	@Override
	public void onResume() {
		mAccount.setVisibility(DataCenter.Instance().getLoginAttribute().isLoginByInternet() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestory() {
		// The panel holds no dialog and no SDK user: nothing to release.
	}
}
