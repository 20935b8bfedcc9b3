/*
 * Replaces YuvImage.compressToJpeg: it reads the image's bytes as NV21, converts each pixel of the
 * requested rectangle to RGB, and compresses the resulting Bitmap as JPEG at the given quality
 * into out. The data is read as NV21 whatever format the image was created with.
 */
package com.mobile.myeye;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host's YuvImage: Robolectric has no JPEG encoder for camera frames (compressToJpeg gives
 * nothing). This one turns the NV21 region into pixels and compresses them as Bitmap does.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage {
	@RealObject
	private YuvImage mImage;

	@Implementation
	protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
		byte[] d = mImage.getYuvData();
		int w = mImage.getWidth(), h = mImage.getHeight();
		int[] px = new int[r.width() * r.height()];
		for (int y = r.top; y < r.bottom; y++) {
			for (int x = r.left; x < r.right; x++) {
				// NV21 stores w*h luma bytes, then one V,U byte pair per 2x2 block in rows of w
				// bytes; x&~1 picks the start of the pair. For w=4, h=4, pixel (3,2) reads V at
				// 16+4+2=22 and U at 23.
				int uv = w * h + (y / 2) * w + (x & ~1);
				// Bytes are masked to 0..255, and chroma is centred on zero before conversion;
				// clamp rounds each channel back into 0..255.
				float l = d[y * w + x] & 0xff, v = (d[uv] & 0xff) - 128, u = (d[uv + 1] & 0xff) - 128;
				px[(y - r.top) * r.width() + x - r.left] = Color.rgb(clamp(l + 1.402f * v), clamp(l - 0.344f * u - 0.714f * v),
						clamp(l + 1.772f * u));
			}
		}
		return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
	}

	private static int clamp(float c) {
		return Math.max(0, Math.min(255, Math.round(c)));
	}
}
