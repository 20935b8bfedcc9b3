/*
 * Captures up to three face images (front, left, right) from a detection view and sends each one
 * to a device. When detection stops, onDetectStop keeps the image bytes, writes them to a
 * temporary JPEG and sets mImportSuccess, which unlocks the next, skip and retake buttons. A tap
 * on next or skip builds a FaceImport config, and getSendDataBytes packs a 32-byte header, the
 * image and the JSON into one buffer for FunSDK.DevCmdGeneral. OnFunSDKResult handles the 5131
 * reply. It either advances mImportFaceType, the index into mViewType, and restarts detection, or
 * finishes with result 200.
 */
package com.mobile.myeye.setting.faceentry.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.setting.faceentry.entity.FaceImport;
import com.mobile.myeye.setting.faceentry.utils.HardwareSupportUtil;
import com.mobile.myeye.setting.faceentry.widget.FaceDetectView;
import com.mobile.myeye.setting.faceentry.widget.FaceFeatureExtractView;
import com.ui.base.APP;
import com.ui.base.ErrorManager;
import com.ui.controls.XCRoundRectImageView;
import com.xm.linke.face.FaceFeature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 人脸采集
 */
public class CameraActivity extends BaseActivity implements FaceDetectView.FaceDetectCallback {

    /**
     * 提示文本
     */
    private TextView mTvHint;
    /**
     * 跳过
     */
    private TextView mTvSkip;
    /**
     * 下一步
     */
    private XCRoundRectImageView mIvNext;
    /**
     * 再次录入
     */
    private XCRoundRectImageView mIvReEntry;
    /**
     * 人脸录入视图
     */
    private FaceFeatureExtractView mFaceFeatureView;
    /**
     * 录入视角
     */
    private String[] mViewType = new String[]{"main", "left", "right"};
    /**
     * 录入类型：正，左，右
     */
    private int mImportFaceType = 0;
    /**
     * 录入成功标识，录入成功后开启提交功能
     */
    private boolean mImportSuccess = false;
    /**
     * 是否点击跳过 用于发送完数据后的返回判断
     */
    private boolean mIsSkip = false;
    /**
     * 设备SN
     */
    private String mDevSn;
    /**
     * 人脸详细信息
     */
    private String mName, mSex;
    /**
     * 出生年份
     */
    private int mBirthYear;
    /**
     * 频道
     */
    private int mChannel;
    /**
     * 临时保存的人脸信息
     */
    private byte[] mFaceData;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because the findViewById calls need it.
        // Detection starts before initData checks the extras, so a screen with missing extras
        // finishes after detection has begun.
        setContentView(R.layout.activity_camera);

        //初始化控件
        initView();
        //初始化监听
        iniListener();
        //切换相机开启识别
        changePreviewCamera();
        //初始化数据
        initData();
    }

    /**
     * Each of these four views is handled by OnClicked, which switches on the same ids.
     */
    private void iniListener() {
        findViewById(R.id.iv_camera_activity_back).setOnClickListener(this);
        mIvReEntry.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mTvSkip.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The device serial and channel are required. A channel of -1 is the marker for a missing
        // extra. Name and sex may be null, and the birth year falls back to 1900.
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        mDevSn = intent.getStringExtra("devSn");
        mChannel = intent.getIntExtra("channel", -1);
        if (mDevSn == null || mChannel == -1) {
            finish();
            return;
        }
        mName = intent.getStringExtra("name");
        mSex = intent.getStringExtra("sex");
        mBirthYear = intent.getIntExtra("birth_year", 1900);
    }

    private void initView() {
        mTvHint = findViewById(R.id.tv_camera_activity_hint);
        mTvSkip = findViewById(R.id.tv_camera_activity_skip);
        mIvNext = findViewById(R.id.iv_camera_activity_next);
        mIvReEntry = findViewById(R.id.iv_camera_activity_re_entry);
        mFaceFeatureView = findViewById(R.id.face_detect_view_camera_activity);
        mIvNext.setText(FunSDK.TS("next"));
        mIvReEntry.setText(FunSDK.TS("Retake_photo"));
        //获取摄像头角度
        int cameraDegrees = HardwareSupportUtil.getDisplayRotation(this);
        // The view reports detection events back to this activity through the FaceDetectCallback
        // methods below.
        mFaceFeatureView.setFaceDetectCallback(this);
        mFaceFeatureView.setCameraRotation(cameraDegrees);
    }


    /**
     * 启用相机识别&暂停识别
     * <p>
     * 说明： 当相机在识别状态时，将停止识别，
     */
    public void changePreviewCamera() {
        // The call toggles detection, so the same call both starts and stops it, depending on the
        // view's current state.
        if (mFaceFeatureView.isFaceDetecting()) {
            //停止相机识别
            mFaceFeatureView.stopFaceDetect();
        } else {
            //开启相机识别
            mFaceFeatureView.startFaceDetect();
        }
    }


    @Override
    public void OnClicked(int v_id) {
        switch (v_id) {
            case R.id.iv_camera_activity_back:
                finish();
                break;
            case R.id.iv_camera_activity_re_entry:
                // Retaking is allowed only after a capture. The flag is cleared, so next and skip
                // stay blocked until onDetectStop fires again. mImportFaceType is left as it is,
                // so the same angle is captured again.
                if (!mImportSuccess) {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                mImportSuccess = false;
                //再次开启预览
                mFaceFeatureView.startFaceDetect();
                mFaceFeatureView.initProgress();
                mFaceFeatureView.startPreviewCamera();
                break;
            case R.id.iv_camera_activity_next:
                if (!mImportSuccess) {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag is cleared before sending, so a second tap cannot send the same capture
                // again. A failed reply sets it again, so the capture can be sent again or retaken.
                mImportSuccess = false;
                //发送数据,成功后再次调用启动预览
                sendData(mImportFaceType);
                break;
            case R.id.tv_camera_activity_skip:
                if (!mImportSuccess) {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                mImportSuccess = false;
                // With mIsSkip set, a successful reply finishes the screen instead of moving on to
                // the left face.
                mIsSkip = true;
                //发送数据
                sendData(mImportFaceType);
                break;
        }
    }

    /**
     * 发送数据
     *
     * @param importFaceType 正脸 左侧脸  右侧脸
     */
    private void sendData(int importFaceType) {
        FaceImport faceImport = new FaceImport();
        faceImport.setName(mName);
        faceImport.setSex(mSex);
        // The age field is filled with the birth year, not an age.
        faceImport.setAge(mBirthYear);
        faceImport.setPictureType("jpg");
        faceImport.setAction("add");
        //预览模式
        faceImport.setViewType(mViewType[importFaceType]);

        //封装发送数据
        String sendJson = HandleConfigData.getSendData("FaceImport", "0x00000002", faceImport);

        // The flag was cleared by the tap; it is set again, so the capture can be retaken.
        if (sendJson == null) {
            // A config that cannot be built restores the capture state, so the user can try again
            // without retaking.
            Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
            mImportSuccess = true;
            mIsSkip = false;
            return;
        } else {
            //创建字节流
            byte[] allBytes = getSendDataBytes(mFaceData, sendJson);

            // The progress dialog is hidden in OnFunSDKResult when the 5131 reply arrives. The
            // current face type is passed as the last argument of the command.
            APP.ShowProgess(FunSDK.TS("Waiting2"));
            //发送与设备交互
            FunSDK.DevCmdGeneral(GetId(), mDevSn, 3014, "FaceImport",
                    0x1000, 5000, allBytes, -1, importFaceType);
        }
    }

    /**
     * 封装发送数据
     *
     * @param faceData 人脸信息
     * @param sendJson json数据
     * @return 拼装后的数据
     */
    private byte[] getSendDataBytes(byte[] faceData, String sendJson) {
        /**
         * 发送的数据前32个字节为头文件以下为具体的长度
         * 发送数据：1、32字节文件头 0~3：人脸信息的总长度 8~11：json数据的长度
         *          2、人脸信息
         *          3、json数据
         */
        //1、32字节文件头
        byte[] headerBytes = new byte[32];
        //人脸信息长度
        byte[] faceLen = int2ByteArray(faceData.length);
        // This is the worked example for a 20000-byte image (0x4E20). Header bytes 0 to 3 become
        // 20 4E 00 00, because int2ByteArray writes the low byte first. All header bytes not
        // written here stay zero.
        System.arraycopy(faceLen, 0, headerBytes, 0, faceLen.length);
        //json数据长度
        byte[] dataLenBytes = int2ByteArray(sendJson.getBytes().length);
        // For a 150-byte JSON string, header bytes 8 to 11 become 96 00 00 00.
        System.arraycopy(dataLenBytes, 0, headerBytes, 8, dataLenBytes.length);
        //2、人脸信息
        byte[] allBytes = new byte[headerBytes.length + faceData.length + sendJson.getBytes().length];
        System.arraycopy(headerBytes, 0, allBytes, 0, headerBytes.length);
        System.arraycopy(faceData, 0, allBytes, headerBytes.length, faceData.length);
        //拼装json数据
        System.arraycopy(sendJson.getBytes(), 0, allBytes, headerBytes.length + faceData.length, sendJson.getBytes().length);
        return allBytes;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The face saved in onDetectStop is kept only while this screen is open.
        new File(MyEyeApplication.PATH_FACE_TEMP + "/" + mDevSn + "_lmy.jpg").delete();
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies with other what values are ignored, and 0 is returned for every message.
        if (msg.what == 5131) {
            APP.HideProgess();
            if (msg.arg1 < 0) {
                // The device reported an error, so the face type does not advance and the same
                // angle can be sent again.
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                // The capture is kept: next, skip and retake work again.
                mImportSuccess = true;
                mIsSkip = false;
            } else {
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                // Here is how the steps trace through. A success at type 0 without skip moves to
                // type 1 and the left-face hint. A success at type 1 moves to type 2, the
                // right-face hint and a Done label. A success at type 2 finishes with result 200.
                if (mImportFaceType == 2) {
                    setResult(200);
                    finish();
                } else {
                    if (mIsSkip) {
                        setResult(200);
                        finish();
                        return 0;
                    }
                    //再次开启预览
                    mFaceFeatureView.startFaceDetect();
                    mFaceFeatureView.initProgress();
                    mFaceFeatureView.startPreviewCamera();
                    mImportFaceType++;
                    if (mImportFaceType == 1) {
                        mTvHint.setText(FunSDK.TS("Please_enter_the_left_side_face"));
                    } else if (mImportFaceType == 2) {
                        mTvHint.setText(FunSDK.TS("Please_enter_the_right_side_face"));
                        mIvNext.setText(FunSDK.TS("Done"));
                    }
                    // Skip is offered only while the front face is pending. Once the front face is
                    // saved, it stays hidden.
                    mTvSkip.setVisibility(View.GONE);
                }
            }
        }
        return 0;
    }


    @Override
    public void onDetectStart() {

    }

    @Override
    public void onPreviewFrame(Bitmap previewFrame) {

    }

    @Override
    public void onDetectAnalysis() {

    }

    @Override
    public void onDetectDone(int status, FaceFeature[] faceFeatures, String pictureTitle) {

    }


    @Override
    public void onDetectStop(byte[] faceFeatureImg) {
        // Setting the flag here is what enables next, skip and retake. mFaceData is replaced by
        // each new capture.
        mImportSuccess = true;
        mFaceData = faceFeatureImg;
        //保存头像信息
        String facePath = MyEyeApplication.PATH_FACE_TEMP + "/" + mDevSn + "_lmy.jpg";
        File faceFile = new File(facePath);
        try {
            // A failed write is only printed. mFaceData is still set, so sending does not depend
            // on the file.
            FileOutputStream output = new FileOutputStream(faceFile);
            output.write(faceFeatureImg);
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the front-face step shows retake and skip. The later steps keep skip hidden.
        if (mImportFaceType == 0) {
            mIvReEntry.setVisibility(View.VISIBLE);
            mIvReEntry.setText(FunSDK.TS("Retake_photo"));
            mTvSkip.setVisibility(View.VISIBLE);
        } else {
            mTvSkip.setVisibility(View.GONE);
        }
    }

    //将int数转换为数组
    private byte[] int2ByteArray(int value) {
        // The value is written in little-endian order. For example, 300 (0x12C) gives b[0]=0x2C,
        // b[1]=0x01, b[2]=0 and b[3]=0.
        byte[] b = new byte[4];
        b[3] = (byte) (value >> 24 & 255);
        b[2] = (byte) (value >> 16 & 255);
        b[1] = (byte) (value >> 8 & 255);
        b[0] = (byte) (value & 255);
        return b;
    }
}
