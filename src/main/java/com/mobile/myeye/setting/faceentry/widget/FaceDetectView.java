/*
 * Shows the front camera preview in a centered SurfaceView with a SurfaceDrawView overlay of the
 * same size, and turns preview frames into face-detection requests. Once the surface exists, the
 * camera opens and streams frames to onPreviewFrame. After startFaceDetect and a 500 ms warm-up,
 * each accepted frame is cropped to a centered square, rotated, mirrored and halved, then handed
 * to the presenter. The presenter answers through the IFaceDetectView methods; their result goes
 * to FaceDetectCallback and, for a normal face, is also saved to a file and uploaded. The
 * detecting flag lets only one frame be in flight between request and answer.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.manager.oss.OSSManager;
import com.mobile.myeye.setting.faceentry.contact.FaceDetectPresent;
import com.mobile.myeye.setting.faceentry.contact.IFaceDetectPresent;
import com.mobile.myeye.setting.faceentry.contact.IFaceDetectView;
import com.mobile.myeye.setting.faceentry.utils.BitmapUtils;
import com.mobile.myeye.setting.faceentry.utils.HardwareSupportUtil;
import com.xm.linke.face.FaceFeature;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceDetectView extends FrameLayout
        implements IFaceDetectView, SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Requested preview frame rate, applied to the camera parameters in startPreviewCamera.
     */
    private static final int PREVIEW_FRAME = 15;

    protected Context mContext;
    protected SurfaceView mCameraSurface;
    protected SurfaceDrawView mSurfaceDrawView;
    public IFaceDetectPresent mFaceDetectPresent;
    protected WindowManager mWindowsManager;
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Display rotation in degrees from setCameraRotation; it is applied when the surface is
     * created, so it has to be set before then to take effect.
     */
    protected int mCameraPreviewRotation;
    protected int mScreenWidth, mScreenHeight;

    private static final int SURFACE_WIDTH_LIMIT = 480;// surface layout limit

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private Rect mYuvCropRegion;

    private FrameLayout.LayoutParams mCommonLayoutParams;
    private FaceDetectCallback mFaceDetectCallback;
    private boolean startFaceDetect;
    private FaceFeatureCompareCallback mFaceFeatureCompareCallback;
    /**
     * JPEG at quality 50 of the last processed frame, handed to onDetectStop; null until a frame
     * has been processed.
     */
    protected byte[] mData;
    /**
     * Time the preview last started; onPreviewFrame ignores frames within 500 ms of it.
     */
    private long startTime;
    /**
     * Time the last frame was sent for detection, used only to log how long detection took.
     */
    long faceStartTime;

    /**
     * Reads the display size into mScreenWidth and mScreenHeight; they stay 0 if no window service
     * is returned, which makes the preview layout width 0.
     */
    public void getWindowsInformation() {
        mWindowsManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (mWindowsManager != null) {
            mWindowsManager.getDefaultDisplay().getSize(point);
            mScreenWidth = point.x;
            mScreenHeight = point.y;
        }
    }

    /**
     * Only this constructor stores the context in mContext; the attribute-based constructors leave
     * it null.
     */
    public FaceDetectView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FaceDetectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceDetectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Without camera support only a toast is shown, and neither the preview surface nor the
     * overlay is created, so mCameraSurface and mSurfaceDrawView stay null; setCameraRotation and
     * the subclass check for that.
     */
    protected void init() {
        setBackgroundColor(Color.WHITE);
        getWindowsInformation();

        mFaceDetectPresent = new FaceDetectPresent(getContext(), this);
        if (!HardwareSupportUtil.supportCamera(getContext(), mCameraId)) {
            Toast.makeText(getContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
        } else {
            initCameraSurface();
            initSurfaceDrawView();
        }
    }

    /**
     * Opens camera 1 only to learn its preview size and lays out the preview for portrait display,
     * then releases it; the camera is opened again in startPreviewCamera once the surface is
     * created.
     */
    private void initCameraSurface() {
        mCameraSurface = new SurfaceView(getContext());
        mCamera = Camera.open(1);
        mPreviewSize = HardwareSupportUtil.getMinSupportCameraSize(mCamera);
        mPreviewSize = null;
        if (mPreviewSize == null) {
            // The camera's current preview size becomes the frame size for all later cropping,
            // scaling and bound mapping.
            mPreviewSize = mCamera.getParameters().getPreviewSize();
        } else {
            mCamera.getParameters().setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }

        int previewHeight = mPreviewSize.height;
        int previewWidth = mPreviewSize.width;
        // The view takes half the screen width, and its height uses the preview ratio inverted
        // because the image is shown rotated; for a 1080-wide screen and a 640x480 preview, width
        // = 540 and height = 640*540/480 = 720.
        int width = mScreenWidth / 2;
        int height = previewWidth * width / previewHeight;

        mCommonLayoutParams = new FrameLayout.LayoutParams(width, height);
        Log.e("initCameraSurface", previewHeight + " * " + previewWidth);

        // The overlay is added with these same params, so it covers exactly the preview area.
        mCommonLayoutParams.gravity = Gravity.CENTER;
        addView(mCameraSurface, mCommonLayoutParams);

        mCamera.release();

        SurfaceHolder holder = mCameraSurface.getHolder();
        // surfaceCreated then starts the real preview with the stored rotation.
        holder.addCallback(this);
    }

    /**
     * Sorts the list in place by ascending width and returns the narrowest size at least two
     * thirds of the screen width, or null if there is none; for a 1080-wide screen the threshold
     * is 720, so from widths 640, 800 and 1280 it picks 800.
     */
    private Camera.Size getSuitablePreviewSize(List<Camera.Size> mSupportedPreviewSizes) {
        Collections.sort(mSupportedPreviewSizes, new CameraSizeComparator());
        for (Camera.Size size : mSupportedPreviewSizes) {
            System.out.println("Mark --- >>>> width = " + size.width + "      height = " + size.height);
        }

        for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
            Camera.Size size = mSupportedPreviewSizes.get(i);
            if (size.width >= mScreenWidth * 2 / 3) {
                return size;
            }
        }
        return null;
    }

    private void initSurfaceDrawView() {
        mSurfaceDrawView = new SurfaceDrawView(getContext());
        addView(mSurfaceDrawView, mCommonLayoutParams);
    }

    /**
     * Opens the given camera, applies its first listed focus mode and 15 fps, rotates the display
     * and registers this view for frames. Resetting startTime makes onPreviewFrame skip the first
     * 500 ms. Only IOException is caught, so a failing Camera.open propagates to the caller.
     */
    public void startPreviewCamera(int cameraId, int cameraRotation, SurfaceHolder holder) {

        Log.e("lmy", "startPreviewCamera");
        try {
            startTime = System.currentTimeMillis();
            mCameraId = cameraId;
            mCamera = Camera.open(mCameraId);
            Camera.Parameters parameters = mCamera.getParameters();

            String focusMode = parameters.getSupportedFocusModes().get(0);
            parameters.setFocusMode(focusMode);
            parameters.setPreviewFrameRate(PREVIEW_FRAME);
            mCamera.setParameters(parameters);

            mCamera.setDisplayOrientation(cameraRotation);

            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();

        } catch (IOException e) {
            Log.e("camera", "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * stopFaceDetect already stops the preview, so the second stop is a repeat that
     * stopPreviewCamera tolerates.
     */
    public void destory() {
        stopFaceDetect();
        stopPreviewCamera();
    }

    /**
     * Any exception, such as from a camera that is null or already released, is swallowed, so
     * several teardown paths can call this in turn.
     */
    private void stopPreviewCamera() {
        Log.e("lmy", "stopPreviewCamera");
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
        }

    }

    /**
     * Computes the display rotation from camera 1's mounting. For a front camera at 270 with
     * screen rotation 0: (270+0)%360 = 270, then (360-270)%360 = 90. A back camera at 90 with
     * rotation 0 gives 90. The value is only stored and takes effect when the preview next starts.
     */
    public void setCameraRotation(int screenRotation) {
        if (mCameraSurface == null) return; // no supported camera (see init)
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(1, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCameraPreviewRotation = (info.orientation + screenRotation) % 360;
            mCameraPreviewRotation = (360 - mCameraPreviewRotation) % 360; // compensate
        } else { // back-facing
            mCameraPreviewRotation = (info.orientation - screenRotation + 360) % 360;
        }
    }

    @Override
    public void onDetectProcessing(int faceCount, CharSequence detectTips) {
        Log.e("lmy", "onDetectProcessing:" + detectTips.toString());
    }

    @Override
    public void onDetectProcessError(String detectTips) {
    }

    // true while a frame is being processed
    boolean detecting;

    /**
     * Called by the presenter with the result. For this class detecting is cleared so the next
     * frame is accepted; it stays set when a subclass returns false from
     * continueAcceptAfterPreDetectDone. Only detectResult 0 gives code 0 and triggers the save and
     * upload. No face, -2 and any other result give -4, the last with empty tips.
     * mFaceDetectCallback is called without a null check, so it must be set first.
     */
    @Override
    public void onDetectComplete(int facesNumOfScene, FaceFeature[] features) {

        Log.e("lmy", "onDetectComplete consume " + (System.currentTimeMillis() - faceStartTime) + "ms and result is "
                + Arrays.toString(features));
        detecting = !continueAcceptAfterPreDetectDone();
        int code = -4;
        String errorTips = "";
        if (features.length == 0) {
            errorTips = FunSDK.TS("not_a_face");
            code = -4;
        } else if (features[0].detectResult == -2) {// -2 for wrong coner detect face
            errorTips = FunSDK.TS("wrong_coner");
            code = -4;
        } else if (features[0].detectResult == 0) {// 0 for normal and normal is the only one we want
            // Writes the latest frame to a fixed file in the app's private storage on the io
            // thread, overwriting it each time, then uploads it on the main thread.
            disposable = Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String dirPath = getContext().getFilesDir().getAbsolutePath() + File.separator
                            + "faceImage";
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    String path = dirPath + File.separator + "tempFaceImage" + ".jpg";
                    // The same file is overwritten on each normal result; if bitmap is null, an
                    // empty file is still written and its path uploaded.
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    }
                    fileOutputStream.close();
                    emitter.onNext(path);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                            // The single path has arrived, so the subscription is disposed and
                            // cleared, leaving nothing for onDetachedFromWindow to cancel.
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                disposable = null;
                            }
                            OSSManager.getInstance(getContext()).refreshTokenAndUpload(path);
                        }
                    });
            code = 0;
        }
        mFaceDetectCallback.onDetectDone(code, features, errorTips);
    }

    /**
     * Read after each result: true resumes frame acceptance at once, while false keeps detecting
     * set until restartAccept is called.
     */
    protected boolean continueAcceptAfterPreDetectDone() {
        return true;
    }

    protected void restartAccept() {
        detecting = false;
    }

    protected void pauseAccept() {
        detecting = true;
    }

    /**
     * Width and height are swapped because the preview is shown rotated 90 degrees, so a 640x480
     * preview reports width 480 and height 640.
     */
    @Override
    public int getPreviewWidth() {
        return mPreviewSize.height;
    }

    @Override
    public int getPreviewHeight() {
        return mPreviewSize.width;
    }

    /**
     * Maps the overlay's face bound into preview pixels and returns null when the overlay has no
     * bound. With a preview width of 480 and a 540-wide overlay, s = 480/540 ≈ 0.889, so a left
     * edge of 270 becomes 240.
     */
    @Override
    public RectF getFaceDetectBoundRectF() {
        RectF bound = mSurfaceDrawView.getFaceBoundRect();
        if (bound == null) {
            return null;
        }
        // The overlay shows the whole preview scaled to its width: its frame in preview coordinates.
        float s = getPreviewWidth() / (float) mSurfaceDrawView.getWidth();
        return new RectF(bound.left * s, bound.top * s, bound.right * s, bound.bottom * s);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreviewCamera(mCameraId, mCameraPreviewRotation, surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("camera", "surfaceChanged");
    }

    /**
     * Releases the camera when the surface goes away; surfaceCreated reopens it if the surface
     * comes back.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (surfaceHolder.getSurface() != null) {
            stopPreviewCamera();
        }
    }

    public boolean isFaceDetecting() {
        return startFaceDetect;
    }

    /**
     * Only sets the flag and notifies the callback; frames arrive only while the preview runs, and
     * stopFaceDetect ends the preview.
     */
    public void startFaceDetect() {
        startFaceDetect = true;
        if (mFaceDetectCallback != null) {
            mFaceDetectCallback.onDetectStart();
        }
        Log.e("lmy", "startFaceDetect");
    }

    /**
     * Clears both flags and the overlay drawing, hands the last frame's JPEG (possibly null) to
     * the callback and releases the camera, so resuming needs startPreviewCamera again.
     */
    public void stopFaceDetect() {
        Log.e("lmy", "stopFaceDetect");
        startFaceDetect = false;
        detecting = false;
        if (mSurfaceDrawView != null) {
            mSurfaceDrawView.drawFaceFeature(null);
        }
        if (mFaceDetectCallback != null) {
            mFaceDetectCallback.onDetectStop(mData);
        }
        stopPreviewCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long elapsed = System.currentTimeMillis() - startTime;
        if (startFaceDetect && elapsed > 500) {
            if (detecting) {
                return;
            }
            // Set before the work starts, so frames delivered meanwhile return early;
            // onDetectComplete or restartAccept clears it.
            detecting = true;
            faceStartTime = System.currentTimeMillis();
            cacheYuvCropRect();
            long decodeYuvStart = System.currentTimeMillis();
            byte[] yuvData2ByteArray = decodeYuv2ByteArray(data, ImageFormat.NV21, mPreviewSize.width,
                    mPreviewSize.height,
                    mYuvCropRegion);
            Log.e("decodeYuv2ByteArray",
                    "consume " + (System.currentTimeMillis() - decodeYuvStart) + "ms");
            long decodeBitmapStart = System.currentTimeMillis();
            bitmap = decodeBitmap(yuvData2ByteArray);
            Log.e("decodeBitmap",
                    "consume " + (System.currentTimeMillis() - decodeBitmapStart) + "ms and final size is "
                            + bitmap.getWidth() + " * " + bitmap.getHeight());
            mFaceDetectCallback.onPreviewFrame(bitmap);
            // The presenter reports back through onDetectComplete and the other IFaceDetectView
            // methods.
            mFaceDetectPresent.faceDetect(0/* ignore */, bitmap);
            Log.e("lmy", "onPreviewFrame " + (System.currentTimeMillis() - decodeBitmapStart) + "ms");
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outstr);
            mData = outstr.toByteArray();
            Log.e("lmy", "onPreviewFrame  mData.length:" + mData.length);
        }
    }

    /**
     * Last processed frame; the save in onDetectComplete reads it, and it is recycled on detach.
     */
    private Bitmap bitmap;
    /**
     * Pending save-and-upload subscription, disposed when its path arrives or on detach.
     */
    private Disposable disposable;

    /**
     * Decodes the cropped JPEG, then rotates it by -90 degrees, mirrors it horizontally and halves
     * it in one createBitmap pass, so a 480x480 crop ends as 240x240. The intermediate bitmap is
     * recycled once the transformed copy exists; null is returned if decoding fails.
     */
    private Bitmap decodeBitmap(byte[] data) {
        Bitmap image = compressFrame2Bitmap(data, mYuvCropRegion.width(), mYuvCropRegion.height());
        if (image == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        matrix.postScale(-1, 1); // 镜像水平翻转

        int width = image.getWidth();
        int height = image.getHeight();

        // scale down by half
        float scaleX = 0.5f;
        float scaleY = 0.5f;
        matrix.postScale(scaleX, scaleY);

        Bitmap newBmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
        if (newBmp != null) {
            image.recycle();
            image = newBmp;
        }
        return image;
    }

    /**
     * Decodes with an inSampleSize that BitmapUtils derives from the source and target sizes.
     */
    private Bitmap compressFrame2Bitmap(byte[] data, final int width, final int height, final int targetWidth,
            final int targetHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = BitmapUtils.calculateInSampleSize(width, height, targetWidth, targetHeight);
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Decodes at full size; the width and height arguments are not used.
     */
    private Bitmap compressFrame2Bitmap(byte[] data, final int width, final int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Computes the crop once and reuses it for later frames: a square whose side equals the
     * preview height, centered horizontally. For 640x480, margin = 320-240 = 80 and top = 0,
     * giving Rect(80, 0, 560, 480).
     */
    private void cacheYuvCropRect() {
        if (mYuvCropRegion != null) {
            return;
        }
        int previewHeight = mPreviewSize.height;// bcz camera was rotated 90 degree, so the height is the short
        int previewWidth = mPreviewSize.width;
        int margin = ((previewWidth / 2) - (previewHeight / 2));
        // Always 0, because the square spans the full preview height.
        int top = previewHeight / 2 - previewHeight / 2;

        mYuvCropRegion = new Rect(margin, top, previewHeight + margin, top + previewHeight);
        Log.e("cacheYuvCropRect", mYuvCropRegion.toString());

    }

    // compresses the given region of a YUV frame to JPEG
    private byte[] decodeYuv2ByteArray(final byte[] data, final int format, final int width, final int height,
            final Rect roi) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the roi part is encoded, at JPEG quality 80.
        YuvImage yuvImage = new YuvImage(data, format, width, height, null);
        yuvImage.compressToJpeg(roi, 80, out);
        return out.toByteArray();
    }

    public void setFaceDetectCallback(FaceDetectCallback callback) {
        mFaceDetectCallback = callback;
    }

    // compare successful and error case callback
    public void setFaceFeatureCompareCallback(FaceFeatureCompareCallback callback) {
        this.mFaceFeatureCompareCallback = callback;
    }

    /**
     * Stops detection and releases the camera before the presenter compares; a failed comparison
     * restarts detection in onCompareFaceFeatureDone.
     */
    public void compareFaceFeature(float[] standardFaceFeature, float[] currentFaceFeature) {
        stopFaceDetect();
        mFaceDetectPresent.compareFaceFeature(standardFaceFeature, currentFaceFeature);
    }

    // when a face is ready for analysis
    @Override
    public void onStartCheckFaceFeature() {

        if (mFaceDetectCallback != null) {
            mFaceDetectCallback.onDetectAnalysis();
        }
    }

    @Override
    public void onCompareFaceFeatureDone(boolean result, float similarDegree) {
        // A failed match sets the detection flag and calls onDetectStart again before the result
        // is reported.
        if (!result) {
            startFaceDetect();
        }

        if (mFaceFeatureCompareCallback != null) {
            mFaceFeatureCompareCallback.onFeatureCompareDone(result, similarDegree);
        }
    }

    /**
     * Cancels any pending save or upload, removes the saved face picture, frees the last frame
     * bitmap and releases the camera.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // Same directory and file name that the save in onDetectComplete writes.
        new File(getContext().getFilesDir(), "faceImage" + File.separator + "tempFaceImage.jpg").delete();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        stopPreviewCamera();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * onDetectStart comes from startFaceDetect, onPreviewFrame from each processed frame and
     * onDetectAnalysis when the presenter checks a face. onDetectDone carries code 0 or -4, and
     * onDetectStop carries the last frame's JPEG.
     */
    public interface FaceDetectCallback {
        void onDetectStart();

        void onPreviewFrame(Bitmap bitmap);

        void onDetectAnalysis();

        void onDetectDone(int code, FaceFeature[] features, String errorTips);

        void onDetectStop(byte[] data);
    }

    public interface FaceFeatureCompareCallback {
        void onFeatureCompareDone(boolean pass, float score);
    }

    /**
     * Orders sizes by ascending width only; sizes of equal width compare equal whatever their
     * height.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.width == size2.width) {
                return 0;
            } else if (size1.width > size2.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
