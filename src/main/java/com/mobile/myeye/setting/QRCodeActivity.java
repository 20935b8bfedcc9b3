/*
 * Displays the text passed in the "code" extra both as plain text and as a 480 by 480 QR image
 * built by encode. With no text the screen closes at once. When the QR writer rejects the text,
 * only the text is shown, followed by a not-supported note. The back button closes the screen, and
 * SDK results are ignored.
 */
package com.mobile.myeye.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;

/**
 * Shows a text (extra "code", the device serial from DevAboutActivity) as a QR code, so another
 * phone can add the device by scanning it.
 */
public class QRCodeActivity extends BaseActivity {
	/**
	 * Width and height in pixels of both the requested module matrix and the bitmap, so each
	 * matrix cell read below becomes exactly one pixel.
	 */
	private static final int SIZE = 480;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcode);
		((TextView) findViewById(R.id.tv_config_title)).setText(FunSDK.TS("SerialNumber2"));
		String code = getIntent().getStringExtra("code");
		if (code == null || code.isEmpty()) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_qrcode)).setText(code);
		try {
			((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(encode(code));
		} catch (WriterException e) {
			((TextView) findViewById(R.id.tv_qrcode)).setText(code + "\n" + FunSDK.TS("Not_support"));
		}
	}

	/** The QR code of text as a black-on-white bitmap. */
	static Bitmap encode(String text) throws WriterException {
		// The matrix is requested at SIZE by SIZE, and the loop below reads only that area.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int[] pixels = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Row-major index: pixel (x, y) lands at y * SIZE + x, e.g. (3, 2) goes to 963,
				// which is the layout createBitmap expects with a stride of SIZE.
				pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.iv_qrcode_back) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
}
