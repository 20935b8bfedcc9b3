/*
 * Manages a user's list of favorites, each a named set of device channels, shown in a
 * swipe-to-delete list. Tapping a favorite that already has channels opens MonitorActivity on
 * them. Tapping an empty one opens a tree picker of online devices whose channel children load on
 * demand through FunSDK: a device attribute request is followed by a channel-name request, and
 * OnFunSDKResult finishes each step. Confirming the picker saves up to 16 selected channels as
 * FavoriteInfo records. The user id registered in the constructor is used for these requests and
 * released in onDestory.
 */
package com.mobile.myeye.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.MonitorActivity;
import com.mobile.myeye.adapter.FavoriAdapter;
import com.mobile.myeye.entity.Favori;
import com.mobile.myeye.entity.FavoriteInfo;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.atv.holder.IconNodeParentViewHolder;
import com.mobile.myeye.view.atv.holder.IconNodeViewHolder;
import com.mobile.myeye.view.atv.model.TreeNode;
import com.mobile.myeye.view.atv.view.AndroidTreeView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.myeye.view.swipemenulistview.SwipeMenu;
import com.mobile.myeye.view.swipemenulistview.SwipeMenuCreator;
import com.mobile.myeye.view.swipemenulistview.SwipeMenuItem;
import com.mobile.myeye.view.swipemenulistview.SwipeMenuListView;
import com.ui.base.APP;
import com.ui.base.ErrorManager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDlg extends BaseDlg {
	private AndroidTreeView tView;

	public FavoriteDlg(FragmentActivity activity, View contentView) {
		super(activity, contentView);
		// addBtn and swipeList are assigned only in initLayout, so that must have run before
		// initData and initListener use them.
		initData();
		initListener();
		userId = FunSDK.RegUser(this);
	}

	private void initData() {
		dataList = new ArrayList<Favori>();
		// Loads the favorites stored for the current "user_id" setting, which is 0 when the
		// setting is unset.
		dataList = Favori.all(SPUtil.getInstance(mActivity).getSettingParam(
				"user_id", 0));
		favoriAdapter = new FavoriAdapter(mActivity, dataList);
		swipeList.setAdapter(favoriAdapter);
		// Each row gets one red 90dp "Delete" swipe action, so index 0 in the menu listener is
		// always that action.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(mActivity);
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				openItem.setWidth(MyUtils.dp2px(mActivity, 90));
				openItem.setTitle(FunSDK.TS("Delete"));
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		swipeList.setMenuCreator(creator);
	}

	@Override
	public void initLayout() {
		addBtn = (ImageButton) mView.findViewById(R.id.add_favori_btn);
		swipeList = (SwipeMenuListView) mView.findViewById(R.id.lv_favori);

	}

	private ImageButton addBtn;
	private SwipeMenuListView swipeList;
	private List<Favori> dataList;
	private BaseAdapter favoriAdapter;

	private void initListener() {
		addBtn.setOnClickListener(this);

		swipeList
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// Deletes the stored record first, then drops the row and refreshes
							// the list so positions stay aligned with dataList.
							dataList.get(position).delete();
							dataList.remove(position);
							favoriAdapter.notifyDataSetChanged();
							break;
						}
						return false;
					}
				});

		swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Favori favori = dataList.get(position);
				List<FavoriteInfo> favoriteInfos = favori.favoriteInfos();
				if (favoriteInfos != null && favoriteInfos.size() > 0) {
					Intent intent = new Intent(mActivity,
							MonitorActivity.class);
					intent.putExtra("favorite", favori.getId());
					// MonitorActivity plays the channels it is given in "bundle" (devIds), as actionStart sends them.
					ArrayList<PlayInfo> devIds = new ArrayList<PlayInfo>();
					for (FavoriteInfo info : favoriteInfos) {
						// Each channel becomes a PlayInfo built from its channel number and device
						// serial.
						devIds.add(new PlayInfo(info.pass, info.sn));
					}
					android.os.Bundle bundle = new android.os.Bundle();
					bundle.putParcelableArrayList("devIds", devIds);
					intent.putExtra("bundle", bundle);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(mActivity, FunSDK.TS("NO_DEVICE"),
							Toast.LENGTH_SHORT).show();
					root = TreeNode.root();
					// Only online devices become nodes, so node i maps to device list index
					// nodeDevices.get(i). For example, with device 0 offline and devices 1 and 2
					// online, nodes 0 and 1 map to devices 1 and 2.
					final List<Integer> nodeDevices = new ArrayList<Integer>(); // device list index of each node
					for (int i = 0; i < DataCenter.Instance().GetDevList()
							.size(); i++) {
						SDBDeviceInfo sdbDeviceInfo = DataCenter.Instance()
								.GetDevList().get(i);
						if (sdbDeviceInfo.isOnline) {
							TreeNode node = new TreeNode(
									G.ToString(sdbDeviceInfo.st_1_Devname))
									.setViewHolder(new IconNodeParentViewHolder(
											mActivity));
							final int current = i;
							node.setClickListener(new TreeNode.TreeNodeClickListener() {

								@Override
								public void onClick(TreeNode node,
										Object value) {
									// Remembered so that initChildren, which may run later from
									// OnFunSDKResult, knows which node receives the channels.
									currentNode = node;
									SDBDeviceInfo sdbDeviceInfo = DataCenter
											.Instance().GetDevList()
											.get(current);
									// The device list is read again on click because online state
									// may have changed since the tree was built.
									if (!sdbDeviceInfo.isOnline) {
										Toast.makeText(
												mActivity,
												FunSDK.TS("Device_not_online2"),
												Toast.LENGTH_LONG).show();
										return;
									}
									// Channels are not known yet, so they are fetched
									// asynchronously with the device list index as the sequence
									// value. The children are added when the channel-name result
									// arrives.
									if (sdbDeviceInfo.getChannel() == null) {
										// The progress indicator needs a live current activity, so
										// this dialog's activity is used when none is set or it is
										// finishing.
										if (APP.CurActive() == null || APP.CurActive().isFinishing()) {
							                APP.SetCurActive(mActivity);
							            }
							            APP.ShowProgess(FunSDK.TS("Waiting2"));
										FunSDK.DevGetAttr(
												userId,
												G.ToString(sdbDeviceInfo.st_0_Devmac),
												4, -1,
												-1, 0, current);
									} else {
										// Children are built only once per node, so re-tapping an
										// expanded device does not duplicate its channels.
										if( currentNode.getChildren()==null
									    			||currentNode.getChildren().size()<=0){
											isFirstOpen = true;
											initChildren(sdbDeviceInfo
										                .getChannel());
									        }
									}
								}
							});
							root.addChild(node);
							nodeDevices.add(i);
						}

					}

					tView = new AndroidTreeView(mActivity, root);
					final SweetAlertDialog dialog = new SweetAlertDialog(
							mActivity, SweetAlertDialog.CUSTOM_VIEW_TYPE);
					dialog.show();
					dialog.setTitleText(FunSDK.TS("Please_check_channel"))
							.setCancelText(FunSDK.TS("Cancel"))
							.setConfirmText(FunSDK.TS("OK"))
							.addView(tView.getView(),
									MyUtils.sp2px(mActivity, 300.0F))
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {

										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											List<TreeNode> nodes = root
													.getChildren();
											boolean isGet = false;
											List<FavoriteInfo> favoriteInfos = new ArrayList<FavoriteInfo>();
											// Walks every device node and collects each selected
											// channel. Child position j is saved as the channel
											// number, with the login details copied from the
											// mapped device.
											loop: for (int i = 0; i < nodes
													.size(); i++) {
												List<TreeNode> children = nodes
														.get(i).getChildren();
												SDBDeviceInfo sdbDeviceInfo = DataCenter
														.Instance()
														.getCurrentSDBDeviceInfo(
																nodeDevices.get(i));
												for (int j = 0; j < children
														.size(); j++) {
													if (children.get(j)
															.isSelected()) {
														isGet = true;
														FavoriteInfo favoriteInfo = new FavoriteInfo();
														favoriteInfo.favori = favori;
														favoriteInfo.pass = j;
														favoriteInfo.password = G
														        .ToString(sdbDeviceInfo.st_5_loginPsw);
														favoriteInfo.port = sdbDeviceInfo.st_6_nDMZTcpPort;
														favoriteInfo.sn = G
																.ToString(sdbDeviceInfo.st_0_Devmac);
														favoriteInfo.username = G
																.ToString(sdbDeviceInfo.st_4_loginName);
														favoriteInfos
																.add(favoriteInfo);
														// When the 17th selection is added, the walk stops
														// and isGet is cleared, so nothing is saved. Exactly
														// 16 selections are still accepted.
														if(favoriteInfos.size()>16){
															isGet = false;
															break loop;
														}
													}
												}
											}
											// No selection or too many selections shows a failure
											// toast and leaves the picker open.
											if (!isGet||favoriteInfos.size()<=0||favoriteInfos.size()>16) {
												Toast.makeText(
														mActivity,
														FunSDK.TS("Check_channel_failed"),
														Toast.LENGTH_SHORT)
														.show();;
												return;
											} else{
												for(FavoriteInfo favoriteInfo:favoriteInfos){
													favoriteInfo.save();
												}											
											}
											sweetAlertDialog.dismiss();
										}
									});
				}
			}
		});
	}

	// 抽屉树控件相关开始
	private TreeNode currentNode;
	private TreeNode root;
	private boolean isFirstOpen;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Handles the attribute reply. A negative arg1 ends the wait with a login error.
		if (msg.what == 5109) {
			if (msg.arg1 < 0) {
				APP.HideProgess();
				Toast.makeText(mActivity, FunSDK.TS("Login_Error"),
						Toast.LENGTH_SHORT).show();
				return 0;
			}
			if (msgContent.arg3 == 4) {
				// Negative values have already returned above, so this only catches 0.
				if (msg.arg1 <= 0) {
					ErrorManager.Instance().ShowError(msg.what, msg.arg1,
							msgContent.str, false);
					return 0;
				}
				System.out.println("FavoriteDlg--->"+G.ToStringJson(msgContent.pData));
				H264_DVR_DEVICEINFO pDeviceInfo = new H264_DVR_DEVICEINFO();
				G.BytesToObj(pDeviceInfo, msgContent.pData);
				// The attribute bytes update the stored device info, then the channel names are
				// requested with the same sequence value so the next reply can find the device.
				DataCenter.Instance().UpdateDeviceInfo(msgContent.str,
						pDeviceInfo, msg.arg2);
				FunSDK.DevGetChnName(userId, msgContent.str, "", "",
						msgContent.seq);
			}
		} else if (msg.what == 5100) {
			// The progress indicator is hidden on both outcomes of the channel-name reply.
			APP.HideProgess();
			if (msg.arg1 < 0) {
				Toast.makeText(mActivity, FunSDK.TS("Login_Error"),
						Toast.LENGTH_SHORT).show();
				return 0;
			} else {
				SDK_ChannelNameConfigAll channelNameConfigAll = DataCenter
						.Instance().ChannelNameConfigAll(msgContent.pData);
				// The channel count is taken from arg1, not from the parsed data.
				channelNameConfigAll.nChnCount = msg.arg1;
				// msgContent.seq is used as the device list index, matching the index given as the
				// last argument of DevGetAttr and forwarded to DevGetChnName.
				SDBDeviceInfo sdbDeviceInfo = DataCenter.Instance()
						.GetDevList().get(msgContent.seq);
				sdbDeviceInfo.setChannel(channelNameConfigAll);
				sdbDeviceInfo.isOnline = true;
				isFirstOpen = true;
				initChildren(channelNameConfigAll);
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_favori_btn:
			new SweetAlertDialog(mActivity, SweetAlertDialog.INPUT_TYPE)
					.setTitleText(FunSDK.TS("Please_enter_name"))
					.setCancelText(FunSDK.TS("Cancel"))
					.setConfirmText(FunSDK.TS("OK"))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							String inputText = sweetAlertDialog.getInputText();
							// An empty name saves nothing and shows "Save_Failed". The input
							// dialog is dismissed in both cases.
							if (MyUtils.notEmpty(inputText)) {
								// The new favorite belongs to the current "user_id" setting and is
								// stored before being appended to the visible list.
								Favori favori = new Favori(SPUtil
										.getInstance(mActivity)
										.getSettingParam("user_id", 0),
										inputText);
								favori.save();
								dataList.add(favori);
								Toast.makeText(mActivity,
										FunSDK.TS("Save_Success"),
										Toast.LENGTH_SHORT).show();
								;
								favoriAdapter.notifyDataSetChanged();
							} else{
								Toast.makeText(mActivity,
										FunSDK.TS("Save_Failed"),
										Toast.LENGTH_SHORT).show();
							}
							sweetAlertDialog.dismiss();
						}
					}).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs only after a device node has been clicked. It adds one child per usable channel, named
	 * by st_channelTitle, then expands the node even when no channels were added.
	 */
	private void initChildren(SDK_ChannelNameConfigAll channelNameConfigAll) {
		if (isFirstOpen && currentNode != null) {
			if (channelNameConfigAll != null
					&& channelNameConfigAll.getCanUsedChannelSize() > 0) {
				for (int i = 0; i < channelNameConfigAll.getCanUsedChannelSize(); i++) {
					String showName = G
							.ToString(channelNameConfigAll.st_channelTitle[i]);
					TreeNode childNode = new TreeNode(showName)
							.setViewHolder(new IconNodeViewHolder(mActivity));
					currentNode.addChild(childNode);
				}

			}
			tView.expandNode(currentNode);
		}
	}

	@Override
	public void onDestory() {
		// Releases the FunSDK user registered in the constructor, so no more results reach this
		// dialog.
		FunSDK.UnRegUser(userId);
	}

	@Override
	public void onResume() {

	}
}
