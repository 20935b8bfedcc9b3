/*
 * Sends a local picture to the storage server in two chained asynchronous requests: a GET for a
 * token, then, from that request's callback, a PUT of the file carrying the token. The server base
 * URL is read from the settings each time a request is built. One instance is kept per application
 * context, and its single OkHttpClient serves every call.
 */
package com.mobile.myeye.manager.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads captured face pictures to the app's object storage. Storage wants a short-lived upload
 * token, asked for before each upload. The storage server is the one the "http_server" setting
 * points at (by default the stand-in server on this machine): GET /oss/token gives
 * {"token":...}, PUT /oss/upload/&lt;file name&gt;?token=... stores the file.
 */
public class OSSManager {
	private static final String TAG = "OSSManager";
	private static OSSManager sInstance;

	private Context mContext;
	private OkHttpClient mClient = new OkHttpClient();

	private OSSManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized OSSManager getInstance(Context context) {
		// one per application: a new application (a new process, or a test) gets its own
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new OSSManager(context);
		}
		return sInstance;
	}

	private String server() {
		// This is read on each request, so the token request and the upload each use the setting's
		// value at the moment they are built.
		return SPUtil.getInstance(mContext).getSettingParam("http_server", MyUtils.DEFAULT_HTTP_SERVER);
	}

	/** Gets a fresh token, then uploads the file at path with it; both run off the main thread. */
	public void refreshTokenAndUpload(final String path) {
		final File file = new File(path);
		// This check runs on the caller's thread before any network use, so a directory or a
		// missing path stops here with only a log line.
		if (!file.isFile()) {
			Log.e(TAG, "no file to upload: " + path);
			return;
		}
		Request request = new Request.Builder().url(server() + "/oss/token").build();
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "token request failed", e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A response body can be read only once, so it is kept in body for the failure
				// log.
				String body = response.body().string();
				// An error status skips parsing, which leaves json and token null. A body without
				// a "token" key also gives a null token.
				JSONObject json = response.isSuccessful() ? JSON.parseObject(body) : null;
				String token = json == null ? null : json.getString("token");
				if (token == null) {
					Log.e(TAG, "no token: " + body);
					return;
				}
				// This runs on OkHttp's callback thread, and only after a token has come back.
				upload(file, token);
			}
		});
	}

	private void upload(File file, String token) {
		// The file's bytes are read when the request is sent, not here.
		RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
		Request request = new Request.Builder()
				.url(server() + "/oss/upload/" + file.getName() + "?token=" + token).put(body).build();
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "upload failed", e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.i(TAG, "upload " + response.code() + " " + response.body().string());
			}
		});
	}
}
