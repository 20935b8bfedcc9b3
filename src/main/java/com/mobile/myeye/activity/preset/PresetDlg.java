/*
 * Runs one non-cancelable dialog with three panels for a pan-tilt device channel: presets (go to,
 * save, clear), tour building (pick presets and add them to a numbered tour), and the tour list
 * (start or clear a tour). A caller picks a panel with one of the show methods and then calls
 * requestPresetList or requestTourList. Those calls store the device serial and channel that every
 * later command uses, and the config reply handled in OnFunSDKResult fills the lists and shows the
 * dialog. Commands are sent as OPPTZControl JSON through FunSDK.DevCmdGeneral, and their results
 * come back as message 5131, carrying the command name in info.str. Both preset adapters share
 * mPresetList, so one reply refreshes both of them.
 */
package com.mobile.myeye.activity.preset;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.OPPTZControlPresetBean;
import com.lib.bean.OPPTZControlTourBean;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.preset.entity.ConfigGetPreset;
import com.mobile.myeye.activity.preset.entity.PTZTourBean;
import com.mobile.myeye.dialog.BaseDlg;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.ErrorManager;

import java.util.ArrayList;
import java.util.List;

public class PresetDlg extends BaseDlg {

    private Context mContext;
    private Dialog mDialog;

    private TextView mTvTitle;

    private LinearLayout mLayoutSetPreset;
    private ListView mListViewPreset;
    private EditText mEditPreset;
    private Button mBtnSetPresetSend;
    private Button mBtnSetPresetAdd;

    private RelativeLayout mLayoutSetTour; // preset tour
    private EditText mEditTour;
    private RelativeLayout mLayoutSelectPreset; // select preset
    private ListView mListViewSelectPreset;
    private Button mBtnSetTourCancel;
    private Button mBtnSetTourOK;

    private LinearLayout mLayoutGetTour;
    private ListView mListViewTour;

    /**
     * These two are set only by requestPresetList and requestTourList. The set and tour commands
     * read them, so one of those request methods must run before any command is sent.
     */
    private String mDevSn;
    private int mChannel;
    /**
     * One list object is shared by both preset adapters. It is only cleared and refilled, never
     * replaced, so the adapters keep pointing at the live data.
     */
    private List<ConfigGetPreset> mPresetList = new ArrayList<>();
    private List<PTZTourBean> mTourList = new ArrayList<>();
    private PresetAdapter mPresetAdapter;
    private PresetAdapter mSelectPresetAdapter;
    private TourAdapter mTourAdapter;

    public PresetDlg(Context context) {
        mContext = context;
        initView();
        initListener();
        // The handle returned here goes into every FunSDK call, so that the results are delivered
        // to OnFunSDKResult on this object.
        userId = FunSDK.RegUser(this);
    }

    @Override
    protected void initLayout() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    private void initListener() {
        mBtnSetPresetSend.setOnClickListener(this);
        mBtnSetPresetAdd.setOnClickListener(this);
        mLayoutSelectPreset.setOnClickListener(this);
        mBtnSetTourCancel.setOnClickListener(this);
        mBtnSetTourOK.setOnClickListener(this);
        mPresetAdapter = new PresetAdapter(mContext, mPresetList);
        mListViewPreset.setAdapter(mPresetAdapter);
        // The preset panel hides the select icon and shows delete. setShowDelete also refreshes
        // the list.
        mPresetAdapter.setShowSelect(false);
        mPresetAdapter.setShowDelete(true);
        mListViewPreset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConfigGetPreset preset = mPresetList.get(position);
                // Tapping a preset row moves the camera to that preset and closes the dialog right
                // away. The outcome arrives later as a toast.
                requestSetPreset("GotoPreset", preset.Id);
                dismissDialog();
            }
        });
        mPresetAdapter.setDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int pos) {
                // Deleting a preset needs a confirmation. The preset is read again from the list
                // when confirm is pressed, using the position captured at the tap.
                new SweetAlertDialog(mContext)
                        .setTitleText(FunSDK.TS("sure_to_delete_preset"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmText(FunSDK.TS("OK"))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                ConfigGetPreset preset = mPresetList.get(pos);
                                requestSetPreset("ClearPreset", preset.Id);
                                dismissDialog();
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The tour picker uses the same list. Here the select icon stays visible (the adapter
        // default) and delete is hidden.
        mSelectPresetAdapter = new PresetAdapter(mContext, mPresetList);
        mListViewSelectPreset.setAdapter(mSelectPresetAdapter);
        mSelectPresetAdapter.setShowDelete(false);
        mListViewSelectPreset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConfigGetPreset preset = mPresetList.get(position);
                // Selection is stored on the shared preset objects themselves. It stays set until
                // a new preset list reply replaces the objects.
                preset.Select = !preset.Select;
                mSelectPresetAdapter.notifyDataSetChanged();
            }
        });

        mTourAdapter = new TourAdapter(mContext, mTourList);
        mListViewTour.setAdapter(mTourAdapter);
        mListViewTour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PTZTourBean bean = mTourList.get(position);
                // Starting a tour needs only the tour id. The preset and index parameters are sent
                // as -1.
                requestSetTour("StartTour", -1, bean.Id, -1);
                dismissDialog();
            }
        });

        mTourAdapter.setDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int pos) {
                new SweetAlertDialog(mContext)
                        .setTitleText(FunSDK.TS("sure_to_delete_tour"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmText(FunSDK.TS("OK"))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                PTZTourBean bean = mTourList.get(pos);
                                requestSetTour("ClearTour", -1, bean.Id, -1);
                                dismissDialog();
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void initView() {
        // The dialog starts non-cancelable. setCancelable can allow back-press and outside-touch
        // dismissal later.
        mDialog = new Dialog(mContext, R.style.ErrorDialogStyle);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_preset, null, false);
        mDialog.setContentView(contentView);
        InitItemLaguage(GetRootLayout(contentView));

        mTvTitle = (TextView) contentView.findViewById(R.id.tv_preset_dialog_title);

        /* preset */
        mLayoutSetPreset = (LinearLayout) contentView.findViewById(R.id.rl_preset_dialog_set_preset);
        mListViewPreset = (ListView) contentView.findViewById(R.id.list_preset);
        mEditPreset = (EditText) contentView.findViewById(R.id.et_preset_dialog_preset);
        mBtnSetPresetSend = (Button) contentView.findViewById(R.id.btn_preset_dialog_preset_send);
        mBtnSetPresetAdd = (Button) contentView.findViewById(R.id.btn_preset_dialog_preset_add);

        /* tour */
        mLayoutSetTour = (RelativeLayout) contentView.findViewById(R.id.rl_preset_dialog_set_tour);
        mEditTour = (EditText) contentView.findViewById(R.id.et_preset_dialog_tour);
        mLayoutSelectPreset = (RelativeLayout) contentView.findViewById(R.id.rl_preset_dialog_add_preset);
        mListViewSelectPreset = (ListView) contentView.findViewById(R.id.list_preset_tour);
        mBtnSetTourCancel = (Button) contentView.findViewById(R.id.btn_preset_dialog_tour_cancel);
        mBtnSetTourOK = (Button) contentView.findViewById(R.id.btn_preset_dialog_tour_ok);

        /* get tour */
        mLayoutGetTour = (LinearLayout) contentView.findViewById(R.id.ll_preset_dialog_get_tour);
        mListViewTour = (ListView) contentView.findViewById(R.id.list_get_tour);
    }


    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
        mDialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * Each show method only switches which panel is visible and sets the title. It does not
     * display the dialog.
     */
    public void showPresetView() {
        mTvTitle.setText(FunSDK.TS("set_preset"));
        mLayoutSetPreset.setVisibility(View.VISIBLE);
        mLayoutSetTour.setVisibility(View.GONE);
        mLayoutGetTour.setVisibility(View.GONE);
    }

    public void showAddTourView() {
        mTvTitle.setText(FunSDK.TS("set_tour"));
        mLayoutSetPreset.setVisibility(View.GONE);
        mLayoutSetTour.setVisibility(View.VISIBLE);
        // The preset picker starts hidden each time. Tapping mLayoutSelectPreset opens it.
        mListViewSelectPreset.setVisibility(View.GONE);
        mLayoutGetTour.setVisibility(View.GONE);
    }

    public void showTourView() {
        mTvTitle.setText(FunSDK.TS("get_tour"));
        mLayoutSetPreset.setVisibility(View.GONE);
        mLayoutSetTour.setVisibility(View.GONE);
        mLayoutGetTour.setVisibility(View.VISIBLE);
    }

    public void requestPresetList(String devSn, int channel) {
        mDevSn = devSn;
        mChannel = channel;
        // The reply arrives as message 5128 with info.str set to "Uart.PTZPreset". That handler
        // fills mPresetList and shows the dialog.
        FunSDK.DevGetConfigByJson(userId, devSn, "Uart.PTZPreset", 2048, channel, 5000, 0);
    }

    public void requestSetPreset(String command, int preset) {
        OPPTZControlPresetBean bean = new OPPTZControlPresetBean();
        bean.Command = command;
        if (command.equals("SetPreset")) {
            // Only SetPreset carries a name, built from the number, so preset 7 is named
            // "Preset_Point:7".
            bean.Parameter.PresetName = "Preset_Point:" + preset;
        }
        bean.Parameter.Channel = mChannel;
        bean.Parameter.Preset = preset;
        // The command string is passed with the request. The 5131 handler matches info.str against
        // these same names to choose its toast.
        FunSDK.DevCmdGeneral(userId, mDevSn, 1400, command, -1, 5000,
                HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes(), -1, 0);
    }

    public void requestTourList(String devSn, int channel) {
        mDevSn = devSn;
        mChannel = channel;
        // The reply arrives as message 5128 with info.str set to "Uart.PTZTour".
        FunSDK.DevGetConfigByJson(userId, devSn, "Uart.PTZTour", 2048, channel, 5000, 0);
    }

    public void stopTour() {
        requestSetTour("StopTour", -1, -1, -1);
    }

    /**
     * Callers pass -1 for any parameter the command does not use. Step and TourTimes are the same
     * fixed values for every tour command.
     */
    private void requestSetTour(String command, int preset, int tour, int index) {
        OPPTZControlTourBean bean = new OPPTZControlTourBean();
        bean.Command = command;
        bean.Parameter.Preset = preset;
        bean.Parameter.Tour = tour;
        bean.Parameter.PresetIndex = index;
        bean.Parameter.Step = 3;
        bean.Parameter.TourTimes = 1;
        FunSDK.DevCmdGeneral(userId, mDevSn, 1400, command, -1, 5000,
                HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes(), -1, 0);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch handles the dialog's own
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_preset_dialog_add_preset:
                mListViewSelectPreset.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_preset_dialog_tour_cancel:
                // Cancel closes the open preset picker first. Only a press while the picker is
                // hidden dismisses the dialog.
                if (mListViewSelectPreset.getVisibility() == View.VISIBLE) {
                    mListViewSelectPreset.setVisibility(View.GONE);
                } else {
                    dismissDialog();
                }
                break;
            case R.id.btn_preset_dialog_tour_ok:
                // 增加预置点
                if (mListViewSelectPreset.getVisibility() == View.VISIBLE) {
                    // OK while the picker is open only closes it, keeping the current selection.
                    // The tour is sent on a later OK with the picker hidden.
                    mListViewSelectPreset.setVisibility(View.GONE);
                } else {
                    if (mEditTour.getText().toString().length() <= 0) {
                        Toast.makeText(mContext, FunSDK.TS("Enter_Tour_No"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int tourId = Integer.parseInt(mEditTour.getText().toString());
                    int count = 0;
                    for (int i = 0; i < mPresetList.size(); i++) {
                        if (mPresetList.get(i).Select) {
                            count++;
                        }
                    }
                    PTZTourBean bean = null;
                    // If the entered number matches an existing tour, bean points at it. When
                    // several match, the last one wins.
                    if (mTourList.size() > 0) {
                        for (int i = 0; i < mTourList.size(); i++) {
                            if (tourId == mTourList.get(i).Id) {
                                bean = mTourList.get(i);
                            }
                        }
                    }
                    // A new tour with no selected presets is rejected. An existing tour with
                    // nothing selected passes this check, sends no command, and just closes the
                    // dialog.
                    if (bean == null && count <= 0) {
                        Toast.makeText(mContext, FunSDK.TS("add_preset"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < mPresetList.size(); i++) {
                        if (mPresetList.get(i).Select) {
                            // One AddTour command is sent per selected preset. For a new tour, the
                            // index is the preset's position in the whole list, so selecting rows
                            // 1 and 3 sends indexes 1 and 3. For an existing tour,
                            // calculatePresetIndex places each preset by its Id.
                            requestSetTour("AddTour", mPresetList.get(i).Id, tourId, bean == null ? i : calculatePresetIndex(mPresetList.get(i).Id, bean));
                        }
                    }
                    dismissDialog();
                }
                break;
            case R.id.btn_preset_dialog_preset_send:
                if (mEditPreset.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, FunSDK.TS("Enter_Preset_No"), Toast.LENGTH_SHORT).show();
                    return;
                }
                int presetId = Integer.parseInt(mEditPreset.getText().toString());
                // Preset numbers above 255 are refused before anything is sent. The same check
                // guards saving a preset below.
                if (presetId > 255) {
                    Toast.makeText(mContext, FunSDK.TS("preset_point_number_too_large"), Toast.LENGTH_SHORT).show();
                    return;
                }
                requestSetPreset("GotoPreset", presetId);
                dismissDialog();
                break;
            case R.id.btn_preset_dialog_preset_add:
                if (mEditPreset.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, FunSDK.TS("Enter_Preset_No"), Toast.LENGTH_SHORT).show();
                    return;
                }
                int preset = Integer.parseInt(mEditPreset.getText().toString());
                if (preset > 255) {
                    Toast.makeText(mContext, FunSDK.TS("preset_point_number_too_large"), Toast.LENGTH_SHORT).show();
                    return;
                }
                requestSetPreset("SetPreset", preset);
                dismissDialog();
                break;
        }
    }

    /**
     * Returns one past the last tour entry whose Id is smaller than id. For tour Ids [2, 5, 9] and
     * id 6, index becomes 1 and then 2, and 9 does not change it, so the result is 2. An empty
     * tour gives 0.
     */
    private int calculatePresetIndex(int id, PTZTourBean bean) {
        int index = 0;
        for (int i = 0; i < bean.Tour.size(); i++) {
            if (id > bean.Tour.get(i).Id) {
                index = i + 1;
            }
        }
        return index;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent info) {
        switch (msg.what) {
            case 5131: { // result of a PTZ control command
                // A negative arg1 means the command failed, and the error is shown with the
                // command name.
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, info.str, false);
                } else {
                    // Command names not listed here give no toast.
                    switch (info.str) {
                        case "SetPreset":
                        case "GotoPreset":
                        case "AddTour":
                        case "StartTour":
                        case "StopTour":
                            Toast.makeText(mContext, FunSDK.TS("set_success"), Toast.LENGTH_SHORT).show();
                            break;
                        case "ClearPreset":
                        case "ClearTour":
                            Toast.makeText(mContext, FunSDK.TS("Delete_Success"), Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            }
            break;
            case 5128: { // result of a config request
                switch (info.str) {
                    case "Uart.PTZTour":
                        if (msg.arg1 < 0) {
                            // Error -11406 is reported with the not-supported message instead of
                            // the generic error dialog.
                            if (msg.arg1 == -11406) {
                                Toast.makeText(mContext, FunSDK.TS("No_Support_Tour"), Toast.LENGTH_SHORT).show();
                            } else {
                                ErrorManager.Instance().ShowError(msg.what, msg.arg1, info.str, false);
                            }
                        } else {
                            if (info.pData != null && info.pData.length > 0) {
                                HandleConfigData<PTZTourBean> data = new HandleConfigData<>();
                                // If parsing fails, the tour list is emptied and the dialog is
                                // still shown, with an empty list.
                                if (data.getDataObj(G.ToString(info.pData), PTZTourBean.class)) {
                                    if (mTourList != null && mTourList.size() > 0) {
                                        // The list is cleared and refilled in place because the
                                        // adapter holds this same list object.
                                        mTourList.clear();
                                    }
                                    mTourList.addAll((List<PTZTourBean>) data.getObj());
                                    if (mTourAdapter != null) {
                                        mTourAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                } else {
                                    if (mTourList != null && mTourList.size() > 0) {
                                        mTourList.clear();
                                    }
                                    if (mTourAdapter != null) {
                                        mTourAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                }
                            } else {
                                // A success reply with no payload is also treated as tours not
                                // being supported, and the dialog is not shown.
                                Toast.makeText(mContext, FunSDK.TS("No_Support_Tour"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case "Uart.PTZPreset":
                        if (msg.arg1 < 0) {
                            if (msg.arg1 == -11406) {
                                Toast.makeText(mContext, FunSDK.TS("NO_Support_preset"), Toast.LENGTH_SHORT).show();
                            } else {
                                ErrorManager.Instance().ShowError(msg.what, msg.arg1, info.str, false);
                            }
                        } else {
                            HandleConfigData<ConfigGetPreset> data = new HandleConfigData<>();
                            if (info.pData != null && info.pData.length > 0) {
                                if (data.getDataObj(G.ToString(info.pData), ConfigGetPreset.class)) {
                                    if (mPresetList != null && mPresetList.size() > 0) {
                                        mPresetList.clear();
                                    }
                                    // Parsing builds new preset objects, so any Select flags from
                                    // an earlier picker session are lost here.
                                    mPresetList.addAll((List<ConfigGetPreset>) data.getObj());
                                    if (mPresetAdapter != null) {
                                        mPresetAdapter.notifyDataSetChanged();
                                    }
                                    if (mSelectPresetAdapter != null) {
                                        mSelectPresetAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                } else {
                                    // 说明没有预置点，也是需要显示Dialog
                                    if (mPresetList != null && mPresetList.size() > 0) {
                                        mPresetList.clear();
                                    }
                                    if (mPresetAdapter != null) {
                                        mPresetAdapter.notifyDataSetChanged();
                                    }
                                    if (mSelectPresetAdapter != null) {
                                        mSelectPresetAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                }
                            } else {
                                // A success reply with no payload is treated as presets not being
                                // supported, and the dialog is not shown.
                                Toast.makeText(mContext, FunSDK.TS("NO_Support_preset"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
            break;
        }
        // The base class still gets every message after the handling above.
        return super.OnFunSDKResult(msg, info);
    }

    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Both input fields are emptied on every close, so the next opening starts blank. Preset
     * selection flags are not reset here.
     */
    public void dismissDialog() {
        if (mEditTour != null) {
            mEditTour.setText("");
        }
        if (mEditPreset != null) {
            mEditPreset.setText("");
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }
}
