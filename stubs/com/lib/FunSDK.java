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
	// The cameras are stand-ins (see StandinMedia): plays report 5501, 5516/5517, 5508 and 5509 with
	// MsgContent.sender = the play handle; a snapshot reports 5506, a recording 5507 (str the file), a
	// seek 5505; a record search by file 5107 (pData the com.lib.sdk.struct.H264_DVR_FILE_DATA structs one after another,
	// arg1 their count), by time 5108 (pData 144 rows of 5 bytes, see StandinMedia.dayMap; -400010 no
	// record); a talk 5112, a PTZ command 5110; a download 5116 start, 5118 progress (arg1 total,
	// arg2 done), 5117 done; a record thumbnail 5535 (str the file).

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
			return StandinMedia.EE_NO_DEVICE;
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
		for (StandinMedia.Record r : deviceRecords(devId)) {
			if (r.chn == info.st_0_nChannelN0 && r.end > from && r.begin < to
					&& StandinMedia.typeMatches(r, info.st_1_nFileType) && files.size() < Math.max(1, maxCount)) {
				files.add(StandinMedia.fileData(devId, r, info.st_6_StreamType));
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
		StandinMedia.post(user, 5107, files.size(), 0, seq, "", data, 0, 0, 100);
		return 0;
	}

	/** A PTZ move (cmd 0 up .. 13 iris) or its stop; refused (-11406) by a device without PTZ. */
	public static int DevPTZControl(int user, String devId, int chn, int cmd, int stop, int speed, int seq) {
		int error = checkChannel(devId, chn);
		if (error == 0 && !deviceSupports(devId, "PTZ")) {
			error = StandinMedia.EE_NOT_SUPPORTED;
		}
		StandinMedia.post(user, 5110, error, cmd, seq, "", null, 0, stop, 0);
		return error;
	}

	/** Opens a talk to the device (isIPC: to channel chn, -1 all); refused by a device without talk. */
	public static int DevStarTalk(int user, String devId, boolean isIPC, int chn, int seq) {
		int error = deviceChannels(devId) <= 0 ? StandinMedia.EE_NO_DEVICE : 0;
		if (error == 0 && !deviceSupports(devId, "Talk")) {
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

	// ---- the stand-in devices (read from the devices data file)

	/** The stand-in device with this serial, or null. */
	static org.json.JSONObject mediaDevice(String devId) {
		org.json.JSONArray devices = mediaDevices();
		for (int i = 0; devices != null && i < devices.length(); i++) {
			org.json.JSONObject d = devices.optJSONObject(i);
			if (d != null && devId != null && devId.equals(d.optString("sn"))) {
				return d;
			}
		}
		return null;
	}

	private static org.json.JSONArray sMediaDevices;

	private static synchronized org.json.JSONArray mediaDevices() {
		if (sMediaDevices == null) {
			try (java.io.InputStream in = FunSDK.class.getResourceAsStream("standin-devices.json")) {
				if (in == null) {
					return null;
				}
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				sMediaDevices = new JSONObject(out.toString("UTF-8")).optJSONArray("devices");
			} catch (IOException | JSONException e) {
				Log.e(TAG, "unreadable devices data", e);
			}
		}
		return sMediaDevices;
	}

	/** How many channels the stand-in device has (0 for no such device). */
	static int deviceChannels(String devId) {
		org.json.JSONObject d = mediaDevice(devId);
		return d == null ? 0 : d.optInt("channels", 1);
	}

	/** Whether the stand-in device has an ability ("PTZ", "Talk"). */
	static boolean deviceSupports(String devId, String ability) {
		org.json.JSONObject d = mediaDevice(devId);
		org.json.JSONArray list = d == null ? null : d.optJSONArray("abilities");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (ability.equalsIgnoreCase(list.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** The record files of the stand-in device ("records": channel, begin, end, type "regular"/"alarm"). */
	static java.util.List<StandinMedia.Record> deviceRecords(String devId) {
		java.util.List<StandinMedia.Record> list = new java.util.ArrayList<StandinMedia.Record>();
		org.json.JSONObject d = mediaDevice(devId);
		org.json.JSONArray records = d == null ? null : d.optJSONArray("records");
		java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		for (int i = 0; records != null && i < records.length(); i++) {
			org.json.JSONObject r = records.optJSONObject(i);
			try {
				list.add(new StandinMedia.Record(r.optInt("channel"), fmt.parse(r.optString("begin")).getTime() / 1000,
						fmt.parse(r.optString("end")).getTime() / 1000, "alarm".equals(r.optString("type")) ? 2 : 1));
			} catch (java.text.ParseException | RuntimeException e) {
				Log.e(TAG, "bad record " + r, e);
			}
		}
		return list;
	}

	public static int CancelDownloadRecordImage(String devId, int id) {
		synchronized (sThumbQueue) {
			sThumbPending.remove(devId);
		}
		return 0;
	}

	// ---------------------------------------------------------------- screens, panels and services (issue 6)
	// (the screens work adds its calls here)
}
