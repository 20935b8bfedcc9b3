/*
 * Fragment that lists a device's or cloud account's recorded video files as a horizontal thumbnail
 * gallery. Tapping a file seeks playback to it, and tapping an empty entry switches to live view;
 * in selection mode, files can be downloaded or deleted. Search results arrive from
 * PlayBackByFileModel through searchResult or searchError, or directly through setData, and fill
 * mModel.mList, the same list the adapter displays. Playback progress comes in through
 * onUpdateTime, which moves the gallery selection unless the user has touched it in the last two
 * seconds. SDK results for batched deletions and time thumbnails come back through OnFunSDKResult.
 * MyOnCreate must run before any setter that touches mAdapter, mModel or the views.
 */
package com.mobile.myeye.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.VideoRecordAdapter;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.media.playback.SearchFile;
import com.mobile.myeye.model.PlayBackByFileModel;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.widget.FixedGallery;
import com.mobile.myeye.xinterface.OnMediaFileOperationListener;
import com.mobile.myeye.xinterface.OnNetPlayBackListener;
import com.mobile.utils.TimeUtils;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener,
        AdapterView.OnItemSelectedListener, VideoRecordAdapter.OnItemClickListener,
        SearchFile.OnExSearchResultListener, AdapterView.OnItemLongClickListener, IFunSDKResult {

    /**
     * Log tag; the string differs from the class name.
     */
    public static final String TAG = "VideoRecordFilePart";

    private FixedGallery mThumbnailGallery;
    private ImageTextView mThumbByTimeIt;
    private VideoRecordAdapter mAdapter;
    private OnNetPlayBackListener mPlayBackLs;
    private OnMediaFileOperationListener mMediaFileOperationLs;
    private PlayBackByFileModel mModel;
    /**
     * True from a finger-down on the gallery until two seconds after it lifts; while set, playback
     * progress does not move the selection.
     */
    private boolean mIsTouch;
    /**
     * Monitor guarding mIsTouch and the selection updates that depend on it; touch events, handler
     * messages and progress callbacks can run on different threads.
     */
    private byte[] mLock = new byte[1];
    private View mLayout;
    /**
     * Right pair swaps the gallery out for the time-thumbnail view; left pair swaps back.
     */
    private AnimatorSet mRightOutSet, mRightInSet, mLeftOutSet, mLeftInSet;
    /**
     * Set when the right-out animation starts and cleared when it ends, so showThumbByTime does
     * not restart it mid-run.
     */
    private boolean mIsAnimator;
    /**
     * Id of the in-flight record-thumbnail download, 0 when none; only one download runs at a
     * time.
     */
    private int mThumbDownloadId;
    /**
     * Most recent thumbnail time requested while a download was running; 0 means none is queued.
     */
    private int mNextDownloadThumbTimes;
    /**
     * SDK id obtained in initData with this fragment as the result receiver; delete and thumbnail
     * requests pass it, so their results arrive in OnFunSDKResult.
     */
    private int mUserId;

    /**
     * Cleared by noRecordFile so that showThumbByTime and hideThumbByTime leave the "no record"
     * view alone.
     */
    private boolean hasRecordData = true;

    private static final int DELETE_CLOUD_VIDEO_ALARMID_MAX_COUNT = 50;// 一次最多删除多少条数据
    /**
     * Pending deletion batches, each a semicolon-joined string of up to 50 file names, sent one by
     * one as each delete result succeeds.
     */
    private ArrayList<String> mAlarmIds;
    private SearchByFileResultListener mListener;

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_record_by_file, container, false);
        initLayout();
        initData();
        initAnimation();
        return mLayout;
    }

    private void initLayout() {
        mThumbnailGallery = (FixedGallery) mLayout.findViewById(R.id.record_file_fg);
        mThumbnailGallery.setOnTouchListener(this);
        mThumbByTimeIt = (ImageTextView) mLayout.findViewById(R.id.thumb_by_time_it);
    }

    private void initData() {
        // Registers this fragment as an IFunSDKResult receiver and stores the returned id.
        mUserId = FunSDK.GetId(mUserId, this);
        // The model gets mPlayInfos itself, so later edits made by setDevList are seen through the
        // same list object.
        mModel = new PlayBackByFileModel(getActivity(), mPlayInfos, this);
        // The adapter shares mModel.mList, so every clear or add on that list must be followed by
        // an adapter refresh to show up.
        mAdapter = new VideoRecordAdapter(getActivity(), mModel.mList, mThumbnailGallery);
        mAdapter.setDisplayNum(mScreenWidth);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemSelectedListener(this);
        mThumbnailGallery.setOnItemLongClickListener(this);
        mThumbnailGallery.setAdapter(mAdapter);
        mThumbnailGallery.setUnselectedAlpha(0.5f);
        // No selection callbacks fire while the gallery is flinging, only when it settles.
        mThumbnailGallery.setCallbackDuringFling(false);
        setSupportThumb(true);
    }

    public List<H264_DVR_FILE_DATA> getFileList() {
        return this.mModel.mList;
    }

    private void initAnimation() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_out_animation);
        mRightInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_in_animation);
        mLeftOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_out_animation);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_in_animation);

        // 改变视角距离
        final float scale = getResources().getDisplayMetrics().density * 16000;
        mThumbByTimeIt.setCameraDistance(scale);
        mThumbnailGallery.setCameraDistance(scale);

        mRightOutSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mThumbnailGallery.setVisibility(View.INVISIBLE);
                mThumbByTimeIt.setVisibility(View.VISIBLE);
                mRightInSet.start();
                mIsAnimator = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        mLeftOutSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mLeftInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    List<PlayInfo> mPlayInfos = new ArrayList<>();

    /**
     * Replaces the channel play list in place and makes the model search again for those channels
     * in device mode; a null list leaves it empty.
     */
    public void setDevList(int[] channels, List<PlayInfo> playInfos) {
        mPlayInfos.clear();
        if (null != playInfos) {
            mPlayInfos.addAll(playInfos);
        }
        mAdapter.setMediaType(Define.MEDIA_TYPE_DEVICE);
        mModel.refreshData(channels, mPlayInfos);
    }

    /**
     * Sets the device id on the model, caps the thumbnail download queue at 20 for the given media
     * type, and preloads the thumbnail view with the cached snapshot for this device and the
     * current channel, scaled to 160x90 dp.
     */
    public void setDevId(String devId, int mediaType) {
        mModel.mDevId = devId;
        if (mediaType == Define.MEDIA_TYPE_DEVICE) {
            FunSDK.SetDownRBImageQueueSize(mModel.mDevId, 20);
        } else if (mediaType == Define.MEDIA_TYPE_CLOUD) {
            CloudDirectory.SetDownloadThumbnailMaxQueue(20);
        }
        mAdapter.setMediaType(mediaType);
        String dateTimePhoto = MyEyeApplication.PATH_PHOTO_TEMP + File.separator + mModel.mDevId + "_" + DataCenter.Instance().nOptChannel + ".jpg";
        mThumbByTimeIt.setImageBitmap(XUtils.dealBitmapAdaptationSize(dateTimePhoto,
                XUtils.dp2px(getContext(), 160), XUtils.dp2px(getContext(), 90)));
    }

    /**
     * Sorts the caller's list in place by start time, ascending, then copies it into the shared
     * list under that list's lock and reports it as a search result. A null or empty list just
     * clears the gallery and shows the no-record view.
     */
    public void setData(List<H264_DVR_FILE_DATA> datas) {
        if (datas != null && !datas.isEmpty()) {
            // 录像文件按开始时间排序
            Collections.sort(datas, new Comparator<H264_DVR_FILE_DATA>() {

                @Override
                public int compare(H264_DVR_FILE_DATA lhs, H264_DVR_FILE_DATA rhs) {
                    return lhs.st_3_beginTime.getTime(0).compareTo(rhs.st_3_beginTime.getTime(0));
                }
            });
        }
        synchronized (mModel.mList) {

            mModel.mList.clear();
            if (datas != null) {
                mModel.mList.addAll(datas);
            }
            // Reporting with arg1 0 passes the search listener the same value a fresh search
            // would, and toggles views based on the data.
            searchResult(datas, 0);
        }
    }

    @Override
    public void searchExInfo(String jsonStr) {
        if (mAdapter != null) {
            mAdapter.updateExInfo(jsonStr);
        }
    }

    public void setOnPlayBackListener(OnNetPlayBackListener listener) {
        mPlayBackLs = listener;
    }

    public void setOnMediaFileOperationListener(OnMediaFileOperationListener listener) {
        mMediaFileOperationLs = listener;
    }

    /**
     * Both overloads start a new file search at the given date; the variant with channels searches
     * only those channels.
     */
    public void onUpdateTime(String id, Date date, int avIndex) {
        mModel.searchFile(id, date, 0, avIndex);
    }

    public void onUpdateTime(String from, Date date, int avIndex, int... channels) {
        mModel.searchFile(from, date, 0, avIndex, channels);
    }

    /**
     * Selects the file that contains the given time and marks it playing, unless the user is
     * touching the gallery. The playing time label is set only when str is non-null, and only the
     * first two characters of the third element are used.
     */
    public void onUpdateTime(String[] str) {
        synchronized (mLock) {
            if (!mIsTouch) {
                int position = mModel.seekFilePosition(str);
                mThumbnailGallery.setSelection(position);
                mAdapter.updatePlayState(position, true, isUnNormalPlay());

                if (str != null) {
                    mAdapter.updatePlayTimes(position, TimeUtils.formatTimes(str[0], str[1], str[2].substring(0, 2)));
                }
            }
        }
    }

    /**
     * Same as the String[] overload, but for seconds, and the selection is posted to mHandler as
     * message 0 so the gallery is changed on the handler's thread. A position at or past the
     * gallery count is ignored.
     */
    public void onUpdateTime(int timeInSecond) {
        synchronized (mLock) {
            if (!mIsTouch) {
                int position = mModel.seekFilePosition(timeInSecond);
                if (position < mThumbnailGallery.getCount()) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Selects the newest file and marks it playing. When the model does not support live view, it
     * also seeks playback to that file's start time, narrowed to int. Nothing happens while the
     * user is touching the gallery, when no playback listener is set, or when the gallery is
     * empty.
     */
    private void turnToLast() {
        synchronized (mLock) {
            if (!mIsTouch && mPlayBackLs != null) {
                int last = mThumbnailGallery.getCount() - 1;
                if (last >= 0) {
                    mThumbnailGallery.setSelection(last);
                    mAdapter.updatePlayState(last, true, isUnNormalPlay());
                    if (!mModel.mIsSupportLive) {
                        mModel.mList.get(last).getLongStartTime();
                        mPlayBackLs.onSeekToTime(PlayBackByFileFragment.class, (int) mModel.mList.get(last).getLongStartTime());
                    }
                }
            }
        }
    }

    /**
     * Like turnToLast, but without the touch check or seek; it only moves the visual selection to
     * the last entry.
     */
    public void reset() {
        int last = mThumbnailGallery.getCount() - 1;
        if (last >= 0) {
            mThumbnailGallery.setSelection(last);
            mAdapter.updatePlayState(last, true, isUnNormalPlay());
        }
    }

    public void setSupportLive(boolean support) {
        mModel.mIsSupportLive = support;
    }

    /**
     * Bound to the thread that constructs the fragment. Message 0 selects position arg1 and marks
     * it playing; message 1 ends the touch hold set by onTouch.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    int position = msg.arg1;
                    mThumbnailGallery.setSelection(position);
                    mAdapter.updatePlayState(position, true, isUnNormalPlay());
                    break;
                case 1:
                    synchronized (mLock) {
                        mIsTouch = false;
                    }
                    break;
            }
        }

    };

    /**
     * Empties both the adapter's own data and the shared list, then redraws the empty gallery.
     */
    public void onClearData() {
        mAdapter.clearData();
        mModel.mList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finger-down sets mIsTouch at once. Lift or cancel schedules its reset two seconds later, and
     * any earlier pending reset is dropped so only the last lift counts. Returning false lets the
     * gallery still scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mHandler.removeMessages(1);
                synchronized (mLock) {
                    mIsTouch = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mHandler.removeMessages(1);
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessageDelayed(msg, 2000);
                break;
            }
            default:
                break;
        }
        return false;
    }

    public void setShow(boolean isShow) {
        mLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Mode 0 is playback: a null entry switches to live, and a tap on the play icon seeks to the
     * file's start and leaves live view, but only when a playback listener is set. Any other mode
     * toggles the tapped file's selection. Positions beyond the list are ignored.
     */
    @Override
    public void onItemClick(View view, int position, boolean playIcon) {
        if (position < mModel.mList.size()) {
            if (mAdapter.getMode() == 0) {
                if (mModel.mList.get(position) == null) { // 空项切换到直播
                    setLive(true);
                } else {
                    if (position < mModel.mList.size()) {
                        if (playIcon) {
                            long beginTime = mModel.mList.get(position).getLongStartTime();

                            if (null != mPlayBackLs) {
                                mPlayBackLs.onSeekToTime(getClass(), (int) beginTime);
                                // Updates the model's current file to the one just seeked to; the
                                // returned position is not used.
                                mModel.seekFilePosition((int) beginTime);
                                setLive(false);
                            }

                        }
                    }
                }
            } else {
                mAdapter.updateFileSelected(position);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * A long press opens the file menu when the host is PlayBackActivity. Returning false means
     * the press is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActivity instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(true);
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void setLive(boolean isLive) {
        if (mPlayBackLs != null) {
            mPlayBackLs.onLive(isLive);
        }
    }

    @Override
    public void onAttachFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setSupportThumb(boolean isSupportThumb) {
        mModel.setSupportThumb(isSupportThumb);
        mAdapter.setSupportThumb(isSupportThumb);
    }

    /**
     * Handles results from the model's search and from setData. Non-empty results reset the
     * no-record state, show the gallery and reload thumbnails from index 0. When the listener
     * shows sorted files and asks to resume the last play, it jumps to the newest file. A null or
     * empty result shows the no-record view.
     */
    @Override
    public void searchResult(Object obj, int arg1) {
        if (isFragmentDestroy()) {
            return;
        }
        if (null != mListener) {
            mListener.searchByFileResult(arg1);
        }
        if (obj != null && ((List) obj).size() > 0) {
            hasRecordData = true;
            mThumbByTimeIt.setVisibility(View.INVISIBLE);
            mThumbnailGallery.setVisibility(View.VISIBLE);
            mAdapter.setBitmaps(0);
            if (mPlayBackLs != null && mPlayBackLs.isSortFileShow()) {
                if (mPlayBackLs.isSeekToLastPlay()) {
                    turnToLast();
                } else {
                    mPlayBackLs.isSeekToFirstPlay();
                }
            }
        } else {
            noRecordFile();
        }

    }

    /**
     * The search listener gets the message sequence number. The no-record view is shown when the
     * list is empty or the error is EE_NO_RECORD; otherwise earlier results stay on screen.
     */
    @Override
    public void searchError(Message msg, MsgContent ex) {
        if (isFragmentDestroy()) {
            return;
        }
        if (null != mListener) {
            mListener.searchByFileResult(ex.seq);
        }
        if ((null != mModel.mList && mModel.mList.size() == 0) || msg.arg1 ==
                SearchFile.EE_NO_RECORD) {
            noRecordFile();
        } else {
            hasRecordData = true;
            mThumbByTimeIt.setVisibility(View.INVISIBLE);
            mThumbnailGallery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles between playback mode 0 and selection mode 1. In selection mode every item is fully
     * opaque; in playback mode unselected items are dimmed to half alpha.
     */
    public void changeMode() {
        if (mAdapter.getMode() == 0) {
            mThumbnailGallery.setUnselectedAlpha(1.0f);
            mAdapter.changeMode(1);
        } else {
            mThumbnailGallery.setUnselectedAlpha(0.5f);
            mAdapter.changeMode(0);
        }

    }

    /**
     * Hands each selected file to the model with a running index that starts at 0, in the
     * adapter's selection order. Then it closes the file menu and toggles back out of selection
     * mode.
     */
    public void downloadFiles() {
        if (DataCenter.Instance().mDownloadList == null) {
            DataCenter.Instance().mDownloadList = new ArrayList<>();
        }

        List<Integer> selectedData = mAdapter.getSelectedDatas();
        // Index passed to popDownloadData: 0 for the first selected file, 1 for the next, and so
        // on.
        int i = 0;
        for (Integer position : selectedData) {
            mModel.popDownloadData(i, mModel.mList.get(position));
            i++;
        }
        if (getActivity() instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(false);
        }
        changeMode();

    }

    /*
     * 删除选中的文件，一次最多删除50个文件，其余分批在删除结果回调中继续删除
     */
    public void deleteFiles() {
        if (mAlarmIds == null) {
            mAlarmIds = new ArrayList<String>();
        }
        List<Integer> selectedData = mAdapter.getSelectedDatas();
        StringBuffer aramIdsBuffer = new StringBuffer();
        // names counts the names taken, so no batch holds more than 50 of them.
        int names = 0;
        // Example with 120 named files: names 0 to 49 fill the first buffer, which is queued when
        // names reaches 50; the second 50 are queued at 100; the last 20 remain in the buffer.
        // Null entries are skipped and not counted.
        for (int i = 0; i < selectedData.size(); i++) {
            int id = selectedData.get(i);
            H264_DVR_FILE_DATA data = mModel.mList.get(id);
            if (data != null) {
                if (names > 0 && names % DELETE_CLOUD_VIDEO_ALARMID_MAX_COUNT == 0) {// 最多一次删除50条数据
                    mAlarmIds.add(aramIdsBuffer.toString());
                    aramIdsBuffer = new StringBuffer();
                }
                aramIdsBuffer.append(data.getFileName()).append(";");
                names++;

            }

        }
        // The final, possibly partial, batch is sent at once. The queued full batches follow one
        // per successful result in OnFunSDKResult. With no named selection, nothing is sent and no
        // wait dialog is shown.
        if (aramIdsBuffer.length() > 0) {
            MpsClient.DeleteMediaFile(mUserId, mModel.mDevId, "VIDEO", aramIdsBuffer.toString(), -1);
            APP.ShowWait();
        }

        if (getActivity() instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(false);
        }
        changeMode();
    }

    public void selectedAllFile(boolean destSelectState) {
        mAdapter.setSelectedAll(destSelectState);
    }

    /**
     * Drops pending handler messages so neither a touch reset nor a selection runs after
     * destruction, and cancels any thumbnail download still in flight.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mThumbDownloadId != 0) {
            FunSDK.CancelDownloadRecordImage(mModel.mDevId, mThumbDownloadId);
            mThumbDownloadId = 0;
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * Starts a record-thumbnail download for a time of day, saved under that time in the temp
     * photo folder. If a download is already running, it only remembers this time, overwriting any
     * earlier queued time. Returns true only when a download was started for a nonzero time.
     */
    private boolean downloadThumb(int timeInDay) {
        if (mThumbDownloadId == 0) {
            String savePath = MyEyeApplication.PATH_PHOTO_TEMP + File.separator + timeInDay + ".jpg";
            mThumbDownloadId = FunSDK.DownloadRecordBImage(mUserId, mModel.mDevId, 0, timeInDay, savePath, 0,
                    0);
            if (timeInDay != 0) {
                return true;
            }
        } else {
            mNextDownloadThumbTimes = timeInDay;
        }
        return false;
    }

    /**
     * Swaps the gallery out for the time-thumbnail view unless a swap is already running, then
     * labels it with the time of day in seconds. Example: 3725 becomes hour 1, minute 2, second 5.
     * The image is reset to the background colour. Nothing happens after noRecordFile.
     */
    public void showThumbByTime(int timeInDay) {
        if (hasRecordData) {
            if (mThumbnailGallery.getVisibility() == View.VISIBLE && !mIsAnimator) {
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mRightOutSet.setTarget(mThumbnailGallery);
                mRightInSet.setTarget(mThumbByTimeIt);
                mRightOutSet.start();
                mIsAnimator = true;
            }


            int sec = timeInDay % 3600 % 60;
            String time = TimeUtils.formatTimes(timeInDay / 3600, timeInDay % 3600 / 60, sec);
            mThumbByTimeIt.setText(time);
            mThumbByTimeIt.setImageResource(R.color.thumbnail_bg_color);

        }

    }

    /**
     * Swaps back to the gallery using the left animations; the thumbnail view is made visible
     * first so it can animate out.
     */
    public void hideThumbByTime() {
        if (hasRecordData) {
            mThumbByTimeIt.setVisibility(View.VISIBLE);
            mThumbnailGallery.setVisibility(View.INVISIBLE);
            mLeftOutSet.setTarget(mThumbByTimeIt);
            mLeftInSet.setTarget(mThumbnailGallery);
            mLeftOutSet.start();
        }
    }

    /**
     * The 6012 branch is the delete result: it closes the wait dialog from deleteFiles. A negative
     * arg1 drops all queued batches and reports failure. Otherwise it sends the next queued batch,
     * or reports success and tells the file-operation listener once none remain. The 5535 branch
     * shows the downloaded image, frees the download slot and starts the queued time if one is
     * waiting.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 6012: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    if (mAlarmIds != null) {
                        mAlarmIds.clear();
                    }
                    Toast.makeText(getContext(), FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
                } else {
                    if (mAlarmIds != null && !mAlarmIds.isEmpty()) {
                        MpsClient.DeleteMediaFile(mUserId, mModel.mDevId, "VIDEO", mAlarmIds.get(0).toString(), -1);
                        mAlarmIds.remove(0);
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("Delete_S"), Toast.LENGTH_LONG).show();
                        if (null != mMediaFileOperationLs) {
                            mMediaFileOperationLs.onDeleteFile(true);
                        }
                    }

                }
                break;
            }
            case 5535: {
                // A result that arrives after onDestroy has reset the download id is ignored.
                if (mThumbByTimeIt == null || mThumbDownloadId == 0) {
                    break;
                }
                mThumbByTimeIt.setImageBitmap(XUtils.dealBitmapAdaptationSize(msgContent.str,
                        XUtils.dp2px(getContext(), 160), XUtils.dp2px(getContext(), 90)));
                mThumbDownloadId = 0;
                // A queued time of 0 cannot be told apart from no request, so it is never started.
                if (mNextDownloadThumbTimes != 0) {
                    downloadThumb(mNextDownloadThumbTimes);
                    mNextDownloadThumbTimes = 0;
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    public H264_DVR_FILE_DATA getCurPlayFileData() {
        return mModel.mCurData;
    }

    /**
     * The position indexes mPlayInfos and must lie within it; the adapter is pointed at that
     * entry's device and channel.
     */
    public void refreshAdapter(int position) {
        mAdapter.update(mPlayInfos.get(position).getDevId(), mPlayInfos.get(position).getChannel());
        mAdapter.notifyDataSetChanged();
    }


    public PlayBackByFileModel getmModel() {
        return mModel;
    }

    public void setmModel(PlayBackByFileModel mModel) {
        this.mModel = mModel;
    }

    public List<H264_DVR_FILE_DATA> getFileDatas() {
        return this.mModel.mList;
    }

    public void setOnSpeedPlayBtnClickListener(SquareProgressBar.OnSpeedPlayBtnClickListener listener) {
        mAdapter.setOnSpeedPlayBtnClickListener(listener);
    }

    public void setOnSearchByFileResultListener(SearchByFileResultListener l) {
        mListener = l;
    }

    /**
     * False when no playback listener is set; otherwise the listener decides.
     */
    private boolean isUnNormalPlay() {
        if (mPlayBackLs == null) {
            return false;
        }
        return mPlayBackLs.isUnNormalPlay();
    }

    public interface SearchByFileResultListener {
        void searchByFileResult(int arg1);
    }

    /**
     * Marks the fragment as having no records, so the thumbnail view stays up, and shows the
     * translated "no record" text on a plain background in place of the gallery.
     */
    public void noRecordFile() {
        Log.d("zyy------", "无录像显示");
        hasRecordData = false;
        mThumbByTimeIt.setVisibility(View.VISIBLE);
        mThumbnailGallery.setVisibility(View.INVISIBLE);
        mThumbByTimeIt.setText(FunSDK.TS("NO_Record"));
        mThumbByTimeIt.setImageResource(R.color.thumbnail_bg_color);
        mThumbByTimeIt.invalidate();
        mAdapter.notifyDataSetChanged();
    }
}
