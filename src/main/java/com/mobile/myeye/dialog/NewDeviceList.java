/*
 * Runs the device-list screen. mDeviceList is the working copy of DataCenter's device list, and it
 * is shown either in an expandable list (browse, search, pick channels to preview, edit, delete)
 * or in a drag list (reorder). Requests go to FunSDK under the user id registered in the
 * constructor, and their results come back through OnFunSDKResult, which sets online flags and
 * re-sorts, removes a deleted device, or swaps in edited info. The chosen order is saved per
 * logged-in user as a list of device ids in a cache file, and DeviceComparator applies it. Changes
 * are reported to an OnDeviceListChangeListener, and onDestroy releases the SDK user.
 */
package com.mobile.myeye.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.AddDeviceLayout;
import com.lib.bean.HandleConfigData;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.bean.DEV_SystemInfo_JSON;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.MonitorActivity;
import com.mobile.myeye.activity.RetrievePasswordActivity;
import com.mobile.myeye.adapter.DeviceListRecyclerAdapter;
import com.mobile.myeye.adapter.DeviceListViewAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.model.DeviceListModel;
import com.mobile.myeye.utils.CacheUtil;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.myeye.widget.DividerItemDecoration;
import com.mobile.myeye.widget.DragRecyclerView;
import com.mobile.myeye.xinterface.DeviceSelectChangeListener;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.ui.controls.dialog.PasswordErrorDlg;

import dmax.dialog.SpotsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @function 设备列表 类
 */
public class NewDeviceList implements IFunSDKResult, View.OnClickListener,
        DeviceSelectChangeListener, DeviceListModel.RequestResultListener,
        DeviceListModel.ShowPassErrorDialog, MyExpandableListView.IXListViewListener,
        MyExpandableListView.OnSearchViewListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, DeviceListViewAdapter.OnChannelNameListener {

    /**
     * onClick toggles the visibility of this panel, and isAddDevShowing reports it.
     */
    private RelativeLayout mAddDevLayout; //添加设备窗口
    /**
     * The add button rotates as the add panel opens or closes. It is hidden for direct login.
     */
    private ImageButton mShowAddDeviceLAyout;
    private ImageView mAssisant; //没有设备时显示的小助手
    /**
     * Host activity: the context for dialogs, toasts, settings, the cache files and starting
     * activities.
     */
    private FragmentActivity mActivity;
    /**
     * Root view that every child view is looked up in. Its window token is also used to hide the
     * keyboard.
     */
    private View mView;
    /**
     * Built with this object as its owner. setScanResult forwards scanned text to its fragment.
     */
    private AddDeviceLayout mAddDeviceLayout;

    /**
     * Browse-mode list. Its groups are devices and its children are channels.
     */
    private MyExpandableListView mMyExpandableListView = null;
    /**
     * Shares mDeviceList by reference, so any change to that list shows after
     * notifyDataSetChanged.
     */
    private DeviceListViewAdapter mDeviceListViewAdapter = null;

    /**
     * Handle from FunSDK.RegUser(this). Every Sys* request passes it so that results reach
     * OnFunSDKResult, and onDestroy unregisters it.
     */
    private int mUserId;

    private HandleConfigData<DEV_SystemInfo_JSON> mConfigData = new HandleConfigData<DEV_SystemInfo_JSON>();

    /**
     * One list object shared with the model and both adapters. A search clears and refills it, so
     * it can hold fewer devices than DataCenter's list. The positions in this list are the
     * sequence numbers sent with delete and edit requests.
     */
    private List<SDBDeviceInfo> mDeviceList;

    /**
     * Time in milliseconds of the last batch state request sent by pull-to-refresh. onRefresh uses
     * it to skip requests that come less than 8000 ms later.
     */
    private long LastRefreshTime;
    /**
     * Counts the sequence-0 state results of the current batch. OnFunSDKResult resets it to 0 when
     * the batch is complete.
     */
    private int mCallbackCount = 0;

    /**
     * The four animation types below are the case values that getTranslateAnimation switches on (0
     * to 3).
     */
    private static int HideAnimationDownToUp = 1;
    private static int ShowAnimationDownToUp = 2;
    private static int HideAnimationUpToDown = 3;
    private static int ShowAnimationUpToDowm = 0;

    /**
     * Set by onRefresh. When the batch completes, OnFunSDKResult stops the pull-to-refresh header
     * and clears this flag.
     */
    private boolean isRefreshList;

    private FrameLayout mDeviceListContent; //包含名字选择，视频预览
    /**
     * Start-preview button. selectChange puts the selected channel count in its label.
     */
    private Button mPreview;
    /**
     * Sends the safety, system-info and channel-name requests. It calls back into this object
     * through channelResult, systemInfoResult and showPassErrorDialog.
     */
    private DeviceListModel mDeviceListModel;
    /**
     * True while a request that fetches channel names is pending (the third argument to
     * getSystemInfoRequest is true). The next systemInfoResult failure, or the next channelResult,
     * sets the selection state of group msg.seq and clears this flag.
     */
    private boolean isGetChannelNameCallBack = false;

    /**
     * Non-cancelable wait dialog for the first state batch. The 5-second timer thread closes it,
     * or the first state result does when a saved order exists, or the end of the batch does.
     */
    private SpotsDialog mSpotsDialog;

    /**
     * Asks FunSDK for the online state of every device in one batch call and shows the wait
     * dialog. An empty list sends nothing and shows nothing.
     */
    public void initDevState() {
        if (null != mDeviceList && mDeviceList.size() > 0) {
            StringBuilder devIds = new StringBuilder();
            for (int i = 0; i < mDeviceList.size(); i++) {
                // Ids are joined with a trailing ';', for example "A;B;". The batch uses sequence
                // 0, while a state asked outside a batch (a single row, an added device, a retry)
                // uses 1.
                devIds.append(G.ToString(mDeviceList.get(i).st_0_Devmac) + ";");
            }

            // The timer thread sleeps 5 s and then dismisses the dialog if it is still up. This
            // caps the wait when results are slow or some never arrive.
            mSpotsDialog.setCancelable(false);
            mSpotsDialog.show(FunSDK.TS("Waiting2"));
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(5000);
                        if (mSpotsDialog.isShowing()) {
                            mSpotsDialog.dismiss();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            // One result per device then arrives in OnFunSDKResult, and each is counted against
            // mDeviceList.size().
            FunSDK.SysGetDevState(mUserId, devIds.toString(), 0);
        }
    }

    /**
     * Set by any drag move. Confirm saves the order only when this is true, and both confirm and
     * cancel reset it.
     */
    private boolean mHasMoved; //是否移动过设备
    private ImageView mImgSort; //排序图标
    private RelativeLayout mRelativeSortTitle; //顶部发生改变
    private TextView mTxtCancel; //取消
    private TextView mTxtConfirm; //确定
    /**
     * Sort-mode list. It is only visible between setSortDevShow(true) and setSortDevShow(false).
     */
    private DragRecyclerView mDragRecyclerView;
    /**
     * Adapter over the same mDeviceList, so drag moves change the shared list directly.
     */
    private DeviceListRecyclerAdapter mDeviceListRecyclerAdapter;
    /**
     * Null when no cache file exists for this user. getSortOrderNum reads a device's index from
     * this list.
     */
    private List<String> mDevIdList;  //排序后的设备ID列表
    /**
     * The name of the logged-in user from settings, so each user keeps a separate order file.
     */
    private String mCacheSortFileName; //排序文件名

    private OnDeviceListChangeListener mOnDeviceListChangeListener; //设备变化的接口


    // 拖拽列表的响应
    private DragRecyclerView.OnItemDragCallBackListener mOnItemDragCallBackListener
            = new DragRecyclerView.OnItemDragCallBackListener() {
        // Moves the entry inside the shared mDeviceList. For example, moving from 0 to 2 turns
        // [A,B,C] into [B,C,A]. The new order lives only in memory until confirm saves it.
        // Returning true accepts the move.
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            // 此处更新一下数据源
            SDBDeviceInfo deviceInfo = mDeviceList.get(srcPosition);
            mDeviceList.remove(srcPosition);
            mDeviceList.add(targetPosition, deviceInfo);

            mDeviceListRecyclerAdapter.notifyItemMoved(srcPosition, targetPosition);
            mHasMoved = true;
            return true;
        }

        // Swipe does nothing, so items cannot be swiped away.
        @Override
        public void onSwipe(int position) {

        }
    };

    //排序规则
    private class DeviceComparator implements Comparator<Object> {
        /**
         * Devices that appear in the saved order come first, sorted by their saved index. The rest
         * follow, online before offline, then by ascending id string. Example: with saved ids
         * [C,A], online B and offline D, the result is C, A, B, D. The arguments are cast to
         * SDBDeviceInfo, so this comparator is only for lists of those.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            SDBDeviceInfo info1 = (SDBDeviceInfo) lhs;
            SDBDeviceInfo info2 = (SDBDeviceInfo) rhs;

            int orderNum1 = getSortOrderNum(info1);
            int orderNum2 = getSortOrderNum(info2);
            // Neither device appears in the saved order, so online state and then id decide.
            if (orderNum1 < 0 && orderNum2 < 0) {
                if (info1.isOnline && !info2.isOnline) {
                    return -1;
                } else if (!info1.isOnline && info2.isOnline) {
                    return 1;
                } else {
                    return G.ToString(info1.st_0_Devmac).compareTo(G.ToString(info2.st_0_Devmac));
                }
            }

            // A device with a saved position always comes before one without.
            if (orderNum1 >= 0 && orderNum2 < 0) {
                return -1;
            } else if (orderNum1 < 0 && orderNum2 >= 0) {
                return 1;
            } else {
                if (orderNum1 < orderNum2) {
                    return -1;
                } else if (orderNum1 > orderNum2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }


    /**
     * @function 设备列表视图初始化函数
     * @param activity
     * @param view
     */
    public NewDeviceList(FragmentActivity activity, View view) {
        // mDeviceList is a new ArrayList filled from DataCenter, so search filtering can clear it
        // without emptying DataCenter's list.
        mActivity = activity;
        mView = view;

        // Registered before any request is sent, so results have somewhere to go.
        mUserId = FunSDK.RegUser(this);
        mDeviceList = new ArrayList<SDBDeviceInfo>();
        mDeviceList.addAll(DataCenter.Instance().GetDevList());

        //根据当前登陆用户名获取排序文件名
        mCacheSortFileName = SPUtil.getInstance(mActivity).getSettingParam("user_username", "");
        //根据缓存文件获取排序后的设备ID列表
        mDevIdList = (List<String>) CacheUtil.getObjectFromFile(mActivity, mCacheSortFileName);

        //控件及相关属性的初始化
        initView();
        initListener();
        // Must run after initView, because it uses mSpotsDialog, which initView creates.
        initDevState();
    }

    //设备列表相关的控件初始化
    private void initView() {
        // 请求设备数据的Model
        mDeviceListModel = new DeviceListModel(mActivity, mDeviceList);

        // ===顶部栏
        mImgSort = (ImageView) mView.findViewById(R.id.img_sort);
        mRelativeSortTitle = (RelativeLayout) mView.findViewById(R.id.sort_title);
        mTxtCancel = (TextView) mView.findViewById(R.id.txt_cancel);
        mTxtCancel.setText(FunSDK.TS("Cancel"));
        TextView mSortTitleName = (TextView) mView.findViewById(R.id.txt_title_name);
        mSortTitleName.setText(FunSDK.TS("DeviceList"));
        mTxtConfirm = (TextView) mView.findViewById(R.id.txt_confirm);
        mTxtConfirm.setText(FunSDK.TS("OK"));

        //两个列表
        mDragRecyclerView = (DragRecyclerView) mView.findViewById(R.id.dragRecyclerView);
        mMyExpandableListView = (MyExpandableListView) mView.findViewById(R.id.MyListView);

        // The screen starts in browse mode with the drag list hidden.
        mDragRecyclerView.setVisibility(View.GONE);
        mMyExpandableListView.setVisibility(View.VISIBLE);

        //=====底部保存栏 没有设备时提示小助手
        mDeviceListContent = (FrameLayout) mView.findViewById(R.id.devicelist_bg);
        mPreview = (Button) mView.findViewById(R.id.start_preview);
        mPreview.setOnClickListener(this);
        mPreview.setText(FunSDK.TS("Please_check_channel"));

        mAssisant = (ImageView) mView.findViewById(R.id.iv_assistant);

        // 查询时动画
        mSpotsDialog = new SpotsDialog(mActivity, R.style.spots_dialog);

        // 排序用的拖拽列表
        mDeviceListRecyclerAdapter = new DeviceListRecyclerAdapter(mActivity, mDeviceList);
        mDragRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mDragRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL_LIST));
        mDragRecyclerView.setAdapter(mDeviceListRecyclerAdapter);
        mDragRecyclerView.setOnItemDragCallBackListener(mOnItemDragCallBackListener);

        // 可展开的设备列表初始化
        mDeviceListViewAdapter = new DeviceListViewAdapter(mActivity, mDeviceList, this ,true);
        mMyExpandableListView.setAdapter(mDeviceListViewAdapter);
        // 去掉默认带的箭头
        mMyExpandableListView.setGroupIndicator(null);
        // XListView 可以刷新
        mMyExpandableListView.setPullLoadEnable(false);
        mMyExpandableListView.setPullRefreshEnable(true);
        mMyExpandableListView.setOnSearchViewListener(this);
        // When the stored "Search_device" flag is true, the search view starts hidden.
        boolean isChecked = SPUtil.getInstance(mActivity).getSettingParam("Search_device", false);
        mMyExpandableListView.setSearchViewVisible(!isChecked);


        // 添加设备相关控件初始化
        mAddDevLayout = (RelativeLayout) mView.findViewById(R.id.all_dev_layout);
        mAddDeviceLayout = new AddDeviceLayout(this, mAddDevLayout, mActivity);
        mShowAddDeviceLAyout = (ImageButton) mView.findViewById(R.id.add_dev_btn);

        mDeviceEditSv = (ScrollView) mView.findViewById(R.id.device_edit);
        BaseActivity.InitItemLaguage(mDeviceEditSv);

        // Direct login hides the add and sort buttons. onDelete also refuses deletion in that
        // mode.
        if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
            mShowAddDeviceLAyout.setVisibility(View.GONE);
            mImgSort.setVisibility(View.GONE);
        }

        // Toggles the add panel. Opening rotates the button to -135 degrees, slides the panel up,
        // hides the sort icon and sets the title to "Device_List2". Closing rotates 0 to 180,
        // slides the panel down and restores the sort icon and the "DeviceList" title. Both
        // branches call mOnDeviceListChangeListener without a null check, so a listener is
        // expected to be set before the button is tapped.
        mShowAddDeviceLAyout.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the panel.
                setInputHide();

                if (mAddDevLayout.getVisibility() == View.GONE) {
                    mShowAddDeviceLAyout.startAnimation(getRotateAnimation(0, -135, 0.5f, 0.5f));
                    mAddDevLayout.setVisibility(View.VISIBLE);
                    mImgSort.setVisibility(View.INVISIBLE);
                    mAddDevLayout.startAnimation(getTranslateAnimation(ShowAnimationDownToUp));

                    mOnDeviceListChangeListener.onTitleChange(FunSDK.TS("Device_List2"));
                } else {
                    mShowAddDeviceLAyout.startAnimation(getRotateAnimation(0, 180, 0.5f, 0.5f));
                    mAddDevLayout.startAnimation(getTranslateAnimation(HideAnimationUpToDown));
                    mAddDevLayout.setVisibility(View.GONE);
                    mImgSort.setVisibility(View.VISIBLE);
                    mOnDeviceListChangeListener.onTitleChange(FunSDK.TS("DeviceList"));
                }
            }
        });

        // The preview button is shown only when the list had devices at construction.
        // setSortDevShow(false) also shows it.
        if (mDeviceList.size() > 0) {
            mPreview.setVisibility(View.VISIBLE);
        }

        // 编辑页面
        mDeviceEditHolder = new DeviceEditHolder();
        mDeviceEditHolder.tv_info = (TextView) mView.findViewById(R.id.tv_info);
        mDeviceEditHolder.rl_edit_name = (RelativeLayout) mView.findViewById(R.id.rl_edit_name);
        mDeviceEditHolder.et_name = (EditText) mView.findViewById(R.id.et_name);
        mDeviceEditHolder.rl_edit_username = (RelativeLayout) mView.findViewById(R.id.rl_edit_username);
        mDeviceEditHolder.et_username = (EditText) mView.findViewById(R.id.et_username);
        mDeviceEditHolder.rl_edit_passwd = (RelativeLayout) mView.findViewById(R.id.rl_edit_passwd);
        mDeviceEditHolder.et_password = (EditText) mView.findViewById(R.id.et_passwd);
        // Keeps the password field in the default typeface, like the other fields.
        mDeviceEditHolder.et_password.setTypeface(Typeface.DEFAULT);
        mDeviceEditHolder.btn_ok = (Button) mView.findViewById(R.id.btn_confirm);
        mDeviceEditHolder.btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
        mDeviceEditHolder.btn_ok.setOnClickListener(this);
        mDeviceEditHolder.btn_cancel.setOnClickListener(this);
    }

    /**
     * Wires the list, adapter, model and sort-bar callbacks to this object. It runs after
     * initView, because every view and adapter it uses is created there.
     */
    private void initListener() {
        mMyExpandableListView.setXListViewListener(this);
        mMyExpandableListView.setOnGroupClickListener(this);
        mMyExpandableListView.setOnChildClickListener(this);

        mDeviceListViewAdapter.setOnChannelNameListener(this);

        mDeviceListModel.setRequestResultListener(this);
        mDeviceListModel.setShowPassErrorDialog(this);

        mImgSort.setOnClickListener(this);
        mTxtCancel.setOnClickListener(this);
        mTxtConfirm.setOnClickListener(this);

        // 编辑按钮回调
        mDeviceListViewAdapter.setOnEditListener(new DeviceListViewAdapter.OnEditListener() {
            @Override
            public void onEdit(int position) {
                // Loads the row at this position into the edit form before the panel is shown, so
                // the form never opens with stale values.
                initEdit(position);
                setEditDevShow(true);
                if (null != mOnDeviceListChangeListener) {
                    mOnDeviceListChangeListener.onTitleChange(FunSDK.TS("Device_List3"));
                }
            }
        });

        // 刷新按钮回调
        mDeviceListViewAdapter.setOnRefreshListener(new DeviceListViewAdapter.OnRefreshListener() {
            @Override
            public void onRefresh(int position) {
                SDBDeviceInfo deviceInfo = mDeviceList.get(position);
                // Sequence 1 keeps this single-row request out of the batch counter in
                // OnFunSDKResult.
                FunSDK.SysGetDevState(mUserId, G.ToString(deviceInfo.st_0_Devmac), 1);
            }
        });

        // 删除按钮回调
        mDeviceListViewAdapter.setOnDeleteListener(new DeviceListViewAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                // Devices cannot be deleted under direct login, so a toast is shown and no dialog
                // opens.
                if (DataCenter.Instance().getLoginAttribute().getLoginType() == Define.LOGIN_BY_DIRECT) {
                    Toast.makeText(mActivity, FunSDK.TS("Direct_Delete_failed"), Toast.LENGTH_SHORT).show();
                    return;
                }

                SweetAlertDialog dialog = new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(FunSDK.TS("Delete"))
                        .setContentText(FunSDK.TS("Delete_selected2"))
                        .setConfirmText(FunSDK.TS("Yes"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                // The dialog is kept so that the delete result in OnFunSDKResult
                                // can turn it into its final success or error state.
                                deleteDlg = sweetAlertDialog;
                                sweetAlertDialog.setTitleText(FunSDK.TS("Waiting2"))
                                        .showCancelButton(false).showContentText(false)
                                        .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                SDBDeviceInfo deviceInfo = mDeviceList.get(position);
                                // The position goes out as the sequence number, and the delete
                                // result uses it to find the row again in mDeviceList.
                                FunSDK.SysDeleteDev(mUserId, G.ToString(deviceInfo.st_0_Devmac), "", "", position);
                            }
                        }).show();
            }
        });
    }

    // 删除时的弹框
    private SweetAlertDialog deleteDlg;

    /**
     * Built for a deleted device so that setPush(mActivity, false) can be called on it.
     */
    private PushDeviceInfo mPushDeviceInfo;

    /**
     * Shows or hides the add panel with the same animations as the add button. It returns early if
     * the views do not exist yet. The hide branch needs mActivity, and addDevResult uses it to
     * close the panel after an add.
     */
    public void setAddDevShow(boolean isShow) {
        if (mAddDevLayout == null || mShowAddDeviceLAyout == null) {
            return;
        }
        if (isShow) {
            mAddDevLayout.setVisibility(View.VISIBLE);
            mAddDevLayout.startAnimation(getTranslateAnimation(ShowAnimationDownToUp));
            mShowAddDeviceLAyout.startAnimation(getRotateAnimation(0, -135, 0.5f, 0.5f));
        } else {
            if (mActivity != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The token comes from et_name in the edit form, not from mView as in
                    // setInputHide.
                    imm.hideSoftInputFromWindow(mDeviceEditHolder.et_name.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Rotates from -135 back to 0, the reverse of the show branch.
                mShowAddDeviceLAyout.startAnimation(getRotateAnimation(-135, 0, 0.5f, 0.5f));
                mAddDevLayout.setVisibility(View.GONE);
                mImgSort.setVisibility(View.VISIBLE);
                mAddDevLayout.startAnimation(getTranslateAnimation(HideAnimationDownToUp));
            }
        }
    }

    // 要编辑的设备
    private SDBDeviceInfo info;
    // 要编辑的设备的position
    private int mCurrentEdit;

    /**
     * Edit panel. Its visibility is what isEditDevShowing reports.
     */
    ScrollView mDeviceEditSv;

    DeviceEditHolder mDeviceEditHolder;

    /**
     * Holds the edit-form views. initView sets every field once, and initEdit, editDeviceInfo and
     * onClick read them.
     */
    class DeviceEditHolder {
        TextView tv_info;
        RelativeLayout rl_edit_name;
        EditText et_name;
        RelativeLayout rl_edit_username;
        EditText et_username;
        RelativeLayout rl_edit_passwd;
        EditText et_password;
        Button btn_ok;
        Button btn_cancel;
    }

    /**
     * Records the device and its position for editDeviceInfo. The header shows the id prefixed
     * with the "IP2" text when it is an IP, with "SerialNumber2" when it is a serial number, and
     * plain otherwise.
     */
    private void initEdit(int position) {
        info = mDeviceList.get(position);
        mCurrentEdit = position;
        String devSn = G.ToString(info.st_0_Devmac);
        if (MyUtils.isIP(devSn)) {
            mDeviceEditHolder.tv_info.setText(FunSDK.TS("IP2") + devSn);
        } else if (MyUtils.isSn(devSn)) {
            mDeviceEditHolder.tv_info.setText(FunSDK.TS("SerialNumber2") + devSn);
        } else {
            mDeviceEditHolder.tv_info.setText(devSn);
        }

        // The filter from MyUtils.getFilter(30) is set on every open, before the name is filled
        // in.
        mDeviceEditHolder.et_name.setFilters(new InputFilter[]{MyUtils.getFilter(30)});
        mDeviceEditHolder.et_name.setText(info.getDeviceName());
        mDeviceEditHolder.et_username.setText(G.ToString(info.st_4_loginName));
        // The password is filled from the SDK's locally stored password for this id, not from
        // st_5_loginPsw.
        mDeviceEditHolder.et_password.setText(FunSDK.DevGetLocalPwd(G.ToString(info.st_0_Devmac)));
    }


    /**
     * 设置编辑设备界面是否显示
     * @param isShow
     */
    public void setEditDevShow(boolean isShow) {
        // The show branch only reveals and slides the panel, while the hide branch hides the
        // keyboard, hides the panel, clears the username error and slides it away. Hiding needs
        // mActivity, or nothing happens.
        if (isShow) {
            mDeviceEditSv.setVisibility(View.VISIBLE);
            mDeviceEditSv.startAnimation(getTranslateAnimation(ShowAnimationDownToUp));
        } else {
            if (mActivity != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mDeviceEditHolder.et_name.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mDeviceEditSv.setVisibility(View.GONE);
                mDeviceEditHolder.et_username.setError(null);
                mDeviceEditSv.startAnimation(getTranslateAnimation(HideAnimationDownToUp));
            }
        }
    }

    /**
     * @function 隐藏键盘
     */
    private void setInputHide() {
        // Hides the keyboard with mView's window token, whichever field has focus.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 点击事件
    public void onClick(View v) {
        // Dispatches the clicks of the edit form, the sort bar and the preview button by view id.
        // Other ids fall through.
        switch (v.getId()) {
            case R.id.btn_confirm:
                editDeviceInfo();
                break;

            case R.id.btn_cancel:
                // Clears the name error so it does not show the next time the form opens.
                mDeviceEditHolder.et_name.setError(null);
                setEditDevShow(false);
                if (null != mOnDeviceListChangeListener) {
                    mOnDeviceListChangeListener.onTitleChange(FunSDK.TS("DeviceList"));
                }
                break;
            case R.id.img_sort:
                setInputHide();
                // Clears the search text so that sort mode can work on the whole list.
                mMyExpandableListView.setSearchText("");
                // The long-press hint toast shows only the first time. Afterwards the stored
                // "firstSort" flag is false.
                if (SPUtil.getInstance(mActivity).getSettingParam(
                        "firstSort", true)) {
                    SPUtil.getInstance(mActivity).setSettingParam("firstSort", false);
                    Toast.makeText(mActivity, FunSDK.TS("LongPress_Rank"), Toast.LENGTH_LONG).show();
                }
                setSortDevShow(true);
                break;
            case R.id.txt_cancel:
                mHasMoved = false;// 排序忽略
                // Discards the drag by re-sorting with the saved order, which is still unchanged.
                // For example, a drag that gave [B,A] with saved [A,B] goes back to [A,B].
                // DataCenter's list is then overwritten with the result.
                Collections.sort(mDeviceList, new DeviceComparator());
                DataCenter.Instance().GetDevList().clear();
                DataCenter.Instance().GetDevList().addAll(mDeviceList);
                setSortDevShow(false);
                break;
            case R.id.txt_confirm:
                // Without a move, nothing is written and the saved order stays as it was.
                if (mHasMoved) {
                    saveSortInfo();
                }
                mHasMoved = false; // 排序获取位置完成
                setSortDevShow(false);
                break;
            case R.id.start_preview:
                int num = mDeviceListViewAdapter.getCurrentSelectCount();
                // Allowed counts are 1 to 32. Zero does nothing and shows no message, while more
                // than 32 shows a toast.
                if (num > 32 || num < 1) {
                    if (num == 0) {
                        break;
                    }
                    Toast.makeText(mActivity, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Preview is refused when any selected channel belongs to a device whose login
                // name is "default", "666666" or "guest". The toast names that device.
                if (illegalUserNameAndPwd() != null) {
                    Toast.makeText(mActivity, illegalUserNameAndPwd() + " "
                            + FunSDK.TS("UserName_illegal"), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                // Every selected channel of the list becomes one PlayInfo entry.
                MonitorActivity.actionStart(mActivity, getPlayInfo());
                break;
            default:
                break;
        }
    }


    /**
     * @function 获取可搜索属性标志位
     * @return isSearchViewVisible 是否显示搜索视图
     */
    public boolean getSearchVisible() {
        // Returns false before the list view exists.
        if (null == mMyExpandableListView) {
            return false;
        }
        return mMyExpandableListView.getSearchViewVisible();
    }

    /**
     * @function 设置可搜索属性标志位
     * @param visible 是否显示
     */
    public void setSearchVisible(boolean visible) {
        if (null == mMyExpandableListView) {
            return;
        }
        mMyExpandableListView.setSearchViewVisible(visible);
    }

    /**
     * Sort mode is identified by the drag list being visible.
     */
    public boolean isSortDevShowing()
    {
        return mDragRecyclerView != null && mDragRecyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches between the two lists, shows the sort title bar only in sort mode, and hides the
     * preview button there. Both adapters are notified because they share mDeviceList, which may
     * have been re-sorted or moved.
     */
    public void setSortDevShow(boolean isShow) {
        if (isShow) {
            mRelativeSortTitle.setVisibility(View.VISIBLE);
            mPreview.setVisibility(View.GONE);
            mMyExpandableListView.setVisibility(View.GONE);
            mDragRecyclerView.setVisibility(View.VISIBLE);

        } else {
            mRelativeSortTitle.setVisibility(View.GONE);
            mPreview.setVisibility(View.VISIBLE);
            mDragRecyclerView.setVisibility(View.GONE);
            mMyExpandableListView.setVisibility(View.VISIBLE);
        }
        mDeviceListViewAdapter.notifyDataSetChanged();
        mDeviceListRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * 保存排序信息
     */
    public void saveSortInfo() {
        //根据当前登陆用户名获取排序文件名
        mCacheSortFileName = SPUtil.getInstance(mActivity).getSettingParam("user_username", "");

        if (null == mDevIdList) {
            mDevIdList = new ArrayList<String>();
        }

        // The id list is rebuilt from the current order. For example, [B,A,C] gives "B","A","C",
        // so B then sorts first. getSortOrderNum reads this same list, so the comparator uses the
        // new order at once.
        mDevIdList.clear();
        for (SDBDeviceInfo deviceInfo : mDeviceList) {
            mDevIdList.add(G.ToString(deviceInfo.st_0_Devmac));
        }
        // DataCenter's list is overwritten with the working list. The working list is the full
        // list here, because entering sort mode clears the search.
        DataCenter.Instance().GetDevList().clear();
        DataCenter.Instance().GetDevList().addAll(mDeviceList);

        //保存到本地缓存文件中
        CacheUtil.saveObjectToFile(mActivity, (Serializable) mDevIdList, mCacheSortFileName);
    }


    /**
     * @function 编辑设备信息
     */
    private void editDeviceInfo() {
        if (null == info) {
            return;
        }

        // The clone keeps the old values. The fields are written into a copy of info below, so
        // the list entry keeps its values until the change-info result takes the copy.
        SDBDeviceInfo deviceInfo = (SDBDeviceInfo) info.clone();
        // The progress dialog goes up before validation, so each rejection below has to hide it
        // again.
        APP.setProgressCancelable(false);
        APP.ShowProgess(FunSDK.TS("Saving2"));
        // 如果设备名称编辑框可见
        if (mDeviceEditHolder.rl_edit_name.getVisibility() != View.GONE) {
            String name = mDeviceEditHolder.et_name.getText().toString().trim();
            if (MyUtils.isEmpty(name)) {
                mDeviceEditHolder.et_name.setError(FunSDK.TS("Please_enter_name"));
                APP.HideProgess();
                return;
            }
        }

        String userName = mDeviceEditHolder.et_username.getText().toString();
        // The name is trimmed, and "default" and "guest" are compared case-insensitively, so
        // "Guest " is rejected. "666666" must match exactly after trimming. An empty username
        // passes.
        if (!MyUtils.isEmpty(userName) && ("default".equals(userName.trim().toLowerCase())
                || "666666".equals(userName.trim())
                || "guest".equals(userName.trim().toLowerCase()))) {
            mDeviceEditHolder.et_username.setError(FunSDK.TS("UserName_illegal"));
            APP.HideProgess();
            return;
        }

        // The name, login name and password come from the form. The id and st_6_nDMZTcpPort are
        // set from the clone.
        info = (SDBDeviceInfo) deviceInfo.clone();
        info.st_0_Devmac = deviceInfo.st_0_Devmac;
        G.SetValue(info.st_1_Devname, mDeviceEditHolder.et_name.getText().toString());
        info.st_6_nDMZTcpPort = deviceInfo.st_6_nDMZTcpPort;
        G.SetValue(info.st_4_loginName, mDeviceEditHolder.et_username.getText().toString());
        G.SetValue(info.st_5_loginPsw, mDeviceEditHolder.et_password.getText().toString());

        // Every group is collapsed before the request is sent.
        for (int i = 0; i < mDeviceListViewAdapter.getGroupCount(); i++) {
            mMyExpandableListView.collapseGroup(i);
        }
        // mCurrentEdit goes out as the sequence number. The edit result uses the mCurrentEdit
        // field to find the row to replace.
        FunSDK.SysChangeDevInfo(mUserId, G.ObjToBytes(info), "", "", mCurrentEdit);
    }

    /**
     * 添加设备的窗口是否正在显示
     * @return
     */
    public boolean isAddDevShowing() {
        // Reads the add panel's visibility.
        return mAddDevLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 编辑设备的窗口是否正在显示
     * @return
     */
    public boolean isEditDevShowing() {
        return mDeviceEditSv.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // Does nothing while no listener is set.
        if (null != mOnDeviceListChangeListener) {
            mOnDeviceListChangeListener.onTitleChange(title);
        }
    }

    @Override
    public void selectChange() {
        // 需要判断一下当前一共有几个视频预览
        if (mDeviceListViewAdapter.getCurrentSelectCount() > 0) {
            mPreview.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.top));
            mPreview.setText(FunSDK.TS("start_preview")
                    + "("
                    + mDeviceListViewAdapter.getCurrentSelectCount()
                    + ")");
        } else {
            mPreview.setBackgroundColor(mActivity.getResources().getColor(
                    R.color.gray_btn_bg_pressed_color));
            mPreview.setText(FunSDK.TS("Please_check_channel"));
        }
    }

    @Override
    public void systemInfoResult(boolean isSuccess, MsgContent msg) {
        if (!isSuccess && isGetChannelNameCallBack) {
            //msg.seq 设备列表中的下标
            mDeviceListViewAdapter.changeSelectListState(msg.seq, false);
            isGetChannelNameCallBack = false;
        }
    }

    @Override
    public void channelResult(boolean isSuccess, MsgContent msg) {
        if (isSuccess) {
            if (isGetChannelNameCallBack) {
                mDeviceListViewAdapter.changeSelectListState(msg.seq, true);
                isGetChannelNameCallBack = false;
            }
            checkList();
            if (mMyExpandableListView != null) {
                mMyExpandableListView.expandGroup(msg.seq);
                mMyExpandableListView.setSelection(msg.seq);
            }
        } else if (isGetChannelNameCallBack) {
            mDeviceListViewAdapter.changeSelectListState(msg.seq, false);
            isGetChannelNameCallBack = false;
        }
        mDeviceListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        isRefreshList = true;
        long now = System.currentTimeMillis();
        if (DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
            if (now - LastRefreshTime > 8000) {
                StringBuilder devIds = new StringBuilder();
                for (int i = 0; i < mDeviceList.size(); i++) {
                    devIds.append(G.ToString(mDeviceList.get(i).st_0_Devmac) + ";");
                }
                if (devIds.length() > 0) {
                    // Sequence 0 makes these results count toward the batch, and the result that
                    // completes the batch stops the header.
                    FunSDK.SysGetDevState(mUserId, devIds.toString(), 0);

                    LastRefreshTime = now;
                    APP.ShowProgess(FunSDK.TS("refresh_device_list"));
                    APP.setProgressCancelable(false);
                } else
                    mMyExpandableListView.stopRefresh();
            } else {
                mMyExpandableListView.stopRefresh();
            }

        } else {
            mMyExpandableListView.stopRefresh();
        }

    }

    @Override
    public void refreshListResult(boolean success) {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        SDBDeviceInfo deviceInfo = mDeviceList.get(groupPosition);
        if (!mMyExpandableListView.isGroupExpanded(groupPosition)) {
            //获取设备安全性能
            mDeviceListModel.getSafetyAbility(deviceInfo, groupPosition);
            // With channels already set, "<id>MultiChannel" is reset to 0 when the SDK reports the
            // device as searched or its id is not a serial number. System info is then refreshed
            // without fetching names.
            if (deviceInfo.getChannel() != null) {
                if (FunSDK.DevIsSearched(G.ToString(deviceInfo.st_0_Devmac), new byte[244]) == 1 ||
                        !MyUtils.isSn(G.ToString(deviceInfo.st_0_Devmac))){
                    SPUtil.getInstance(mActivity).setSettingParam(G.ToString(deviceInfo.st_0_Devmac) + "MultiChannel", 0);
                }

                mDeviceListModel.getSystemInfoRequest(deviceInfo, groupPosition, false, false);
                mMyExpandableListView.expandGroup(groupPosition, true);

            } else {
                // 如果已经有缓存，自动打开
                if (mDeviceListModel.loadChannelFromCache(groupPosition)) {
                    mMyExpandableListView.expandGroup(groupPosition, true);
                    mDeviceListModel.getSystemInfoRequest(deviceInfo, groupPosition, false,
                            FunSDK.GetDevChannelCount(G.ToString(deviceInfo.st_0_Devmac)) <= 0);
                    mDeviceListViewAdapter.changeSelectListState(groupPosition, true);
                } else {
                    int channelCount = FunSDK.GetDevChannelCount(G
                            .ToString(deviceInfo.st_0_Devmac));
                    // When the SDK already knows the channel count, default names are built,
                    // cached and set on the device so the group can open before the real names
                    // arrive. Example: with 10 channels, the names run from "CAM01" through
                    // "CAM09" to "CAM10".
                    if (channelCount > 0)// 表示设备已经获取到通道信息，但是还没有请求通道名称
                    {
                        SDK_ChannelNameConfigAll config = new SDK_ChannelNameConfigAll();
                        config.nChnCount = channelCount;
                        for (int i = 0; i < channelCount; i++)
                            G.SetValue(config.st_channelTitle[i], "CAM" + (i < 9 ? ("0" + (i + 1)) : (i + 1)));
                        HashMap<String, SDK_ChannelNameConfigAll> channelCache;
                        // The "ChannelFile" cache holds a map from device id to channel names. A
                        // missing or unreadable file starts a new map, and this device's entry is
                        // replaced.
                        if (CacheUtil.isExistDataCache(mActivity, "ChannelFile") == true) {
                            channelCache = (HashMap<String, SDK_ChannelNameConfigAll>) CacheUtil.getObjectFromFile(mActivity, "ChannelFile");
                            if (channelCache == null) {
                                channelCache = new HashMap<String, SDK_ChannelNameConfigAll>();
                            }
                        } else {
                            channelCache = new HashMap<String, SDK_ChannelNameConfigAll>();
                        }
                        channelCache.put(G.ToString(deviceInfo.st_0_Devmac), config);
                        CacheUtil.saveObjectToFile(mActivity, (Serializable) channelCache, "ChannelFile");
                        deviceInfo.setChannel(config);
                        mMyExpandableListView.expandGroup(groupPosition);
                    }
                    // This request fetches channel names, so the flag is set and the matching
                    // result updates the group's selection.
                    mDeviceListModel.getSystemInfoRequest(deviceInfo,
                            groupPosition, true, channelCount <= 0);
                    isGetChannelNameCallBack = true;
                }
            }
        } else {
            mDeviceListViewAdapter.changeSelectListState(groupPosition, false);
            mMyExpandableListView.collapseGroup(groupPosition);
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        if (!(("default".equals(G.ToString(mDeviceList.get(groupPosition).st_4_loginName)))
                || ("666666").equals(G.ToString(mDeviceList.get(groupPosition).st_4_loginName))
                || ("guest").equals(G.ToString(mDeviceList.get(groupPosition).st_4_loginName)))) {
            ArrayList<PlayInfo> playInfos = new ArrayList<PlayInfo>();

            playInfos.add(new PlayInfo(childPosition, G.ToString(mDeviceList.get(groupPosition).st_0_Devmac)));

            MonitorActivity.actionStart(mActivity, playInfos);
        } else {
            Toast.makeText(
                    mActivity,
                    G.ToString(mDeviceList.get(groupPosition).st_1_Devname)
                            + " " + FunSDK.TS("UserName_illegal"),
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void getChannelName(int groupPosition) {
        if (mDeviceListModel.loadChannelFromCache(groupPosition)) {
            mDeviceListViewAdapter.changeSelectListState(groupPosition, true);
            mMyExpandableListView.expandGroup(groupPosition, true);
            SDBDeviceInfo deviceInfo = mDeviceList.get(groupPosition);
            mDeviceListModel.getSystemInfoRequest(deviceInfo, groupPosition, false,
                    FunSDK.GetDevChannelCount(G.ToString(mDeviceList.get(groupPosition).st_0_Devmac)) <= 0);
        } else {
            SDBDeviceInfo deviceInfo = mDeviceList.get(groupPosition);
            mDeviceListModel.getSystemInfoRequest(deviceInfo, groupPosition, true,
                    FunSDK.GetDevChannelCount(G.ToString(mDeviceList.get(groupPosition).st_0_Devmac)) <= 0);
            isGetChannelNameCallBack = true;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5009: // 获取设备状态
                // Only batch results (sequence 0) are counted. Single requests use sequence 1.
                if (msgContent.seq == 0) {
                    mCallbackCount++;
                }

                // 判断是否获取到了设备状态
                if (mDevIdList != null && mSpotsDialog.isShowing()) {
                    mSpotsDialog.dismiss();
                }

                // mCallbackCount counts one state result per device of a batch (sequence 0). When
                // it reaches the list size, the batch is finished: progress is hidden,
                // pull-to-refresh stops and the counter returns to 0. With 3 devices, the third
                // result resets the counter.
                if (mCallbackCount == mDeviceList.size()) {
                    if (mSpotsDialog.isShowing()) {
                        mSpotsDialog.dismiss();
                    }
                    APP.HideProgess();
                    if (isRefreshList) {
                        mMyExpandableListView.stopRefresh();
                        isRefreshList = false;
                    }
                    mCallbackCount = 0;
                }

                // A negative arg1 skips the online update and re-sort. A batch's failed result has
                // been counted and asks this device's state once more, outside the batch.
                if (msg.arg1 < 0) {
                    if (msgContent.seq == 0) {
                        FunSDK.SysGetDevState(mUserId, msgContent.str + ";", 1);
                    }
                    break;
                }
                // A result is applied to every entry whose id matches msgContent.str.
                for (SDBDeviceInfo info : mDeviceList) {
                    if (G.ToString(info.st_0_Devmac).equals(msgContent.str)) {
                        // A non-zero arg1 marks the device online and zero marks it offline.
                        info.isOnline = msg.arg1 != 0;
                        // 不需要break,因为设备编号有可能重复
                    }
                }
                // Both lists are re-sorted, so newly online devices without a saved position move
                // ahead of offline ones.
                Collections.sort(mDeviceList, new DeviceComparator());
                Collections.sort(DataCenter.Instance().GetDevList(), new DeviceComparator());
                mDeviceListViewAdapter.notifyDataSetChanged();
                mDeviceListRecyclerAdapter.notifyDataSetChanged();

                // onSortOver fires after the last result of a batch, when the counter has just
                // been reset, and after a result outside a batch while the counter is at 0.
                if (mCallbackCount == 0) {
                    if (null != mOnDeviceListChangeListener) {
                        mOnDeviceListChangeListener.onSortOver();
                    }
                }
                break;
            case 5006: // 删除设备
                // The dialog loses its buttons' actions first, so the result state shown next
                // cannot send another delete.
                if (deleteDlg != null) {
                    deleteDlg.showContentText(false).setConfirmText(FunSDK.TS("OK"))
                            .showCancelButton(false).setCancelClickListener(null)
                            .setConfirmClickListener(null);
                }
                // A failure shows the SDK error and turns the dialog into an error, and the list
                // stays unchanged.
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    if (deleteDlg != null) {
                        deleteDlg.setTitleText(FunSDK.TS("Delete_dev_e"))
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                    break;
                }
                if (deleteDlg != null) {
                    deleteDlg.setTitleText(FunSDK.TS("Delete_dev_s"))
                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
                // msgContent.seq is the position that onDelete sent, and the row at that position
                // is the one removed.
                mMyExpandableListView.collapseGroup(msgContent.seq);
                SDBDeviceInfo deviceInfo = mDeviceList.get(msgContent.seq);
                if(null != mOnDeviceListChangeListener){
                    // The listener hears about the device before it leaves the lists.
                    mOnDeviceListChangeListener.onDeleteDevice(deviceInfo);
                }
                String devMac = G.ToString(deviceInfo.st_0_Devmac);
                // For a serial-number id, the stored WiFiDevice records with that serial are
                // deleted. Under internet login, a "com.mobile.myeye.update_device" broadcast with
                // the delete flag is also sent.
                if (MyUtils.isSn(devMac)) {
                    List<WiFiDevice> infos = WiFiDevice.findBySN(devMac);
                    if (infos != null && infos.size() > 0) {
                        for (WiFiDevice info : infos) {
                            info.delete();
                        }
                    }
                    if (DataCenter.Instance().getLoginAttribute().isLoginByInternet()) {
                        Intent intent = new Intent("com.mobile.myeye.update_device");
                        intent.putExtra("device_sn", devMac);
                        intent.putExtra("device_update_flag", Define.DEVICE_DELETE_FLAG);
                        mActivity.sendBroadcast(intent);
                    }
                }
                // The object is removed from both the working list and DataCenter's list.
                mDeviceList.remove(deviceInfo);
                DataCenter.Instance().GetDevList().remove(deviceInfo);
                String sn = G.ToString(deviceInfo.st_0_Devmac);
                mPushDeviceInfo = new PushDeviceInfo(sn, deviceInfo);
                mPushDeviceInfo.setPush(mActivity, false);
                // checkList shows the assistant if DataCenter's list is now empty.
                checkList();
                break;
            case 5005: // 修改设备信息
                // A failure leaves the edit panel open with the typed values, because the break
                // comes before setEditDevShow.
                APP.HideProgess();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    break;
                }

                // The copy in info replaces the entry at mCurrentEdit. In DataCenter's list, the
                // old entry is removed and the copy appended, and the list is re-sorted to put it
                // in place.
                if (mCurrentEdit >= 0) {
                    SDBDeviceInfo old = mDeviceList.get(mCurrentEdit);
                    mDeviceList.remove(mCurrentEdit);
                    mDeviceList.add(mCurrentEdit, info);

                    DataCenter.Instance().GetDevList().remove(old);
                    DataCenter.Instance().GetDevList().add(info);
                    Collections.sort(DataCenter.Instance().GetDevList(), new DeviceComparator());
                    // Only a change the server took becomes the local password and is reported,
                    // with the replaced entry as the old device.
                    FunSDK.DevSetLocalPwd(G.ToString(info.st_0_Devmac), G.ToString(info.st_4_loginName),
                            G.ToString(info.st_5_loginPsw));
                    if (mOnDeviceListChangeListener != null) {
                        mOnDeviceListChangeListener.onUpdateDevice(old, info);
                    }

                    // Resetting to -1 means a repeated result cannot replace another row.
                    mCurrentEdit = -1;
                    checkList();
                    if (null != mOnDeviceListChangeListener) {
                        mOnDeviceListChangeListener.onTitleChange(FunSDK.TS("DeviceList"));

                    }
                }
                // The panel closes on every success, even when mCurrentEdit was already -1.
                setEditDevShow(false);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Called by the model on a password error for the device at this position. The stored
     * "<id>QuestionORVerifyQRCode" value (default -1) decides the tip. With 1 or 4, or with a
     * value above 2 under internet login, the tip opens RetrievePasswordActivity for this id.
     * Otherwise the device name and a tip without an action are shown. For example, 3 under
     * internet login gives the link, while -1 does not.
     */
    public void showPassErrorDialog(final int position) {
        final SDBDeviceInfo devInfo = mDeviceList.get(position);
        final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(mActivity);

        if (SPUtil.getInstance(mActivity).getSettingParam(
                G.ToString(devInfo.st_0_Devmac) + "QuestionORVerifyQRCode",
                -1) == 1
                || (SPUtil.getInstance(mActivity).getSettingParam(
                G.ToString(devInfo.st_0_Devmac) + "QuestionORVerifyQRCode",
                -1) == 4)
                || (SPUtil.getInstance(mActivity).getSettingParam(
                G.ToString(devInfo.st_0_Devmac) + "QuestionORVerifyQRCode",
                -1) > 2 && DataCenter.Instance().getLoginAttribute()
                .isLoginByInternet())) {
            dialog.setTipsClickable(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(mActivity.getApplicationContext(),
                            RetrievePasswordActivity.class);
                    intent.putExtra("DevSN", G.ToString(devInfo.st_0_Devmac));
                    mActivity.startActivity(intent);
                }

            }, FunSDK.TS("resetPassword"));
        } else {
            dialog.setErrorTips(G.ToString(devInfo.st_1_Devname),
                    FunSDK.TS("forget_password_error_dialog_tip"));
            dialog.setTipsClickable(null, FunSDK.TS("resetPassword"));
        }

        dialog.setInputText("");
        dialog.setTextTitle(FunSDK.TS("input_password"));
        dialog.setTextCancel(FunSDK.TS("Cancel"));
        dialog.setTextConfirm(FunSDK.TS("OK"));
        dialog.setNegativeButton(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss(false);
            }
        });

        // The typed password is saved locally first, then system info and names are requested
        // again, with the pending flag set.
        dialog.setPositiveButton(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss(true);
                String pwd = dialog.getInputText();
                FunSDK.DevSetLocalPwd(G.ToString(devInfo.st_0_Devmac), G.ToString(devInfo.st_4_loginName), pwd);
                mDeviceListModel.getSystemInfoRequest(devInfo, position, true,
                        FunSDK.GetDevChannelCount(G.ToString(devInfo.st_0_Devmac)) <= 0);
                isGetChannelNameCallBack = true;
            }
        });
        dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
            public void onDismiss(DialogInterface dialog, boolean seccess) {
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onStopSearch() {
        mDeviceList.clear();
        mDeviceList.addAll(DataCenter.Instance().GetDevList());
        mDeviceListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextChange(String text) {
        if (text.trim().length() != 0) {
            List<SDBDeviceInfo> newList = new ArrayList<SDBDeviceInfo>();
            for (int i = 0; i < DataCenter.Instance().GetDevList().size(); i++) {
                SDBDeviceInfo deviceInfo = DataCenter.Instance().GetDevList().get(i);
                if (G.ToString(deviceInfo.st_1_Devname).contains(text)
                        || G.ToString(deviceInfo.st_0_Devmac).contains(text)) {
                    newList.add(deviceInfo);
                }
            }
            mDeviceList.clear();
            mDeviceList.addAll(newList);
        } else {
            mDeviceList.clear();
            mDeviceList.addAll(DataCenter.Instance().GetDevList());
        }
        // The preview button is refreshed with the adapter's current selection count.
        selectChange();
        mDeviceListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 检测当前的设备列表
     */
    public void checkList() {
        if (mDeviceListViewAdapter != null)
            mDeviceListViewAdapter.notifyDataSetChanged();

        if (DataCenter.Instance().GetDevList() != null
                && DataCenter.Instance().GetDevList().size() > 0) {
            mAssisant.setVisibility(View.GONE);
            mDeviceListContent.setVisibility(View.VISIBLE);
        } else {
            mAssisant.setVisibility(View.VISIBLE);
            mDeviceListContent.setVisibility(View.GONE);
        }
    }

    // ====顶部显示动画的效果
    protected Animation getRotateAnimation(float fromDegrees,
                                           float toDegrees, float pivotXValue, float pivotYValue) {
        final RotateAnimation rotateAnimation = new RotateAnimation(
                fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF,
                pivotXValue, RotateAnimation.RELATIVE_TO_SELF, pivotYValue);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rotateAnimation.setFillAfter(true);
            }
        });
        rotateAnimation.setDuration(300);
        return rotateAnimation;
    }


    /**
     * @function 处理滑动动画事件
     * @param type 动画类型
     * @return 对应的平移动画
     */
    protected Animation getTranslateAnimation(int type) {
        // The offsets are fractions of the view's own height: type 0 moves from -1 to 0, type 1
        // from 0 to -1, type 2 from +1 to 0, and type 3 from 0 to +1, each over 500 ms. The
        // animation-type constants in this class use exactly these four values.
        TranslateAnimation mTranslateAnimation = null;
        switch (type) {
            //从上方滑到下方
            case 0:
                mTranslateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                        0f);
                break;
            //从下方滑到上方
            case 1:
                mTranslateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        -1.0f);
                break;
            //从下方滑到顶部
            case 2:
                mTranslateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                        0f);
                break;
            //从顶部滑到下方
            case 3:
                mTranslateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        1.0f);
                break;
            default:
                break;
        }

        //设置时间
        mTranslateAnimation.setDuration(500);

        return mTranslateAnimation;
    }

    /**
     * 设置扫描二维码生成的字符串
     * @param result
     */
    public void setScanResult(String result) {
        // Does nothing until the add layout exists.
        if (mAddDeviceLayout != null)
            mAddDeviceLayout.getAddDeviceFragment().setScanResult(result);
    }

    /**
     * 添加设备成功之后的回调
     * @param deviceInfo
     */
    public void addDevResult(SDBDeviceInfo deviceInfo) {
        if (null == deviceInfo) {
            deviceInfo = new SDBDeviceInfo();
        }

        mDeviceList.add(deviceInfo);
        DataCenter.Instance().GetDevList().add(deviceInfo);
        mDeviceListViewAdapter.getPlayInformation().put(G.ToString(deviceInfo.st_0_Devmac),
                new PlayInformation(G.ToString(deviceInfo.st_0_Devmac)));

        if (null != mOnDeviceListChangeListener) {
            mOnDeviceListChangeListener.onAddDevice(deviceInfo);
            FunSDK.SysGetDevState(mUserId, G.ToString(deviceInfo.st_0_Devmac), 1);
        }

        checkList();
        setAddDevShow(false);
    }

    /**
     * 设置设备列表变化的接口
     * @param listener
     */
    public void setOnDeviceListChangeListener(OnDeviceListChangeListener listener) {
        // Replaces any earlier listener, and null removes it.
        mOnDeviceListChangeListener = listener;
    }

    /**
     * 接口,实现设备列表的添加，更新，删除的功能相关
     */
    public interface OnDeviceListChangeListener {
        void onSortOver();

        void onAddDevice(SDBDeviceInfo deviceInfo);

        void onTitleChange(String title);

        void onUpdateDevice(SDBDeviceInfo oldDeviceInfo, SDBDeviceInfo newDeviceInfo);

        void onDeleteDevice(SDBDeviceInfo deviceInfo);
    }


    /**
     * @function 获得所有要播放窗口信息
     * @return 要播放窗口对应的播放相关信息
     */
    public ArrayList<PlayInfo> getPlayInfo() {
        ArrayList<PlayInfo> playInfos = new ArrayList<PlayInfo>();
        for (int i = 0; i < mDeviceList.size(); i++) {
            for (int j = 0; j < 64; j++) {
                if (mDeviceListViewAdapter.getPlayInformation().get(G.ToString(mDeviceList.get(i).st_0_Devmac)).getHashMap().get(j)) {
                    playInfos.add(new PlayInfo(j, G.ToString(mDeviceList.get(i).st_0_Devmac)));
                }
            }
        }

        return playInfos;
    }

    /**
     * Returns the name of the first device, in list order, that has a selected channel and the
     * login name "default", "666666" or "guest". Returns null when there is none.
     */
    public String illegalUserNameAndPwd() {
        for (int i = 0; i < mDeviceList.size(); i++) {
            for (int j = 0; j < 64; j++) {
                if (mDeviceListViewAdapter.getPlayInformation().get(
                        G.ToString(mDeviceList.get(i).st_0_Devmac))
                        .getHashMap().get(j)
                        && (("default"
                        .equals(G.ToString(mDeviceList.get(i).st_4_loginName)))
                        || ("666666")
                        .equals(G.ToString(mDeviceList.get(i).st_4_loginName)) || ("guest")
                        .equals(G.ToString(mDeviceList.get(i).st_4_loginName)))) {
                    return G.ToString(mDeviceList.get(i).st_1_Devname);
                }
            }
        }
        return null;
    }

    /**
     * 当界面销毁时调用
     */
    public void onDestroy() {
        // After unregistering, no further SDK results reach OnFunSDKResult.
        mDeviceListModel.onDestroy();
        FunSDK.UnRegUser(mUserId);
    }

    /**
     * 根据设备对象获取设备在排序列表中的索引
     *
     * @param device
     * @return
     */
    private int getSortOrderNum(SDBDeviceInfo device) {
        if (mDevIdList != null) {
            return mDevIdList.indexOf(G.ToString(device.st_0_Devmac));
        }

        return -1;
    }
}
