/*
 * Drives third-party sign-in through WeChat and Facebook and hands the outcome to one
 * LoginResultListener. The constructor sets up the WeChat API, only where the device supports it,
 * and a Facebook callback manager, then subscribes to EventBus. The WeChat result comes back as a
 * WXEntryMessageEvent, and Facebook's arrives via onActivityResult, which the host activity must
 * forward. A successful Facebook login is followed by a Graph "me" request before the listener
 * hears of it. unInit undoes the EventBus subscription, and the Google client callbacks only log.
 */
package com.mobile.myeye.userlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lib.FunSDK;
import com.mobile.myeye.utils.MacroUtils;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.pro.wxapi.WXEntryMessageEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoginOthersWayManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LoginOthersWayManager";
    public static final int LOGIN_TYPE_BY_QQ = 0;
    public static final int LOGIN_TYPE_BY_WEIXIN = 1;
    public static final int LOGIN_TYPE_BY_WEIBO = 2;
    public static final int LOGIN_TYPE_BY_GOOGLE = 3;
    public static final int LOGIN_TYPE_BY_FACEBOOK = 4;
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Sent as the state field of each WeChat auth request.
     */
    public static final String WX_REQUEST = "wechat";
    /**
     * Stays null when WeChat login is not supported; loginByWeChat checks for this.
     */
    public IWXAPI wxapi;
    private CallbackManager mCallbackManager;
    private Activity mActivity;
    private LoginResultListener mLoginResultListener;

    /**
     * Registers with EventBus, so each instance must later be released with unInit or it keeps
     * receiving WeChat results.
     */
    public LoginOthersWayManager(Activity activity) {
        mActivity = activity;
        init(activity);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    public void init(Activity activity) {
        // WeChat login
        if (MacroUtils.isSuportWXLogin(activity)) {
            wxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
            wxapi.registerApp(WX_APP_ID);
        }
        // Facebook login
        mCallbackManager = CallbackManager.Factory.create();
        // Facebook results reach facebookCallback only after onActivityResult passes them to this
        // manager.
        LoginManager.getInstance().registerCallback(mCallbackManager, facebookCallback);
    }

    private FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // An authorization failure while a token is still held logs out and starts a fresh
            // login. Without a token it is dropped silently, and other errors are shown as a
            // toast.
            if (error instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    loginByFacebook(mActivity);
                }
            } else {
                Toast.makeText(mActivity.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(final LoginResult loginResult) {
            loginResult.getAccessToken();
            // The listener gets the Facebook user id from this request plus the login's own access
            // token string.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        // A Graph error shows a toast, and only when a listener is set; it is
                        // never passed to the listener.
                        if (response.getError() != null) {
                            if (mLoginResultListener != null) {
                                Toast.makeText(mActivity, "Login error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Only an HTTP 200 reply reaches the listener. Any other code, or a
                            // missing field that makes getString throw, ends quietly with a
                            // printed stack trace.
                            if (response.getConnection().getResponseCode() == 200) {
                                String id = object.getString("id");
                                String name = object.getString("name");

                                if (mLoginResultListener != null) {
                                    mLoginResultListener.facebookLoginResult(id, loginResult.getAccessToken().getToken());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            request.executeAsync();
        }
    };

    public void loginByFacebook(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void logoutByFacebook() {
        LoginManager.getInstance().logOut();
    }

    public void loginByWeChat(Activity activity) {

        // A null wxapi (unsupported device) gets the same no-network toast as a lost connection.
        if (wxapi == null || !MyUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(activity, FunSDK.TS("Please_install_WeChat_client"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (wxapi.isWXAppInstalled() && MyUtils.isNetworkConnected(activity)) {
            //判断如果没有网络则不需要去请求微信授权
            askWX();
        }
    }

    private void askWX() {
        final SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user-info scope; the reply code arrives later through dealWeChatResult.
        req.scope = "snsapi_userinfo";
        req.state = WX_REQUEST;
        wxapi.sendReq(req);
    }

    /**
     * Invoked by EventBus on a WeChat result; the code is dropped if no listener is set yet.
     */
    @Subscribe
    public void dealWeChatResult(WXEntryMessageEvent event) {
        if (mLoginResultListener != null) {
            mLoginResultListener.weChatLoginResult(event.getCode());
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, otherwise the Facebook callback
     * never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void unInit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setmLoginResultListener(LoginResultListener mLoginResultListener) {
        this.mLoginResultListener = mLoginResultListener;
    }

    /**
     * The Google connection callbacks only log; nothing in this class acts on them.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected: budle = " + bundle);

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended: i = " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed: connectionResult = " + connectionResult);
    }


    /**
     * LoginResultListener
     */
    public interface LoginResultListener {
        /**
         * Called with the Facebook user id and its access token (LoginPageActivity sends it as "fb_<token>") after a successful Graph request.
         */
        void facebookLoginResult(String id, String token);

        /**
         * Receives the auth code carried by the WeChat result event.
         */
        void weChatLoginResult(String code);
    }
}
