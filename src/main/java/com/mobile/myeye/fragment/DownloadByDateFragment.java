/*
 * Downloads device recordings for a time window around a date the user picks. Choosing a date in
 * the picker sets date and enables the range bar, whose pins set minute offsets before or after
 * that date. The download button turns the window into findInfo through initFindInfo and starts
 * DownLoadService with a DownloadInfo for the device. The progress callbacks update the progress
 * square only for that download. Tapping the result row, after confirmation, sends a stop request
 * for the same findInfo.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.other.FileUpdate;
import com.mobile.myeye.rangebar.RangeBar;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.slidedatetimepicker.SlideDateTimeListener;
import com.mobile.myeye.slidedatetimepicker.SlideDateTimePicker;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.PercentStyle;
import com.mobile.myeye.view.SquareProgressBar;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.ErrorManager;

import java.util.Calendar;
import java.util.Date;

/**
 * @function 通过日期下载
 */
@SuppressWarnings("ALL")
public class DownloadByDateFragment extends DownloadFragment implements View.OnClickListener {

    private RelativeLayout downloadLayout;
    private TextView time;
    private TextView download;
    private RangeBar rangebar;
    private RelativeLayout result;
    private SquareProgressBar spb;
    private TextView fileName;
    private ImageView checked;

    private Date date;

    /**
     * Offsets in minutes from date. The defaults of -30 and 0 give a 30-minute window that ends at
     * the chosen date.
     */
    private int currentLeft = -30;
    private int currentRight = 0;
    private SlideDateTimeListener dateListener;
    private SlideDateTimePicker picker;
    private PercentStyle style;

    /**
     * Hides the inherited userId; the FunSDK registration in onAttach writes this field.
     */
    private int userId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The -1 check registers with FunSDK only once, even if the fragment is attached again.
        if (userId == -1) {
            userId = FunSDK.RegUser(this);
        }

        // Picking a date shows the window the range pins give around it (30 minutes before it up
        // to it until they are moved), as the download takes it. It also enables the range bar
        // and makes the picker reopen at that date.
        dateListener = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date dt) {

                date = dt;
                time.setText(computeTime(date, currentLeft) + " ~ "
                        + computeTime(date, currentRight));
                rangebar.setEnabled(true);

                picker.setInitialDate(dt);

            }
        };

        // The picker opens at the current time in 24-hour mode until a date is chosen.
        picker = new SlideDateTimePicker.Builder(getFragmentManager())
                .setListener(dateListener).setInitialDate(new Date())
                .setIs24HourTime(true).build();

        style = new PercentStyle(Paint.Align.CENTER, 80f, true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download_by_date, container, false);
        downloadLayout = (RelativeLayout) view.findViewById(R.id.rl_dev_download);
        time = (TextView) view.findViewById(R.id.tv_time);
        download = (TextView) view.findViewById(R.id.tv_download);
        rangebar = (RangeBar) view.findViewById(R.id.rangebar);
        result = (RelativeLayout) view.findViewById(R.id.rl_download_result);
        spb = (SquareProgressBar) view.findViewById(R.id.iv_file_list_image);
        fileName = (TextView) view.findViewById(R.id.tv_file_list_date);
        checked = (ImageView) view.findViewById(R.id.iv_file_list_checked);

        initData();
        initListener();

        BaseActivity.InitItemLaguage(GetRootLayout(view));
        return view;
    }

    private void initData() {
        // The range bar stays disabled until a date is picked; the date listener enables it.
        rangebar.setEnabled(false);
        spb.setImage(R.drawable.bg);
        spb.setWidth(8);
        spb.setClearOnHundred(true);
        spb.setColor("#C9C9C9");
        spb.drawOutline(true);

        spb.setPercentStyle(style);
        spb.showProgress(false);

        // The row starts with the downloading icon and switches to the pause icon once
        // onDownloadStart or updateView runs.
        checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_downloading));
    }


    private void initListener() {
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar mrangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // A pin index minus 30 gives the offset in minutes: left index 10 means -20, so a
                // 12:00 date starts the window at 11:40. The left pin is checked first, so if both
                // pins differ from the stored offsets in one callback, only the left offset is
                // updated.
                if ((leftPinIndex - 30) != currentLeft) {
                    currentLeft = leftPinIndex - 30;
                } else if ((rightPinIndex - 30) != currentRight) {
                    currentRight = rightPinIndex - 30;
                }
                time.setText(computeTime(date, currentLeft) + " ~ "
                        + computeTime(date, currentRight));
            }

        });

        time.setOnClickListener(this);
        download.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        result.setOnClickListener(this);
    }

    private Date computeTimeforDate(Date date, int minutes) {
        long timeTemp = date.getTime();
        // Minutes become milliseconds: an offset of -30 subtracts 1,800,000 ms.
        timeTemp = timeTemp + minutes * 60000;
        return new Date(timeTemp);
    }

    private String computeTime(Date date, int minutes) {
        // Returns "" until a date has been picked, which keeps the time label empty and the
        // download check below false.
        if (null == date) {
            return "";
        }
        long timeTemp = date.getTime();
        timeTemp = timeTemp + minutes * 60000;
        Date dateTime = new Date(timeTemp);
        return MyUtils.date2Str("MM-dd HH:mm",
                dateTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dev_download:
                // The whole row opens the picker only before the first date is chosen; after that,
                // only the time label reopens it.
                if (!rangebar.isEnabled()) {
                    picker.show();
                }
                break;
            case R.id.tv_time:
                picker.show();
                break;
            case R.id.tv_download:
                // The window is compared as formatted text at minute precision, so equal offsets
                // block the download. Then "Time_Not_Equal" is shown if a date exists (the range
                // bar is enabled), otherwise "seleceted_time_for_download".
                if (date != null && !computeTime(date, currentLeft).equals(computeTime(date, currentRight))) {
                    popData();
                } else if (rangebar.isEnabled()) {
                    Toast.makeText(activity, FunSDK.TS("Time_Not_Equal"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, FunSDK.TS("seleceted_time_for_download"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_download_result:
                new SweetAlertDialog(activity)
                        .setTitleText(FunSDK.TS("Stop_Download"))
                        .setContentText(FunSDK.TS("Stop_Download_confirm"))
                        .setConfirmText(FunSDK.TS("OK"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Resets the progress square and hides the row, then sends the
                                // service a request built from the same device id and findInfo as
                                // the start request, plus download_stop set to true.
                                spb.showProgress(false);
                                spb.setProgress(0.0);
                                result.setVisibility(View.GONE);
                                DownloadInfo downInfo = new DownloadInfo<>(-1, DataCenter.Instance().strOptDevID, findInfo);
                                Intent intent = new Intent(activity, DownLoadService.class);
                                intent.putExtra("download_info", downInfo);
                                intent.putExtra("download_stop", true);
                                activity.startService(intent);
                                sDialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    private void popData() {
        Calendar c1 = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 on both months passed to initFindInfo.
        c1.setTime(computeTimeforDate(date, currentLeft));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(computeTimeforDate(date, currentRight));
        initFindInfo(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1,
                c1.get(Calendar.DAY_OF_MONTH), c1.get(Calendar.HOUR_OF_DAY),
                c1.get(Calendar.MINUTE), c1.get(Calendar.SECOND),
                c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1,
                c2.get(Calendar.DAY_OF_MONTH),
                c2.get(Calendar.HOUR_OF_DAY), c2.get(Calendar.MINUTE),
                c2.get(Calendar.SECOND));
        // The file name is shown and the result row made visible before the service is asked to
        // start the download.
        fileName.setText(MyUtils.getDownloadFileNameByTime(findInfo));
        result.setVisibility(View.VISIBLE);
        DownloadInfo downInfo = new DownloadInfo<>(-1, DataCenter.Instance().strOptDevID, findInfo);
        Intent intent = new Intent(activity, DownLoadService.class);
        intent.putExtra("download_info", downInfo);
        activity.startService(intent);

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed SDK call, which ErrorManager reports. The method returns
        // 0 in every case.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
        }
        return 0;
    }


    boolean IsCurDown(String devNameId) {
        // A download is identified by the device id, "_" and the findInfo text. Callbacks for any
        // other download, or before this page started one, are ignored.
        return findInfo != null && (DataCenter.Instance().strOptDevID + "_" + findInfo.toString()).equals(devNameId);
    }

    public void updateView(String devNameId, String fileName, double progress) {
        if (!IsCurDown(devNameId)) {
            return;
        }
        // A negative progress value is treated as a failed download, which hides the result row.
        if (progress < 0) {
            onDownloadFailed(devNameId);
        } else {
            result.setVisibility(View.VISIBLE);
            checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
            spb.showProgress(true);
            spb.setProgress(progress);
        }
    }

    public void onDownloadComplete(String devNameId, String fileName) {
        if (!IsCurDown(devNameId)) {
            return;
        }
        spb.setProgress(100.0);
        spb.showProgress(false);
        Toast.makeText(activity, FunSDK.TS("Done"),
                Toast.LENGTH_SHORT).show();
        // The fileName parameter is replaced by a name built from "n-", the device id and findInfo
        // before it is handed to FileUpdate.
        fileName = MyUtils.getDownloadFileNameByInfo("n-" + DataCenter.Instance().strOptDevID, findInfo);
        FileUpdate.getInstance().onUpdateVideoFile(1, fileName);
        result.setVisibility(View.GONE);
    }

    public void onDownloadStart(String devNameId) {
        if (!IsCurDown(devNameId)) {
            return;
        }
        spb.showProgress(true);
        spb.setProgress(0.0);
        checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
    }

    public void onDownloadFailed(String devNameId) {
        if (!IsCurDown(devNameId)) {
            return;
        }
        result.setVisibility(View.GONE);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null; this fragment builds its layout in its own onCreateView.
        return null;
    }

    @Override
    public void onAttachFragment() {
    }

}
