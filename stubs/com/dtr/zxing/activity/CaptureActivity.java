/*
 * Stand-in for the zxing-based QR scanner screen (com.dtr.zxing.activity.CaptureActivity). There is
 * no phone camera here: the code is read from a picture file of it (decoded with zxing), or its
 * text is typed in, and OK returns that text to the caller as RESULT_OK with the extra
 * "core_result", as the scanner does. Back or Cancel returns RESULT_CANCELED with no data.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {
	public static final String RESULT = "core_result";

	private EditText mCode;
	private EditText mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("Scan QR code: enter the text of the code");
		root.addView(title);

		mCode = new EditText(this);
		mCode.setHint("code text");
		root.addView(mCode);

		mImage = new EditText(this);
		mImage.setHint("or a picture file of the code (path)");
		root.addView(mImage);

		Button read = new Button(this);
		read.setText("Read picture");
		read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = decode(mImage.getText().toString().trim());
				if (text == null) {
					Toast.makeText(CaptureActivity.this, "No code found", Toast.LENGTH_SHORT).show();
				} else {
					mCode.setText(text);
				}
			}
		});
		root.addView(read);

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mCode.getText().toString().trim();
				if (text.isEmpty()) {
					return;
				}
				Intent data = new Intent();
				data.putExtra(RESULT, text);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(ok);

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancel);
		setContentView(root);
	}

	/** The text of the QR (or other) code in the picture at path, or null. */
	static String decode(String path) {
		Bitmap bitmap;
		try {
			byte[] data = path.isEmpty() ? null : java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
			bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (java.io.IOException e) {
			bitmap = null;
		}
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
					.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
