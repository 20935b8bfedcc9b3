/*
 * Stand-in for WeChat's sign-in confirmation page (part of the WeChat app, reached through the
 * WeChat Open SDK). The user gives the WeChat account name and confirms; WeChat then hands the app
 * a one-time authorization code, which the account cloud exchanges for the user's openid. The
 * codes given are kept in files/standin/wechat_codes.json under the app's files dir
 * ({code: {"openid", "nickname"}}, the same openid for the same name), where the cloud stand-in
 * reads them. Cancel answers ERR_USER_CANCEL.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class WXAuthActivity extends Activity {
	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("WeChat: allow sign-in (" + getIntent().getStringExtra(WXAPIFactory.EXTRA_SCOPE) + ")");
		root.addView(title);
		mName = new EditText(this);
		mName.setHint("WeChat account name");
		root.addView(mName);
		Button ok = new Button(this);
		ok.setText("Allow");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mName.getText().toString().trim();
				if (!name.isEmpty()) {
					answer(BaseResp.ErrCode.ERR_OK, newCode(name));
				}
			}
		});
		root.addView(ok);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
			}
		});
		root.addView(cancel);
		setContentView(root);
	}

	/** A one-time code for the account, kept where the account cloud looks it up. */
	private String newCode(String name) {
		String code = UUID.randomUUID().toString().replace("-", "");
		// The openid depends only on the name, so one name gives the same openid for any app id,
		// while WeChat gives a user a different openid in each app.
		String openid = "o" + UUID.nameUUIDFromBytes(("wechat:" + name).getBytes(StandardCharsets.UTF_8)).toString()
				.replace("-", "").substring(0, 27);
		File dir = new File(getFilesDir(), "standin");
		dir.mkdirs();
		File file = new File(dir, "wechat_codes.json");
		try {
			JSONObject codes = file.exists()
					? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					: new JSONObject();
			// Codes are stored with no expiry time, while WeChat's authorization codes lapse after
			// ten minutes.
			codes.put(code, new JSONObject().put("openid", openid).put("nickname", name));
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(codes.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			Log.e("WeChat", "cannot keep the code", e);
		}
		return code;
	}

	/** Starts the app's WXEntryActivity with the answer, as WeChat does, and closes. */
	private void answer(int errCode, String code) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), entryActivity()));
		intent.putExtra(WXAPIFactory.EXTRA_COMMAND, SendAuth.COMMAND_SENDAUTH);
		intent.putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode);
		intent.putExtra(WXAPIFactory.EXTRA_CODE, code);
		intent.putExtra(WXAPIFactory.EXTRA_STATE, getIntent().getStringExtra(WXAPIFactory.EXTRA_STATE));
		startActivity(intent);
		finish();
	}

	/** The app's activity named wxapi.WXEntryActivity, the one WeChat answers to. */
	private String entryActivity() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			if (info.activities != null) {
				for (ActivityInfo a : info.activities) {
					if (a.name.endsWith(".wxapi.WXEntryActivity")) {
						return a.name;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("WeChat", "no package", e);
		}
		return getPackageName() + ".wxapi.WXEntryActivity";
	}
}
