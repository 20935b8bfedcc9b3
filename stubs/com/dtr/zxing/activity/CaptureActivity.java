/*
 * Stand-in for the zxing-based QR scanner screen (com.dtr.zxing.activity.CaptureActivity). There is
 * no phone camera here: the text a code holds is typed into the field, as the scanner would have
 * decoded it, and OK returns it to the caller as RESULT_OK with the extra "core_result". Back or
 * Cancel returns RESULT_CANCELED with no data.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	public static final String RESULT = "core_result";

	private EditText mCode;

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
}
