/*
 * Stand-in for the face detector library's result (com.xm.linke.face.FaceFeature). The phone
 * camera is a device here, so the detector is a plain one that computes from the frame: a face is
 * the bounding box of skin-toned pixels, and its feature is a small grey-level thumbnail of that
 * box, so two frames of the same face give close features.
 */
package com.xm.linke.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class FaceFeature {
	/** 0 a usable face; -2 a face cut by the frame edge (a wrong corner). */
	public int detectResult;
	/** Where the face is, in frame pixels. */
	public RectF faceRect;
	/** The face's feature: an 8x8 grey thumbnail scaled to length 1. */
	public float[] feature;

	private static final int SIDE = 8;

	/** The faces in a frame: none, or one (the skin-toned box, if it fills 2% of the frame). */
	public static FaceFeature[] detect(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int step = Math.max(1, Math.min(w, h) / 80);
		int left = w, top = h, right = -1, bottom = -1, count = 0, seen = 0;
		for (int y = 0; y < h; y += step) {
			for (int x = 0; x < w; x += step) {
				seen++;
				if (isSkin(frame.getPixel(x, y))) {
					count++;
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (count == 0 || count * 50 < seen) {
			return new FaceFeature[0];
		}
		FaceFeature face = new FaceFeature();
		face.faceRect = new RectF(left, top, right + 1, bottom + 1);
		boolean cut = left < step || top < step || right >= w - step || bottom >= h - step;
		face.detectResult = cut ? -2 : 0;
		face.feature = thumbnail(frame, face.faceRect);
		return new FaceFeature[] { face };
	}

	/** Cosine similarity of two features, 0 to 1. */
	public static float similarity(float[] a, float[] b) {
		if (a == null || b == null || a.length != b.length) {
			return 0;
		}
		double dot = 0, na = 0, nb = 0;
		for (int i = 0; i < a.length; i++) {
			dot += a[i] * b[i];
			na += a[i] * a[i];
			nb += b[i] * b[i];
		}
		return na == 0 || nb == 0 ? 0 : (float) Math.max(0, dot / Math.sqrt(na * nb));
	}

	private static boolean isSkin(int c) {
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
	}

	private static float[] thumbnail(Bitmap frame, RectF box) {
		float[] out = new float[SIDE * SIDE];
		double norm = 0;
		for (int j = 0; j < SIDE; j++) {
			for (int i = 0; i < SIDE; i++) {
				int x = (int) (box.left + (i + 0.5f) * box.width() / SIDE);
				int y = (int) (box.top + (j + 0.5f) * box.height() / SIDE);
				int c = frame.getPixel(Math.min(x, frame.getWidth() - 1), Math.min(y, frame.getHeight() - 1));
				float grey = (Color.red(c) * 0.299f + Color.green(c) * 0.587f + Color.blue(c) * 0.114f) / 255f;
				out[j * SIDE + i] = grey;
				norm += grey * grey;
			}
		}
		if (norm > 0) {
			float n = (float) Math.sqrt(norm);
			for (int k = 0; k < out.length; k++) {
				out[k] /= n;
			}
		}
		return out;
	}

	@Override
	public String toString() {
		return "FaceFeature{detectResult=" + detectResult + ", faceRect=" + faceRect + ", feature="
				+ (feature == null ? "null" : feature.length + " values") + "}";
	}
}
