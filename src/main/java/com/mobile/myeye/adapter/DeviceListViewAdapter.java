/*
 * Shows devices as expandable groups and each device's usable channels as children, with
 * checkboxes that pick channels for playback, capped at MAX_SELECTED_CHN across all devices
 * together. Selection state lives in mPlayInformation, keyed by the device-id string from
 * st_0_Devmac, each entry holding a group flag (isSelectMain) and a per-channel boolean map; the
 * constructor seeds one entry per device. Group and child views are bound from that map, and
 * checkbox callbacks write back to it, then rebind through refreshGroupView or
 * notifyDataSetChanged and call the DeviceSelectChangeListener. Touch listeners raise a flag just
 * before each check callback, so only user taps change state, not the setChecked calls made while
 * binding. The group's edit button opens a ListDialog whose items forward to the registered
 * listeners or act on the device id directly.
 */
package com.mobile.myeye.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.view.ListDialog;
import com.mobile.myeye.xinterface.DeviceSelectChangeListener;
import com.squareup.picasso.Picasso;
import com.ui.base.APP;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DeviceListViewAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<SDBDeviceInfo> mDeviceInfoList;
	private LayoutInflater mInflater;
	private OnEditListener onEditListener;
	private OnRefreshListener onRefreshListener;
	private DeviceSelectChangeListener mSelectChangeListener;
	/**
	 * Cap on checked channels summed over every device by getCurrentSelectCount; static and not
	 * final, so all adapter instances share one value.
	 */
	private static int MAX_SELECTED_CHN = 32;
	private OnChannelNameListener onChannelNameListener;
	private OnDeleteListener onDeleteListener;
	private boolean showEdit = true;
	/**
	 * Set by the group checkbox's touch listener and cleared in its check callback, so a callback
	 * that runs with this false came from a setChecked during binding and changes no state.
	 */
	private boolean IsTouchSelect = false;
	private boolean IsTouchSelectChildView = false;
	/**
	 * Shared by every bind and callback; getPlayInformation hands out this same map and
	 * setPlayInformation replaces it outright.
	 */
	private HashMap<String, PlayInformation> mPlayInformation = new HashMap<String, PlayInformation>();

	class ParentViewHolder {
		ImageView mDeviceIco;
		TextView mDeviceName;
		ImageButton mDeviceEdit;
		CheckBox mDeviceSelect;
	}

	class ChildrenViewHolder {
		TextView mChannelName;
		ImageView mThumbLogo;
		CheckBox mChannelSelect;
	}

	public DeviceListViewAdapter(Context mContext, List<SDBDeviceInfo> mDeviceInfoList, DeviceSelectChangeListener mSelectChangeListener,
								 boolean showEdit) {
		this.mContext = mContext;
		this.mDeviceInfoList = mDeviceInfoList;
		this.mSelectChangeListener = mSelectChangeListener;
		this.showEdit = showEdit;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each device gets its entry here; a device whose id is missing from the map cannot bind
		// its children, because initChildrenView reads the entry without a null check. Two devices
		// with the same id share one entry.
		for (SDBDeviceInfo deviceInfo : this.mDeviceInfoList) {
			mPlayInformation.put(G.ToString(deviceInfo.st_0_Devmac), new PlayInformation(G.ToString(deviceInfo.st_0_Devmac)));
		}
	}

	@Override
	public int getGroupCount() {
		return mDeviceInfoList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Channel info may not be loaded yet; in that case the group shows no children.
		if (mDeviceInfoList.get(groupPosition).getChannel() != null) {
			return mDeviceInfoList.get(groupPosition).getChannel()
					.getCanUsedChannelSize();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mDeviceInfoList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole channel object of the device, the same for every childPosition.
		return mDeviceInfoList.get(groupPosition).getChannel();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they follow the list order rather than the devices.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_list_parent, null);
			mViewHolder = new ParentViewHolder();
			mViewHolder.mDeviceIco = (ImageView) convertView
					.findViewById(R.id.device_list_ico);
			mViewHolder.mDeviceName = (TextView) convertView
					.findViewById(R.id.device_list_name);
			mViewHolder.mDeviceEdit = (ImageButton) convertView
					.findViewById(R.id.device_list_edit);
			mViewHolder.mDeviceSelect = (CheckBox) convertView
					.findViewById(R.id.device_list_select);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ParentViewHolder) convertView.getTag();
		}
		SDBDeviceInfo deviceInfo = mDeviceInfoList.get(groupPosition);
		// State is bound before listeners are attached: setChecked in initGroupView triggers
		// whatever listener the recycled view still holds, and because IsTouchSelect is false
		// then, that stale callback only resets the flag.
		initGroupView(mViewHolder, deviceInfo);
		setOnClickListener(mViewHolder, deviceInfo, groupPosition);
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void initGroupView(ParentViewHolder mViewHolder,
			SDBDeviceInfo deviceInfo) {
		String devId = G.ToString(deviceInfo.st_0_Devmac);
		// Online devices take the _on drawable set and the _on edit icon, offline ones the
		// matching _off set; types 6 and 9 share an icon and any unlisted type falls back to the
		// monitor icon.
		if (deviceInfo.isOnline == true) {
			switch (deviceInfo.st_7_nType) {
				case 1:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_smart_socket_on));
					break;
				case 2:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_scene_light_bulb_on));
					break;
				case 3:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_socket_on));
					break;
				case 4:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_car_on));
					break;
				case 5:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_big_eye_on));
					break;
				case 6:
				case 9:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_montior_on));
					break;
				case 7:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_rebot_on));
					break;
				case 8:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sport_on));
					break;
				case 10:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_bulb_on));
					break;
				case 11:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_small_yellow_on));
					break;
				case 12:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sound_on));
					break;
				case 16:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_many_socket_on));
					break;
				default:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_montior_on));
					break;
			}
			mViewHolder.mDeviceEdit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_edit_on));
		} else {
			switch (deviceInfo.st_7_nType) {
				case 1:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_smart_socket_off));
					break;
				case 2:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_scene_light_bulb_off));
					break;
				case 3:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_socket_off));
					break;
				case 4:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_car_off));
					break;
				case 5:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_big_eye_off));
					break;
				case 6:
				case 9:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_montior_off));
					break;
				case 7:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_rebot_off));
					break;
				case 8:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sport_off));
					break;
				case 10:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_bulb_off));
					break;
				case 11:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_small_yellow_off));
					break;
				case 12:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sound_off));
					break;
				case 16:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_many_socket_off));
					break;
				default:
					mViewHolder.mDeviceIco.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_montior_off));
					break;
			}
			mViewHolder.mDeviceEdit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_edit_off));
		}
		mViewHolder.mDeviceName.setText(deviceInfo.getDeviceName());

		// Without an entry for the id, the checkbox keeps whatever state the reused view already
		// had.
		if (mPlayInformation != null && mPlayInformation.get(devId) != null) {
			mViewHolder.mDeviceSelect.setChecked(mPlayInformation.get(devId)
					.isSelectMain());
		}
		mViewHolder.mDeviceSelect.setVisibility(View.VISIBLE);
		if (showEdit) {
			mViewHolder.mDeviceEdit.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mDeviceEdit.setVisibility(View.INVISIBLE);
		}

	}

	public void setOnClickListener(ParentViewHolder mViewHolder,
			final SDBDeviceInfo deviceInfo, final int groupPosition) {
		mViewHolder.mDeviceEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditOperation(deviceInfo, groupPosition);
			}
		});
		mViewHolder.mDeviceSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  //设置checkBox选择状态改变监听

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// At the cap, e.g. 32 channels already checked, the toast appears and
						// notifyDataSetChanged rebinds the group so its checkbox reverts to the
						// stored, still-false main flag.
						if(IsTouchSelect) {  //判断是否是触摸点击了选择项
							if (mDeviceInfoList.get(groupPosition)
									.getChannel() != null) {
								if (isChecked) {
									if (getCurrentSelectCount() >= MAX_SELECTED_CHN) {
										Toast.makeText(mContext, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
										notifyDataSetChanged();
										return;
									} else {
										addSelectChannel(groupPosition, deviceInfo);
									}
								} else {		//去除选择，需要去除被选中元素下对应的子元素全部选中状态(checkBox)
									// Unchecking clears the group flag and every child index below
									// the usable channel count.
									mPlayInformation
											.get(G.ToString(deviceInfo.st_0_Devmac))
											.setSelectMain(false);
									for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
										mPlayInformation
												.get(G.ToString(deviceInfo.st_0_Devmac))
												.getHashMap()
												.put(childPosition, false);
									}
								}
							} else {
								// With no channel data there is nothing to select, so the group
								// position is passed to onChannelNameListener instead; the change
								// listener below is still notified.
								if (onChannelNameListener != null) {
									onChannelNameListener.getChannelName(groupPosition);
								}
							}
							// Called without a null check, so the constructor must receive a
							// non-null listener.
							mSelectChangeListener.selectChange();
							notifyDataSetChanged();
						}
						// Reset on every callback so the next programmatic setChecked is not taken
						// for a user tap.
						IsTouchSelect = false;
					}
				});
		mViewHolder.mDeviceSelect.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				IsTouchSelect = true;
				// Returning false leaves the touch to the checkbox, which still toggles and fires
				// the check callback.
				return false;
			}
		});
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildrenViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ChildrenViewHolder();
			convertView = mInflater.inflate(R.layout.device_list_children, null);
			mViewHolder.mChannelName = (TextView) convertView
					.findViewById(R.id.channelname);
			mViewHolder.mChannelSelect = (CheckBox) convertView
					.findViewById(R.id.channelselect);
			mViewHolder.mThumbLogo = (ImageView) convertView
					.findViewById(R.id.thumb_logo);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildrenViewHolder) convertView.getTag();
		}
		initChildrenView(mViewHolder, groupPosition, childPosition);
		return convertView;
	}

	private void initChildrenView(final ChildrenViewHolder mViewHolder, final int groupPosition,
			final int childPosition) {
		final SDBDeviceInfo deviceInfo = mDeviceInfoList.get(groupPosition);
		// Missing channel data leaves the reused view's previous contents in place.
		if (deviceInfo == null || deviceInfo.getChannel() == null) {
			return;
		}
		// st_channelTitle is indexed by child position and decoded as UTF-8, so it needs at least
		// getCanUsedChannelSize entries.
		mViewHolder.mChannelName.setText(G.ToString(mDeviceInfoList
						.get(groupPosition).getChannel().st_channelTitle[childPosition],
						"UTF-8"));
		// The stored Boolean is unboxed into setChecked, so the device's map must hold a value for
		// every child index shown.
		mViewHolder.mChannelSelect.setChecked(mPlayInformation
				.get(G.ToString(deviceInfo.st_0_Devmac)).getHashMap()
				.get(childPosition));
		mViewHolder.mChannelSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Same touch-flag rule as the group checkbox; at the cap the toast shows
						// and refreshGroupView rebinds so the child reverts to its stored false
						// value.
						if(IsTouchSelectChildView) {  //只处理触摸点击引起的子元素选择状态改变
							if (isChecked) {
								if (getCurrentSelectCount() >= MAX_SELECTED_CHN) {
									Toast.makeText(mContext, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
									refreshGroupView(groupPosition, deviceInfo);
									return;
								} else {
									mPlayInformation
											.get(G.ToString(deviceInfo.st_0_Devmac))
											.getHashMap().put(childPosition, true);
								}

							} else {
								mPlayInformation
										.get(G.ToString(deviceInfo.st_0_Devmac))
										.getHashMap()
										.put(childPosition, false);
							}

							mSelectChangeListener.selectChange();
							// After a child change the group flag is recomputed, so the group
							// checkbox reads checked while any child of it is checked.
							refreshGroupView(groupPosition, deviceInfo);
						}
						IsTouchSelectChildView = false;

					}
				});

		mViewHolder.mChannelSelect.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				IsTouchSelectChildView = true;
				return false;
			}
		});

		// Thumbnails are read from PATH_PHOTO_TEMP/<device id>_<channel>.jpg, e.g. channel 2 of
		// device X is X_2.jpg, scaled to 75x50 with a center crop; with no file the default
		// thumbnail is shown.
		int channelNumber = childPosition;
		int photoWidth = 75;
		int photoHeight = 50;

		File file = new File(MyEyeApplication.PATH_PHOTO_TEMP + "/"
				+ G.ToString(mDeviceInfoList.get(groupPosition).st_0_Devmac)
				+ "_" + channelNumber + ".jpg");

		if (file.exists()) {
			Picasso.with(mContext).load(file)
					.resize(photoWidth, photoHeight).centerCrop()
					.into(mViewHolder.mThumbLogo);
		} else {
			mViewHolder.mThumbLogo.setImageResource(R.drawable.default_thumb_logo);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface OnEditListener {
		public void onEdit(int position);
	}

	public interface OnRefreshListener {
		public void onRefresh(int position);
	}

	public interface OnDeleteListener {
		public void onDelete(int position);
	}

	public interface OnChannelNameListener {
		public void getChannelName(int position);
	}

	public void setOnChannelNameListener(OnChannelNameListener onChannelNameListener) {
		this.onChannelNameListener = onChannelNameListener;
	}

	public void setOnEditListener(OnEditListener edit) {
		onEditListener = edit;
	}

	public void setOnRefreshListener(OnRefreshListener refresh) {
		onRefreshListener = refresh;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Counts true entries only at indices below each device's usable channel count, so flags at
	 * higher indices are ignored. Example: devices with 4 and 8 channels, having 3 and 8 checked,
	 * give 11.
	 */
	public synchronized int getCurrentSelectCount() {
		int count = 0;
		for (int parentId = 0; parentId < mDeviceInfoList.size(); parentId++) {
			if (mDeviceInfoList.get(parentId).getChannel() != null) {
				for (int childId = 0; childId < mDeviceInfoList.get(parentId)
						.getChannel().getCanUsedChannelSize(); childId++) {
					if (mPlayInformation.get(G.ToString(mDeviceInfoList.get(parentId).st_0_Devmac)) != null
							&& mPlayInformation.get(G.ToString(mDeviceInfoList.get(parentId).st_0_Devmac)).getHashMap() != null
							&& mPlayInformation.get(G.ToString(mDeviceInfoList.get(parentId).st_0_Devmac)).getHashMap().get(childId)) {
						count++;
					}
				}
			}

		}
		return count;
	}

	/**
	 * Returns the live map, so changes the caller makes show on the next rebind.
	 */
	public HashMap<String, PlayInformation> getPlayInformation() {
		return this.mPlayInformation;
	}

	/**
	 * The new map is used from the next bind onward; the caller must call notifyDataSetChanged
	 * itself and must provide an entry for every device.
	 */
	public void setPlayInformation(HashMap<String, PlayInformation> playInformation) {
		this.mPlayInformation = playInformation;
	}

	/**
	 * Sets the group flag to whether any child from 0 to the channel count minus one is checked,
	 * then rebinds. Example: 4 channels with only child 2 checked gives a count of 1, so the flag
	 * becomes true.
	 */
	public void refreshGroupView(int groupPosition, SDBDeviceInfo deviceInfo) {
		int selectedCount = 0;
		for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			if (mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
					.getHashMap().get(i))
				selectedCount++;
		}
		if (selectedCount == 0) {
			mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
					.setSelectMain(false);
		} else {
			mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
					.setSelectMain(true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Fills the device from channel 0 upward with as many channels as the cap still allows.
	 * Example: 30 already checked and a device with 8 channels gives canSelectNum 2, so children 0
	 * and 1 are checked and the group flag is set; with 20 checked all 8 are.
	 */
	private void addSelectChannel(int groupPosition, SDBDeviceInfo deviceInfo) {
		//能被选中的数量
		int canSelectNum = MAX_SELECTED_CHN - getCurrentSelectCount();
		//如果能被选中的量不小于设备的通道数
		if (canSelectNum >= getChildrenCount(groupPosition)) {

			mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
					.setSelectMain(true);
			for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
				mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
						.getHashMap().put(childPosition, true);
			}

		} else {

			mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
					.setSelectMain(true);
			for (int childPosition = 0; childPosition < canSelectNum; childPosition++) {
				mPlayInformation.get(G.ToString(deviceInfo.st_0_Devmac))
						.getHashMap().put(childPosition, true);
			}
		}
	}

	/**
	 * Entry point for changing a group's selection from outside its checkbox; it applies the same
	 * cap rule as a tap.
	 */
	public void changeSelectListState(int groupPosition, boolean checkBoxState) {
		if (mDeviceInfoList.size() == 0) {
			return;
		}
		if (mPlayInformation != null) {
			if (checkBoxState) {
				// At the cap the method returns before calling selectChange, so listeners hear
				// nothing when the request is refused.
				if (getCurrentSelectCount() >= MAX_SELECTED_CHN) {
					Toast.makeText(mContext, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					return;
				} else {
					addSelectChannel(groupPosition, mDeviceInfoList.get(groupPosition));
				}

			} else {
				mPlayInformation
						.get(G.ToString(mDeviceInfoList.get(groupPosition).st_0_Devmac))
						.setSelectMain(false);
				// Clearing writes false to indices 0 to 63 whatever the device's channel count, so
				// every slot the count could reach is cleared.
				for (int child = 0; child < 64; child++) {
					mPlayInformation
							.get(G.ToString(mDeviceInfoList.get(groupPosition).st_0_Devmac))
							.getHashMap().put(child, false);
				}
			}
		}
		// Rebinds even when mPlayInformation is null, so the views still redraw from the current
		// state.
		notifyDataSetChanged();
		mSelectChangeListener.selectChange();
	}

	/**
	 * 弹出菜单
	 */
	public void setEditOperation(final SDBDeviceInfo deviceInfo,
			final int groupPosition) {
		// Casts mContext to Activity, so the adapter must be built with an Activity context for
		// the edit menu to work.
		APP.SetCurActive((Activity) mContext);
		// The menu is titled with the device id, and its item labels are looked up through
		// FunSDK.TS.
		new ListDialog(mContext)
				.setTitle(G.ToString(deviceInfo.st_0_Devmac))
				.addItem(FunSDK.TS("Edit"), 0, new ListDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(View view) {
						// Unlike the refresh and delete items this has no null check, so
						// setOnEditListener must be called before Edit is tapped.
						onEditListener.onEdit(groupPosition);
					}
				}).addItem(FunSDK.TS("Copy_Device"), 0, new ListDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(View view) {
						ClipboardManager cmb = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the device id as plain text and confirms with a toast.
						cmb.setText(G.ToString(deviceInfo.st_0_Devmac));
						Toast.makeText(mContext, FunSDK.TS("Copy_Complete"),
								Toast.LENGTH_SHORT).show();
					}
				}).addItem(FunSDK.TS("Flush_Device"), 0, new ListDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(View view) {
						if ((onRefreshListener != null)) {
							onRefreshListener.onRefresh(groupPosition);
						}
					}
				}).addItem(FunSDK.TS("Share_Device"), 0, new ListDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(View view) {
						// With a direct login the share chooser is not opened and a failure toast is
						// shown instead.
						if (DataCenter.Instance().getLoginAttribute().getLoginType() != Define.LOGIN_BY_DIRECT) {
							// Sends the device id as plain text through a chooser titled with the
							// same id.
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									G.ToString(deviceInfo.st_0_Devmac));
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(Intent.createChooser(
									shareIntent,
									G.ToString(deviceInfo.st_0_Devmac)));
						} else {
							Toast.makeText(mContext,
									FunSDK.TS("Share_Direct_Fail"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}).addItem(FunSDK.TS("Delete"), R.color.red_btn_bg_color, new ListDialog.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(View view) {
						if ((onDeleteListener != null)) {
							onDeleteListener.onDelete(groupPosition);
						}
					}
				}).build();
	}
}
