/*
 * Stand-in for the Facebook sign-in screen (the Facebook SDK's com.facebook.FacebookActivity). The
 * user gives the Facebook account name; the screen answers as Facebook would: RESULT_OK with the
 * account's id (the same id for the same name), its name and a new access token, or
 * RESULT_CANCELED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookActivity extends Activity {
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";

	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("Log in with Facebook (" + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS) + ")");
		root.addView(title);
		mName = new EditText(this);
		mName.setHint("Facebook account name");
		root.addView(mName);
		Button ok = new Button(this);
		ok.setText("Continue");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mName.getText().toString().trim();
				if (name.isEmpty()) {
					return;
				}
				// Facebook assigns user ids; here the id is this name-based UUID's top 64 bits
				// with the sign bit cleared, so one name always gives the same positive id.
				UUID id = UUID.nameUUIDFromBytes(("facebook:" + name).getBytes(StandardCharsets.UTF_8));
				Intent data = new Intent();
				data.putExtra(EXTRA_USER_ID, Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE));
				data.putExtra(EXTRA_USER_NAME, name);
				data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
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
