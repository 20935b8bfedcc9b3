/*
 * Static helpers grouped by the section markers: an input byte filter, device config keys and JSON
 * blocks, text checks and formatting, Wi-Fi encryption codes, screen and app state, language
 * mapping, the web address and download paths. Shared state is kept elsewhere: SPUtil settings,
 * the selected channel in DataCenter, and the folders in MyEyeApplication. DEV_LANGUAGES and
 * LOCALES are parallel, so one index names the same language in both.
 */
package com.mobile.myeye.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class MyUtils {
	private static final String TAG = "MyUtils";
	/** The stand-in web services' address when the "http_server" setting is not set. */
	public static final String DEFAULT_HTTP_SERVER = "http://127.0.0.1:9988";

	/**
	 * The anchors require the whole string to match, so a serial containing a dash or space fails.
	 */
	private static final Pattern SN = Pattern.compile("^[0-9A-Za-z]{8,32}$");
	private static final Pattern IP = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?$");
	/**
	 * Needs at least one dot and a last label of two or more letters, so "localhost" fails while
	 * "example.com:8080/x" passes.
	 */
	private static final Pattern URL = Pattern.compile(
			"^(https?://)?([0-9A-Za-z]([0-9A-Za-z-]*[0-9A-Za-z])?\\.)+[A-Za-z]{2,}(:\\d{1,5})?(/.*)?$");
	private static final Pattern INTEGER = Pattern.compile("^\\d+$");
	private static final Pattern CELLPHONE = Pattern.compile("^\\+?\\d{6,15}$");

	/** The device's language names, in the order of the language list in the general settings (0 = the phone's). */
	private static final String[] DEV_LANGUAGES = {"", "SimpChinese", "TradChinese", "English", "Korean",
			"Portugal", "French", "Turkey", "Spanish", "Russian", "Italian", "German", "Japanese"};
	/**
	 * Index 0 is null and stands for the phone's own language, so lookups start at 1 or handle 0
	 * separately.
	 */
	private static final Locale[] LOCALES = {null, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
			Locale.ENGLISH, Locale.KOREAN, new Locale("pt"), Locale.FRENCH, new Locale("tr"), new Locale("es"),
			new Locale("ru"), Locale.ITALIAN, Locale.GERMAN, Locale.JAPANESE};

	/** Limits a field to maxBytes bytes of UTF-8, so a name fits the device's fixed-size fields. */
	public static InputFilter getFilter(final int maxBytes) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The budget is maxBytes minus the bytes of dest that survive, meaning dest
				// without the range being replaced. For example, maxBytes 10 with 8 bytes
				// surviving leaves 2.
				int keep = maxBytes - (dest.toString().getBytes(StandardCharsets.UTF_8).length
						- dest.subSequence(dstart, dend).toString().getBytes(StandardCharsets.UTF_8).length);
				for (int i = start; i < end; ++i) {
					// Each inserted char costs its UTF-8 length, and the part before the first
					// char that overflows is kept. With 2 bytes left, two 3-byte characters insert
					// nothing.
					keep -= String.valueOf(source.charAt(i)).getBytes(StandardCharsets.UTF_8).length;
					if (keep < 0) {
						return source.subSequence(start, i);
					}
				}
				return null;
			}
		};
	}

	// ---------------------------------------------------------------- device configs

	/** The key of a config block for the selected channel, e.g. "Detect.MotionDetect.[0]". */
	public static String getKey(String name) {
		// Reads DataCenter's selected channel at call time, so the same name gives different keys
		// as the selection changes.
		return getKey(name, DataCenter.Instance().nOptChannel);
	}

	/** The key of a config block for a channel; a device-wide config (channel -1) keeps its name. */
	public static String getKey(String name, int channel) {
		// Any negative channel, not only -1, returns the bare name.
		return channel < 0 ? name : name + ".[" + channel + "]";
	}

	/**
	 * A channel's block in a device reply: under the name itself (an object, or an array with one
	 * entry per channel), else under the per-channel key. Null when there is none.
	 */
	public static JSONObject getConfigBlock(JSONObject reply, String name, int channel) {
		// opt returns null for a missing name; null fails both instanceof tests and falls through
		// to the per-channel key.
		Object value = reply.opt(name);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof JSONArray) {
			// Channel -1 is raised to 0 and takes the first entry. An index past the end, or an
			// entry that is not an object, gives null.
			return ((JSONArray) value).optJSONObject(Math.max(channel, 0));
		}
		return reply.optJSONObject(getKey(name, channel));
	}

	// ---------------------------------------------------------------- texts

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	/** A device serial number: 8 to 32 letters and digits. */
	public static boolean isSn(String s) {
		return s != null && SN.matcher(s).matches();
	}

	/** An IPv4 address, with or without ":port". */
	public static boolean isIP(String s) {
		return s != null && IP.matcher(s).matches();
	}

	/** A domain name (or web address), with or without ":port". */
	public static boolean isURL(String s) {
		return s != null && !isIP(s) && URL.matcher(s).matches();
	}

	/** A whole number of digits only. */
	public static boolean isInteger(String s) {
		return s != null && INTEGER.matcher(s).matches();
	}

	/** A phone number (digits, optionally after "+"), as opposed to an email address. */
	public static boolean isCellphone(String s) {
		return s != null && CELLPHONE.matcher(s).matches();
	}

	public static String date2Str(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Seconds as "HH:mm:ss". */
	public static String formatTimes(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// For example, 3725 gives "01:02:05". Hours do not wrap, so 90000 gives "25:00:00", and a
		// negative input gives "00:00:00".
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** The time of day ("HH:mm:ss") in the player's "yyyy-MM-dd HH:mm:ss" position text, or "" when it has none. */
	public static String getTimeFromPlayInfo(String info) {
		if (info == null) {
			return "";
		}
		// Splits on single spaces, so two spaces between the date and time leave an empty second
		// part and give "". Anything after the first 8 characters of the time is dropped.
		String[] parts = info.trim().split(" ");
		if (parts.length < 2 || parts[1].length() < 8) {
			return "";
		}
		return parts[1].substring(0, 8);
	}

	/** A Wi-Fi name without the quotes Android puts around it. */
	public static String initSSID(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The text of a key given as hex digits (a WEP key of 10 or 26 digits), e.g. "3132" gives "12". */
	public static String asciiToString(String hex) {
		StringBuilder s = new StringBuilder();
		// Reads two digits per char and skips an odd last digit. hex must be non-null and contain
		// only hex digits, or an exception escapes.
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			s.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return s.toString();
	}

	/** Logs bytes as hex, 16 a line. */
	public static void dump(byte[] data) {
		if (data == null) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < data.length; ++i) {
			line.append(String.format("%02x ", data[i] & 0xff));
			// A line is logged after every 16th byte and after the last byte, so a short final
			// line still appears. An empty array logs nothing.
			if (i % 16 == 15 || i == data.length - 1) {
				Log.d(TAG, line.toString());
				line.setLength(0);
			}
		}
	}

	public static int getRamdom(int min, int max) {
		// Both ends are included: (1, 6) calls nextInt(6), which gives 0 to 5, then adds 1. max
		// must be at least min, or nextInt throws.
		return min + new Random().nextInt(max - min + 1);
	}

	/** A size in MB as "12M", or from 1024 MB on as "1.50G". */
	public static String getFileSizeByMB(int mb) {
		if (mb >= 1024) {
			// For example, 2048 gives "2.00G" and 1023 gives "1023M". The English locale keeps the
			// decimal separator a dot.
			return String.format(Locale.ENGLISH, "%.2fG", mb / 1024f);
		}
		return mb + "M";
	}

	/** The text key of an alarm event the device sends ("VideoMotion", "VideoLoss", ...); the event itself when unknown. */
	public static String GetAlarmType(String event) {
		if (event == null) {
			return "";
		}
		// Known event names go to FunSDK.TS with their Define key, and any other name goes to
		// FunSDK.TS unchanged. Null returns "" without calling it.
		switch (event) {
			case "VideoLoss":
				return FunSDK.TS(Define.VideoLoss);
			case "VideoBlind":
				return FunSDK.TS(Define.VideoBlind);
			case "VideoMotion":
				return FunSDK.TS(Define.VideoMotion);
			case "VideoAnalyze":
				return FunSDK.TS(Define.VideoAnalyze);
			case "StorageLowSpace":
				return FunSDK.TS(Define.StorageLowSpace);
			case "StorageFailure":
				return FunSDK.TS(Define.StorageFailure);
			case "StorageNotExist":
				return FunSDK.TS(Define.StorageNotExist);
			case "LocalAlarm":
				return FunSDK.TS(Define.LocalAlarm);
			case "IPCAlarm":
				return FunSDK.TS(Define.IPCAlarm);
			case "FaceRecognition":
				return FunSDK.TS(Define.FaceRecognition);
			case "FaceDetection":
				return FunSDK.TS(Define.FaceDetection);
			case "appEventHumanDetectAlarm":
				return FunSDK.TS(Define.appEventHumanDetectAlarm);
			default:
				return FunSDK.TS(event);
		}
	}

	// ---------------------------------------------------------------- Wi-Fi

	/** 0 open, 1 WPA, 2 WPA2, 3 WEP, from a scan result's capabilities. */
	public static int getEncrypPasswordType(String capabilities) {
		if (capabilities == null) {
			return 0;
		}
		// WEP is tested first, and WPA2 before WPA because "WPA2" also contains "WPA", so
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 2.
		if (capabilities.contains("WEP")) {
			return 3;
		}
		if (capabilities.contains("WPA2")) {
			return 2;
		}
		if (capabilities.contains("WPA")) {
			return 1;
		}
		return 0;
	}

	public static Define.EncrypType getEncrypType(String capabilities) {
		if (capabilities == null) {
			return Define.EncrypType.NONE;
		}
		// Unlike getEncrypPasswordType, this tests WPA2 and WPA before WEP. CCMP anywhere in the
		// string selects the CCMP variant.
		if (capabilities.contains("WPA2")) {
			return capabilities.contains("CCMP") ? Define.EncrypType.WPA2_CCMP : Define.EncrypType.WPA2_TKIP;
		}
		if (capabilities.contains("WPA")) {
			return capabilities.contains("CCMP") ? Define.EncrypType.WPA_CCMP : Define.EncrypType.WPA_TKIP;
		}
		if (capabilities.contains("WEP")) {
			return Define.EncrypType.WEP;
		}
		return Define.EncrypType.NONE;
	}

	// ---------------------------------------------------------------- phone and app

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 10 dp at
		// density 2.75 is 27.5, which becomes 28.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isApplicationAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 100 when a screen of the app is in front, 200 when one is open behind other apps, 300 when none is open. */
	public static int getApplicationRunningState(Context context) {
		// If com.ui.base.APP has no current activity, the method returns 300 before asking the
		// system.
		if (com.ui.base.APP.CurActive() == null) {
			return 300;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				// Finds this app's process by name. Foreground importance gives 100; any other
				// importance, or no matching process, gives 200.
				if (p.processName.equals(context.getPackageName())) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 100 : 200;
				}
			}
		}
		return 200;
	}

	/** The token this install is known by to the push service; made once and kept (SP "push_token"). */
	public static String getPushToken(Context context) {
		SPUtil sp = SPUtil.getInstance(context);
		String token = sp.getSettingParam("push_token", "");
		// The first call stores a random UUID without its dashes, 32 hex characters, and later
		// calls return the stored value.
		if (token.isEmpty()) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.setSettingParam("push_token", token);
		}
		return token;
	}

	/** The folder of the app's media and local database. */
	public static String getMediaPath(Context context) {
		// Falls back to internal files storage when MyEyeApplication.DEFAULT_PATH is null. The
		// folder is created if missing, and its absolute path is returned without a trailing
		// separator.
		String path = MyEyeApplication.DEFAULT_PATH;
		if (path == null) {
			path = context.getFilesDir().getAbsolutePath();
		}
		File dir = new File(path);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	// ---------------------------------------------------------------- language

	/** The device's name of the app's language (the chosen one, or the phone's), e.g. "English". */
	public static String getSetLanguage(Context context) {
		// A saved index of 1 to 12 returns its name directly. 0, or any value outside the table,
		// falls through to the phone's locale.
		int index = SPUtil.getInstance(context).getSettingParam(Define.LANGUAGE_AUTO, 0);
		if (index > 0 && index < DEV_LANGUAGES.length) {
			return DEV_LANGUAGES[index];
		}
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		for (int i = 1; i < LOCALES.length; ++i) {
			// The language alone decides, except for Chinese, where the country must also match.
			// zh_TW gives TradChinese, while zh_HK matches neither Chinese entry and ends as
			// "English".
			if (LOCALES[i].getLanguage().equals(locale.getLanguage())
					&& (!"zh".equals(locale.getLanguage()) || LOCALES[i].getCountry().equals(locale.getCountry()))) {
				return DEV_LANGUAGES[i];
			}
		}
		return "English";
	}

	/**
	 * Switches the app to the language at index of the language list (0 = the phone's) and tells
	 * the SDK; with save, the choice is also kept for the next start.
	 */
	public static void setLanguage(Context context, int index, boolean save) {
		// An index outside the table becomes 0, and that corrected value is what gets saved.
		if (index < 0 || index >= LOCALES.length) {
			index = 0;
		}
		if (save) {
			SPUtil.getInstance(context).setSettingParam(Define.LANGUAGE_AUTO, index);
		}
		Resources res = context.getApplicationContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		// Resources.getSystem gives the phone's own locale, not the app's overridden one, so index
		// 0 really returns to the phone's language.
		Locale locale = index == 0 ? Resources.getSystem().getConfiguration().getLocales().get(0) : LOCALES[index];
		Locale.setDefault(locale);
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
		// The SDK receives only the language code, for example "pt"; the Chinese country is not
		// passed.
		FunSDK.SetFunStrAttr(1, locale.getLanguage());
	}

	// ---------------------------------------------------------------- web services

	/**
	 * The address that checks a device password reset code: the web services' address (setting
	 * "http_server", by default the stand-in on this machine) plus the code, already URL-encoded.
	 */
	public static String getRequestCodeUrl(Context context, String code) {
		return getHttpServer(context) + "/api/checkcode?code=" + code;
	}

	/** The web services' address, without a trailing "/". */
	public static String getHttpServer(Context context) {
		String server = SPUtil.getInstance(context).getSettingParam("http_server", DEFAULT_HTTP_SERVER);
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	// ---------------------------------------------------------------- downloads

	/** Where a downloaded record file goes: the video folder, prefix + "_" + begin_end_stream.mp4. */
	public static String getDownloadFileNameByData(String prefix, H264_DVR_FILE_DATA data) {
		// videoFolder creates the folder and ends it with a separator, so the bare name from
		// DataUtils lands inside it.
		return videoFolder() + DataUtils.getDownloadFileNameByData(data, prefix, false);
	}

	/** Where a span downloaded by time goes: the video folder, prefix + "_" + start-end.mp4. */
	public static String getDownloadFileNameByInfo(String prefix, H264_DVR_FINDINFO info) {
		return videoFolder() + DataUtils.getDownloadFileNameByInfo(info, prefix);
	}

	/** The file name (no folder) of a span downloaded by time. */
	public static String getDownloadFileNameByTime(H264_DVR_FINDINFO info) {
		return DataUtils.getDownloadFileNameByInfo(info);
	}

	/** Positive when the file is there (its size, at least 1), 0 when it is not. */
	public static long isFileExists(String path) {
		File file = path == null ? null : new File(path);
		// An empty file reports 1, not 0, so a zero-byte download still counts as present. A
		// folder or a null path gives 0.
		return file != null && file.isFile() ? Math.max(file.length(), 1) : 0;
	}

	private static String videoFolder() {
		String folder = MyEyeApplication.PATH_VIDEO;
		new File(folder).mkdirs();
		return folder.endsWith(File.separator) ? folder : folder + File.separator;
	}
}
