/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory and the WeChat app behind it. WeChat is the
 * stand-in sign-in screen WXAuthActivity, which counts as installed. A sign-in request opens it; on
 * confirm it answers the app as WeChat does: it starts the app's <...>.wxapi.WXEntryActivity with
 * the answer in the intent (an authorization code and the state sent), which handleIntent turns
 * into a SendAuth.Resp for the handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
	static final String EXTRA_COMMAND = "_wxapi_command_type";
	static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
	static final String EXTRA_SCOPE = "_wxapi_sendauth_req_scope";
	static final String EXTRA_APP_ID = "_wxapi_appid";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String mRegistered;

			@Override
			public boolean registerApp(String id) {
				mRegistered = id;
				return id != null && !id.isEmpty();
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Only sign-in requests are carried; other request types the real SDK sends, such
				// as message sharing, give false here.
				if (!(req instanceof SendAuth.Req) || mRegistered == null) {
					return false;
				}
				SendAuth.Req auth = (SendAuth.Req) req;
				Intent intent = new Intent(context, WXAuthActivity.class);
				intent.putExtra(EXTRA_APP_ID, appId);
				intent.putExtra(EXTRA_SCOPE, auth.scope);
				intent.putExtra(EXTRA_STATE, auth.state);
				if (!(context instanceof android.app.Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only sign-in answers are handled and onReq is never called, unlike the real SDK.
				if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != SendAuth.COMMAND_SENDAUTH) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
