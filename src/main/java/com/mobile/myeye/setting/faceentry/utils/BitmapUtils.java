/*
 * Decodes, downsizes and repacks Android bitmaps for a face-entry pipeline through static methods
 * that share no state. Decoding and sampling use one ratio rule, calculateInSampleSize, which
 * divides both image sides by the larger requested side and keeps the bigger rounded ratio. The
 * pixel helpers turn packed ARGB ints from getBitmapPixelsData into interleaved arrays of three
 * bytes per pixel, in RGB or BGR order, and back.
 */
package com.mobile.myeye.setting.faceentry.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.nio.ByteBuffer;

public class BitmapUtils {
    /**
     * 按480x720的目标尺寸采样解码图片文件
     *
     * @param path 图片文件路径
     * @return 解码后的Bitmap, 路径为空时返回null
     */
    public static Bitmap decodeBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first decode only fills outWidth and outHeight, so the sample size can be chosen
        // without allocating pixels; the flag is cleared again before the second, real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 720);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Both sides are divided by the larger requested side, so a 1920x1080 file against
            // 480x720 gives widthRatio round(2.67)=3 and heightRatio round(1.5)=2, and the larger
            // value, 3, is used.
            final float maxReqSize = (reqHeight > reqWidth ? reqHeight : reqWidth);
            final int heightRatio = Math.round(height / maxReqSize);
            final int widthRatio = Math.round(width / maxReqSize);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static int calculateInSampleSize(int actualWidth, int actualHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (actualHeight > reqHeight || actualWidth > reqWidth) {
            final float maxReqSize = (reqHeight > reqWidth ? reqHeight : reqWidth);
            final int heightRatio = Math.round(actualHeight / maxReqSize);
            final int widthRatio = Math.round(actualWidth / maxReqSize);

            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 将Bitmap转为argb的像素数组
     *
     * @param bitmap
     * @return
     */
    public static int[] getBitmapPixelsData(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            // A missing or recycled bitmap yields an empty array rather than null, so callers can
            // loop over the result without a check.
            return new int[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * 将Bitmap转为rgb565或rgba形式的byte数组
     *
     * @param bitmap
     * @return
     */
    public static byte[] getBitmapPixelsData2(Bitmap bitmap) {
        // Layout and size follow the bitmap's config, e.g. 2 bytes per pixel for RGB_565 and 4 for
        // ARGB_8888, since the raw pixel memory is copied as it is.
        int bytes = bitmap.getByteCount();
        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    /**
     * 根据argb数据获取其rgb结果数据
     *
     * @param colors ARGB数据
     * @return RGB数据
     */
    public static int[] argb2rgb(int[] colors) {
        int[] rgbColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            rgbColors[i] = Color.rgb(Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
        }
        return rgbColors;
    }

    /**
     * 将argb数据转为bgr数据
     *
     * @param colors 32位的argb数据
     * @return 24位的bgr数据
     */
    public static byte[] argb2bgr(int[] colors) {
        byte[] bgrArray = new byte[colors.length * 3];
        for (int i = 0, l = colors.length; i < l; i++) {
            bgrArray[i * 3] = (byte) Color.blue(colors[i]);
            bgrArray[i * 3 + 1] = (byte) Color.green(colors[i]);
            bgrArray[i * 3 + 2] = (byte) Color.red(colors[i]);
        }
        return bgrArray;
    }

    /**
     * 将RGB数组翻转为BGR
     *
     * @param colorRGBArray RGB数据
     * @return BGR数据
     */
    public static byte[] rgb2bgr(byte[] colorRGBArray) {
        byte[] bgr = new byte[colorRGBArray.length];
        // Only whole 3-byte groups are swapped; if the length is not divisible by 3, the trailing
        // bytes of the result stay 0.
        for (int i = 0; i < colorRGBArray.length / 3; i++) {
            bgr[3 * i + 2] = colorRGBArray[3 * i];
            bgr[3 * i + 1] = colorRGBArray[3 * i + 1];
            bgr[3 * i] = colorRGBArray[3 * i + 2];
        }
        return bgr;
    }

    /**
     * 将ARGB转为RGB并翻转
     *
     * @param colorARGBArray ARGB数据
     * @return 翻转RGB数据
     */
    public static byte[] argb2bgr(byte[] colorARGBArray) {
        // Each 4-byte group has its first byte skipped as alpha and its last three reversed, so
        // bytes A,R,G,B become B,G,R; the output is three quarters of the input length.
        byte[] bgr = new byte[colorARGBArray.length * 3 / 4];
        for (int i = 0; i < colorARGBArray.length / 4; i++) {
            bgr[3 * i] = colorARGBArray[4 * i + 3];
            bgr[3 * i + 1] = colorARGBArray[4 * i + 2];
            bgr[3 * i + 2] = colorARGBArray[4 * i + 1];
        }
        return bgr;
    }

    /**
     * 根据argb像素数组生成RGB的byte数组
     *
     * @param pixels
     * @return
     */
    public static byte[] pixels2rgb(int[] pixels) {
        byte[] pixelRGBData = new byte[pixels.length * 3];
        for (int i = 0, l = pixels.length; i < l; i++) {
            final int clr = pixels[i];
            pixelRGBData[i * 3] = (byte) Color.red(clr);
            pixelRGBData[i * 3 + 1] = (byte) Color.green(clr);
            pixelRGBData[i * 3 + 2] = (byte) Color.blue(clr);
        }
        return pixelRGBData;
    }

    /**
     * 根据RGB24位byte数组生成ARGB的像素数组
     *
     * @param rgbBytes
     * @return
     */
    public static int[] rgb2pixel(byte[] rgbBytes) {
        int[] pixels = new int[rgbBytes.length / 3];
        for (int i = 0, l = pixels.length; i < l; i++) {
            // Masking with 0xFF undoes Java's sign extension of bytes, so a stored byte -1 becomes
            // channel value 255 instead of a negative int.
            pixels[i] = Color.rgb(rgbBytes[i * 3] & 0xFF, rgbBytes[i * 3 + 1] & 0xFF, rgbBytes[i * 3 + 2] & 0xFF);
        }
        return pixels;
    }

    /**
     * 根据缩放比例修改大小
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        if (scale < 1) {
            return bitmap;
        }
        int dstWidth = (int) (bitmap.getWidth() / scale);
        int dstHeight = (int) (bitmap.getHeight() / scale);
        // When either side would drop below 200, the scale is recomputed from the width alone, so
        // a 1000x800 bitmap at scale 8 (125x100) gets scale 5 and becomes 200x160; a source
        // narrower than 200 is enlarged this way.
        if (dstWidth < 200 || dstHeight < 200) {
            scale = bitmap.getWidth() * 1.0f / 200;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1 / scale, 1 / scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 将bitmap使用像素采样的方法收集并返回答应宽度和高度的argb数组. 依据假定的标准宽度(比如通常的屏幕宽度)对bitmap进行采样
     */
    public static int[] bitmapPixelsCollect(Bitmap bitmap, int reqWidth, int reqHeight) {
        int[] bitmapPixelsData = BitmapUtils.getBitmapPixelsData(bitmap);
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        final int reSampleRadio = BitmapUtils.calculateInSampleSize(bitmapWidth, bitmapHeight, reqWidth, reqHeight);
        // One pixel is kept per ratio-by-ratio block, starting at ratio/2 to hit each block's
        // centre. For a 2000x1500 bitmap against 480x720 the ratio is 3 and the array holds
        // 3000000/3/3 = 333333 entries, yet the loops visit 500 rows x 667 columns = 333500
        // points, so the k check drops the last 167. The result is a flat row-major stream whose
        // row width is not returned.
        int[] reSampleData = new int[bitmapPixelsData.length / reSampleRadio / reSampleRadio];
        for (int row = reSampleRadio / 2, k = 0; row < bitmapHeight; row += reSampleRadio) {
            for (int col = reSampleRadio / 2; col < bitmapWidth; col += reSampleRadio) {
                if (k < reSampleData.length) {
                    reSampleData[k++] = bitmapPixelsData[row * bitmapWidth + col];
                }
            }
        }
        return reSampleData;
    }
}
