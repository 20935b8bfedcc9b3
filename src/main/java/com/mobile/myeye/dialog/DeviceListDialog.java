/*
 * Lists the user's devices as expandable groups with their channels as children, so several
 * channels can be picked for multi-window playback in the host RemotePlayActivity. Selection lives
 * in the adapter's PlayInformation map, keyed by device serial and then by channel index. It is
 * restored from the activity or seeded with the currently operated device and channel, and saved
 * back to the activity on destroy. DeviceListModel supplies channel lists, from cache or by a
 * system-info request, and reports back through systemInfoResult, channelResult and
 * showPassErrorDialog. The host activity must be a RemotePlayActivity, since it is cast without a
 * check.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.adapter.DeviceListViewAdapter;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.model.DeviceListModel;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.myeye.xinterface.DeviceSelectChangeListener;
import com.ui.controls.dialog.PasswordErrorDlg;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialog extends DialogFragment implements View.OnClickListener, DeviceSelectChangeListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, DeviceListViewAdapter.OnChannelNameListener, DeviceListModel.RequestResultListener, MyExpandableListView.IXListViewListener, DeviceListModel.ShowPassErrorDialog {
	private static final String TAG = "zyy------DeviceListDialog   ";
	private MyExpandableListView mExpandableListView;
	private Activity mActivity;
	private DeviceListViewAdapter mAdapter;
	private Button startBackPlay;
	private ImageView mBack;
	/**
	 * Time of the last accepted refresh. It starts at zero, so the first pull-to-refresh always
	 * passes the throttle in onRefresh.
	 */
	private long refreshTime;
	private DeviceListModel mDeviceListModel;
	private OnBackClickListener onBackClickListener;
	/**
	 * Set when a channel request was started by the adapter's channel-name action or a password
	 * retry. Only then do the result callbacks change select state, and each result clears the
	 * flag.
	 */
	private boolean isGetChannelNameCallBack = false;
	/**
	 * The same list instance is handed to both the adapter and the model, so positions agree
	 * across all three.
	 */
	private List<SDBDeviceInfo> mDeviceInfoList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.windowAnimations = R.style.DeviceListDialog;  //添加动画
		View view = mActivity.getLayoutInflater().inflate(R.layout.device_list_dialog, null);
		startBackPlay = view.findViewById(R.id.start_back_play);
		mExpandableListView = view.findViewById(R.id.expand_list_view);
		mBack = view.findViewById(R.id.back);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDeviceInfoList = DataCenter.Instance().GetDevList();
		mAdapter = new DeviceListViewAdapter(mActivity, mDeviceInfoList, this, false);
		mDeviceListModel = new DeviceListModel(mActivity, mDeviceInfoList);
		mDeviceListModel.setRequestResultListener(this);
		mDeviceListModel.setShowPassErrorDialog(this);
		// With no saved selection, the current device and channel are pre-selected.
		if (((RemotePlayActivity) mActivity).getPlayInformation() != null) {
			mAdapter.setPlayInformation(((RemotePlayActivity) mActivity).getPlayInformation());
		} else {
			PlayInformation playInformation = new PlayInformation(DataCenter.Instance().strOptDevID);
			playInformation.getHashMap().put(DataCenter.Instance().nOptChannel, true);
			mAdapter.getPlayInformation().put(DataCenter.Instance().strOptDevID, playInformation);
			int current = 0;
			// The loop keeps the last matching index; with no match, current stays 0 and group 0
			// is refreshed.
			for (int i = 0; i < mDeviceInfoList.size(); i++) {
				String devMac = G.ToString(mDeviceInfoList.get(i).st_0_Devmac);
				if (devMac.equals(DataCenter.Instance().strOptDevID)) {
					current = i;
				}
			}
			// Skipping an empty list avoids get(0) on a device list with no entries.
			if (!mDeviceInfoList.isEmpty()) {
				mAdapter.refreshGroupView(current, mDeviceInfoList.get(current));
				mAdapter.notifyDataSetChanged();
			}
		}
		startBackPlay.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnGroupClickListener(this);
		mExpandableListView.setOnChildClickListener(this);
		mExpandableListView.setGroupIndicator(null);
		mAdapter.setOnChannelNameListener(this);
		mExpandableListView.setXListViewListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs once the view is built, so the button shows the count of the restored selection.
		selectChange();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		((RemotePlayActivity) mActivity).savePlayInformation(mAdapter.getPlayInformation());
		mDeviceListModel.onDestroy();
		super.onDestroy();
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isCancelable() {
		return super.isCancelable();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_back_play:
				// For example, three ticked channels open three windows starting at index 0 and
				// close the dialog. Five shows a toast and keeps it open, and zero does nothing.
				if (mAdapter.getCurrentSelectCount() <= 4 && mAdapter.getCurrentSelectCount() > 0) {
					((RemotePlayActivity) mActivity).setMultiWindows(getPlayInfo(), 0);
					dismiss();
				} else if (mAdapter.getCurrentSelectCount() > 4) {
					Toast.makeText(mActivity, FunSDK.TS("max_replay_count"), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back:
				if (onBackClickListener != null) {
					onBackClickListener.onBackClickListener();
				}
				dismiss();
				break;
		}
	}

	@Override
	public void selectChange() {
		if (mAdapter.getCurrentSelectCount() > 0) {
			startBackPlay.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.top));
			startBackPlay.setText(FunSDK.TS("start_playback") + "(" + mAdapter.getCurrentSelectCount() + ")");
		} else {
			startBackPlay.setBackgroundColor(mActivity.getResources().getColor(R.color.gray_btn_bg_pressed_color));
			startBackPlay.setText(FunSDK.TS("Please_check_channel"));
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		SDBDeviceInfo sdbDeviceInfo = mDeviceInfoList.get(groupPosition);
		// Expansion is handled by hand: an online device with known channels expands at once.
		// Otherwise its channels are loaded from cache or requested. The last argument tells the
		// request whether FunSDK reports a channel count of zero or less.
		if (!mExpandableListView.isGroupExpanded(groupPosition)) {
			if (sdbDeviceInfo.isOnline) {
				if (sdbDeviceInfo.getChannel() != null) {
					mExpandableListView.expandGroup(groupPosition, true);
				} else {
					if (!mDeviceListModel.loadChannelFromCache(groupPosition)) {
						// This path leaves isGetChannelNameCallBack unset, so its results do not
						// expand the group here.
						mDeviceListModel.getSystemInfoRequest(sdbDeviceInfo, groupPosition, true,
								FunSDK.GetDevChannelCount(G.ToString(sdbDeviceInfo.st_0_Devmac)) <= 0);
					} else {
						mExpandableListView.expandGroup(groupPosition, true);
					}
				}
			} else {
				Toast.makeText(mActivity, FunSDK.TS("Device_not_online"), Toast.LENGTH_SHORT).show();
			}
		} else {
			mExpandableListView.collapseGroup(groupPosition);
		}
		// Returning true consumes the click, so the list never toggles the group on its own.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		PlayInformation playInformation;
		CheckBox checkBox = v.findViewById(R.id.channelselect);
		// Flips the tick and records it under the channel index. For example, ticking channel 2 of
		// device X stores true at key 2 in X's map, and unticking stores false.
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			playInformation = mAdapter.getPlayInformation().get(G.ToString(mDeviceInfoList.get(groupPosition).st_0_Devmac));
			playInformation.getHashMap().put(childPosition, false);
		} else {
			checkBox.setChecked(true);
			playInformation = mAdapter.getPlayInformation().get(G.ToString(mDeviceInfoList.get(groupPosition).st_0_Devmac));
			playInformation.getHashMap().put(childPosition, true);
		}
		mAdapter.notifyDataSetChanged();
		// Repeats the button update of selectChange with the new count.
		if (mAdapter.getCurrentSelectCount() > 0) {
			startBackPlay.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.top));
			startBackPlay.setText(FunSDK.TS("start_playback") + "(" + mAdapter.getCurrentSelectCount() + ")");
		} else {
			startBackPlay.setBackgroundColor(mActivity.getResources().getColor(R.color.gray_btn_bg_pressed_color));
			startBackPlay.setText(FunSDK.TS("Please_check_channel"));
		}
		mAdapter.refreshGroupView(groupPosition, mDeviceInfoList.get(groupPosition));
		return false;
	}

	@Override
	public void getChannelName(int groupPositon) {
		// A cache hit expands and marks the group at once. A miss sends a request and sets the
		// flag, so channelResult or systemInfoResult finish the job.
		if (!mDeviceListModel.loadChannelFromCache(groupPositon)) {
			mDeviceListModel.getSystemInfoRequest(mDeviceInfoList.get(groupPositon), groupPositon, true,
					FunSDK.GetDevChannelCount(G.ToString(mDeviceInfoList.get(groupPositon).st_0_Devmac)) <= 0);
			isGetChannelNameCallBack = true;
		} else {
			mExpandableListView.expandGroup(groupPositon);
			mAdapter.changeSelectListState(groupPositon, true);
		}
	}

	@Override
	public void systemInfoResult(boolean isGetSystemInfo, MsgContent msgContent) {
		// msgContent.seq carries the group position of the request. A failed system-info step
		// unmarks that group.
		if (!isGetSystemInfo && isGetChannelNameCallBack) {
			mAdapter.changeSelectListState(msgContent.seq, false);
			isGetChannelNameCallBack = false;
		}
	}

	@Override
	public void channelResult(boolean isGetChannel, MsgContent msg) {
		if (isGetChannel) {
			if (isGetChannelNameCallBack) {
				// On success the group is marked and expanded; on failure it is only unmarked.
				mAdapter.changeSelectListState(msg.seq, true);
				mExpandableListView.expandGroup(msg.seq);
				isGetChannelNameCallBack = false;
			}
		} else {
			if (isGetChannelNameCallBack) {
				mAdapter.changeSelectListState(msg.seq, false);
				isGetChannelNameCallBack = false;
			}
		}
	}

	@Override
	public void refreshListResult(boolean isRefreshSuccess) {
		// The spinner stops whether the refresh succeeded or not.
		mExpandableListView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Refreshes are throttled to one per five seconds. A pull three seconds after an accepted
		// one only stops the spinner, and the timestamp moves only when the model accepts the
		// refresh.
		if ((System.currentTimeMillis() - refreshTime) > 5000) {
			if (mDeviceListModel.refreshDeviceList()) {
				refreshTime = System.currentTimeMillis();
			} else {
				mExpandableListView.stopRefresh();
			}
		} else {
			mExpandableListView.stopRefresh();
		}

	}

	@Override
	public void onLoadMore() {

	}

	public ArrayList<PlayInfo> getPlayInfo() {
		ArrayList<PlayInfo> playInfoArrayList = new ArrayList<>();
		boolean state;
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			// Channels 0 to 31 are scanned per device, in list order. For example, channels 1 and
			// 3 ticked on device A give PlayInfo(1, A) then PlayInfo(3, A).
			for (int j = 0; j < 32; j++) {
				state = mAdapter.getPlayInformation().get(G.ToString(mDeviceInfoList.get(i).st_0_Devmac)).getHashMap().get(j);
				if (state) {
					PlayInfo playInfo = new PlayInfo(j, G.ToString(mDeviceInfoList.get(i).st_0_Devmac));
					playInfoArrayList.add(playInfo);
				}
			}
		}
		return playInfoArrayList;
	}

	@Override
	public void showPassErrorDialog(int pos) {
		SDBDeviceInfo devInfo = mDeviceInfoList.get(pos);
		PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(mActivity);
		dialog.setErrorTips(G.ToString(devInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
		dialog.setInputText("");
		dialog.setTipsClickable(null, FunSDK.TS("resetPassword"));
		dialog.setTextTitle(FunSDK.TS("input_password"));
		dialog.setTextCancel(FunSDK.TS("Cancel"));
		dialog.setTextConfirm(FunSDK.TS("OK"));
		dialog.setNegativeButton(view -> dialog.dismiss(false));

		dialog.setPositiveButton(view -> {
			dialog.dismiss(true);
			String pass = dialog.getInputText();
			// The entered password is stored locally for this device and login name. The
			// system-info request is then retried with the flag set, so its result can mark and
			// expand the group.
			FunSDK.DevSetLocalPwd(G.ToString(devInfo.st_0_Devmac), G.ToString(devInfo.st_4_loginName), pass);
			mDeviceListModel.getSystemInfoRequest(devInfo, pos, true, FunSDK.GetDevChannelCount(G.ToString(devInfo.st_0_Devmac)) <= 0 ? true : false);
			isGetChannelNameCallBack = true;
		});
		dialog.setOnDismissListener((dialogInterface, isSuccess) -> {

		});
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		// Cancelling by back or a touch outside notifies the listener too. The back button path
		// calls dismiss, which does not go through onCancel, so the listener fires once either
		// way.
		if (onBackClickListener != null) {
			onBackClickListener.onBackClickListener();
		}
	}

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	public interface OnBackClickListener {
		void onBackClickListener();
	}
}
