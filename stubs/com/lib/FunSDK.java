/*
 * Stand-in for the vendor's device SDK (com.lib.FunSDK). The cameras and the account cloud behind
 * it are plain stand-ins: the cloud's state (accounts, codes sent) is kept in a JSON file under the
 * app's files dir, and every call answers by posting a Message to the main looper for the
 * IFunSDKResult registered with RegUser: msg.what the message number, msg.arg1 the result
 * (negative = error code), msg.arg2 extra, MsgContent.seq the caller's seq.
 */
package com.lib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FunSDK {
	static final String TAG = "FunSDK";

	// Error numbers, as the callers test them.
	public static final int EE_ACCOUNT_USER_EXIST = -213706;
	public static final int EE_ACCOUNT_VERIFY_CODE_ERROR = -213705;
	public static final int EE_ACCOUNT_SEND_CODE_FAILED = -214405;
	public static final int EE_ACCOUNT_PARAM_ERROR = -213700;
	public static final int EE_NOT_INIT = -100000;

	private static final Map<Integer, IFunSDKResult> sUsers = new HashMap<Integer, IFunSDKResult>();
	private static int sNextUser = 1;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final Map<Integer, String> sStrAttr = new HashMap<Integer, String>();
	private static final Map<Integer, Integer> sIntAttr = new HashMap<Integer, Integer>();
	private static String sServer = "";

	// ---------------------------------------------------------------- core

	public static synchronized int RegUser(IFunSDKResult user) {
		int id = sNextUser++;
		sUsers.put(id, user);
		return id;
	}

	public static synchronized void UnRegUser(int id) {
		sUsers.remove(id);
	}

	/** The text for key from the language data; none is shipped, so the key itself. */
	public static String TS(String key) {
		return key;
	}

	public static void SetFunStrAttr(int attr, String value) {
		sStrAttr.put(attr, value);
	}

	public static String GetFunStrAttr(int attr) {
		String v = sStrAttr.get(attr);
		return v == null ? "" : v;
	}

	public static void SetIntAttr(int user, int attr, int value) {
		sIntAttr.put(attr, value);
	}

	/** Posts a result to the user id later on the main looper, never inside the call. */
	static void post(final int user, final int what, final int arg1, final int arg2, final int seq, final String str,
			final byte[] data) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				IFunSDKResult target;
				synchronized (FunSDK.class) {
					target = sUsers.get(user);
				}
				if (target == null) {
					return;
				}
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				target.OnFunSDKResult(msg, new MsgContent(seq, str, data, 0));
			}
		});
	}

	/** The folder of the stand-in cloud and devices, under the app's files dir. */
	static File dataDir() {
		Application app = android.app.ActivityThread.currentApplication();
		File dir = new File(app.getFilesDir(), "standin");
		dir.mkdirs();
		return dir;
	}

	static JSONObject load(String name) {
		File f = new File(dataDir(), name);
		try {
			return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
					: new JSONObject();
		} catch (IOException | JSONException e) {
			Log.e(TAG, "unreadable " + f, e);
			return new JSONObject();
		}
	}

	static void save(String name, JSONObject json) {
		try (FileOutputStream out = new FileOutputStream(new File(dataDir(), name))) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + name, e);
		}
	}

	// ---------------------------------------------------------------- account cloud

	public static int SysInitNet(String servers, int port) {
		sServer = servers + ":" + port;
		return 0;
	}

	private static final String ACCOUNTS = "accounts.json";
	private static final String CODES = "codes.json";

	/** A new code for a phone or an email, kept and written to the log and to codes.txt, where a user can read it. */
	private static void sendCode(int user, String to, int seq, int what) {
		if (sServer.isEmpty()) {
			post(user, what, EE_NOT_INIT, 0, seq, "", null);
			return;
		}
		if (to == null || to.isEmpty()) {
			post(user, what, EE_ACCOUNT_SEND_CODE_FAILED, 0, seq, "", null);
			return;
		}
		String code = String.format("%06d", new SecureRandom().nextInt(1000000));
		JSONObject codes = load(CODES);
		try {
			codes.put(to, code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		save(CODES, codes);
		String line = "code " + code + " sent to " + to + "\n";
		Log.i(TAG, line.trim());
		try (FileOutputStream out = new FileOutputStream(new File(dataDir(), "codes.txt"), true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "cannot write codes.txt", e);
		}
		post(user, what, 0, 0, seq, "", null);
	}

	public static void SysSendPhoneMsg(int user, String userName, String phone, int seq) {
		sendCode(user, phone, seq, 5010);
	}

	public static void SysSendEmailCode(int user, String email, int seq) {
		sendCode(user, email, seq, 5041);
	}

	public static void SysCheckUserRegiste(int user, String name, int seq) {
		post(user, 5046, load(ACCOUNTS).has(name) ? EE_ACCOUNT_USER_EXIST : 0, 0, seq, "", null);
	}

	/** Registers with a code sent to a phone, or with no code and no phone. */
	public static void SysRegUserToXM(int user, String name, String pwd, String code, String phone, int seq) {
		post(user, 5011, register(name, pwd, code, phone, "phone"), 0, seq, "", null);
	}

	public static void SysRegisteByEmail(int user, String name, String pwd, String email, String code, int seq) {
		post(user, 5042, register(name, pwd, code, email, "email"), 0, seq, "", null);
	}

	private static int register(String name, String pwd, String code, String contact, String kind) {
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
			return EE_ACCOUNT_PARAM_ERROR;
		}
		JSONObject accounts = load(ACCOUNTS);
		if (accounts.has(name)) {
			return EE_ACCOUNT_USER_EXIST;
		}
		if (contact != null && !contact.isEmpty()) {
			JSONObject codes = load(CODES);
			if (code == null || !code.equals(codes.optString(contact))) {
				return EE_ACCOUNT_VERIFY_CODE_ERROR;
			}
			codes.remove(contact);
			save(CODES, codes);
		}
		try {
			JSONObject account = new JSONObject().put("password", pwd);
			if (contact != null && !contact.isEmpty()) {
				account.put(kind, contact);
			}
			accounts.put(name, account);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		save(ACCOUNTS, accounts);
		return 0;
	}

	// ---------------------------------------------------------------- login, device list and device configs (issue 3)
	// (the model-and-SDK work adds its calls here)

	// ---------------------------------------------------------------- media: live, playback, talk, download (issue 5)
	// (the media work adds its calls here)

	// ---------------------------------------------------------------- screens, panels and services (issue 6)
	// (the screens work adds its calls here)
}
