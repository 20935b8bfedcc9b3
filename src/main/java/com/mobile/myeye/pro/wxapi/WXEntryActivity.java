/*
 * Receives the result of a WeChat request and relays it to the rest of the app. On create and on
 * every new intent, the intent is handed to an IWXAPI built with WX_APP_ID, which calls back onReq
 * or onResp on this activity. A successful response is treated as an auth response, and its code
 * is posted on the default EventBus inside a WXEntryMessageEvent when its state equals WX_REQUEST.
 * Any other error code hides the progress dialog and shows a failure toast. The activity finishes
 * after every response.
 */
package com.mobile.myeye.pro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ui.base.APP;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI wxapi;
	
	public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WX_REQUEST = "wechat";

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void OnClicked(int whichViewClicked) {
		
	}
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		// The intent that launched the activity is processed immediately, so a response delivered
		// at launch reaches onResp without a second intent.
		wxapi.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the response that is being
		// handled.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// The progress dialog is shown before the outcome is known. Only the failure branch hides
		// it, so on success it stays visible after this activity finishes.
		APP.ShowProgess(FunSDK.TS("Logining2"));
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			// A successful response whose state is not WX_REQUEST is dropped silently, but the
			// activity still finishes.
			if(authResp.state.equals(WX_REQUEST)) {
				EventBus.getDefault().post(new WXEntryMessageEvent(authResp.code));
			}
		} else {
			APP.HideProgess();
			Toast.makeText(this, FunSDK.TS("wechat_login_failed"), Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
