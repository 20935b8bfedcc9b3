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
		seedAccounts();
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

	// ---------------------------------------------------------------- login, device list and device configs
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

	/** Accounts (and their devices) the data file brings, added once, from the cloud's first call on. */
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

	/** The password the SDK logs into the device with (credentials). */
	public static String DevGetLocalPwd(String devId) {
		return credentials(devId)[1];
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

	// ---------------------------------------------------------------- media: live, playback, talk, download
	// The cameras are stand-ins (see StandinMedia): plays report 5501, 5516/5517, 5508 and 5509 with
	// MsgContent.sender = the play handle; a snapshot reports 5506, a recording 5507 (str the file), a
	// seek 5505; a record search by file 5107 (pData the com.lib.sdk.struct.H264_DVR_FILE_DATA structs one after another,
	// arg1 their count), by time 5108 (pData 144 rows of 5 bytes, see StandinMedia.dayMap; -400010 no
	// record); a talk 5112, a PTZ command 5140; a download 5116 start, 5118 progress (arg1 total,
	// arg2 done), 5117 done; a record thumbnail 5535 (str the file).

	/** The user id of result: id when it is already result's, else a new one (as RegUser). */
	public static int GetId(int id, IFunSDKResult result) {
		synchronized (FunSDK.class) {
			if (id > 0 && sUsers.get(id) == result) {
				return id;
			}
		}
		return RegUser(result);
	}

	/** {year, month 1-12, day, hour, minute, second} in local time as the SDK counts time: seconds since 1970. */
	public static int ToTimeType(int[] time) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
		return (int) (c.getTimeInMillis() / 1000);
	}

	static IFunSDKResult userOf(int id) {
		synchronized (FunSDK.class) {
			return sUsers.get(id);
		}
	}

	private static final Map<String, Integer> sThumbQueue = new HashMap<String, Integer>();
	private static final Map<String, Integer> sThumbPending = new HashMap<String, Integer>();
	private static final Map<Integer, Runnable> sJobs = new HashMap<Integer, Runnable>();
	private static final Map<Integer, String> sTalks = new HashMap<Integer, String>();
	private static final Map<String, Long> sTalkBytes = new HashMap<String, Long>();

	/** A play result the caller cannot tie to a handle (none was made). */
	private static int refuse(int user, int what, int error, int seq) {
		StandinMedia.post(user, what, error, 0, seq, "", null, 0, 0, 0);
		return 0;
	}

	/** 0 when the stand-in device exists and has the channel, else the error a real one gives. */
	private static int checkChannel(String devId, int chn) {
		int channels = deviceChannels(devId);
		if (channels <= 0) {
			return channels < 0 ? channels : StandinMedia.EE_NO_DEVICE;
		}
		return chn < 0 || chn >= channels ? StandinMedia.EE_NO_CHANNEL : 0;
	}

	public static int MediaRealPlay(int user, String devId, int chn, int stream, android.view.View view, int seq) {
		int error = checkChannel(devId, chn);
		if (error < 0) {
			return refuse(user, 5501, error, seq);
		}
		StandinMedia.Play p = new StandinMedia.Play();
		p.user = user;
		p.devId = devId;
		p.chn = chn;
		p.kind = 0;
		p.view = view;
		p.pos = System.currentTimeMillis() / 1000;
		return StandinMedia.open(p, seq);
	}

	/** Plays the device's records of findInfo's channel and day, from its start time on. */
	public static int MediaNetRecordPlayByTime(int user, String devId, byte[] findInfo, android.view.View view, int seq) {
		com.lib.sdk.struct.H264_DVR_FINDINFO info = new com.lib.sdk.struct.H264_DVR_FINDINFO();
		com.basic.G.BytesToObj(info, findInfo);
		int error = checkChannel(devId, info.st_0_nChannelN0);
		if (error < 0) {
			return refuse(user, 5501, error, seq);
		}
		long day = StandinMedia.dayStart(info.st_2_startTime.st_0_dwYear, info.st_2_startTime.st_1_dwMonth,
				info.st_2_startTime.st_2_dwDay);
		StandinMedia.Play p = new StandinMedia.Play();
		p.user = user;
		p.devId = devId;
		p.chn = info.st_0_nChannelN0;
		p.kind = 1;
		p.view = view;
		p.records = StandinMedia.records(devId, p.chn, day);
		if (p.records.isEmpty()) {
			return refuse(user, 5501, StandinMedia.EE_NO_RECORD, seq);
		}
		p.begin = day;
		p.end = day + 24 * 3600;
		p.pos = StandinMedia.epoch(info.st_2_startTime);
		p.pos = StandinMedia.skipGaps(p, true);
		long last = day;
		for (StandinMedia.Record r : p.records) {
			last = Math.max(last, r.end);
		}
		p.end = last;
		return StandinMedia.open(p, seq);
	}

	/** Plays a local file: a recording (its header gives its span), or shows a picture. */
	public static int MediaLocRecordPlay(int user, String path, android.view.View view, int seq) {
		File f = new File(path == null ? "" : path);
		if (!f.isFile()) {
			return refuse(user, 5501, StandinMedia.EE_FILE_NOT_EXIST, seq);
		}
		StandinMedia.Play p = new StandinMedia.Play();
		p.user = user;
		p.devId = f.getName();
		p.kind = 2;
		p.view = view;
		long[] span = StandinMedia.readHeader(path);
		if (span == null) {
			p.end = f.lastModified() / 1000;
			p.begin = p.end - Math.max(1, f.length() / StandinMedia.BYTES_PER_SECOND);
			// A picture is shown, not played.
			p.paused = path.endsWith(".jpg") || path.endsWith(".png");
		} else {
			p.begin = span[0];
			p.end = span[1];
		}
		p.pos = p.begin;
		return StandinMedia.open(p, seq);
	}

	/** pause 1 pauses, 0 plays on, -1 turns it over. */
	public static int MediaPause(int handle, int pause, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null) {
			return -1;
		}
		p.paused = pause < 0 ? !p.paused : pause == 1;
		return p.paused ? 1 : 0;
	}

	public static int MediaStop(int handle) {
		StandinMedia.stop(handle);
		return 0;
	}

	/** Moves a record or local play to its start plus addTime seconds, or to absTime when given. */
	public static int MediaSeekToTime(int handle, int addTime, int absTime, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null) {
			return -1;
		}
		if (p.kind == 0) {
			StandinMedia.post(p.user, 5505, EE_NOT_SUPPORTED_SEEK, 0, seq, "", null, handle, 0, 0);
			return EE_NOT_SUPPORTED_SEEK;
		}
		p.pos = absTime > 0 ? absTime : p.begin + addTime;
		if (p.kind == 1) {
			p.pos = StandinMedia.skipGaps(p, true);
		}
		p.pos = Math.max(p.begin, Math.min(p.pos, p.end));
		p.paused = false;
		StandinMedia.draw(p);
		StandinMedia.post(p.user, 5505, 0, 0, seq, "", null, handle, 0, 0);
		StandinMedia.post(p.user, 5516, 0, 0, seq, "", null, handle, 0, 50);
		StandinMedia.post(p.user, 5508, 0, 0, seq, StandinMedia.timeText(p.pos), null, handle, 0, 200);
		StandinMedia.post(p.user, 5517, 0, 0, seq, "", null, handle, 0, 300);
		return 0;
	}

	private static final int EE_NOT_SUPPORTED_SEEK = -11406;

	public static int MediaSetSound(int handle, int level, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null) {
			return -1;
		}
		p.sound = Math.max(0, Math.min(100, level));
		return 0;
	}

	/** Speed -3..3: a second of play moves the clock 2^speed seconds (backwards below 0). */
	public static int MediaSetPlaySpeed(int handle, int speed, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null || p.kind == 0) {
			return -1;
		}
		p.speed = Math.max(-3, Math.min(3, speed));
		return 0;
	}

	/** Fetches the stream again: buffering begins and ends. */
	public static int MediaRefresh(int handle, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null) {
			return -1;
		}
		StandinMedia.post(p.user, 5516, 0, 0, seq, "", null, handle, 0, 0);
		StandinMedia.post(p.user, 5517, 0, 0, seq, "", null, handle, 0, 300);
		return 0;
	}

	/** Saves the frame shown as a small JPEG at path (a thumbnail of the device's channel). */
	public static int MediaGetThumbnail(int handle, String path, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null || path == null) {
			return -1;
		}
		return StandinMedia.writeJpeg(path, StandinMedia.frameText(p), 160, 90) ? 0 : -1;
	}

	public static int MediaSetPlayView(int handle, android.view.View view, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null) {
			return -1;
		}
		p.view = view;
		StandinMedia.draw(p);
		return 0;
	}

	/** The decoding parameters of a recording made here ("start,end" of its header), null for other files. */
	public static String MediaGetDecParam(String path) {
		long[] span = path == null ? null : StandinMedia.readHeader(path);
		return span == null ? null : span[0] + "," + span[1];
	}

	/** Writes the frame shown as a JPEG at path; 5506 tells the user (str the file). */
	public static int MediaSnapImage(int handle, String path, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null || path == null) {
			return -1;
		}
		boolean ok = StandinMedia.writeJpeg(path, StandinMedia.frameText(p), 640, 360);
		StandinMedia.post(p.user, 5506, ok ? 0 : -1, 0, seq, path, null, handle, 0, 0);
		return ok ? 0 : -1;
	}

	/** Records what the play shows into path, until MediaStopRecord or MediaStop (5507 when written). */
	public static int MediaStartRecord(int handle, String path, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null || path == null || p.recordPath != null) {
			return -1;
		}
		p.recordPath = path;
		p.recordBegin = p.kind == 0 ? System.currentTimeMillis() / 1000 : p.pos;
		p.recordWall = System.currentTimeMillis() / 1000;
		return 0;
	}

	public static int MediaStopRecord(int handle, int seq) {
		StandinMedia.Play p = StandinMedia.play(handle);
		if (p == null || p.recordPath == null) {
			return -1;
		}
		StandinMedia.stopRecording(p);
		return 0;
	}

	/**
	 * Searches findInfo's channel and day for files of the types in typeMask (bits, see
	 * StandinMedia.typeBits; 0 all) and answers 5108 with the day's map.
	 */
	public static int DevFindFileByTime(int user, String devId, byte[] findInfo, int typeMask, int timeout, int seq) {
		com.lib.sdk.struct.H264_DVR_FINDINFO info = new com.lib.sdk.struct.H264_DVR_FINDINFO();
		com.basic.G.BytesToObj(info, findInfo);
		int error = checkChannel(devId, info.st_0_nChannelN0);
		if (error < 0) {
			return refuse(user, 5108, error, seq);
		}
		long day = StandinMedia.dayStart(info.st_2_startTime.st_0_dwYear, info.st_2_startTime.st_1_dwMonth,
				info.st_2_startTime.st_2_dwDay);
		java.util.List<StandinMedia.Record> found = new java.util.ArrayList<StandinMedia.Record>();
		for (StandinMedia.Record r : StandinMedia.records(devId, info.st_0_nChannelN0, day)) {
			if (StandinMedia.typeMatches(r, typeMask)) {
				found.add(r);
			}
		}
		if (found.isEmpty()) {
			return refuse(user, 5108, StandinMedia.EE_NO_RECORD, seq);
		}
		char[][] map = StandinMedia.dayMap(found, day);
		byte[] data = new byte[144 * 5];
		for (int i = 0; i < 144; i++) {
			for (int k = 0; k < 5; k++) {
				data[i * 5 + k] = (byte) map[i][k];
			}
		}
		StandinMedia.post(user, 5108, found.size(), 0, seq, "", data, 0, 0, 100);
		return 0;
	}

	/**
	 * Searches findInfo's channel between its start and end times for files of its type
	 * (st_1_nFileType as a type mask, 0 all) and answers 5107 with at most maxCount files.
	 */
	public static int DevFindFile(int user, String devId, byte[] findInfo, int maxCount, int timeout, int seq) {
		com.lib.sdk.struct.H264_DVR_FINDINFO info = new com.lib.sdk.struct.H264_DVR_FINDINFO();
		com.basic.G.BytesToObj(info, findInfo);
		int error = checkChannel(devId, info.st_0_nChannelN0);
		if (error < 0) {
			return refuse(user, 5107, error, seq);
		}
		long from = StandinMedia.epoch(info.st_2_startTime);
		long to = info.st_3_endTime.st_0_dwYear == 0 ? from + 24 * 3600 : StandinMedia.epoch(info.st_3_endTime);
		java.util.List<com.lib.sdk.struct.H264_DVR_FILE_DATA> files = new java.util.ArrayList<com.lib.sdk.struct.H264_DVR_FILE_DATA>();
		org.json.JSONArray kinds = new org.json.JSONArray();
		for (StandinMedia.Record r : deviceRecords(devId)) {
			if (r.chn == info.st_0_nChannelN0 && r.stream == info.st_6_StreamType && r.end > from && r.begin < to
					&& StandinMedia.typeMatches(r, info.st_1_nFileType) && files.size() < Math.max(1, maxCount)) {
				files.add(StandinMedia.fileData(r));
				try {
					kinds.put(new JSONObject().put("FileName", r.name).put("Type", r.kind));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		if (files.isEmpty()) {
			return refuse(user, 5107, StandinMedia.EE_NO_RECORD, seq);
		}
		int size = com.basic.G.Sizeof(new com.lib.sdk.struct.H264_DVR_FILE_DATA());
		byte[] data = new byte[size * files.size()];
		for (int i = 0; i < files.size(); i++) {
			System.arraycopy(com.basic.G.ObjToBytes(files.get(i)), 0, data, i * size, size);
		}
		StandinMedia.post(user, 5107, files.size(), 0, seq, kinds.toString(), data, 0, 0, 100);
		return 0;
	}

	/** A PTZ move (cmd 0 up .. 13 iris) or its stop; refused (-11406) by a device without PTZ. */
	public static int DevPTZControl(int user, String devId, int chn, int cmd, int stop, int speed, int seq) {
		int error = checkChannel(devId, chn);
		if (error == 0 && !deviceSupports(devId, "PTZ", chn)) {
			error = StandinMedia.EE_NOT_SUPPORTED;
		}
		StandinMedia.post(user, 5140, error, cmd, seq, "", null, 0, stop, 0);
		return error;
	}

	/** Opens a talk to the device (isIPC: to channel chn, -1 all); refused by a device without talk. */
	public static int DevStarTalk(int user, String devId, boolean isIPC, int chn, int seq) {
		int error = checkChannel(devId, 0);
		if (error == 0 && !deviceSupports(devId, "Talk", 0)) {
			error = StandinMedia.EE_NOT_SUPPORTED;
		}
		if (error == 0 && isIPC && chn >= deviceChannels(devId)) {
			error = StandinMedia.EE_NO_CHANNEL;
		}
		if (error < 0) {
			return refuse(user, 5112, error, seq);
		}
		int handle = StandinMedia.newHandle();
		synchronized (sTalks) {
			sTalks.put(handle, devId);
		}
		StandinMedia.post(user, 5112, 0, 0, seq, "", null, handle, 0, 50);
		return handle;
	}

	public static int DevStopTalk(int handle) {
		synchronized (sTalks) {
			return sTalks.remove(handle) == null ? -1 : 0;
		}
	}

	/** Voice sent while talking; the stand-in device counts what it heard. */
	public static int DevSendTalkData(String devId, byte[] data, int len) {
		synchronized (sTalks) {
			if (!sTalks.containsValue(devId)) {
				return -1;
			}
			Long old = sTalkBytes.get(devId);
			sTalkBytes.put(devId, (old == null ? 0 : old) + Math.max(0, len));
		}
		return 0;
	}

	/** Downloads a record file (com.lib.sdk.struct.H264_DVR_FILE_DATA bytes) into fileName. */
	public static int DevDowonLoadByFile(int user, String devId, byte[] fileData, String fileName, int seq) {
		com.lib.sdk.struct.H264_DVR_FILE_DATA file = new com.lib.sdk.struct.H264_DVR_FILE_DATA();
		com.basic.G.BytesToObj(file, fileData);
		int error = checkChannel(devId, file.st_0_ch);
		if (error < 0) {
			return refuse(user, 5116, error, seq);
		}
		return download(user, devId, file.st_0_ch, StandinMedia.epoch(file.st_3_beginTime),
				StandinMedia.epoch(file.st_4_endTime), fileName, seq);
	}

	/** Downloads the recorded video of findInfo's channel between its start and end into fileName. */
	public static int DevDowonLoadByTime(int user, String devId, byte[] findInfo, String fileName, int seq) {
		com.lib.sdk.struct.H264_DVR_FINDINFO info = new com.lib.sdk.struct.H264_DVR_FINDINFO();
		com.basic.G.BytesToObj(info, findInfo);
		int error = checkChannel(devId, info.st_0_nChannelN0);
		if (error < 0) {
			return refuse(user, 5116, error, seq);
		}
		long from = StandinMedia.epoch(info.st_2_startTime);
		long to = StandinMedia.epoch(info.st_3_endTime);
		long begin = Long.MAX_VALUE, end = 0;
		for (StandinMedia.Record r : deviceRecords(devId)) {
			if (r.chn == info.st_0_nChannelN0 && r.end > from && r.begin < to) {
				begin = Math.min(begin, Math.max(r.begin, from));
				end = Math.max(end, Math.min(r.end, to));
			}
		}
		if (end <= begin) {
			return refuse(user, 5116, StandinMedia.EE_NO_RECORD, seq);
		}
		return download(user, devId, info.st_0_nChannelN0, begin, end, fileName, seq);
	}

	/** 5116 now, 5118 for each tenth, then the file is written and 5117 sent. */
	private static int download(final int user, final String devId, final int chn, final long begin, final long end,
			final String fileName, final int seq) {
		final int handle = StandinMedia.newHandle();
		final int total = (int) Math.max(1, (end - begin) * StandinMedia.BYTES_PER_SECOND / 1024);
		StandinMedia.post(user, 5116, 0, 0, seq, fileName, null, handle, 0, 0);
		final Handler h = new Handler(Looper.getMainLooper());
		Runnable job = new Runnable() {
			int step = 0;

			@Override
			public void run() {
				synchronized (sJobs) {
					if (sJobs.get(handle) != this) {
						return;
					}
				}
				if (++step <= 10) {
					StandinMedia.post(user, 5118, total, total * step / 10, seq, fileName, null, handle, 0, 0);
					h.postDelayed(this, 300);
					return;
				}
				synchronized (sJobs) {
					sJobs.remove(handle);
				}
				boolean ok = StandinMedia.writeVideo(fileName, devId, chn, begin, end);
				StandinMedia.post(user, 5117, ok ? 0 : StandinMedia.EE_FILE_NOT_EXIST, 0, seq, fileName, null, handle,
						0, 0);
			}
		};
		synchronized (sJobs) {
			sJobs.put(handle, job);
		}
		h.postDelayed(job, 300);
		return handle;
	}

	public static int DevStopDownLoad(int handle) {
		synchronized (sJobs) {
			return sJobs.remove(handle) == null ? -1 : 0;
		}
	}

	/** How many record thumbnails of a device may wait at once. */
	public static int SetDownRBImageQueueSize(String devId, int size) {
		synchronized (sThumbQueue) {
			sThumbQueue.put(devId, size);
		}
		return 0;
	}

	/** Writes the picture of the device's record at timeInDay (seconds) to path; 5535 (str path). */
	public static int DownloadRecordBImage(final int user, final String devId, int chn, final int timeInDay,
			final String path, int width, int height) {
		synchronized (sThumbQueue) {
			Integer max = sThumbQueue.get(devId);
			Integer pending = sThumbPending.get(devId);
			int n = pending == null ? 0 : pending;
			if (max != null && n >= max) {
				return 0;
			}
			sThumbPending.put(devId, n + 1);
		}
		final int id = StandinMedia.newHandle();
		final String text = String.format(java.util.Locale.US, "%s CH%d %02d:%02d:%02d", devId, chn + 1,
				timeInDay / 3600, timeInDay % 3600 / 60, timeInDay % 60);
		final int w = width > 0 ? width : 160;
		final int hgt = height > 0 ? height : 90;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				synchronized (sThumbQueue) {
					Integer pending = sThumbPending.get(devId);
					if (pending == null || pending <= 0) {
						return; // cancelled
					}
					sThumbPending.put(devId, pending - 1);
				}
				ok = StandinMedia.writeJpeg(path, text, w, hgt);
				StandinMedia.post(user, 5535, ok ? 0 : -1, timeInDay, 0, path, null, id, 0, 0);
			}
		}, 200);
		return id;
	}

	/**
	 * The channel on which the cloud (DSS) serves all channels of the device composed into one
	 * picture, or -1 when it serves none: a stand-in device offers one when its data names a
	 * "dssMixedChannel" below its channel count. index picks the composed stream (0 the first).
	 */
	public static int GetDSSMixedChannel(String devId, int index) {
		org.json.JSONObject dev = StandinDevices.find(devId);
		if (dev == null || index != 0) {
			return -1;
		}
		int chn = dev.optInt("dssMixedChannel", -1);
		return chn < StandinDevices.channelCount(dev) ? chn : -1;
	}

	// ---- the stand-in devices (StandinDevices)

	/**
	 * How many channels a stand-in device plays, or the error a play of it meets: -215121 offline
	 * or unknown, or its login's error (-11301 wrong password, ...).
	 */
	static int deviceChannels(String devId) {
		org.json.JSONObject dev = StandinDevices.find(devId);
		if (!StandinDevices.online(dev)) {
			return StandinMedia.EE_NO_DEVICE;
		}
		int login = StandinDevices.login(dev, devId);
		return login < 0 ? login : StandinDevices.channelCount(dev);
	}

	/** Whether the stand-in device can talk ("Talk": SystemInfo.TalkInChannel) or turn channel chn ("PTZ"). */
	static boolean deviceSupports(String devId, String ability, int chn) {
		org.json.JSONObject dev = StandinDevices.find(devId);
		if (dev == null) {
			return false;
		}
		if ("Talk".equals(ability)) {
			Object info = StandinDevices.config(dev, "SystemInfo");
			return info instanceof org.json.JSONObject && ((org.json.JSONObject) info).optInt("TalkInChannel") > 0;
		}
		return StandinDevices.config(dev, "Uart.PTZPreset.[" + chn + "]") != null;
	}

	/** The stand-in device's record files (StandinDevices.recordFiles), as times of this day or days before. */
	static java.util.List<StandinMedia.Record> deviceRecords(String devId) {
		java.util.List<StandinMedia.Record> list = new java.util.ArrayList<StandinMedia.Record>();
		org.json.JSONArray files = StandinDevices.recordFiles(devId);
		java.util.Calendar today = java.util.Calendar.getInstance();
		long day0 = StandinMedia.dayStart(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
				today.get(java.util.Calendar.DAY_OF_MONTH));
		for (int i = 0; i < files.length(); i++) {
			org.json.JSONObject f = files.optJSONObject(i);
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(day0 * 1000);
			c.add(java.util.Calendar.DAY_OF_MONTH, f.optInt("day"));
			long day = c.getTimeInMillis() / 1000;
			long begin = day + seconds(f.optString("begin"));
			long end = day + seconds(f.optString("end"));
			if (end <= begin) {
				end += 24 * 3600;
			}
			String type = f.optString("type", "Regular");
			StandinMedia.Record r = new StandinMedia.Record(f.optInt("channel"), begin, end,
					"Regular".equalsIgnoreCase(type) || "Manual".equalsIgnoreCase(type) ? 1 : 2, f.optString("name"),
					f.optInt("sizeKB"), f.optInt("stream"));
			r.kind = type;
			list.add(r);
		}
		return list;
	}

	private static int seconds(String hms) {
		String[] p = hms.split(":");
		try {
			return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static int CancelDownloadRecordImage(String devId, int id) {
		synchronized (sThumbQueue) {
			sThumbPending.remove(devId);
		}
		return 0;
	}

	// ---------------------------------------------------------------- screens, panels and services
	private static final String WX_ALARM = "wxalarm.json";
	public static final int EE_WX_ALARM_NOT_LISTEN = -604600;

	/** Whether the account's WeChat gets the device's alarms (5066: 0 on, EE_WX_ALARM_NOT_LISTEN off). */
	public static void SysWXAlarmStateCheck(int user, String devId, int seq) {
		post(user, 5066, load(WX_ALARM).optBoolean(devId, false) ? 0 : EE_WX_ALARM_NOT_LISTEN, 0, seq, devId, null);
	}

	/** Sends the device's alarms to the account's WeChat from now on (5064). */
	public static void SysOpenWXAlarmListen(int user, String devId, int seq) {
		post(user, 5064, setWXAlarm(devId, true), 0, seq, devId, null);
	}

	/** Stops sending the device's alarms to WeChat (5065). */
	public static void SysCloseWXAlarmListen(int user, String devId, int seq) {
		post(user, 5065, setWXAlarm(devId, false), 0, seq, devId, null);
	}

	private static int setWXAlarm(String devId, boolean on) {
		if (devId == null || devId.isEmpty()) {
			return EE_ACCOUNT_PARAM_ERROR;
		}
		JSONObject state = load(WX_ALARM);
		try {
			state.put(devId, on);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		save(WX_ALARM, state);
		return 0;
	}

	// Account password reset, password change and binding a phone or email, for ForgetPasswordActivity,
	// ModifyUserPwdActivity, BindngPhoneActivity and CancelAccountActivity. Replies: 5030 code sent for a
	// reset, 5031 password reset (str = the account name), 5032 password changed, 5033 code sent for
	// binding, 5034 bound, 5035 code sent for cancelling the account.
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

	// ---------------------------------------------------------------- main screen and device list

	/** Quick Wi-Fi config answers still to come; DevStopAPConfig drops them. */
	private static final List<Runnable> sApConfigPending = new ArrayList<Runnable>();

	/**
	 * Quick Wi-Fi config (5106, pData one SDK_CONFIG_NET_COMMON_V2 per device): the ssid and
	 * password are sent out for timeoutMs; each online stand-in device that takes a Wi-Fi
	 * config ("ap" in the data file) joins that network and answers a few seconds later, with the
	 * address it gets there (its "lan" entry). A device joins only with the key the phone has
	 * saved for that ssid (wifiInfo "S:<ssid>P:<key>T:<type>"): nothing answers a wrong key or an
	 * empty ssid.
	 */
	public static void DevStartAPConfig(final int user, int version, String ssid, String wifiInfo, String netInfo,
			String gateway, int pwdType, int isBroad, String mac, int timeoutMs) {
		DevStopAPConfig();
		if (ssid == null || ssid.isEmpty()) {
			return;
		}
		String head = "S:" + ssid + "P:";
		String key = wifiInfo.startsWith(head) ? wifiInfo.substring(head.length(), wifiInfo.lastIndexOf("T:")) : null;
		if (key == null || !key.equals(savedKey(ssid))) {
			log("quick config of " + ssid + " with a key that is not its own: no device joins");
			return;
		}
		log("quick config of " + ssid + " for " + timeoutMs + " ms");
		JSONArray all = StandinDevices.devices();
		long delay = 3000;
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.optJSONObject(i);
			if (!d.optBoolean("ap") || !StandinDevices.online(d) || delay > timeoutMs) {
				continue;
			}
			apConfigAnswer(delay, user, 5106, 0, 0, d.optString("serial"), G.ObjToBytes(StandinDevices.netInfo(d)));
			delay += 2000;
		}
	}

	/** Ends a quick Wi-Fi config: no more answers. */
	public static void DevStopAPConfig() {
		synchronized (sApConfigPending) {
			for (Runnable r : sApConfigPending) {
				sHandler.removeCallbacks(r);
			}
			sApConfigPending.clear();
		}
	}

	/**
	 * AP config (5127, pCfg an SDK_NetWifiConfig): handed to the device whose own access point the
	 * phone is on (a device with "ap"; its access point's name ends with its serial, e.g.
	 * IPC_<serial>), as the phone's WifiManager reports it. The device answers 1 (found: the phone
	 * may go back to its Wi-Fi), then joins the Wi-Fi the config names when the key is the one the
	 * phone has saved for it, and answers with its network settings (arg1 their size, pData an
	 * SDK_CONFIG_NET_COMMON_V2); a wrong Wi-Fi gives no second answer. Off any device's access point
	 * it answers EE_DEV_DISCONNECTED.
	 */
	public static void DevSetWIFIConfig(int user, byte[] pCfg, int nCfgLen, String userName, String pwd,
			int timeoutMs, int seq) {
		DevStopAPConfig();
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) android.app.ActivityThread
				.currentApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		String on = unquote(wifi.getConnectionInfo().getSSID()).toLowerCase();
		JSONObject dev = null;
		JSONArray all = StandinDevices.devices();
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.optJSONObject(i);
			if (d.optBoolean("ap") && on.endsWith(d.optString("serial").toLowerCase())) {
				dev = d;
			}
		}
		if (dev == null) {
			post(user, 5127, StandinDevices.EE_DEV_DISCONNECTED, 0, seq, on, null);
			return;
		}
		com.lib.sdk.struct.SDK_NetWifiConfig cfg = new com.lib.sdk.struct.SDK_NetWifiConfig();
		G.BytesToObj(cfg, pCfg);
		String ssid = G.ToString(cfg.st_01_sSSID);
		boolean joins = cfg.st_00_bEnable && G.ToString(cfg.st_08_sKeys).equals(savedKey(ssid));
		String sn = dev.optString("serial");
		log("AP config of " + sn + ": " + ssid + (joins ? "" : ", which it cannot join"));
		apConfigAnswer(1000, user, 5127, 1, seq, sn, null);
		if (joins) {
			byte[] b = G.ObjToBytes(StandinDevices.netInfo(dev));
			apConfigAnswer(Math.min(5000, timeoutMs), user, 5127, b.length, seq, sn, b);
		}
	}

	/** The key the phone has saved for the Wi-Fi ssid, or null. */
	private static String savedKey(String ssid) {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) android.app.ActivityThread
				.currentApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		String saved = null;
		List<android.net.wifi.WifiConfiguration> networks = wifi.getConfiguredNetworks();
		for (int i = 0; networks != null && i < networks.size(); i++) {
			android.net.wifi.WifiConfiguration n = networks.get(i);
			if (unquote(n.SSID).equals(ssid)) {
				saved = unquote(n.preSharedKey != null ? n.preSharedKey : n.wepKeys[0]);
			}
		}
		return saved;
	}

	private static void apConfigAnswer(long delay, final int user, final int what, final int arg1, final int seq,
			final String sn, final byte[] data) {
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				synchronized (sApConfigPending) {
					if (!sApConfigPending.remove(this)) {
						return;
					}
				}
				post(user, what, arg1, 0, seq, sn, data);
			}
		};
		synchronized (sApConfigPending) {
			sApConfigPending.add(answer);
		}
		runLater(delay, answer);
	}

	private static String unquote(String s) {
		return s == null ? "" : s.replaceAll("^\"(.*)\"$", "$1");
	}

	/**
	 * The device part ("sv=" value) of a device's QR code, decoded: "sn=...&pw=<password MD5 hex>&user=...". The
	 * stand-in devices' codes carry that text in URL-safe Base64; "" when it is not such a code.
	 */
	public static String DecQRCodeDevInfo(String code) {
		try {
			String text = new String(java.util.Base64.getUrlDecoder().decode(code == null ? "" : code.trim()),
					StandardCharsets.UTF_8);
			return text.startsWith("sn=") ? text : "";
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
