/*
 * Drives the main screen shown after login: a left sliding menu lists panels, and picking a row
 * shows the matching panel while hiding the rest. Each panel is registered through
 * initNewItemLayout, which appends its translated title to list and its layout to SlideView, so a
 * row's position is also its panel's index. onCreate registers receivers for device updates,
 * download status and, under direct login, network changes, and takes a Wi-Fi multicast lock;
 * onDestroy releases these. Logout and the back key both stop a running download service before
 * leaving.
 */
package com.mobile.myeye.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.LeftAdapter;
import com.mobile.myeye.dialog.FavoriteDlg;
import com.mobile.myeye.dialog.NewDeviceList;
import com.mobile.myeye.dialog.PictureListDlg;
import com.mobile.myeye.dialog.PushDlg;
import com.mobile.myeye.dialog.RetrievePwdDlg;
import com.mobile.myeye.dialog.SettingDlg;
import com.mobile.myeye.dialog.VideoListDlg;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.service.ListenNetStateService;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.service.UpdateService;
import com.mobile.myeye.slidingmenu.SlidingMenu;
import com.mobile.myeye.swipebacklayout.SwipeBackLayout;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.MyWifiManager;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;
import com.ui.controls.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener for the menu button, the logout image and every leaf view that
 * MyListenAllBtns reaches; it is also the FunSDK result target registered in initData.
 */
public class MyEyeMainActivity extends FragmentActivity implements View.OnClickListener, IFunSDKResult {
	public static final String MYLOG = "MyEyeMainActivity";
	private Button btn_showmenu;
	private ListView listview_show;
	private SlidingMenu sMenu;
	private MyWifiManager manager;
	private VideoListDlg mVideoListDlg;
	private PictureListDlg mPictureListDlg;
	private XCRoundRectImageView cancellation_image;
	private TextView txt_choose;
	private TextView directory;
	private SwipeBackLayout mSwipeBackLayout;

	private List<Map<String, Object>> list;
	private LeftAdapter lvAdapter;

	/**
	 * Key under which each menu row map holds its translated title; the row click handler compares
	 * this value with FunSDK.TS results to find out which panel was picked.
	 */
	private final String LIST_TITLE = "title";
	/**
	 * Panel layouts in menu order; index i here must match row i of list, because onShowLayout
	 * shows panels by the clicked row's position.
	 */
	private List<RelativeLayout> SlideView = new ArrayList<RelativeLayout>();
	/**
	 * Set once a connectivity broadcast has been handled; onDestroy unregisters
	 * mWifiConnectReceiver only when this is true.
	 */
	private boolean flag;
	private PushService.DeviceUpdateReceiver mReceiver;
	private DownloadReceiver mDownLoadReceiver;

	private NewDeviceList mNewDeviceList;
	private FavoriteDlg mFavoriteDlg;
	private PushDlg mPushDlg;
	private RetrievePwdDlg mRetrievePwdDlg;
	private SettingDlg mSettingDlg;
	private int mUser;
	/**
	 * True for three seconds after the first top-level back press; a second press within that
	 * window exits the app.
	 */
	private boolean mExit = false;

	/**
	 * Acquired in onCreate when a WifiManager is available, cycled on each connectivity change and
	 * released in onDestroy.
	 */
	WifiManager.MulticastLock mLock = null;

	/**
	 * Handles the com.mobile.myeye.file_download broadcast; of the statuses it switches on, only 3
	 * does anything, which is to refresh the local video panel.
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// download_type defaults to -2 when absent, so the status is read only when the sender
			// supplied a type of -1 or higher.
			int downloadStatus = -2;
			int downloadType = intent.getIntExtra("download_type", downloadStatus);
			if (downloadType > downloadStatus) {
				// downloading download_exception download_stop
				// download_success
				int status = intent.getIntExtra("download_status", 0);
				switch (status) {

				case 0:

					break;
				case 1:

					break;
				case 2:

					break;
				case 3:

					if (mVideoListDlg != null) {
						mVideoListDlg.refreshData();
					}

					break;

				default:
					break;
				}

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_above);

		APP.SetCurActive(this);
		mReceiver = new PushService.DeviceUpdateReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mobile.myeye.update_device");
		registerReceiver(mReceiver, filter);

		mDownLoadReceiver = new DownloadReceiver();
		IntentFilter Downloadfilter = new IntentFilter();
		Downloadfilter.addAction("com.mobile.myeye.file_download");
		registerReceiver(mDownLoadReceiver, Downloadfilter);


		// Order matters: initView fills list through initNewItemLayout before initListView hands
		// list to LeftAdapter, and initListener uses the mNewDeviceList created in initView.
		initSlidingMenu();
		initView();
		initListView();
		initListener();
		initData();
		//开启检测网络状态service
		try {
			Intent intent = new Intent(this, ListenNetStateService.class);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the init steps and replaces the click listener on every leaf view under the
		// root layout, except seek bars, with this activity.
		MyListenAllBtns(this.GetRootLayout(), this);

		MyEyeApplication.getInstance().addActivity(this);

		//监听网络变化
		if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
			final IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mWifiConnectReceiver, mFilter);
		}
		//创建多点广播锁
		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			mLock = wifiManager.createMulticastLock("multiCast.test");
			mLock.acquire();
		}
	}


	private WifiManager mWifiManager;
	/**
	 * Registered for both network-state and connectivity actions but acts only on
	 * CONNECTIVITY_ACTION: it reads the network info carried in the intent plus the current SSID,
	 * hands them to onNetWorkState, sets flag for onDestroy and cycles the multicast lock.
	 */
	private BroadcastReceiver mWifiConnectReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				// Without connection info there is no SSID to pass on, so the event is dropped
				// before flag is set.
				if (wifiInfo == null) {
					return;
				}

				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State state = networkInfo.getState();
				int type = networkInfo.getType();
				String ssid = wifiInfo.getSSID();
				onNetWorkState(state, type, ssid);
				flag = true;
				//监听时需要开启多点广播
				if (mLock != null) {
					mLock.release();
					mLock.acquire();
				}

			}
		}

	};

	/**
	 * Called before every panel switch and whenever the menu opens; the two panel objects stay
	 * referenced and are used again afterwards.
	 */
	public void hidePicVideoList() {
		if (mVideoListDlg != null) {
			mVideoListDlg.onDestory();
		}

		if (mPictureListDlg != null) {
			mPictureListDlg.onDestory();
		}

	}

	/**
	 * Only two cases act: a Wi-Fi disconnect under direct login shows Equipment_Break, resets the
	 * login type to LOGIN_NONE and finishes into the login page; any connect over mobile data
	 * shows the Notice_Flow toast. A mobile-data disconnect under direct login does nothing.
	 */
	protected void onNetWorkState(NetworkInfo.State state, int type, String ssid) {
		if (state == NetworkInfo.State.DISCONNECTED && DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
			if (type == ConnectivityManager.TYPE_WIFI) {
				Toast.makeText(this, FunSDK.TS("Equipment_Break"), Toast.LENGTH_LONG).show();
				Intent i = new Intent(MyEyeMainActivity.this, LoginPageActivity.class);
				startActivity(i);
				DataCenter.Instance().getLoginAttribute().setLoginType(Define.LOGIN_NONE);
				this.finish();
			}
		} else if (state == NetworkInfo.State.CONNECTED) {
			if (type == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(this, FunSDK.TS("Notice_Flow"), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Passes a device sent by another screen to the device list panel; skipped under direct login.
	 * If the intent also carries AddFragmentDismiss with that same text, the add-device view is
	 * closed as well.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}

		if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
			return;
		}
		SDBDeviceInfo info = (SDBDeviceInfo) intent.getSerializableExtra("info");
		if (mNewDeviceList != null && info != null) {
			mNewDeviceList.addDevResult(info);

			String notify = intent.getStringExtra("AddFragmentDismiss");
			if (notify != null && notify.equals("AddFragmentDismiss")) {
				mNewDeviceList.setAddDevShow(false);
			}
		}
	}

	/**
	 * Sets this activity as APP's current one again each time it returns to the foreground, then
	 * lets the device list recheck its contents.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		APP.SetCurActive(this);
		if (mNewDeviceList != null) {
			mNewDeviceList.checkList();
		}
	}

	private void initSlidingMenu() {
		sMenu = new SlidingMenu(this);
		sMenu.setMode(SlidingMenu.LEFT);
		sMenu.setShadowWidth(R.dimen.menu_width);
		sMenu.setShadowWidthRes(R.dimen.shadow_width);
		sMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sMenu.setFadeDegree(0.35f);
		sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sMenu.setBehindScrollScale(0.0f);
		sMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		sMenu.setMenu(R.layout.activity_main_slidingmenu);
	}

	private void initView() {
		listview_show = (ListView) findViewById(R.id.listview_listshow);
		cancellation_image = (XCRoundRectImageView) findViewById(R.id.cancellationimage);
		cancellation_image.setText(FunSDK.TS("Logout"));

		directory = (TextView) findViewById(R.id.txt_list);
		directory.setText(FunSDK.TS("Menu"));

		txt_choose = (TextView) findViewById(R.id.txt_choose);
		btn_showmenu = (Button) findViewById(R.id.btn_showmenu);

		//登录成功后，改变心跳的间隔值
		if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
			Define.GET_STATE_TIME_DELAY = 200;
		} else {
			Define.GET_STATE_TIME_DELAY = 5000;
		}

		//新增：用于管理添加、设备、URL
		mNewDeviceList = new NewDeviceList(this, initNewItemLayout(R.id.relativeLayout_new_device_list, "DeviceList"));
		//本地视频
		mVideoListDlg = new VideoListDlg(this, initNewItemLayout(R.id.relativeLayout_video, "Local_Records"));
		//本地相册
		mPictureListDlg = new PictureListDlg(this, initNewItemLayout(R.id.relativeLayout_photo, "LocalAlbum"));
		//收藏夹
		mFavoriteDlg = new FavoriteDlg(this, initNewItemLayout(R.id.relativeLayout_favorite, "Favorites"));

		if (DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
			//信推
			mPushDlg = new PushDlg(this, initNewItemLayout(R.id.relativeLayout_push, "Push"));
		}

		if (DataCenter.Instance().getLoginAttribute().isLoginByInternet() || DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_LOCAL) {
			//修改密码
			mRetrievePwdDlg = new RetrievePwdDlg(this, initNewItemLayout(R.id.relativeLayout_retrieve_pwd, "reset_Dev_Pwd"));
		}

		mSettingDlg = new SettingDlg(this, initNewItemLayout(R.id.relativeLayout_setting, "Settings"));
	}

	/**
	 * A click on the row that is already selected only closes the menu; any other row gets its
	 * panel-specific refresh, takes over the selection tag, sets the title and shows the panel at
	 * the same index.
	 */
	private void initListView() {
		lvAdapter = new LeftAdapter(this, listview_show, list);
		listview_show.setAdapter(lvAdapter);
		listview_show.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tag holds the row view selected last.
				if (listview_show.getTag() != null && listview_show.getTag() == view) {
					sMenu.showContent();
					return;
				}

				// Rows are matched by their translated title, which stays the same whatever the
				// login type, whereas positions shift with it.
				if (list.get(position).get(LIST_TITLE).toString().equals(FunSDK.TS("Push"))) {
					mPushDlg.onRefresh();
				}

				if (list.get(position).get(LIST_TITLE).toString().equals(FunSDK.TS("DeviceList"))) {
					// 判断是不是打开的时候被隐藏了
					boolean bSearch = SPUtil.getInstance(getApplicationContext()).getSettingParam("Search_device", false);
					boolean bOpen = mNewDeviceList.getSearchVisible();
					if (bOpen == bSearch) {
						mNewDeviceList.setSearchVisible(!bSearch);
					}

				}

				((View) listview_show.getTag()).setBackgroundColor(Color.TRANSPARENT);
				listview_show.setTag(view);
				txt_choose.setText(list.get(position).get(LIST_TITLE).toString());
				// Passing true makes onShowLayout also toggle the menu closed.
				onShowLayout(position, true);
			}

		});
	}

	/**
	 * The device list listener keeps the push panel in step with device additions, deletions,
	 * updates and re-sorting; it is not set under direct login. Each callback checks mPushDlg,
	 * which exists only for internet login.
	 */
	private void initListener() {
		btn_showmenu.setOnClickListener(this);
		cancellation_image.setOnClickListener(this);

		if (DataCenter.Instance().getLoginAttribute().getLoginType() != Define.LOGIN_BY_DIRECT) {
			mNewDeviceList.setOnDeviceListChangeListener(new NewDeviceList.OnDeviceListChangeListener() {

				@Override
				public void onAddDevice(SDBDeviceInfo info) {
					// Only device ids that MyUtils.isSn accepts are added to the push panel.
					if (MyUtils.isSn(G.ToString(info.st_0_Devmac))) {
						if (mPushDlg != null) {
							mPushDlg.addInfo(new PushDeviceInfo(G.ToString(info.st_0_Devmac), info));
						}
					}
				}

				@Override
				public void onDeleteDevice(SDBDeviceInfo info) {
					if (mPushDlg != null) {
						mPushDlg.deleteInfo(G.ToString(info.st_0_Devmac));
					}
				}

				@Override
				public void onUpdateDevice(SDBDeviceInfo old, SDBDeviceInfo newly) {
					if (old != null) {
						// Only entries whose old id passes MyUtils.isIP are updated in the push
						// panel with the new device info.
						if (MyUtils.isIP(G.ToString(old.st_0_Devmac)) && mPushDlg != null) {
							mPushDlg.updateInfo(G.ToString(old.st_0_Devmac), newly);
						}
					}
				}

				@Override
				public void onTitleChange(String title) {
					txt_choose.setText(title);
				}

				@Override
				public void onSortOver() {
					if (mPushDlg != null) {
						mPushDlg.onRefresh();
					}
				}
			});
		}
	}

	/**
	 * Also called by the back-key handler after it closes a device sub-view; every call stores a
	 * new FunSDK handle in mUser, and onDestroy unregisters whichever handle was stored last.
	 */
	private void initData() {
		mUser = FunSDK.RegUser(this);
		manager = MyWifiManager.getInstance(this);
		txt_choose.setText(FunSDK.TS("DeviceList"));
	}

	/**
	 * Logout reads the Downloading counter from the test preferences: above zero asks for
	 * confirmation first, zero logs out at once; both paths stop the download service before
	 * existLogout.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_showmenu:
			setMenuShow();
			break;
		case R.id.cancellationimage:
			final SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
			final int downLoading = sharedPreferences.getInt("Downloading", 0);
			System.out.println("1downloading--->" + downLoading);
			if (downLoading > 0) {
				new SweetAlertDialog(this).setTitleText(FunSDK.TS("Logout")).setContentText(FunSDK.TS("Download_Logout")).setConfirmText(FunSDK.TS("OK")).setCancelText(FunSDK.TS("Cancel"))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								stopDownLoadService();
								// Clearing the whole test preferences file also brings Downloading
								// back to its default of 0.
								sharedPreferences.edit().clear().commit();
								existLogout();
								dialog.dismiss();
							}
						}).show();
			} else {
				stopDownLoadService();
				existLogout();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the download service among running services by class name and stops only the first
	 * match; if none is running, nothing happens. A failure to stop is logged and not rethrown.
	 */
	private void stopDownLoadService() {
		ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(
				Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (serviceInfo.service.getClassName().equals("com.mobile.myeye.service.DownLoadService")) {
				Intent downloadservice = new Intent();
				downloadservice.setComponent(serviceInfo.service);
				try {
					this.stopService(downloadservice);
				} catch (Exception e) {
					Log.e("lmy", "stopDownLoadService失败");
				}
				break;
			}
		}
	}

	/**
	 * Runs the SDK uninit on a separate thread so it stays off the UI thread, blanks the saved
	 * password in both SPUtil and the stored User, resets the login type and returns to the login
	 * page with LoginInSide set.
	 */
	public void existLogout() {
		//退出登陆，阻断和设备端的心跳发送
		new Thread(new Runnable() {

			@Override
			public void run() {
				FunSDK.MyUnInitNetSDK();

			}
		}).start();

		Intent intent = new Intent(MyEyeMainActivity.this, LoginPageActivity.class);
		intent.putExtra("LoginInSide", true);
		// 防止密码泄露
		SPUtil.getInstance(getApplicationContext()).setSettingParam("user_password", "");
		// The User is looked up by the saved user_username; if none is found, only the preference
		// copy of the password is blanked.
		User currentUser = User.findByUserName(SPUtil.getInstance(MyEyeMainActivity.this).getSettingParam("user_username", ""));
		if (null != currentUser) {
			currentUser.password = "";
			currentUser.save();
		}
		DataCenter.Instance().getLoginAttribute().setLoginType(Define.LOGIN_NONE);

		startActivity(intent);
		this.finish();
	}

	/**
	 * Adds one menu row and its panel together so list and SlideView stay index-aligned; list
	 * starts null and is created on the first call. The returned view is handed to the panel
	 * constructor and must be a RelativeLayout.
	 */
	private View initNewItemLayout(int id, String title) {
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}

		if (SlideView == null) {
			SlideView = new ArrayList<RelativeLayout>();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_TITLE, FunSDK.TS(title));
		list.add(map);

		View view = findViewById(id);
		SlideView.add((RelativeLayout) view);
		return view;
	}

	/**
	 * Shows only the panel at position and sets every other registered panel to GONE; for example,
	 * position 2 shows LocalAlbum and hides rows 0, 1 and 3 onward.
	 */
	private void onShowLayout(int position, boolean showResultFragment) {

		if (showResultFragment) {
			sMenu.toggle();
		}
		hidePicVideoList();
		for (int i = 0; i < SlideView.size(); i++) {
			if (i == position) {
				SlideView.get(i).setVisibility(View.VISIBLE);
			} else {
				SlideView.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only request code 3 with RESULT_OK is handled: a non-empty core_result string is passed to
	 * the password-reset panel to request a check code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		if (3 == requestCode) {
			String resultStr = data.getStringExtra("core_result");
			if (!MyUtils.isEmpty(resultStr)) {
				mRetrievePwdDlg.requestCheckCode(resultStr);
			}
		}

	}

	/**
	 * The menu key toggles the menu. Back first closes the device list's add, edit or sort view,
	 * running initData again each time; if none is open and the menu is closed, it opens the menu
	 * and hides the video and picture dials; otherwise it starts the exit sequence.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:// 菜单
			setMenuShow();
			break;
		case KeyEvent.KEYCODE_BACK: // 双击返回功能,第一次点击退出当前界面或快捷开启侧边栏，第二次点击退出应用后台
			final SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
			if (mNewDeviceList != null && mNewDeviceList.isAddDevShowing()) {
				mNewDeviceList.setAddDevShow(false);
				initData();
			} else if (mNewDeviceList != null && mNewDeviceList.isEditDevShowing()) {
				mNewDeviceList.setEditDevShow(false);
				initData();
			} else if (mNewDeviceList != null && mNewDeviceList.isSortDevShowing()) {
				mNewDeviceList.setSortDevShow(false);
				initData();
			} else if (sMenu != null && !sMenu.isMenuShowing()) {
				sMenu.toggle();
				mVideoListDlg.onHideDial();
				mPictureListDlg.onHideDial();
			} else {
				// The first press sets mExit, then either asks for confirmation when downloads are
				// running or shows a toast, and a Timer clears mExit after 3000 ms. A second press
				// in that window stops downloads, clears the test preferences, sets
				// is_newly_open_app to false and exits.
				if (!mExit) {
					mExit = true;
					int downLoading = sharedPreferences.getInt("Downloading", 0);
					System.out.println("2downloading--->" + downLoading);
					if (downLoading > 0) {
						new SweetAlertDialog(this).setTitleText(FunSDK.TS("Logout")).setContentText(FunSDK.TS("Download_Logout")).setConfirmText(FunSDK.TS("OK")).setCancelText(FunSDK.TS("Cancel"))
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog dialog) {
										stopDownLoadService();
										sharedPreferences.edit().clear().commit();
										MyEyeApplication.getInstance().exit();
										dialog.dismiss();
									}
								}).show();
					} else {
						Toast.makeText(this, FunSDK.TS("Press_again_exit"), Toast.LENGTH_SHORT).show();
					}
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mExit = false;
						}
					}, 3000);
				} else {
					stopDownLoadService();
					sharedPreferences.edit().clear().commit();
					SPUtil.getInstance(this).setSettingParam("is_newly_open_app", false);
					MyEyeApplication.getInstance().exit();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Without a layoutRoot view, falls back to the topmost ViewGroup above the focused view. If
	 * nothing has focus, it returns null and MyListenAllBtns then does nothing.
	 */
	ViewGroup GetRootLayout() {
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.layoutRoot);
		if (vg != null) {
			return vg;
		}

		View v = getCurrentFocus();
		if (v != null) {
			ViewParent vp = v.getParent();
			if (vp != null) {
				vg = (ViewGroup) v.getParent();
				// climb up to the topmost parent
				for (vg = (ViewGroup) v.getParent(); (vp = vg.getParent()) != null; vg = (ViewGroup) vp)
					;
				return vg;
			}
			return (ViewGroup) v;
		}

		return vg;
	}

	/**
	 * Depth-first walk. ViewGroups are recursed into and never get the listener themselves, while
	 * every other view except a SeekBar has its click listener replaced.
	 */
	public void MyListenAllBtns(ViewGroup vg, View.OnClickListener listener) {
		if (vg == null) {
			return;
		}
		int childC = vg.getChildCount();
		for (int i = 0; i < childC; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				MyListenAllBtns((ViewGroup) v, listener);
			} else {
				if (!(v instanceof SeekBar)) {
					v.setOnClickListener(listener);
				}
			}
		}
	}

	/**
	 * Undoes onCreate's setup: the multicast lock, then the receivers, then a broadcast telling
	 * the push side to shut down, then panel teardown. The FunSDK handle is released last before
	 * super.
	 */
	@Override
	public void onDestroy() {
		if (mLock != null) {
			mLock.release();
		}
		this.stopService(new Intent(this, UpdateService.class));
		unregisterReceiver(mReceiver);
		unregisterReceiver(mDownLoadReceiver);
		if (flag) {
			unregisterReceiver(mWifiConnectReceiver);
		}

		//信推
		Intent intent = new Intent();
		intent.setAction("com.mobile.myeye.pushservice.destroy");
		sendBroadcast(intent);

		if (mNewDeviceList != null) {
			mNewDeviceList.onDestroy();
		}
		if (mPushDlg != null) {
			mPushDlg.onDestory();
		}
		if (mFavoriteDlg != null) {
			mFavoriteDlg.onDestory();
		}
		FunSDK.UnRegUser(mUser);
		super.onDestroy();
	}

	/**
	 * Closing uses toggle. Opening first hides the soft keyboard through txt_choose's window
	 * token, then shows the menu and tears down the video and picture panels.
	 */
	public void setMenuShow() {
		if (sMenu.isMenuShowing()) {
			sMenu.toggle();
		} else {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				manager.hideSoftInputFromWindow(txt_choose.getWindowToken(), 0);
			}
			sMenu.showMenu();
			hidePicVideoList();
		}
	}

	/**
	 * Every SDK message sent to this handle is ignored and answered with 0.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

}
