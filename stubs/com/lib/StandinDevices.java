/*
 * Part of the device SDK stand-in (com.lib.FunSDK): the cameras. They are described by one data
 * file, standin-devices.json (stubs/, copied onto the class path; -Dstandin.devices=<path> reads
 * another): serial number, name, login user and password, list type, online, connect type, LAN
 * address and visibility, AP mode, newest firmware, safety questions, record files and the
 * initial configs as JSON ("Name" or "Name.[channel]"). What the app changes (configs, password,
 * firmware, clock, deleted files) is kept in devices-state.json under the app's files dir, so a
 * device answers with what was last set, across runs.
 *
 * Every reply is posted later through FunSDK, with the message numbers the callers switch on.
 */
package com.lib;

import com.basic.G;
import com.lib.Mps.SMCInitInfo;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ALARM_INFO;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StandinDevices {
	static final String DATA = "standin-devices.json";
	private static final String STATE = "devices-state.json";
	/** The address a device in AP mode answers at. */
	static final String AP_ADDRESS = "192.168.10.1";

	// Error numbers the callers test.
	public static final int EE_DVR_PASSWORD_NOT_VALID = -11301;
	public static final int EE_DVR_LOGIN_USER_NOEXIST = -11314;
	public static final int EE_DVR_OPT_CAPS_ERROR = -11406;
	public static final int EE_DVR_CHANNEL_ERROR = -11300;
	public static final int EE_DEV_DISCONNECTED = -215102;
	public static final int EE_DEV_ANSWER_WRONG = -220;
	public static final int EE_DEV_LOCKED = -219;

	private static final int RET_OK = 100;
	private static final int RET_RESTART = 219;
	private static final int RET_ANSWER_WRONG = 220;
	private static final int MAX_WRONG_ANSWERS = 3;

	private static JSONObject sData;
	private static JSONObject sState;
	private static File sStateDir;
	/** Devices the SDK has logged into in this session (their channel count is known). */
	private static final Set<String> sLoggedIn = new HashSet<String>();
	/** Serial numbers whose safety answers were accepted, so a new password may be set. */
	private static final Set<String> sAnswered = new HashSet<String>();
	private static final Map<String, Integer> sWrongAnswers = new HashMap<String, Integer>();
	/**
	 * Serial numbers whose alarms are sent to this phone, with the user id, message and device id
	 * they go to: 5132 from the device after DevSetAttrAlarm, 6007 from the alarm server after
	 * MpsClient.LinkDev.
	 */
	private static final Map<String, Object[]> sAlarmListen = new HashMap<String, Object[]>();
	private static SMCInitInfo sMpsInfo;

	private StandinDevices() {
	}

	// ---------------------------------------------------------------- the data file and the kept state

	static synchronized JSONObject data() {
		if (sData == null) {
			sData = readData();
		}
		return sData;
	}

	private static JSONObject readData() {
		String path = System.getProperty("standin.devices");
		try {
			if (path != null && !path.isEmpty()) {
				return new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(path).toPath()),
						StandardCharsets.UTF_8));
			}
			InputStream in = StandinDevices.class.getClassLoader().getResourceAsStream(DATA);
			if (in == null) {
				File f = new File("stubs", DATA);
				return f.exists() ? new JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()),
						StandardCharsets.UTF_8)) : new JSONObject();
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				StringBuilder b = new StringBuilder();
				char[] buf = new char[8192];
				int n;
				while ((n = r.read(buf)) > 0) {
					b.append(buf, 0, n);
				}
				return new JSONObject(b.toString());
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read the stand-in devices " + DATA, e);
		}
	}

	/** The kept state, read again when the app's files dir is another (a new app, e.g. in a new test). */
	private static synchronized JSONObject state() {
		File dir = FunSDK.dataDir();
		if (sState == null || !dir.equals(sStateDir)) {
			sState = FunSDK.load(STATE);
			sStateDir = dir;
		}
		return sState;
	}

	private static synchronized void saveState() {
		FunSDK.save(STATE, state());
	}

	/** The kept state of one device (made when first needed). */
	private static JSONObject state(JSONObject dev) {
		String sn = dev.optString("serial");
		JSONObject s = state().optJSONObject(sn);
		if (s == null) {
			s = new JSONObject();
			put(state(), sn, s);
		}
		return s;
	}

	static JSONArray devices() {
		JSONArray a = data().optJSONArray("devices");
		return a == null ? new JSONArray() : a;
	}

	static JSONObject bySerial(String sn) {
		JSONArray all = devices();
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.optJSONObject(i);
			if (d.optString("serial").equalsIgnoreCase(sn)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The device a device id names: its serial number, its LAN address ("ip" or "ip:port") when it
	 * is visible on the LAN, or the AP address when the phone is in AP mode and the device offers AP.
	 */
	static JSONObject find(String devId) {
		if (devId == null || devId.isEmpty()) {
			return null;
		}
		JSONObject d = bySerial(devId);
		if (d != null) {
			return d;
		}
		String host = devId;
		int port = -1;
		int colon = devId.lastIndexOf(':');
		if (colon > 0) {
			host = devId.substring(0, colon);
			try {
				port = Integer.parseInt(devId.substring(colon + 1));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		JSONArray all = devices();
		for (int i = 0; i < all.length(); i++) {
			JSONObject dev = all.optJSONObject(i);
			JSONObject lan = dev.optJSONObject("lan");
			int devPort = lan == null ? 34567 : lan.optInt("port", 34567);
			if (port >= 0 && port != devPort) {
				continue;
			}
			if (FunSDK.isApMode() && dev.optBoolean("ap") && AP_ADDRESS.equals(host)) {
				return dev;
			}
			if (lan != null && lan.optBoolean("visible") && host.equals(lan.optString("ip"))) {
				return dev;
			}
		}
		return null;
	}

	static boolean online(JSONObject dev) {
		return dev != null && dev.optBoolean("online");
	}

	static boolean lanVisible(JSONObject dev) {
		JSONObject lan = dev.optJSONObject("lan");
		return lan != null && lan.optBoolean("visible");
	}

	static int channelCount(JSONObject dev) {
		Object titles = config(dev, "ChannelTitle");
		return titles instanceof JSONArray ? Math.max(1, ((JSONArray) titles).length()) : 1;
	}

	/** A config as the device holds it now (a copy): what was set, else the initial one. */
	static Object config(JSONObject dev, String key) {
		JSONObject changed = state(dev).optJSONObject("configs");
		Object v = changed != null && changed.has(key) ? changed.opt(key) : null;
		if (v == null) {
			JSONObject initial = dev.optJSONObject("configs");
			v = initial == null ? null : initial.opt(key);
		}
		return copy(v);
	}

	static void setConfig(JSONObject dev, String key, Object value) {
		JSONObject s = state(dev);
		JSONObject changed = s.optJSONObject("configs");
		if (changed == null) {
			changed = new JSONObject();
			put(s, "configs", changed);
		}
		put(changed, key, value);
		saveState();
	}

	private static Object copy(Object v) {
		try {
			if (v instanceof JSONObject) {
				return new JSONObject(v.toString());
			}
			if (v instanceof JSONArray) {
				return new JSONArray(v.toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return v;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- passwords

	/** Hex MD5 of a text, as the SDK hashes device passwords. */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The MD5 of the device's password now. */
	private static String passwordMd5(JSONObject dev) {
		String kept = state(dev).optString("passwordMd5", null);
		return kept != null ? kept : md5(dev.optString("password"));
	}

	private static void setPasswordMd5(JSONObject dev, String hash) {
		put(state(dev), "passwordMd5", hash);
		saveState();
	}

	/**
	 * Logs into a device with the credentials the SDK holds for it: 0, or the error the callers
	 * test (offline, unknown user, wrong password). A password "MD5_<hex>" is compared as a hash.
	 */
	static int login(JSONObject dev, String devId) {
		if (dev == null || !online(dev)) {
			return EE_DEV_DISCONNECTED;
		}
		String[] cred = FunSDK.credentials(devId);
		if (!dev.optString("user", "admin").equals(cred[0])) {
			return EE_DVR_LOGIN_USER_NOEXIST;
		}
		String pwd = cred[1];
		String hash = pwd.startsWith("MD5_") ? pwd.substring(4).toLowerCase(Locale.ENGLISH) : md5(pwd);
		if (!hash.equals(passwordMd5(dev))) {
			return EE_DVR_PASSWORD_NOT_VALID;
		}
		sLoggedIn.add(dev.optString("serial"));
		return 0;
	}

	/** Forgets the session's device logins and alarm links (the SDK was shut down). */
	static void logoutAll() {
		sLoggedIn.clear();
		sAlarmListen.clear();
		sAnswered.clear();
	}

	// ---------------------------------------------------------------- replies

	static String reply(String name, Object value, int ret) {
		JSONObject o = new JSONObject();
		put(o, "Name", name);
		if (value != null) {
			put(o, name, value);
		}
		put(o, "Ret", ret);
		put(o, "SessionID", "0x00000001");
		return o.toString();
	}

	static byte[] bytes(String json) {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		byte[] z = new byte[b.length + 1];
		System.arraycopy(b, 0, z, 0, b.length);
		return z;
	}

	private static String fullName(String name, int chn) {
		return chn < 0 ? name : name + ".[" + chn + "]";
	}

	/** The data of a message the app sends: under its Name, under the full name, or under the plain name. */
	private static Object payload(String json, String name, String key) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json);
			String n = root.optString("Name", key);
			if (root.has(n)) {
				return root.opt(n);
			}
			if (root.has(key)) {
				return root.opt(key);
			}
			return root.has(name) ? root.opt(name) : root;
		} catch (JSONException e) {
			return null;
		}
	}

	private static int connectType(JSONObject dev) {
		return lanVisible(dev) ? 2 : dev.optInt("connectType", 0);
	}

	// ---------------------------------------------------------------- configs

	/** The config under a key, with what the device works out itself (versions, run time, cloud state). */
	private static Object liveConfig(JSONObject dev, String key) {
		Object v = config(dev, key);
		if ("SystemInfo".equals(key) && v instanceof JSONObject) {
			JSONObject si = (JSONObject) v;
			put(si, "SerialNo", dev.optString("serial"));
			String version = state(dev).optString("version", null);
			if (version != null) {
				put(si, "SoftWareVersion", version);
			}
			put(si, "DeviceRunTime", String.format("0x%08X", runMinutes(dev, si.optString("DeviceRunTime"))));
		} else if ("Status.NatInfo".equals(key)) {
			JSONObject nat = v instanceof JSONObject ? (JSONObject) v : new JSONObject();
			put(nat, "NatStatus", online(dev) ? "Conneted" : "Disenable");
			put(nat, "NatInfoCode", dev.optString("serial").toUpperCase(Locale.ENGLISH));
			v = nat;
		} else if ("ChannelTitle".equals(key) && v == null) {
			v = new JSONArray().put("CAM01");
		}
		return v;
	}

	/** Minutes run: the initial run time, plus the time since the last reboot kept in the state. */
	private static long runMinutes(JSONObject dev, String initialHex) {
		JSONObject s = state(dev);
		if (s.has("bootAt")) {
			return Math.max(0, (System.currentTimeMillis() - s.optLong("bootAt")) / 60000);
		}
		return G.getIntFromHex(initialHex) & 0xffffffffL;
	}

	static void getConfig(int user, String devId, String name, int chn, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err < 0) {
			FunSDK.post(user, 5128, err, 0, seq, name, null);
			return;
		}
		if (chn >= channelCount(dev)) {
			FunSDK.post(user, 5128, EE_DVR_CHANNEL_ERROR, 0, seq, name, null);
			return;
		}
		String key = fullName(name, chn);
		Object v = liveConfig(dev, key);
		if (v == null && chn >= 0) {
			v = liveConfig(dev, name);
			key = name;
		}
		if (v == null) {
			FunSDK.post(user, 5128, EE_DVR_OPT_CAPS_ERROR, 0, seq, name, null);
			return;
		}
		byte[] b = bytes(reply(key, v, RET_OK));
		FunSDK.post(user, 5128, b.length, connectType(dev), seq, name, b);
	}

	static void setConfig(int user, String devId, String name, String json, int chn, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		String key = fullName(name, chn);
		Object data = payload(json, name, key);
		if (err == 0 && data == null) {
			err = EE_DVR_OPT_CAPS_ERROR;
		}
		if (err == 0) {
			if ("ModifyPassword".equals(name)) {
				err = modifyPassword(dev, data);
				if (err == 0) {
					// The SDK logs into the device with the password it changed from now on.
					FunSDK.DevSetLocalPwd(devId, ((JSONObject) data).optString("UserName"), "MD5_" + passwordMd5(dev));
				}
			} else if ("OPTimeSetting".equals(name)) {
				err = setClock(dev, String.valueOf(data));
			} else {
				Object old = config(dev, key);
				if (old instanceof JSONObject && data instanceof JSONObject) {
					JSONObject merged = (JSONObject) old;
					JSONObject d = (JSONObject) data;
					for (java.util.Iterator<String> it = d.keys(); it.hasNext();) {
						String k = it.next();
						put(merged, k, d.opt(k));
					}
					data = merged;
				}
				setConfig(dev, key, data);
			}
		}
		byte[] b = err < 0 ? null : bytes(reply(key, null, RET_OK));
		FunSDK.post(user, 5129, err < 0 ? err : 0, 0, seq, name, b);
	}

	/** ModifyPassword {"UserName","PassWord": md5 of the old one,"NewPassWord": md5 of the new one}. */
	private static int modifyPassword(JSONObject dev, Object data) {
		if (!(data instanceof JSONObject)) {
			return EE_DVR_OPT_CAPS_ERROR;
		}
		JSONObject d = (JSONObject) data;
		if (!dev.optString("user", "admin").equals(d.optString("UserName"))) {
			return EE_DVR_LOGIN_USER_NOEXIST;
		}
		if (!passwordMd5(dev).equalsIgnoreCase(d.optString("PassWord"))) {
			return EE_DVR_PASSWORD_NOT_VALID;
		}
		String now = d.optString("NewPassWord").toLowerCase(Locale.ENGLISH);
		if (now.isEmpty()) {
			return EE_DVR_OPT_CAPS_ERROR;
		}
		setPasswordMd5(dev, now);
		return 0;
	}

	private static final String CLOCK_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static int setClock(JSONObject dev, String time) {
		try {
			Date d = new SimpleDateFormat(CLOCK_FORMAT, Locale.ENGLISH).parse(time);
			put(state(dev), "clockOffset", d.getTime() - System.currentTimeMillis());
			saveState();
			return 0;
		} catch (ParseException e) {
			return EE_DVR_OPT_CAPS_ERROR;
		}
	}

	private static String clock(JSONObject dev) {
		long t = System.currentTimeMillis() + state(dev).optLong("clockOffset", 0);
		return new SimpleDateFormat(CLOCK_FORMAT, Locale.ENGLISH).format(new Date(t));
	}

	// ---------------------------------------------------------------- commands

	static void command(int user, String devId, int cmd, String name, byte[] data, int chn, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err < 0) {
			FunSDK.post(user, 5131, err, 0, seq, name, null);
			return;
		}
		String json = data == null ? null : G.ToString(data);
		Object in = payload(json, name, name);
		Object out;
		int ret = RET_OK;
		if ("OPTimeQuery".equals(name)) {
			out = clock(dev);
		} else if ("OPTimeSetting".equals(name)) {
			ret = setClock(dev, String.valueOf(in)) == 0 ? RET_OK : -1;
			out = null;
		} else if ("OPMachine".equals(name)) {
			out = null;
			if (in instanceof JSONObject && "Reboot".equals(((JSONObject) in).optString("Action"))) {
				put(state(dev), "bootAt", System.currentTimeMillis());
				sWrongAnswers.remove(dev.optString("serial"));
				saveState();
			} else {
				ret = -1;
			}
		} else if (cmd == 1400) {
			out = null;
			ret = ptz(dev, name, in);
		} else if ("GetStorageHeadData".equals(name)) {
			Object storage = config(dev, "StorageInfo");
			byte[] head = bytes(reply("StorageInfo", storage == null ? new JSONArray() : storage, RET_OK));
			FunSDK.post(user, 5131, head.length, 0, seq, name, head);
			return;
		} else if ("SetSafetyQuestion".equals(name)) {
			// New safety questions and their answers (SetSafetyQuestionActivity), kept for password resets.
			out = null;
			JSONObject q = in instanceof JSONObject ? (JSONObject) in : new JSONObject();
			if (q.optJSONArray("Question") == null || q.optJSONArray("Answer") == null) {
				ret = -1;
			} else {
				JSONObject safety = new JSONObject();
				put(safety, "questions", q.optJSONArray("Question"));
				put(safety, "answers", q.optJSONArray("Answer"));
				put(state(dev), "safety", safety);
				saveState();
			}
		} else if ("FaceImport".equals(name)) {
			out = null;
			JSONArray faces = config(dev, "FaceImport") instanceof JSONArray ? (JSONArray) config(dev, "FaceImport")
					: new JSONArray();
			faces.put(faceEntry(data));
			setConfig(dev, "FaceImport", faces);
		} else if (in != null) {
			// A command that carries data sets the config of that name (OPMultiChannelSplit, SetLanguage, ...).
			out = null;
			setConfig(dev, name, in);
		} else {
			out = liveConfig(dev, name);
			if (out == null) {
				FunSDK.post(user, 5131, EE_DVR_OPT_CAPS_ERROR, 0, seq, name, null);
				return;
			}
		}
		byte[] b = bytes(reply(name, out, ret));
		FunSDK.post(user, 5131, ret == RET_OK ? b.length : EE_DVR_OPT_CAPS_ERROR, 0, seq, name, b);
	}

	/** The JSON of a face import (after the 32-byte header and the picture): its text part, or its size. */
	private static Object faceEntry(byte[] data) {
		String s = data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
		int open = s.lastIndexOf("{\"Name\"");
		if (open >= 0) {
			try {
				return new JSONObject(new String(data, open, data.length - open, StandardCharsets.UTF_8).trim());
			} catch (JSONException e) {
				// not a text part
			}
		}
		return data == null ? 0 : data.length;
	}

	/** PTZ presets and tours ("Uart.PTZPreset.[n]" / "Uart.PTZTour.[n]") changed by OPPTZControl commands. */
	private static int ptz(JSONObject dev, String command, Object in) {
		JSONObject p = in instanceof JSONObject ? ((JSONObject) in).optJSONObject("Parameter") : null;
		if (p == null) {
			return -1;
		}
		int chn = Math.max(0, p.optInt("Channel", 0));
		String presetKey = fullName("Uart.PTZPreset", chn);
		String tourKey = fullName("Uart.PTZTour", chn);
		JSONArray presets = config(dev, presetKey) instanceof JSONArray ? (JSONArray) config(dev, presetKey) : null;
		JSONArray tours = config(dev, tourKey) instanceof JSONArray ? (JSONArray) config(dev, tourKey) : null;
		if (presets == null || tours == null) {
			return -1;
		}
		int preset = p.optInt("Preset", -1);
		int tour = p.optInt("Tour", -1);
		switch (command) {
		case "SetPreset": {
			JSONArray kept = without(presets, preset);
			JSONObject e = new JSONObject();
			put(e, "Id", preset);
			put(e, "PresetName", p.optString("PresetName", "Preset_Point:" + preset));
			kept.put(e);
			setConfig(dev, presetKey, kept);
			return RET_OK;
		}
		case "ClearPreset":
			if (indexOf(presets, preset) < 0) {
				return -1;
			}
			setConfig(dev, presetKey, without(presets, preset));
			return RET_OK;
		case "GotoPreset":
			return indexOf(presets, preset) < 0 ? -1 : RET_OK;
		case "AddTour": {
			if (indexOf(presets, preset) < 0 || tour < 0) {
				return -1;
			}
			int at = indexOf(tours, tour);
			JSONObject t = at < 0 ? new JSONObject() : tours.optJSONObject(at);
			if (at < 0) {
				put(t, "Id", tour);
				put(t, "Name", "Tour" + tour);
				put(t, "Tour", new JSONArray());
				tours.put(t);
			}
			JSONArray steps = t.optJSONArray("Tour");
			JSONObject step = new JSONObject();
			put(step, "Id", preset);
			put(step, "Time", p.optInt("Step", 3));
			int index = p.optInt("PresetIndex", steps.length());
			index = Math.max(0, Math.min(index, steps.length()));
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < steps.length(); i++) {
				items.add(steps.opt(i));
			}
			items.add(index, step);
			put(t, "Tour", new JSONArray(items));
			setConfig(dev, tourKey, tours);
			return RET_OK;
		}
		case "ClearTour":
			if (indexOf(tours, tour) < 0) {
				return -1;
			}
			setConfig(dev, tourKey, without(tours, tour));
			return RET_OK;
		case "StartTour":
			return indexOf(tours, tour) < 0 ? -1 : RET_OK;
		case "StopTour":
			return RET_OK;
		default:
			return -1;
		}
	}

	private static int indexOf(JSONArray a, int id) {
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.optJSONObject(i);
			if (e != null && e.optInt("Id", Integer.MIN_VALUE) == id) {
				return i;
			}
		}
		return -1;
	}

	private static JSONArray without(JSONArray a, int id) {
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.optJSONObject(i);
			if (e == null || e.optInt("Id", Integer.MIN_VALUE) != id) {
				r.put(a.opt(i));
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- device info and channel names

	static void getAttr(int user, String devId, int cmd, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err == 0 && cmd != 4) {
			err = EE_DVR_OPT_CAPS_ERROR;
		}
		if (err < 0) {
			FunSDK.postEx(user, 5109, err, 0, seq, devId, null, cmd);
			return;
		}
		H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
		info.ParserFromJson(bytes(reply("SystemInfo", liveConfig(dev, "SystemInfo"), RET_OK)));
		byte[] b = G.ObjToBytes(info);
		FunSDK.postEx(user, 5109, b.length, connectType(dev), seq, devId, b, cmd);
	}

	static void getChannelNames(int user, String devId, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err < 0) {
			FunSDK.post(user, 5100, err, 0, seq, devId, null);
			return;
		}
		JSONArray titles = (JSONArray) liveConfig(dev, "ChannelTitle");
		SDK_ChannelNameConfigAll names = new SDK_ChannelNameConfigAll();
		names.nChnCount = Math.min(titles.length(), names.st_channelTitle.length);
		for (int i = 0; i < names.nChnCount; i++) {
			G.SetValue(names.st_channelTitle[i], titles.optString(i));
		}
		FunSDK.post(user, 5100, names.nChnCount, 0, seq, devId, G.ObjToBytes(names));
	}

	/** Channels of a device the SDK has logged into this session; 0 before that. */
	static int knownChannelCount(String devId) {
		JSONObject dev = find(devId);
		return dev != null && sLoggedIn.contains(dev.optString("serial")) ? channelCount(dev) : 0;
	}

	/** A capability from "SystemFunction" ("OtherFunction/SupportWarnWeakPWD"): 1, 0, or -1 when unknown. */
	static int ability(String devId, String path) {
		JSONObject dev = find(devId);
		Object v = dev == null ? null : config(dev, "SystemFunction");
		for (String part : path.split("/")) {
			if (!(v instanceof JSONObject)) {
				return -1;
			}
			v = ((JSONObject) v).opt(part);
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		return v instanceof Number ? ((Number) v).intValue() : -1;
	}

	// ---------------------------------------------------------------- the LAN

	static SDK_CONFIG_NET_COMMON_V2 netInfo(JSONObject dev) {
		JSONObject lan = dev.optJSONObject("lan");
		SDK_CONFIG_NET_COMMON_V2 n = new SDK_CONFIG_NET_COMMON_V2();
		G.SetValue(n.st_00_HostName, dev.optString("name"));
		ip(n.st_01_HostIP, lan.optString("ip"));
		ip(n.st_02_Submask, lan.optString("mask", "255.255.255.0"));
		ip(n.st_03_Gateway, lan.optString("gateway"));
		n.st_04_HttpPort = lan.optInt("httpPort", 80);
		n.st_05_TCPPort = lan.optInt("port", 34567);
		n.st_07_UDPPort = n.st_05_TCPPort + 1;
		n.st_08_MaxConn = 10;
		n.st_10_MaxBps = 0;
		G.SetValue(n.st_13_sMac, lan.optString("mac"));
		G.SetValue(n.st_14_sSn, dev.optString("serial"));
		n.st_16_DeviceType = dev.optInt("type");
		return n;
	}

	private static void ip(byte[] dst, String dotted) {
		String[] p = dotted.split("\\.");
		for (int i = 0; i < dst.length && i < p.length; i++) {
			try {
				dst[i] = (byte) Integer.parseInt(p[i].trim());
			} catch (NumberFormatException e) {
				dst[i] = 0;
			}
		}
	}

	/** The devices that answer a LAN search: online and visible. */
	static void search(int user, int seq) {
		List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<SDK_CONFIG_NET_COMMON_V2>();
		JSONArray all = devices();
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.optJSONObject(i);
			if (online(d) && lanVisible(d)) {
				found.add(netInfo(d));
			}
		}
		byte[] b = found.isEmpty() ? null : G.ObjToBytes(found.toArray(new SDK_CONFIG_NET_COMMON_V2[0]));
		FunSDK.post(user, 5126, found.size(), found.size(), seq, "", b);
	}

	/** 1 when the device answers on the LAN (its network settings go into out), else 0. */
	static int isSearched(String devId, byte[] out) {
		JSONObject dev = find(devId);
		if (dev == null || !online(dev) || !lanVisible(dev)) {
			return 0;
		}
		if (out != null) {
			byte[] b = G.ObjToBytes(netInfo(dev));
			System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
		}
		return 1;
	}

	static void connectType(int user, String devId, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		FunSDK.post(user, 5151, err < 0 ? err : connectType(dev), 0, seq, devId, null);
	}

	// ---------------------------------------------------------------- firmware

	private static String version(JSONObject dev) {
		String kept = state(dev).optString("version", null);
		if (kept != null) {
			return kept;
		}
		Object si = config(dev, "SystemInfo");
		return si instanceof JSONObject ? ((JSONObject) si).optString("SoftWareVersion") : "";
	}

	private static String latest(JSONObject dev) {
		JSONObject fw = dev.optJSONObject("firmware");
		return fw == null ? "" : fw.optString("latest");
	}

	/** 1 when newer firmware than the device runs is offered, else 0. */
	static void checkUpgrade(int user, String devId, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err < 0) {
			FunSDK.post(user, 5125, err, 0, seq, devId, null);
			return;
		}
		String now = version(dev);
		String offered = latest(dev);
		FunSDK.post(user, 5125, !offered.isEmpty() && offered.compareTo(now) > 0 ? 1 : 0, 0, seq, devId, null);
	}

	/**
	 * Upgrades in steps, as a device reports them: download 0..100% (5120 arg1 1), install (3),
	 * reconnecting (5103), the end (5120 arg1 10, arg2 0) and done (5104). The device then runs the
	 * offered version and has just restarted.
	 */
	static int startUpgrade(final int user, final String devId, int type, final int seq) {
		final JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err < 0) {
			return err;
		}
		final String offered = latest(dev);
		if (type < 1 || offered.isEmpty() || offered.compareTo(version(dev)) <= 0) {
			FunSDK.post(user, 5120, 10, -1, seq, devId, null);
			return -1;
		}
		long t = 0;
		FunSDK.postLater(t += 200, user, 5119, 0, 0, seq, devId);
		for (int p = 0; p <= 100; p += 25) {
			FunSDK.postLater(t += 300, user, 5120, 1, p, seq, devId);
		}
		for (int p = 0; p <= 100; p += 50) {
			FunSDK.postLater(t += 300, user, 5120, 3, p, seq, devId);
		}
		FunSDK.postLater(t += 300, user, 5103, 0, 0, seq, devId);
		FunSDK.runLater(t += 500, new Runnable() {
			@Override
			public void run() {
				put(state(dev), "version", offered);
				put(state(dev), "bootAt", System.currentTimeMillis());
				saveState();
			}
		});
		FunSDK.postLater(t += 10, user, 5120, 10, 0, seq, devId);
		FunSDK.postLater(t + 100, user, 5104, 0, 0, seq, devId);
		return 0;
	}

	// ---------------------------------------------------------------- password reset without login

	static void jsonNotLogin(int user, String sn, String cmd, String json, int seq) {
		JSONObject dev = find(sn);
		if (dev == null || !online(dev)) {
			FunSDK.post(user, 5150, EE_DEV_DISCONNECTED, 0, seq, cmd, null);
			return;
		}
		String serial = dev.optString("serial");
		JSONObject safety = state(dev).has("safety") ? state(dev).optJSONObject("safety") : dev.optJSONObject("safety");
		JSONArray questions = safety == null ? new JSONArray() : safety.optJSONArray("questions");
		JSONArray answers = safety == null ? new JSONArray() : safety.optJSONArray("answers");
		Object in = payload(json, cmd, cmd);
		int wrong = sWrongAnswers.containsKey(serial) ? sWrongAnswers.get(serial) : 0;
		Object out = null;
		int ret = RET_OK;
		switch (cmd) {
		case "GetSafetyAbility":
			out = config(dev, "GetSafetyAbility");
			break;
		case "SetLanguage":
			if (in == null) {
				ret = -1;
			} else {
				setConfig(dev, "SetLanguage", in);
			}
			break;
		case "GetSafetyQuestion": {
			if (questions == null || questions.length() == 0) {
				ret = -1;
				break;
			}
			JSONObject q = new JSONObject();
			put(q, "Question", questions);
			out = q;
			break;
		}
		case "CheckSafetyAnswer": {
			if (wrong >= MAX_WRONG_ANSWERS) {
				ret = RET_RESTART;
				break;
			}
			JSONArray given = in instanceof JSONObject ? ((JSONObject) in).optJSONArray("Answer") : null;
			boolean right = given != null && answers != null && answers.length() > 0 && given.length() == answers.length();
			for (int i = 0; right && i < answers.length(); i++) {
				right = answers.optString(i).trim().equalsIgnoreCase(given.optString(i).trim());
			}
			if (right) {
				sAnswered.add(serial);
				sWrongAnswers.remove(serial);
			} else {
				sWrongAnswers.put(serial, wrong + 1);
				ret = wrong + 1 >= MAX_WRONG_ANSWERS ? RET_RESTART : RET_ANSWER_WRONG;
			}
			break;
		}
		case "SetNewPassword": {
			String pwd = in instanceof JSONObject ? ((JSONObject) in).optString("NewPassword", null) : null;
			if (!sAnswered.contains(serial) || pwd == null) {
				ret = -1;
				break;
			}
			setPasswordMd5(dev, md5(pwd));
			sAnswered.remove(serial);
			break;
		}
		case "CheckVerifyCode": {
			// The code for the device's reset QR code (securityCode), given back: then a new password may be set.
			String code = in instanceof JSONObject ? ((JSONObject) in).optString("VerifyCode").trim() : "";
			if (wrong >= MAX_WRONG_ANSWERS) {
				ret = RET_RESTART;
			} else if (code.equals(securityCode(serial))) {
				sAnswered.add(serial);
				sWrongAnswers.remove(serial);
			} else {
				sWrongAnswers.put(serial, wrong + 1);
				ret = wrong + 1 >= MAX_WRONG_ANSWERS ? RET_RESTART : RET_ANSWER_WRONG;
			}
			break;
		}
		case "GetVerifyQRCode": {
			// The text of the device's reset QR code: its serial number, which the cloud turns into
			// the owner's notification or the security code.
			JSONObject text = new JSONObject();
			put(text, "Text", "sn=" + serial);
			JSONObject q = new JSONObject();
			put(q, "VerifyQRCode", text);
			out = q;
			break;
		}
		default:
			ret = -1;
		}
		byte[] b = bytes(reply(cmd, out, ret));
		int arg1;
		if (ret == RET_OK) {
			arg1 = b.length;
		} else if (ret == RET_ANSWER_WRONG) {
			arg1 = EE_DEV_ANSWER_WRONG;
		} else if (ret == RET_RESTART) {
			arg1 = EE_DEV_LOCKED;
		} else {
			arg1 = EE_DVR_OPT_CAPS_ERROR;
		}
		FunSDK.post(user, 5150, arg1, 0, seq, cmd, b);
	}

	/** The reset security code of a device: six digits from SHA-256 of "reset:" + serial, as the cloud makes it. */
	static String securityCode(String sn) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(("reset:" + sn).getBytes(StandardCharsets.UTF_8));
			long v = ((d[0] & 0xffL) << 24) | ((d[1] & 0xffL) << 16) | ((d[2] & 0xffL) << 8) | (d[3] & 0xffL);
			return String.format(Locale.ENGLISH, "%06d", v % 1000000);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- alarms to this phone

	/** DevSetAttrAlarm: data[0] 1 sends the device's alarms to this phone, 0 stops; 5110 arg2 tells which. */
	static void setAlarmListen(int user, String devId, byte[] data, int seq) {
		JSONObject dev = find(devId);
		int err = login(dev, devId);
		if (err < 0) {
			FunSDK.post(user, 5110, err, 0, seq, devId, null);
			return;
		}
		boolean on = data != null && data.length > 0 && data[0] != 0;
		if (on) {
			sAlarmListen.put(dev.optString("serial"), new Object[] { user, 5132, devId });
		} else {
			sAlarmListen.remove(dev.optString("serial"));
		}
		FunSDK.post(user, 5110, 0, on ? 1 : 0, seq, devId, null);
	}

	/** MpsClient.Init: the account and push token the alarm server sends to. */
	public static void mpsInit(byte[] info) {
		SMCInitInfo i = new SMCInitInfo();
		G.BytesToObj(i, info);
		sMpsInfo = i;
	}

	/** MpsClient.LinkDev: 6000, 0 when the device's login is right and the push client was set up. */
	public static void mpsLink(int user, String sn, String devUser, String pwd, int seq) {
		JSONObject dev = bySerial(sn);
		int err;
		if (sMpsInfo == null) {
			err = FunSDK.EE_NOT_INIT;
		} else if (dev == null) {
			err = EE_DEV_DISCONNECTED;
		} else if (!dev.optString("user", "admin").equals(devUser)) {
			err = EE_DVR_LOGIN_USER_NOEXIST;
		} else if (!(pwd.startsWith("MD5_") ? pwd.substring(4).toLowerCase(Locale.ENGLISH) : md5(pwd))
				.equals(passwordMd5(dev))) {
			err = EE_DVR_PASSWORD_NOT_VALID;
		} else {
			err = 0;
			sAlarmListen.put(dev.optString("serial"), new Object[] { user, 6007, sn });
		}
		FunSDK.post(user, 6000, err, 0, seq, sn, null);
	}

	/** MpsClient.UnlinkDev: 6001. */
	public static void mpsUnlink(int user, String sn, int seq) {
		JSONObject dev = bySerial(sn);
		if (dev != null) {
			sAlarmListen.remove(dev.optString("serial"));
		}
		FunSDK.post(user, 6001, dev == null ? EE_DEV_DISCONNECTED : 0, 0, seq, sn, null);
	}

	/** SDK_ALARM_INFO's event codes: the index of the event's name. */
	private static final List<String> EVENT_CODES = Arrays.asList("Init", "LocalAlarm", "NetAlarm", "ManualAlarm",
			"VideoMotion", "VideoLoss", "VideoBlind", "VideoTitle", "VideoSplit", "VideoTour", "StorageNotExist",
			"StorageFailure", "StorageLowSpace", "NetAbort", "Comm", "StorageReadError", "StorageWriteError",
			"NetIPConflict", "AlarmEmergency", "DecConnect", "Upgrade", "BackUp", "ShutDown", "Reboot", "NewFile",
			"VideoAnalyze", "IPCAlarm");

	/**
	 * A camera raises an alarm now: its event as the device names it ("VideoMotion", "LocalAlarm",
	 * ...) on a channel (from 0). It reaches the phone only if that linked the device: after
	 * MpsClient.LinkDev the alarm server sends 6007 with {"AlarmInfo":{"Channel","Event","StartTime",
	 * "Status"},"SerialID"}; after DevSetAttrAlarm the device sends 5132 with an SDK_ALARM_INFO. 0 when
	 * sent, 1 when no phone listens, -215102 for a device unknown or offline, -11300 for a channel it lacks.
	 */
	public static int raiseAlarm(String sn, String event, int channel) {
		JSONObject dev = bySerial(sn);
		if (!online(dev)) {
			return EE_DEV_DISCONNECTED;
		}
		if (channel < 0 || channel >= channelCount(dev)) {
			return EE_DVR_CHANNEL_ERROR;
		}
		Object[] to = sAlarmListen.get(dev.optString("serial"));
		if (to == null) {
			return 1;
		}
		SDK_ALARM_INFO info = new SDK_ALARM_INFO();
		info.st_0_nChannel = channel;
		info.st_1_iEvent = Math.max(0, EVENT_CODES.indexOf(event));
		info.st_2_iStatus = 1;
		info.st_3_SysTime.setTime(Calendar.getInstance());
		JSONObject alarm = new JSONObject();
		put(alarm, "Channel", channel);
		put(alarm, "Event", event);
		put(alarm, "StartTime", info.st_3_SysTime.toString());
		put(alarm, "Status", "Start");
		JSONObject msg = new JSONObject();
		put(msg, "AlarmInfo", alarm);
		put(msg, "SerialID", dev.optString("serial"));
		FunSDK.post((Integer) to[0], (Integer) to[1], 0, 0, 0, (String) to[2],
				to[1].equals(5132) ? G.ObjToBytes(info) : bytes(msg.toString()));
		return 0;
	}

	// ---------------------------------------------------------------- record files

	/**
	 * The device's record files now, each {"channel","stream","day","begin","end","type","sizeKB",
	 * "name"} (day 0 today, -1 yesterday; name as the device names the file), without those deleted.
	 */
	public static JSONArray recordFiles(String devId) {
		JSONObject dev = find(devId);
		JSONArray r = new JSONArray();
		if (dev == null) {
			return r;
		}
		JSONArray deleted = state(dev).optJSONArray("deletedFiles");
		Set<String> gone = new HashSet<String>();
		for (int i = 0; deleted != null && i < deleted.length(); i++) {
			gone.add(deleted.optString(i));
		}
		JSONArray all = dev.optJSONArray("records");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject f = (JSONObject) copy(all.optJSONObject(i));
			String name = fileName(f);
			if (!gone.contains(name)) {
				put(f, "name", name);
				r.put(f);
			}
		}
		return r;
	}

	/** "/idea0/2026-12-14/001/08.00.00-08.20.00[M][@0][0].h264": the day, the channel, times and kind. */
	private static String fileName(JSONObject f) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String date = day.format(new Date(System.currentTimeMillis() + f.optInt("day") * 86400000L));
		String kind = f.optString("type", "Regular");
		return String.format(Locale.ENGLISH, "/idea0/%s/%03d/%s-%s[%s][@%d][%d].h264", date, f.optInt("channel") + 1,
				f.optString("begin").replace(':', '.'), f.optString("end").replace(':', '.'), kind.substring(0, 1),
				f.optInt("stream"), f.optInt("channel"));
	}

	/** MpsClient.DeleteMediaFile: deletes the named files (";"-separated); 6012 arg1 the number deleted. */
	public static void deleteFiles(int user, String devId, String names, int seq) {
		JSONObject dev = find(devId);
		if (dev == null) {
			FunSDK.post(user, 6012, EE_DEV_DISCONNECTED, 0, seq, devId, null);
			return;
		}
		JSONArray have = recordFiles(devId);
		Set<String> present = new HashSet<String>();
		for (int i = 0; i < have.length(); i++) {
			present.add(have.optJSONObject(i).optString("name"));
		}
		JSONObject s = state(dev);
		JSONArray deleted = s.optJSONArray("deletedFiles");
		if (deleted == null) {
			deleted = new JSONArray();
			put(s, "deletedFiles", deleted);
		}
		int n = 0;
		for (String name : names.split(";")) {
			if (!name.isEmpty() && present.remove(name)) {
				deleted.put(name);
				n++;
			}
		}
		saveState();
		FunSDK.post(user, 6012, n > 0 ? n : EE_DVR_OPT_CAPS_ERROR, 0, seq, devId, null);
	}
}
