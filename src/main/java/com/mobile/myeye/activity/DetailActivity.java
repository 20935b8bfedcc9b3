/*
 * Shows a help or detail page: the caller's "text" extra becomes the header label and the "tag"
 * extra picks an HTML file from the app's assets, which loads into a WebView. The asset folder
 * depends on the device language. The hardware back key steps back through WebView history before
 * it closes the screen.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;

import java.util.Locale;

public class DetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView textchoose;
	private Button backBtn;
	private WebView webview;
	private String text;
	private String tag;
	String locale;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.detail);

		Intent intent = getIntent();
		text = intent.getStringExtra("text");
		tag = intent.getStringExtra("tag");

		webview = (WebView) this.findViewById(R.id.wv_oauth);
		backBtn = (Button) this.findViewById(R.id.btn_back);
		textchoose = (TextView) this.findViewById(R.id.txt_choose);

		textchoose.setText(text);
		backBtn.setOnClickListener(this);

		// Only the language code is compared, so any Chinese locale (zh-CN, zh-TW) loads from the
		// zh folder; e.g. tag "help" on a French device loads folder/help.htm.
		locale = Locale.getDefault().getLanguage();
		if ("zh".equals(locale)) {
			webview.loadUrl("file:///android_asset/folder-zh-rCN/" + tag + ".htm");
		} else {
			webview.loadUrl("file:///android_asset/folder/" + tag + ".htm");

		}
		WebSettings webSettings = webview.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);// 可以不设置，设置WebView字体大小

	}

	@Override
	public void OnClicked(int v) {
		switch (v) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	String encoding = "UTF-8";
	String mimeType = "text/html";

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		return 0;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
