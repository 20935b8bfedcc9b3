/*
 * onStartCommand builds the target file and the HTTP call on the main thread, then runs the call
 * and copies the body on a new thread. The result toast and stopSelf are posted back to the main
 * thread through mHandler. mCall is shared: while it is set, further starts are turned away, and
 * onDestroy cancels it.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a new version of the app (start extra "url") into the update folder the SDK is given
 * at start (SetFunStrAttr 3, DEFAULT_PATH + "update"), then tells the user where it is. The main
 * screen stops it when it closes, which cancels a download under way.
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	private final OkHttpClient mClient = new OkHttpClient();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Call mCall;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		// mCall is never cleared, so once a download has started, every later start of this
		// instance is ignored.
		if (url == null || url.isEmpty() || mCall != null) {
			return START_NOT_STICKY;
		}
		String folder = FunSDK.GetFunStrAttr(3);
		// An empty attribute falls back to the default update folder.
		final File dir = new File(folder.isEmpty() ? MyEyeApplication.DEFAULT_PATH + "update" : folder);
		// The file takes the URL's last path segment, so "a/b/x.apk" gives "x.apk". A URL ending
		// in '/' gives an empty name and the file "update.apk".
		String name = url.substring(url.lastIndexOf('/') + 1);
		final File file = new File(dir, name.isEmpty() ? "update.apk" : name);
		mCall = mClient.newCall(new Request.Builder().get().url(url).build());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				dir.mkdirs();
				// try-with-resources closes the response, and with it the body, on every path.
				try (Response response = mCall.execute()) {
					if (response.isSuccessful() && response.body() != null) {
						try (InputStream in = response.body().byteStream();
								FileOutputStream out = new FileOutputStream(file)) {
							byte[] buf = new byte[8192];
							// read returns -1 at the end of the stream, which stops the loop.
							for (int n; (n = in.read(buf)) > 0;) {
								out.write(buf, 0, n);
							}
						}
						// done is set only after the whole body is copied and the file is closed.
						done = true;
					}
				} catch (IOException e) {
					Log.e(TAG, "download failed", e);
				}
				final boolean ok = done;
				// A failed or cancelled download deletes the partial file.
				if (!ok) {
					file.delete();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(UpdateService.this, ok ? FunSDK.TS("Download_Success") + ": " + file.getAbsolutePath()
								: FunSDK.TS("Download_Failed"), Toast.LENGTH_LONG).show();
						// stopSelf(startId) stops the service only if no later start has come in
						// since.
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cancelling makes the running call or its read fail, which ends the worker through the
		// IOException branch.
		if (mCall != null) {
			mCall.cancel();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
