/*
 * Loads the stored log targets into three check boxes and two fields. On save it checks the server
 * only when server logging is on, writes the settings back, and restarts LoggingService so they
 * apply. Nothing here sends a request to the SDK.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.service.LoggingService;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.SPUtil;

/**
 * Where the SDK log goes, opened from the log viewer: to the screen (SP logging_ui, bit 1), to
 * the log file (logging_file, bit 2) and to a log server (logging_net, bit 4, at logging_server
 * and logging_port). Each setting holds its bit or 0, as LoggingService ORs them; saving restarts
 * the logging with them.
 */
public class LoggingSettingActivity extends BaseActivity {
	/**
	 * Each target stores its bit when on and 0 when off.
	 */
	private static final int LOG_UI = 1;
	private static final int LOG_FILE = 2;
	private static final int LOG_NET = 4;

	private CheckBox mUi;
	private CheckBox mFile;
	private CheckBox mNet;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_logging_setting);
		SPUtil sp = SPUtil.getInstance(this);
		mUi = (CheckBox) findViewById(R.id.logging_setting_ui);
		mFile = (CheckBox) findViewById(R.id.logging_setting_file);
		mNet = (CheckBox) findViewById(R.id.logging_setting_net);
		// The defaults are LoggingService's: screen and file on, server off.
		mUi.setChecked(sp.getSettingParam("logging_ui", LOG_UI) != 0);
		mFile.setChecked(sp.getSettingParam("logging_file", LOG_FILE) != 0);
		mNet.setChecked(sp.getSettingParam("logging_net", 0) != 0);
		// When nothing is saved yet, the default server and Define's default port fill the fields.
		SetValue(R.id.logging_setting_server, sp.getSettingParam("logging_server", "203.0.113.10"));
		SetValue(R.id.logging_setting_port, String.valueOf(sp.getSettingParam("logging_port", Define.DEFAULT_LOGGING_PORT)));
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.logging_setting_back:
			finish();
			break;
		case R.id.logging_setting_save:
			String server = GetEditText(R.id.logging_setting_server).trim();
			int port;
			try {
				// Text that is not a number becomes -1, so the range checks below treat it as
				// invalid.
				port = Integer.parseInt(GetEditText(R.id.logging_setting_port).trim());
			} catch (NumberFormatException e) {
				port = -1;
			}
			// Server and port are required only with server logging on; e.g. port 70000 with it on
			// stops the save, while with it off the save goes ahead.
			if (mNet.isChecked() && (server.isEmpty() || port <= 0 || port > 65535)) {
				Toast.makeText(this, FunSDK.TS("Logging_Server_Error"), Toast.LENGTH_SHORT).show();
				return;
			}
			SPUtil sp = SPUtil.getInstance(this);
			// Storing the bit itself rather than a boolean lets LoggingService OR the three into
			// one mask; e.g. screen and server on give 1 | 4 = 5.
			sp.setSettingParam("logging_ui", mUi.isChecked() ? LOG_UI : 0);
			sp.setSettingParam("logging_file", mFile.isChecked() ? LOG_FILE : 0);
			sp.setSettingParam("logging_net", mNet.isChecked() ? LOG_NET : 0);
			// A valid server or port is saved even with server logging off; an empty server or an
			// out-of-range port keeps the stored value.
			if (!server.isEmpty()) {
				sp.setSettingParam("logging_server", server);
			}
			if (port > 0 && port <= 65535) {
				sp.setSettingParam("logging_port", port);
			}
			// LoggingService sets the logging up again on every start command.
			startService(new Intent(this, LoggingService.class));
			Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// No SDK request is made here, so every message is ignored.
		return 0;
	}
}
