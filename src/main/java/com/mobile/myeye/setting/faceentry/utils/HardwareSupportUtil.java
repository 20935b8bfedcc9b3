/*
 * Queries device camera capabilities and screen rotation through static helpers with no shared
 * state; callers pass a Context, an opened Camera or an Activity.
 */
package com.mobile.myeye.setting.faceentry.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class HardwareSupportUtil {
    public static boolean supportCamera(Context context, int expectedFaceType) {
        // True only when the requested facing is front or back and the matching system feature
        // exists; any other facing value gives false.
        return (expectedFaceType == Camera.CameraInfo.CAMERA_FACING_FRONT && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                || (expectedFaceType == Camera.CameraInfo.CAMERA_FACING_BACK && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA));
    }

    /**
     * 获取最小的图像高宽
     *
     * @param camera 已注册的相机
     * @return 返回最小的
     */
    public static Camera.Size getMinSupportCameraSize(Camera camera) {
        List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
        if (supportedPictureSizes.isEmpty()) {
            return null;
        } else if (supportedPictureSizes.size() == 1) {
            return supportedPictureSizes.get(0);
        }
        // Scans for the smallest width and keeps the first match on ties; heights are not
        // compared, so the chosen size is the narrowest, not necessarily the smallest in area. An
        // empty list gives null.
        int minPos = 0;
        int minLength = supportedPictureSizes.get(0).width;
        for (int i = 0; i < supportedPictureSizes.size(); i++) {
            if (supportedPictureSizes.get(i).width < minLength) {
                minPos = i;
                minLength = supportedPictureSizes.get(i).width;
            }
        }
        return supportedPictureSizes.get(minPos);
    }

    /**
     * 获取旋转角度
     *
     * @param activity 当前Activity
     * @return 屏幕旋转角度
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Surface rotation constants become degrees, e.g. ROTATION_90 gives 90; any unlisted value
        // falls back to 0.
        return 0;
    }
}
