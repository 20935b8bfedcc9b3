/*
 * Runs the wait screen after the user starts adding a camera over Wi-Fi, in one of two modes
 * picked by the "linkType" extra. MyOnCreate reads the phone's Wi-Fi details from the Intent,
 * builds the views, starts a one-second countdown timer and then calls startFound, which hands the
 * network settings to FunSDK. Results come back through OnFunSDKResult, and each device parsed
 * from them goes to addDevice, which pins an animated icon on the radar. The countdown handler
 * ends the search at zero, and onDestroy stops the SDK config and the timer even when the user
 * leaves early.
 */
package com.mobile.myeye.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_NetWifiConfig;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.QuickConfigResult;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.WifiConnect;
import com.mobile.myeye.view.MyRadarView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.ErrorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuickConfigResultActivity extends BaseActivity {
	private WifiInfo wifiInfo;
	private DhcpInfo wifiDhcp;
	private ScanResult wifiResult;
	private String ssid;
	private int pwdType;
	private String wifiPwd;
	private List<QuickConfigResult> resultList;
	private RelativeLayout content;
	private MyRadarView radar;
	private ImageView back;
	private TextView _tvSecond;
	private TextView description;
	private AnimatorSet animatorSet;
	private Timer mTimer;
	/**
	 * Seconds left on the countdown, decremented by the timer thread; startFound also multiplies
	 * it by 1000 for the SDK timeout, e.g. 120 gives 120000 ms.
	 */
	private int N_MAX_TIME = 120;
	private int linkType;// 0：快连，1：AP 配置
	private WiFiDevice wifiDevice;
	/**
	 * Set only by a successful 5106 result and passed on to AddDeviceBySearchActivity when an icon
	 * is tapped.
	 */
	private boolean isAPConfig = false;
	/**
	 * Passed to DevStartAPConfig as 0 or 1.
	 */
	private int isBroad = 0;
	private int versionStyle = 0;// wifi 配置版本

	/**
	 * Receives the timer's ticks, where msg.what is the seconds left, so 87 shows as 87'.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int second = msg.what;
			_tvSecond.setText(( second) + "'");
			// At zero the search ends: AP mode reports failure, reconnects the phone to its
			// original network and closes, while quick mode offers direct config only if no device
			// was found.
			if (msg.what==0) {
				FunSDK.DevStopAPConfig();
				radar.setSearching(false);
				if (linkType == 1) {
					Toast.makeText(QuickConfigResultActivity.this, FunSDK.TS("WiFi_Config_Failed"), Toast.LENGTH_SHORT).show();
					WifiConnect.getInstanceByContext(QuickConfigResultActivity.this).connectByExists(wifiInfo.getSSID());
					finish();
				} else if (resultList != null && resultList.size() <= 0) {
					new SweetAlertDialog(QuickConfigResultActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText(FunSDK.TS("Quick_Config_Failed"))
							.setContentText(FunSDK.TS("Go_To_Direct_Config")).setConfirmText(FunSDK.TS("OK")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sDialog) {
									QuickConfigResultActivity.this.finish();
									sDialog.dismiss();
									// Forwards the same network details and password this screen
									// received, so the direct-config screen can start without
									// asking again.
									Intent it = new Intent(QuickConfigResultActivity.this, DirectLinkActivity.class);
									it.putExtra("wifiInfo", wifiInfo);
									it.putExtra("wifiResult", wifiResult);
									it.putExtra("wifiDhcp", wifiDhcp);
									it.putExtra("password", wifiPwd);
									startActivity(it);
								}
							}).setCancelText(FunSDK.TS("Cancel")).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sDialog) {
									QuickConfigResultActivity.this.finish();
									sDialog.dismiss();
								}
							}).show();

				}
				N_MAX_TIME = 60;
				// Stopping the timer here keeps it from posting negative counts after the timeout
				// has been handled.
				mTimer.cancel();
				mTimer = null;
			}
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		linkType = getIntent().getIntExtra("linkType", 0);
		wifiInfo = (WifiInfo) getIntent().getParcelableExtra("wifiInfo");
		wifiResult = (ScanResult) getIntent().getParcelableExtra("wifiResult");
		wifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
		wifiPwd = getIntent().getStringExtra("password");
		versionStyle = getIntent().getIntExtra("versionStyle", 0);
		// AP mode waits 90 seconds instead of 120 and carries the chosen device through to the
		// add-device screen.
		if (linkType==1) {
			N_MAX_TIME = 90;
			wifiDevice = (WiFiDevice) getIntent().getSerializableExtra("wiFiDevice");
		}
		// Must exist before any SDK result arrives, since addDevice and the timeout check read it.
		resultList = new ArrayList<QuickConfigResult>();
		setContentView(R.layout.activity_quick_config_result);
		content = (RelativeLayout) findViewById(R.id.content);
		radar = (MyRadarView) findViewById(R.id.radar);
		radar.setWillNotDraw(false);
		back = (ImageView) findViewById(R.id.iv_quick_config_result_back_btn);
		initAnimation();
		back.setOnClickListener(this);
		_tvSecond = (TextView) findViewById(R.id.tvSecond);
		description = (TextView) findViewById(R.id.tv_description);
		// The timer starts before the SDK call, so the countdown begins as soon as the screen
		// opens.
		initTimer();
		startFound();
	}

	private void initTimer(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Posts the current value and then decrements it, so the first tick shows the full
				// time.
				mHandler.sendEmptyMessage(N_MAX_TIME--);
			}
		}, 0, 1000);
	}

	@Override
	public void onDestroy() {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		FunSDK.DevStopAPConfig();// 停止配置
		// In AP mode the phone is on the device's network, so leaving this screen tries to
		// reconnect it to the network it was on before.
		if (linkType==1 && wifiInfo != null) {
			WifiConnect.getInstanceByContext(this).connectByExists(wifiInfo.getSSID());
		}
		super.onDestroy();
	}

	private void initAnimation() {
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	private void startFound() {
		// All three network objects are needed to build the config, so without any one of them the
		// screen shows an error and closes.
		if (wifiInfo == null || wifiResult == null || wifiDhcp == null) {
			Toast.makeText(this, FunSDK.TS("Wifi_Connect_Failed2"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		radar.setSearching(true);
		ssid = MyUtils.initSSID(wifiInfo.getSSID());
		pwdType = MyUtils.getEncrypPasswordType(wifiResult.capabilities);
		// When pwdType is 3 and the password is 10 or 26 characters long, it is passed through
		// MyUtils.asciiToString before use.
		if (pwdType == 3 && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {
			wifiPwd = MyUtils.asciiToString(wifiPwd);
		}
		if (linkType==0) {// 快连
			// Packs SSID, password and pwdType into one string, e.g. SSID Home, password abc and
			// type 2 give S:HomeP:abcT:2.
			StringBuffer modeName = new StringBuffer().append("S:").append(ssid).append("P:").append(wifiPwd).append("T:").append(pwdType);
			if (wifiInfo.getLinkSpeed() > 80) {// 速率超过 80M 时标记 isBroad
				isBroad = 1;
			}
			StringBuffer netModeName = new StringBuffer();
			String submask = Formatter.formatIpAddress(wifiDhcp.netmask);
			if (wifiDhcp.netmask == 0 || submask.equals("0.0.0.0")) {// 如果手机端路由中 SubMask 为 0，赋值为默认 255.255.0.0
				submask = "255.255.0.0";
			}
			// Builds a space-separated list of the phone's network settings as label:value pairs,
			// with each address written in dotted form by Formatter.
			netModeName.append("gateway:").append(Formatter.formatIpAddress(wifiDhcp.gateway)).append(" ").append("ip:").append(Formatter.formatIpAddress(wifiDhcp.ipAddress)).append(" ")
					.append("submask:").append(submask).append(" ").append("dns1:").append(Formatter.formatIpAddress(wifiDhcp.dns1)).append(" ").append("dns2:")
					.append(Formatter.formatIpAddress(wifiDhcp.dns2)).append(" ").append("mac:").append(wifiInfo.getMacAddress()).append(" ");
			FunSDK.DevStartAPConfig(GetId(), versionStyle, ssid, modeName.toString(), netModeName.toString(), Formatter.formatIpAddress(wifiDhcp.gateway), pwdType, isBroad, wifiInfo.getMacAddress(),
					N_MAX_TIME * 1000);
		} else {
			description.setVisibility(View.VISIBLE);
			// AP mode: the Wi-Fi settings go into an SDK struct, with the cipher and auth strings
			// chosen from the scan result's capabilities.
			SDK_NetWifiConfig mConfig = new SDK_NetWifiConfig();
			mConfig.st_00_bEnable = true;
			G.SetValue(mConfig.st_01_sSSID, ssid);
			switch (MyUtils.getEncrypType(wifiResult.capabilities)) {
				case WPA2_CCMP:
					G.SetValue(mConfig.st_05_sEncrypType, "AES");
					G.SetValue(mConfig.st_06_sAuth, "WPA2");
					break;
				case WPA2_TKIP:
					G.SetValue(mConfig.st_05_sEncrypType, "TKIP");
					G.SetValue(mConfig.st_06_sAuth, "WPA2");
					break;
				case WPA_TKIP:
					G.SetValue(mConfig.st_05_sEncrypType, "TKIP");
					G.SetValue(mConfig.st_06_sAuth, "WPA");
					break;
				case WPA_CCMP:
					G.SetValue(mConfig.st_05_sEncrypType, "AES");
					G.SetValue(mConfig.st_06_sAuth, "WPA");
					break;
				case WEP:
					G.SetValue(mConfig.st_05_sEncrypType, "WEP");
					G.SetValue(mConfig.st_06_sAuth, "SHARED");
					break;
				case NONE:
					G.SetValue(mConfig.st_05_sEncrypType, "NONE");
					G.SetValue(mConfig.st_06_sAuth, "OPEN");
					break;
			}
			// st_07_nKeyType is 0 only for a WEP network whose password does not fit the pwdType
			// 3, length 10 or 26 rule; every other case uses 1.
			if (wifiResult.capabilities.contains("WEP")) {
				if (pwdType == 3 && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {
					mConfig.st_07_nKeyType = 1;
				} else {
					mConfig.st_07_nKeyType = 0;
				}
			} else {
				mConfig.st_07_nKeyType = 1;
			}
			G.SetValue(mConfig.st_08_sKeys, wifiPwd);
			// The device whose access point the phone is on takes the config; 5127 answers.
			FunSDK.DevSetWIFIConfig(GetId(), G.ObjToBytes(mConfig), G.Sizeof(mConfig), "admin", "", N_MAX_TIME * 1000, 0);
		}
	}

	@SuppressLint("NewApi")
	private void addDevice(final SDK_CONFIG_NET_COMMON_V2 common) {
		// Results with no struct or an empty serial are skipped, so only results with a serial
		// number get an icon.
		if (common != null && !MyUtils.isEmpty(G.ToString(common.st_14_sSn))) {
			ImageView imageView = new ImageView(this);
			// Picks a random offset pair and keeps drawing again while an equal entry is already
			// in resultList, so icons are placed at different offsets.
			QuickConfigResult tmp = new QuickConfigResult(MyUtils.getRamdom(0, 80), MyUtils.getRamdom(0, 80));
			while (resultList.contains(tmp)) {
				tmp = new QuickConfigResult(MyUtils.getRamdom(0, 80), MyUtils.getRamdom(0, 80));
			}
			boolean isExist = false;
			// A device already shown, matched by its common struct, is ignored, so repeated
			// reports of one device add no second icon.
			for (QuickConfigResult result : resultList) {
				if (result.getCommon().equals(common)) {
					isExist = true;
				}
			}
			if (isExist) {
				return;
			}
			final QuickConfigResult result = tmp;
			result.setCommon(common);
			resultList.add(result);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.phone2));
			RelativeLayout.LayoutParams layoutParams = getLayoutParams(result);
			imageView.setLayoutParams(layoutParams);
			imageView.setVisibility(View.INVISIBLE);
			content.addView(imageView);
			// Scales the icon from 0 up past full size to 1.2 and back to 1.0, using the shared
			// 400 ms set made in initAnimation.
			final ArrayList<Animator> animators = new ArrayList<Animator>();
			ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(imageView, "ScaleX", 0.0f, 1.2f, 1.0f);
			ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(imageView, "ScaleY", 0.0f, 1.2f, 1.0f);
			animators.add(scaleXAni);
			animators.add(scaleYAni);
			animatorSet.playTogether(animators);
			animatorSet.start();
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping an icon sends the device struct, the Wi-Fi device, the mode and
					// isAPConfig in one Bundle under the key "value".
					Intent it = new Intent(QuickConfigResultActivity.this, AddDeviceBySearchActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("obj", common);
					mBundle.putSerializable("wiFiDevice", wifiDevice);
					mBundle.putInt("linkType", linkType);
					mBundle.putBoolean("isAPConfig", isAPConfig);
					it.putExtra("value", mBundle);
					startActivity(it);
				}
			});
		}
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
			case R.id.iv_quick_config_result_back_btn:
				finish();
				break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		System.out.println("msg.what--->" + msg.what);
		// Results that arrive after finish() has been called are ignored.
		if (this.isFinishing()) {
			return 0;
		}
		SDK_CONFIG_NET_COMMON_V2 commonV2 = null;
		switch (msg.what) {
			case 5106:
				// A negative arg1 is an error and is shown through ErrorManager without closing
				// the screen, so the search goes on.
				if (msg.arg1 < 0) {
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
				} else {
					isAPConfig = true;
					commonV2 = new SDK_CONFIG_NET_COMMON_V2();
					G.BytesToObj(commonV2, msgContent.pData);
					addDevice(commonV2);
				}
				break;
			case 5127:
				// arg1 of 1 means the device has been found; the phone then rejoins its original
				// network and waits for the device to connect there.
				if (msg.arg1 == 1) {
					description.setText(FunSDK.TS("Wifi_Search_Find_Device"));
					boolean success = WifiConnect.getInstanceByContext(this).connectByExists(wifiInfo.getSSID());
					if (success) {
						description.setText(FunSDK.TS("Wifi_Search_Wait_Device_Connect"));
					}
				} else if (msg.arg1 > 0) {// 找到设备
					commonV2 = new SDK_CONFIG_NET_COMMON_V2();
					G.BytesToObj(commonV2, msgContent.pData);
					addDevice(commonV2);
					description.setText(FunSDK.TS("Wifi_Search_Device_Connected"));
				} else {// 出错
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
					finish();
				}
				break;
		}
		return 0;
	}

	/**
	 * 根据 QuickConfigResult 设置 ImageView 相对 tvSecond 的位置
	 */
	private RelativeLayout.LayoutParams getLayoutParams(QuickConfigResult result) {
		// The icon is a square 50 sp on a side; whether it sits left or right of the countdown
		// text and above or below it depends on the result's flags.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyUtils.sp2px(this, 50), MyUtils.sp2px(this, 50));
		if (result.isCross()) {
			params.addRule(RelativeLayout.LEFT_OF, R.id.tvSecond);
		} else {
			params.addRule(RelativeLayout.RIGHT_OF, R.id.tvSecond);
		}
		if (result.isVertical()) {
			params.addRule(RelativeLayout.ABOVE, R.id.tvSecond);
		} else {
			params.addRule(RelativeLayout.BELOW, R.id.tvSecond);
		}
		// The same x and y are used on both sides, so the random offset pushes the icon away from
		// the text whichever side it is on.
		params.setMargins(result.getX(), result.getY(), result.getX(), result.getY());
		return params;
	}
}
