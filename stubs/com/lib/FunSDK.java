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

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
	// The account cloud keeps, beside accounts.json: devlists.json (each account's devices),
	// binds.json (third-party identities bound to an account) and localpwd.json (device passwords
	// set on this phone). A local login keeps its list in the file given to SysInitLocal; AP mode
	// keeps its one device while it runs. The cameras are in StandinDevices.

	public static final int EE_ACCOUNT_NOT_EXIST = -213701;
	public static final int EE_ACCOUNT_PASSWORD_ERROR = -213702;
	public static final int EE_ACCOUNT_NOT_LOGIN = -214313;
	public static final int EE_ACCOUNT_WX_NOT_BIND = -604034;
	public static final int EE_ACCOUNT_FB_NOT_BIND = -604042;
	public static final int EE_ACCOUNT_DEV_EXIST = -604101;
	public static final int EE_ACCOUNT_DEV_NOT_EXIST = -604102;
	public static final int EE_ACCOUNT_CANCEL_NEED_CODE = -604302;

	private static final String DEVLISTS = "devlists.json";
	private static final String BINDS = "binds.json";
	private static final String LOCALPWD = "localpwd.json";
	private static final String SEEDED = "seeded.json";
	private static final int MODE_NONE = 0, MODE_NET = 1, MODE_LOCAL = 2, MODE_AP = 3;
	private static int sMode = MODE_NONE;
	private static String sAccount;
	private static String sLocalDb;
	private static JSONArray sApList = new JSONArray();
	/** A third-party identity ("wx:<id>") that logged in unbound, waiting for SysBindingAccount. */
	private static String sPendingIdentity;
	/** Where LogInit sends the SDK's log: bit 1 the registered user (what 1), 2 a file, 4 UDP to server:port. */
	private static int sLogUser = -1, sLogFlags, sLogPort;
	private static String sLogFile, sLogServer;
	private static java.util.concurrent.ExecutorService sLogNet;

	/** Posts with MsgContent.arg3 set (the command a device reply answers). */
	static void postEx(final int user, final int what, final int arg1, final int arg2, final int seq, final String str,
			final byte[] data, final int arg3) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				IFunSDKResult target;
				synchronized (FunSDK.class) {
					target = sUsers.get(user);
				}
				if (target != null) {
					Message msg = Message.obtain();
					msg.what = what;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					target.OnFunSDKResult(msg, new MsgContent(seq, str, data, arg3));
				}
			}
		});
	}

	static void postLater(long delayMs, final int user, final int what, final int arg1, final int arg2, final int seq,
			final String str) {
		runLater(delayMs, new Runnable() {
			@Override
			public void run() {
				post(user, what, arg1, arg2, seq, str, null);
			}
		});
	}

	static void runLater(long delayMs, Runnable r) {
		sHandler.postDelayed(r, delayMs);
	}

	static boolean isApMode() {
		return sMode == MODE_AP;
	}

	private static void log(String line) {
		Log.i(TAG, line);
		if ((sLogFlags & 1) != 0 && sLogUser >= 0) {
			post(sLogUser, 1, 0, 0, 0, line, null);
		}
		if ((sLogFlags & 2) != 0 && sLogFile != null) {
			try (FileOutputStream out = new FileOutputStream(sLogFile, true)) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				Log.e(TAG, "cannot write the log " + sLogFile, e);
			}
		}
		if ((sLogFlags & 4) != 0 && sLogServer != null && !sLogServer.isEmpty() && sLogPort > 0) {
			final byte[] b = line.getBytes(StandardCharsets.UTF_8);
			final String host = sLogServer;
			final int port = sLogPort;
			if (sLogNet == null) {
				sLogNet = java.util.concurrent.Executors.newSingleThreadExecutor();
			}
			sLogNet.execute(new Runnable() {
				@Override
				public void run() {
					try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
						s.send(new java.net.DatagramPacket(b, b.length, java.net.InetAddress.getByName(host), port));
					} catch (IOException e) {
						Log.w(TAG, "log not sent to " + host + ":" + port + ": " + e);
					}
				}
			});
		}
	}

	/** Opens the SDK's log: flags 1 to the registered user (message 1, str the line), 2 to file, 4 to server:port by UDP. */
	public static int LogInit(int user, String server, int port, String file, int flags) {
		sLogUser = user;
		sLogServer = server;
		sLogPort = port;
		sLogFile = file;
		sLogFlags = flags;
		log("log opened, flags " + flags);
		return 0;
	}

	public static int MyInitNetSDK() {
		sMode = MODE_NONE;
		sPendingIdentity = null;
		log("SDK started");
		return 0;
	}

	/** Ends the session: logged out of the account and of every device. */
	public static void MyUnInitNetSDK() {
		log("SDK stopped" + (sAccount == null ? "" : ", " + sAccount + " logged out"));
		sMode = MODE_NONE;
		sAccount = null;
		sLocalDb = null;
		sApList = new JSONArray();
		sPendingIdentity = null;
		StandinDevices.logoutAll();
	}

	/** Local login: the device list is kept in the file db. */
	public static int SysInitLocal(String db) {
		sMode = MODE_LOCAL;
		sLocalDb = db;
		sAccount = null;
		return 0;
	}

	/** AP mode: the phone is on a device's own Wi-Fi; the list holds what is added while it lasts. */
	public static int SysInitAsAPModle(String db) {
		sMode = MODE_AP;
		sLocalDb = null;
		sAccount = null;
		sApList = new JSONArray();
		return 0;
	}

	// ---- device lists

	private static JSONObject entry(SDBDeviceInfo info) {
		JSONObject e = new JSONObject();
		StandinDevices.put(e, "id", G.ToString(info.st_0_Devmac));
		StandinDevices.put(e, "name", G.ToString(info.st_1_Devname));
		StandinDevices.put(e, "user", G.ToString(info.st_4_loginName));
		StandinDevices.put(e, "password", G.ToString(info.st_5_loginPsw));
		StandinDevices.put(e, "port", info.st_6_nDMZTcpPort);
		StandinDevices.put(e, "type", info.st_7_nType);
		return e;
	}

	private static SDBDeviceInfo info(JSONObject e) {
		SDBDeviceInfo d = new SDBDeviceInfo();
		G.SetValue(d.st_0_Devmac, e.optString("id"));
		G.SetValue(d.st_1_Devname, e.optString("name"));
		G.SetValue(d.st_4_loginName, e.optString("user", "admin"));
		G.SetValue(d.st_5_loginPsw, e.optString("password"));
		d.st_6_nDMZTcpPort = e.optInt("port");
		d.st_7_nType = e.optInt("type");
		return d;
	}

	/** Accounts (and their devices) the data file brings, added once. */
	private static void seedAccounts() {
		JSONObject seeded = load(SEEDED);
		JSONObject seeds = StandinDevices.data().optJSONObject("accounts");
		if (seeds == null) {
			return;
		}
		JSONObject accounts = load(ACCOUNTS);
		JSONObject lists = load(DEVLISTS);
		boolean changed = false;
		for (java.util.Iterator<String> it = seeds.keys(); it.hasNext();) {
			String name = it.next();
			if (seeded.has(name) || accounts.has(name)) {
				continue;
			}
			JSONObject seed = seeds.optJSONObject(name);
			JSONObject account = new JSONObject();
			StandinDevices.put(account, "password", seed.optString("password"));
			if (seed.has("email")) {
				StandinDevices.put(account, "email", seed.optString("email"));
			}
			StandinDevices.put(accounts, name, account);
			JSONArray list = new JSONArray();
			JSONArray sns = seed.optJSONArray("devices");
			for (int i = 0; sns != null && i < sns.length(); i++) {
				JSONObject dev = StandinDevices.bySerial(sns.optString(i));
				if (dev != null) {
					JSONObject e = new JSONObject();
					StandinDevices.put(e, "id", dev.optString("serial"));
					StandinDevices.put(e, "name", dev.optString("name"));
					StandinDevices.put(e, "user", dev.optString("user", "admin"));
					StandinDevices.put(e, "password", dev.optString("password"));
					StandinDevices.put(e, "port", 0);
					StandinDevices.put(e, "type", dev.optInt("type"));
					list.put(e);
				}
			}
			StandinDevices.put(lists, name, list);
			StandinDevices.put(seeded, name, true);
			changed = true;
		}
		if (changed) {
			save(ACCOUNTS, accounts);
			save(DEVLISTS, lists);
			save(SEEDED, seeded);
		}
	}

	/** The device list of the session (account, local file or AP), or null when nobody is logged in. */
	private static JSONArray sessionList() {
		if (sMode == MODE_NET && sAccount != null) {
			JSONArray a = load(DEVLISTS).optJSONArray(sAccount);
			return a == null ? new JSONArray() : a;
		}
		if (sMode == MODE_LOCAL && sLocalDb != null) {
			File f = new File(sLocalDb);
			try {
				return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
						.optJSONArray("devices") : new JSONArray();
			} catch (IOException | JSONException e) {
				Log.e(TAG, "unreadable local device list " + f, e);
				return new JSONArray();
			}
		}
		return sMode == MODE_AP ? sApList : null;
	}

	private static void saveSessionList(JSONArray list) {
		if (sMode == MODE_NET && sAccount != null) {
			JSONObject lists = load(DEVLISTS);
			StandinDevices.put(lists, sAccount, list);
			save(DEVLISTS, lists);
		} else if (sMode == MODE_LOCAL && sLocalDb != null) {
			File f = new File(sLocalDb);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			JSONObject o = new JSONObject();
			StandinDevices.put(o, "devices", list);
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(o.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				Log.e(TAG, "cannot write " + f, e);
			}
		} else if (sMode == MODE_AP) {
			sApList = list;
		}
	}

	private static int indexOf(JSONArray list, String devId) {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optJSONObject(i).optString("id").equalsIgnoreCase(devId)) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] listBytes(JSONArray list) {
		SDBDeviceInfo[] infos = new SDBDeviceInfo[list.length()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = info(list.optJSONObject(i));
		}
		return infos.length == 0 ? null : G.ObjToBytes(infos);
	}

	/**
	 * The user and password the SDK logs into a device with: those set on this phone
	 * (DevSetLocalPwd), else those of the session's list, else admin and no password.
	 */
	static String[] credentials(String devId) {
		JSONObject local = load(LOCALPWD).optJSONObject(devId);
		if (local != null) {
			return new String[] { local.optString("user", "admin"), local.optString("password") };
		}
		JSONArray list = sessionList();
		int i = indexOf(list, devId);
		if (i >= 0) {
			JSONObject e = list.optJSONObject(i);
			return new String[] { e.optString("user", "admin"), e.optString("password") };
		}
		return new String[] { "admin", "" };
	}

	public static void DevSetLocalPwd(String devId, String user, String pwd) {
		JSONObject all = load(LOCALPWD);
		JSONObject e = new JSONObject();
		StandinDevices.put(e, "user", user == null ? "admin" : user);
		StandinDevices.put(e, "password", pwd == null ? "" : pwd);
		StandinDevices.put(all, devId, e);
		save(LOCALPWD, all);
	}

	/** The password set on this phone for the device, or "" when none was. */
	public static String DevGetLocalPwd(String devId) {
		JSONObject e = load(LOCALPWD).optJSONObject(devId);
		return e == null ? "" : e.optString("password");
	}

	/** Hex MD5 of a password, the form devices keep and compare. */
	public static String DevMD5Encrypt(String pwd) {
		return StandinDevices.md5(pwd);
	}

	// ---- login

	private static int accountId(JSONObject accounts, String name) {
		JSONObject a = accounts.optJSONObject(name);
		if (!a.has("id")) {
			int max = 0;
			for (java.util.Iterator<String> it = accounts.keys(); it.hasNext();) {
				JSONObject o = accounts.optJSONObject(it.next());
				max = Math.max(max, o == null ? 0 : o.optInt("id"));
			}
			StandinDevices.put(a, "id", max + 1);
			save(ACCOUNTS, accounts);
		}
		return a.optInt("id");
	}

	/**
	 * Login and device list (5000): by account (name and password), or, with neither, the local or
	 * AP list. Success: arg1 the account's number (0 for local), arg2 the count, pData the list as
	 * SDBDeviceInfo structs (G.ObjToBytes).
	 */
	public static void SysGetDevList(int user, String name, String pwd, int seq) {
		if ((name == null || name.isEmpty()) && (pwd == null || pwd.isEmpty())) {
			JSONArray list = sMode == MODE_LOCAL || sMode == MODE_AP ? sessionList() : null;
			if (list == null) {
				post(user, 5000, EE_ACCOUNT_PARAM_ERROR, 0, seq, "", null);
				return;
			}
			log("local device list, " + list.length() + " devices");
			post(user, 5000, 0, list.length(), seq, "", listBytes(list));
			return;
		}
		if (sServer.isEmpty()) {
			post(user, 5000, EE_NOT_INIT, 0, seq, "", null);
			return;
		}
		seedAccounts();
		JSONObject accounts = load(ACCOUNTS);
		JSONObject account = accounts.optJSONObject(name);
		if (account == null) {
			post(user, 5000, EE_ACCOUNT_NOT_EXIST, 0, seq, "", null);
			return;
		}
		if (!account.optString("password").equals(pwd)) {
			post(user, 5000, EE_ACCOUNT_PASSWORD_ERROR, 0, seq, "", null);
			return;
		}
		loginAccount(user, accounts, name, seq, "");
	}

	private static void loginAccount(int user, JSONObject accounts, String name, int seq, String str) {
		sMode = MODE_NET;
		sAccount = name;
		JSONArray list = sessionList();
		log(name + " logged in, " + list.length() + " devices");
		post(user, 5000, accountId(accounts, name), list.length(), seq, str, listBytes(list));
	}

	private static final String WECHAT_CODES = "wechat_codes.json";
	public static final int EE_ACCOUNT_WX_CODE_INVALID = -604035;

	/**
	 * Login by a third-party identity: WeChat ("wx") gives a one-time code, exchanged for the user's
	 * openid through wechat_codes.json (where the WeChat stand-in keeps the codes it gives); Facebook
	 * ("fb_<token>") gives the user's id. An identity bound to no account is refused with -604034
	 * (WeChat) / -604042 (Facebook) and waits for SysBindingAccount.
	 */
	public static void SysGetDevListEx(int user, String id, String type, int timeout, int seq) {
		if (sServer.isEmpty()) {
			post(user, 5000, EE_NOT_INIT, 0, seq, "", null);
			return;
		}
		if (id == null || id.isEmpty() || type == null || type.isEmpty()) {
			post(user, 5000, EE_ACCOUNT_PARAM_ERROR, 0, seq, "", null);
			return;
		}
		seedAccounts();
		String ident;
		String nick = "";
		if (type.startsWith("fb")) {
			ident = "fb:" + id;
		} else {
			JSONObject codes = load(WECHAT_CODES);
			JSONObject given = codes.optJSONObject(id);
			if (given == null) {
				post(user, 5000, EE_ACCOUNT_WX_CODE_INVALID, 0, seq, "", null);
				return;
			}
			codes.remove(id);
			save(WECHAT_CODES, codes);
			ident = type + ":" + given.optString("openid");
			nick = given.optString("nickname");
		}
		String name = load(BINDS).optString(ident, null);
		JSONObject accounts = load(ACCOUNTS);
		if (name == null || !accounts.has(name)) {
			sPendingIdentity = ident;
			post(user, 5000, ident.startsWith("fb:") ? EE_ACCOUNT_FB_NOT_BIND : EE_ACCOUNT_WX_NOT_BIND, 0, seq, "", null);
			return;
		}
		String pwd = accounts.optJSONObject(name).optString("password");
		loginAccount(user, accounts, name, seq, "name=" + (nick.isEmpty() ? name : nick) + ";uaes=" + name + ";paes="
				+ pwd + ";sysUserName=" + name);
	}

	/**
	 * Binds the waiting third-party identity (8504): to the account name/pwd, or, with no name
	 * ("Skip"), to a new account made for it.
	 */
	public static void SysBindingAccount(int user, String name, String pwd, int seq) {
		if (sPendingIdentity == null) {
			post(user, 8504, EE_ACCOUNT_PARAM_ERROR, 0, seq, "", null);
			return;
		}
		JSONObject accounts = load(ACCOUNTS);
		if (name == null || name.isEmpty()) {
			name = sPendingIdentity.replace(':', '_');
			if (!accounts.has(name)) {
				JSONObject account = new JSONObject();
				StandinDevices.put(account, "password", Long.toHexString(new SecureRandom().nextLong()));
				StandinDevices.put(accounts, name, account);
				save(ACCOUNTS, accounts);
			}
		} else {
			JSONObject account = accounts.optJSONObject(name);
			if (account == null) {
				post(user, 8504, EE_ACCOUNT_NOT_EXIST, 0, seq, "", null);
				return;
			}
			if (!account.optString("password").equals(pwd)) {
				post(user, 8504, EE_ACCOUNT_PASSWORD_ERROR, 0, seq, "", null);
				return;
			}
		}
		JSONObject binds = load(BINDS);
		StandinDevices.put(binds, sPendingIdentity, name);
		save(BINDS, binds);
		log(sPendingIdentity + " bound to " + name);
		sPendingIdentity = null;
		post(user, 8504, 0, 0, seq, name, null);
	}

	/**
	 * The account's details (5049, str {"data":{"username","phone","mail","authorizes":{"wxbind"}}}):
	 * of name/pwd, or with no name of the account logged in.
	 */
	public static void SysGetUerInfo(int user, String name, String pwd, int seq) {
		JSONObject accounts = load(ACCOUNTS);
		if (name == null || name.isEmpty()) {
			if (sMode != MODE_NET || sAccount == null) {
				post(user, 5049, EE_ACCOUNT_NOT_LOGIN, 0, seq, "", null);
				return;
			}
			name = sAccount;
		} else if (accounts.optJSONObject(name) == null) {
			post(user, 5049, EE_ACCOUNT_NOT_EXIST, 0, seq, "", null);
			return;
		} else if (!accounts.optJSONObject(name).optString("password").equals(pwd)) {
			post(user, 5049, EE_ACCOUNT_PASSWORD_ERROR, 0, seq, "", null);
			return;
		}
		JSONObject account = accounts.optJSONObject(name);
		boolean wx = false;
		JSONObject binds = load(BINDS);
		for (java.util.Iterator<String> it = binds.keys(); it.hasNext();) {
			String k = it.next();
			wx |= k.startsWith("wx:") && name.equals(binds.optString(k));
		}
		JSONObject data = new JSONObject();
		StandinDevices.put(data, "username", name);
		StandinDevices.put(data, "phone", account == null ? "" : account.optString("phone"));
		StandinDevices.put(data, "mail", account == null ? "" : account.optString("email"));
		JSONObject auth = new JSONObject();
		StandinDevices.put(auth, "wxbind", wx);
		StandinDevices.put(data, "authorizes", auth);
		JSONObject root = new JSONObject();
		StandinDevices.put(root, "data", data);
		post(user, 5049, 0, 0, seq, root.toString(), null);
	}

	/**
	 * Deletes the logged-in account (5075). One with a phone or email needs the code last sent there
	 * (SysSendCancellationCode): without it the answer is -604302.
	 */
	public static void SysCancellationAccount(int user, String code, int seq) {
		if (sMode != MODE_NET || sAccount == null) {
			post(user, 5075, EE_ACCOUNT_NOT_LOGIN, 0, seq, "", null);
			return;
		}
		JSONObject accounts = load(ACCOUNTS);
		JSONObject account = accounts.optJSONObject(sAccount);
		List<String> contacts = new ArrayList<String>();
		for (String kind : new String[] { "phone", "email" }) {
			if (account != null && !account.optString(kind).isEmpty()) {
				contacts.add(account.optString(kind));
			}
		}
		if (!contacts.isEmpty()) {
			if (code == null || code.isEmpty()) {
				post(user, 5075, EE_ACCOUNT_CANCEL_NEED_CODE, 0, seq, contacts.get(0), null);
				return;
			}
			JSONObject codes = load(CODES);
			String used = null;
			for (String c : contacts) {
				if (code.equals(codes.optString(c))) {
					used = c;
				}
			}
			if (used == null) {
				post(user, 5075, EE_ACCOUNT_VERIFY_CODE_ERROR, 0, seq, "", null);
				return;
			}
			codes.remove(used);
			save(CODES, codes);
		}
		String name = sAccount;
		accounts.remove(name);
		save(ACCOUNTS, accounts);
		JSONObject lists = load(DEVLISTS);
		lists.remove(name);
		save(DEVLISTS, lists);
		JSONObject binds = load(BINDS);
		List<String> gone = new ArrayList<String>();
		for (java.util.Iterator<String> it = binds.keys(); it.hasNext();) {
			String k = it.next();
			if (name.equals(binds.optString(k))) {
				gone.add(k);
			}
		}
		for (String k : gone) {
			binds.remove(k);
		}
		save(BINDS, binds);
		log(name + " cancelled");
		sAccount = null;
		sMode = MODE_NONE;
		post(user, 5075, 0, 0, seq, name, null);
	}

	// ---- changing the list

	/** Adds a device (SDBDeviceInfo bytes) to the session's list (5004). */
	public static void SysAddDevice(int user, byte[] data, String a, String b, int seq) {
		JSONArray list = sessionList();
		SDBDeviceInfo d = new SDBDeviceInfo();
		G.BytesToObj(d, data);
		String id = G.ToString(d.st_0_Devmac);
		int err = list == null ? EE_ACCOUNT_NOT_LOGIN : id.isEmpty() ? EE_ACCOUNT_PARAM_ERROR
				: indexOf(list, id) >= 0 ? EE_ACCOUNT_DEV_EXIST : 0;
		if (err == 0) {
			list.put(entry(d));
			saveSessionList(list);
			log("device " + id + " added");
		}
		post(user, 5004, err, 0, seq, id, null);
	}

	/** Changes a device of the list (5005): name, login, port and type of the entry with its id. */
	public static void SysChangeDevInfo(int user, byte[] data, String a, String b, int seq) {
		JSONArray list = sessionList();
		SDBDeviceInfo d = new SDBDeviceInfo();
		G.BytesToObj(d, data);
		String id = G.ToString(d.st_0_Devmac);
		int i = indexOf(list, id);
		int err = list == null ? EE_ACCOUNT_NOT_LOGIN : i < 0 ? EE_ACCOUNT_DEV_NOT_EXIST : 0;
		if (err == 0) {
			JSONArray changed = new JSONArray();
			for (int k = 0; k < list.length(); k++) {
				changed.put(k == i ? entry(d) : list.opt(k));
			}
			saveSessionList(changed);
			log("device " + id + " changed");
		}
		post(user, 5005, err, 0, seq, id, null);
	}

	/** Removes a device from the list (5006). */
	public static void SysDeleteDev(int user, String devId, String a, String b, int seq) {
		JSONArray list = sessionList();
		int i = indexOf(list, devId);
		int err = list == null ? EE_ACCOUNT_NOT_LOGIN : i < 0 ? EE_ACCOUNT_DEV_NOT_EXIST : 0;
		if (err == 0) {
			JSONArray kept = new JSONArray();
			for (int k = 0; k < list.length(); k++) {
				if (k != i) {
					kept.put(list.opt(k));
				}
			}
			saveSessionList(kept);
			log("device " + devId + " deleted");
		}
		post(user, 5006, err, 0, seq, devId, null);
	}

	/** Online states (5009, one per device of "id1;id2;"): str the id, arg1 1 online, 0 not. */
	public static void SysGetDevState(int user, String devIds, int seq) {
		for (String id : devIds.split(";")) {
			if (!id.trim().isEmpty()) {
				JSONObject dev = StandinDevices.find(id.trim());
				post(user, 5009, StandinDevices.online(dev) ? 1 : 0, 0, seq, id.trim(), null);
			}
		}
	}

	// ---- the cameras (StandinDevices)

	/** A config (5128): pData {"Name":"<name>[.[chn]]","<...>":<config>,"Ret":100}, arg1 its length, arg2 the connect type. */
	public static void DevGetConfigByJson(int user, String devId, String name, int bufLen, int chn, int timeout, int seq) {
		log("get " + name + " of " + devId + " chn " + chn);
		StandinDevices.getConfig(user, devId, name, chn, seq);
	}

	/** Sets a config from the JSON message (5129); the device keeps it. */
	public static void DevSetConfigByJson(int user, String devId, String name, String json, int chn, int timeout,
			int seq) {
		log("set " + name + " of " + devId + " chn " + chn);
		StandinDevices.setConfig(user, devId, name, json, chn, seq);
	}

	/** A device command (5131, str the command name): a query answers the config of that name; data sets it. */
	public static void DevCmdGeneral(int user, String devId, int cmd, String name, int bufLen, int timeout,
			byte[] data, int chn, int seq) {
		log("command " + cmd + " " + name + " to " + devId);
		StandinDevices.command(user, devId, cmd, name, data, chn, seq);
	}

	/** A command to a device without logging in (5150): password reset by questions or by code. */
	public static void DevConfigJsonNotLogin(int user, String sn, String cmd, String json, int cmdId, int chn,
			int a, int timeout, int seq) {
		log("command " + cmd + " to " + sn + " without login");
		StandinDevices.jsonNotLogin(user, sn, cmd, json, seq);
	}

	/** Device attributes (5109, arg3 the command): 4 is H264_DVR_DEVICEINFO. */
	public static void DevGetAttr(int user, String devId, int cmd, int a, int b, int c, int seq) {
		StandinDevices.getAttr(user, devId, cmd, seq);
	}

	/** Channel names (5100): arg1 the channel count, pData SDK_ChannelNameConfigAll. */
	public static void DevGetChnName(int user, String devId, String devUser, String devPwd, int seq) {
		StandinDevices.getChannelNames(user, devId, seq);
	}

	public static int GetDevChannelCount(String devId) {
		return StandinDevices.knownChannelCount(devId);
	}

	/** A capability from the device's SystemFunction, e.g. "OtherFunction/SupportWarnWeakPWD": 1, 0 or -1. */
	public static int GetDevAbility(String devId, String path) {
		return StandinDevices.ability(devId, path);
	}

	public static int DevIsSearched(String devId, byte[] out) {
		return StandinDevices.isSearched(devId, out);
	}

	/** LAN search (5126): arg2 the count, pData SDK_CONFIG_NET_COMMON_V2 structs. */
	public static void DevSearchDevice(int user, int timeout, int seq) {
		StandinDevices.search(user, seq);
	}

	/** How the phone reaches the device (5151): arg1 0 P2P, 1 relay, 2 IP. */
	public static void DevGetConnectType(int user, String devId, int seq) {
		StandinDevices.connectType(user, devId, seq);
	}

	/** 5125: arg1 1 when newer firmware is offered. */
	public static void DevCheckUpgrade(int user, String devId, int seq) {
		StandinDevices.checkUpgrade(user, devId, seq);
	}

	public static int DevStartUpgrade(int user, String devId, int type, int seq) {
		return StandinDevices.startUpgrade(user, devId, type, seq);
	}

	/** Alarms of the device to this phone on (data[0] 1) or off (5110, arg2 1 on). */
	public static void DevSetAttrAlarm(int user, String devId, int cmd, byte[] data, int len, int a, int timeout,
			int seq) {
		StandinDevices.setAlarmListen(user, devId, data, seq);
	}

	// ---------------------------------------------------------------- media: live, playback, talk, download (issue 5)
	// (the media work adds its calls here)

	// ---------------------------------------------------------------- screens, panels and services (issue 6)
	// (the screens work adds its calls here)
}
