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
	// screens
	// Account password reset, password change and binding a phone or email, for ForgetPasswordActivity,
	// ModifyUserPwdActivity, BindngPhoneActivity and CancelAccountActivity. Replies: 5030 code sent for a
	// reset, 5031 password reset (str = the account name), 5032 password changed, 5033 code sent for
	// binding, 5034 bound, 5035 code sent for cancelling the account.
	public static final int EE_ACCOUNT_NOT_EXIST = -213702;
	public static final int EE_ACCOUNT_PASSWORD_ERROR = -213703;
	public static final int EE_ACCOUNT_CONTACT_BOUND = -213707;

	/** The account name whose phone or email is contact, or null. */
	private static String accountOf(JSONObject accounts, String contact) {
		java.util.Iterator<String> names = accounts.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONObject a = accounts.optJSONObject(name);
			if (a != null && (contact.equals(a.optString("phone")) || contact.equals(a.optString("email")))) {
				return name;
			}
		}
		return null;
	}

	/** Sends a code to the phone or email of an account, for resetting its password. */
	public static void SysSendCodeForResetPwd(int user, String contact, int seq) {
		if (contact == null || accountOf(load(ACCOUNTS), contact) == null) {
			post(user, 5030, EE_ACCOUNT_NOT_EXIST, 0, seq, "", null);
			return;
		}
		sendCode(user, contact, seq, 5030);
	}

	/** Checks the code sent to contact and sets the new password of that account. */
	public static void SysResetPwdByCode(int user, String contact, String code, String newPwd, int seq) {
		JSONObject accounts = load(ACCOUNTS);
		String name = contact == null ? null : accountOf(accounts, contact);
		if (name == null) {
			post(user, 5031, EE_ACCOUNT_NOT_EXIST, 0, seq, "", null);
			return;
		}
		if (newPwd == null || newPwd.isEmpty()) {
			post(user, 5031, EE_ACCOUNT_PARAM_ERROR, 0, seq, "", null);
			return;
		}
		if (!useCode(contact, code)) {
			post(user, 5031, EE_ACCOUNT_VERIFY_CODE_ERROR, 0, seq, "", null);
			return;
		}
		setField(accounts, name, "password", newPwd);
		post(user, 5031, 0, 0, seq, name, null);
	}

	/** Changes the password of an account, given its present one. */
	public static void SysChangeUserPwd(int user, String userName, String oldPwd, String newPwd, int seq) {
		JSONObject accounts = load(ACCOUNTS);
		int ret = checkAccount(accounts, userName, oldPwd);
		if (ret == 0 && (newPwd == null || newPwd.isEmpty())) {
			ret = EE_ACCOUNT_PARAM_ERROR;
		}
		if (ret == 0) {
			setField(accounts, userName, "password", newPwd);
		}
		post(user, 5032, ret, 0, seq, "", null);
	}

	/** Sends a code to a phone or email that no account holds yet, for binding it. */
	public static void SysSendBindingCode(int user, String contact, int seq) {
		if (contact != null && accountOf(load(ACCOUNTS), contact) != null) {
			post(user, 5033, EE_ACCOUNT_CONTACT_BOUND, 0, seq, "", null);
			return;
		}
		sendCode(user, contact, seq, 5033);
	}

	/** Binds a phone or email (an email has an @) to an account, with the code sent to it. */
	public static void SysBindingContact(int user, String userName, String pwd, String contact, String code, int seq) {
		JSONObject accounts = load(ACCOUNTS);
		int ret = checkAccount(accounts, userName, pwd);
		if (ret == 0 && (contact == null || contact.isEmpty())) {
			ret = EE_ACCOUNT_PARAM_ERROR;
		} else if (ret == 0 && accountOf(accounts, contact) != null) {
			ret = EE_ACCOUNT_CONTACT_BOUND;
		} else if (ret == 0 && !useCode(contact, code)) {
			ret = EE_ACCOUNT_VERIFY_CODE_ERROR;
		}
		if (ret == 0) {
			setField(accounts, userName, contact.contains("@") ? "email" : "phone", contact);
		}
		post(user, 5034, ret, 0, seq, "", null);
	}

	/** Sends a code to the phone or email of an account, to confirm cancelling it. */
	public static void SysSendCancellationCode(int user, String contact, int seq) {
		if (contact == null || accountOf(load(ACCOUNTS), contact) == null) {
			post(user, 5035, EE_ACCOUNT_NOT_EXIST, 0, seq, "", null);
			return;
		}
		sendCode(user, contact, seq, 5035);
	}

	private static int checkAccount(JSONObject accounts, String userName, String pwd) {
		JSONObject a = userName == null ? null : accounts.optJSONObject(userName);
		if (a == null) {
			return EE_ACCOUNT_NOT_EXIST;
		}
		return a.optString("password").equals(pwd) ? 0 : EE_ACCOUNT_PASSWORD_ERROR;
	}

	/** True if code is the one last sent to contact; it is then used up. */
	private static boolean useCode(String contact, String code) {
		JSONObject codes = load(CODES);
		if (code == null || code.isEmpty() || !code.equals(codes.optString(contact))) {
			return false;
		}
		codes.remove(contact);
		save(CODES, codes);
		return true;
	}

	private static void setField(JSONObject accounts, String name, String key, String value) {
		try {
			accounts.getJSONObject(name).put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		save(ACCOUNTS, accounts);
	}
}
