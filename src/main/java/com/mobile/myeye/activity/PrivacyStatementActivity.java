/*
 * Shows the page at Define.PRIVACY_URL in a WebView and closes on the confirm button; it sends no
 * FunSDK requests, so OnFunSDKResult has nothing to handle.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.Define;

/** The privacy statement, opened from registration. */
public class PrivacyStatementActivity extends BaseActivity {

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_privacy_statement);
		((WebView) findViewById(R.id.webView)).loadUrl(Define.PRIVACY_URL);
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.txt_confirm) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
}
