/*
 * Stand-in for the media half of the vendor's device SDK (behind com.lib.FunSDK's media calls): the
 * cameras are stand-ins, so no stream is decoded. A play is a clock that runs over the stand-in
 * device's record files (or over a local file, or over "now" for live video), draws its time on the
 * video view and reports what the callers wait for: 5501 opened, 5516/5517 buffering begins/ends,
 * 5508 play info each second ("yyyy-MM-dd HH:mm:ss"), 5509 play end. A snapshot, a recording, a
 * thumbnail or a download writes a real file where the caller asked (JPEG pictures, recordings with a
 * one-line header and bytes for their length), with the result messages. Record searches answer
 * from the device's record files for that day, channel and type.
 */
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.video.opengl.GLSurfaceView20;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class StandinMedia {
	static final String HEADER = "XMREC";
	static final int EE_NO_RECORD = -400010;
	static final int EE_FILE_NOT_EXIST = -100001;
	static final int EE_NOT_SUPPORTED = -11406;
	static final int EE_NO_DEVICE = -215121;
	static final int EE_NO_CHANNEL = -11300;
	/** Bytes a recording or download takes per second of video. */
	static final int BYTES_PER_SECOND = 4096;

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final Map<Integer, Play> sPlays = new HashMap<Integer, Play>();
	private static int sNextHandle = 0x10000;

	private StandinMedia() {
	}

	/** One record file of a stand-in device: times in epoch seconds, type 1 regular, 2 alarm. */
	static final class Record {
		final int chn;
		final long begin;
		final long end;
		final int type;
		/** The file's name on the device, its size and stream, for a whole file (empty for a cut one). */
		final String name;
		final int sizeKB;
		final int stream;
		/** The kind as the device names it ("Regular", "Motion", ...). */
		String kind = "";

		Record(int chn, long begin, long end, int type) {
			this(chn, begin, end, type, "", 0, 0);
		}

		Record(int chn, long begin, long end, int type, String name, int sizeKB, int stream) {
			this.chn = chn;
			this.begin = begin;
			this.end = end;
			this.type = type;
			this.name = name;
			this.sizeKB = sizeKB;
			this.stream = stream;
		}
	}

	/** A running play: what it plays and where its clock stands. */
	static final class Play {
		int handle;
		int user;
		String devId = "";
		int chn;
		int kind; // 0 live, 1 device record, 2 local file
		View view;
		long pos; // epoch seconds
		long begin;
		long end;
		int speed; // -3..3, 0 normal
		boolean paused;
		int sound;
		String recordPath;
		long recordBegin;
		long recordWall;
		List<Record> records = new ArrayList<Record>();
		Runnable tick;
	}

	static synchronized int newHandle() {
		return sNextHandle++;
	}

	// ---------------------------------------------------------------- results

	static void post(final int user, final int what, final int arg1, final int arg2, final int seq, final String str,
			final byte[] data, final int sender, final int arg3, long delay) {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				IFunSDKResult target = FunSDK.userOf(user);
				if (target == null) {
					return;
				}
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				MsgContent ex = new MsgContent(seq, str, data, arg3);
				ex.sender = sender;
				target.OnFunSDKResult(msg, ex);
			}
		}, delay);
	}

	static String timeText(long epochSeconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(epochSeconds * 1000));
	}

	static long epoch(SDK_SYSTEM_TIME t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.st_0_dwYear, t.st_1_dwMonth - 1, t.st_2_dwDay, t.st_3_dwHour, t.st_4_dwMinute, t.st_5_dwSecond);
		return c.getTimeInMillis() / 1000;
	}

	static SDK_SYSTEM_TIME sysTime(long epochSeconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(epochSeconds * 1000);
		return new SDK_SYSTEM_TIME(c);
	}

	static long dayStart(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / 1000;
	}

	// ---------------------------------------------------------------- plays

	static int open(Play p, int seq) {
		p.handle = newHandle();
		synchronized (sPlays) {
			sPlays.put(p.handle, p);
		}
		post(p.user, 5501, 0, p.kind == 2 ? (int) p.begin : 0, seq, "", null, p.handle,
				p.kind == 2 ? (int) p.end : 0, 50);
		post(p.user, 5516, 0, 0, seq, "", null, p.handle, 0, 100);
		byte[] lens = p.kind == 2 ? null : fishEyeFrame(p.devId);
		if (lens != null) {
			post(p.user, 5526, 0, 4, seq, "", lens, p.handle, 0, 200);
		}
		post(p.user, 5517, 0, 0, seq, "", null, p.handle, 0, 400);
		startClock(p);
		return p.handle;
	}

	static Play play(int handle) {
		synchronized (sPlays) {
			return sPlays.get(handle);
		}
	}

	private static void startClock(final Play p) {
		p.tick = new Runnable() {
			@Override
			public void run() {
				if (play(p.handle) != p) {
					return;
				}
				if (FunSDK.userOf(p.user) == null) {
					// Its user is gone (unregistered): nobody will stop it.
					stop(p.handle);
					return;
				}
				if (!p.paused) {
					step(p);
				}
				if (play(p.handle) == p) {
					sHandler.postDelayed(this, 1000);
				}
			}
		};
		draw(p);
		sHandler.postDelayed(p.tick, 500);
	}

	/** One second of play: the clock moves by the speed (2^speed seconds, backwards for <0). */
	private static void step(Play p) {
		if (p.kind == 0) {
			p.pos = System.currentTimeMillis() / 1000;
		} else {
			long d = p.speed >= 0 ? (1L << p.speed) : -(1L << -p.speed);
			p.pos += d;
			if (p.kind == 1) {
				p.pos = skipGaps(p, d >= 0);
			}
			if (p.pos >= p.end || p.pos < p.begin) {
				p.pos = Math.max(p.begin, Math.min(p.pos, p.end));
				draw(p);
				post(p.user, 5509, 0, 0, 0, timeText(p.pos), null, p.handle, 0, 0);
				p.paused = true;
				return;
			}
		}
		draw(p);
		if (p.kind != 0) {
			post(p.user, 5508, 0, 0, 0, timeText(p.pos), null, p.handle, 0, 0);
		}
	}

	/** A device play runs only inside record files: from a gap it moves on to the next file. */
	static long skipGaps(Play p, boolean forward) {
		Record next = null;
		for (Record r : p.records) {
			if (p.pos >= r.begin && p.pos < r.end) {
				return p.pos;
			}
			if (forward && r.begin > p.pos && (next == null || r.begin < next.begin)) {
				next = r;
			}
			if (!forward && r.end <= p.pos && (next == null || r.end > next.end)) {
				next = r;
			}
		}
		if (next == null) {
			return forward ? p.end : p.begin - 1;
		}
		return forward ? next.begin : next.end - 1;
	}

	static String frameText(Play p) {
		return p.devId + " " + channels(p) + "  " + timeText(p.pos);
	}

	/** "CH<n>"; live on the device's composed channel (dssMixedChannel), the channels its last OPMultiChannelSplit shows. */
	static String channels(Play p) {
		Object split = p.kind == 0 && FunSDK.GetDSSMixedChannel(p.devId, 0) == p.chn
				? StandinDevices.config(StandinDevices.find(p.devId), "OPMultiChannelSplit") : null;
		org.json.JSONArray chns = split instanceof org.json.JSONObject
				? ((org.json.JSONObject) split).optJSONArray("SplitChannel") : null;
		if (chns == null || chns.length() == 0) {
			return "CH" + (p.chn + 1);
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < chns.length(); i++) {
			s.append(i == 0 ? "CH" : " | CH").append(chns.optInt(i) + 1);
		}
		return s.toString();
	}

	/**
	 * The lens a fish-eye camera (its "fisheye" in standin-devices.json) sends in its stream's private
	 * frame (5526, arg2 4): an 8-byte header (kind 4, length), then SDK_FishEyeFrameSW; null for others.
	 */
	static byte[] fishEyeFrame(String devId) {
		org.json.JSONObject dev = StandinDevices.find(devId);
		org.json.JSONObject lens = dev == null ? null : dev.optJSONObject("fisheye");
		if (lens == null) {
			return null;
		}
		com.lib.sdk.struct.SDK_FishEyeFrameSW f = new com.lib.sdk.struct.SDK_FishEyeFrameSW();
		f.st_1_lensType = lens.optInt("lensType");
		f.st_2_centerOffsetX = lens.optInt("centerOffsetX");
		f.st_3_centerOffsetY = lens.optInt("centerOffsetY");
		f.st_4_radius = lens.optInt("radius");
		f.st_5_imageWidth = lens.optInt("imageWidth");
		f.st_6_imageHeight = lens.optInt("imageHeight");
		byte[] b = G.ObjToBytes(f);
		return java.nio.ByteBuffer.allocate(8 + b.length).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(4)
				.putInt(b.length).put(b).array();
	}

	static void draw(Play p) {
		if (p.view instanceof GLSurfaceView20) {
			((GLSurfaceView20) p.view).setFrameText(frameText(p));
		}
	}

	static void stop(int handle) {
		Play p;
		synchronized (sPlays) {
			p = sPlays.remove(handle);
		}
		if (p != null) {
			if (p.tick != null) {
				sHandler.removeCallbacks(p.tick);
			}
			if (p.recordPath != null) {
				stopRecording(p);
			}
		}
	}

	// ---------------------------------------------------------------- files

	/** A JPEG of the frame a play shows (or of a recorded time, for thumbnails). */
	static boolean writeJpeg(String path, String text, int width, int height) {
		System.setProperty("java.awt.headless", "true");
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(24, 28, 34));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(0, 160, 220));
		g.fillRect(0, height - 8, width, 8);
		g.setColor(Color.LIGHT_GRAY);
		g.drawString(text, 8, height / 2);
		g.dispose();
		try {
			return ImageIO.write(img, "jpg", f);
		} catch (IOException e) {
			return false;
		}
	}

	/** A recording: a header line naming device, channel and time span, then bytes for its length. */
	static boolean writeVideo(String path, String devId, int chn, long begin, long end) {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		long seconds = Math.max(1, end - begin);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write((HEADER + " " + devId + " " + chn + " " + begin + " " + end + "\n")
					.getBytes(StandardCharsets.UTF_8));
			byte[] second = new byte[BYTES_PER_SECOND];
			for (long s = 0; s < seconds; s++) {
				for (int i = 0; i < second.length; i++) {
					second[i] = (byte) ((begin + s + i) & 0xff);
				}
				out.write(second);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void stopRecording(Play p) {
		long end = p.kind == 0 ? System.currentTimeMillis() / 1000 : p.pos;
		long begin = p.kind == 0 ? p.recordBegin : Math.min(p.recordBegin, end);
		if (p.kind == 0) {
			end = Math.max(end, begin + 1);
		} else {
			// A recording of played video spans the time it took in the real world too.
			end = Math.max(end, begin + Math.max(1, (System.currentTimeMillis() / 1000) - p.recordWall));
		}
		String path = p.recordPath;
		p.recordPath = null;
		boolean ok = writeVideo(path, p.devId, p.chn, begin, end);
		post(p.user, 5507, ok ? 0 : EE_FILE_NOT_EXIST, 0, 0, path, null, p.handle, 0, 0);
	}

	/** The time span a recording's header names, or null for a file that is not one. */
	static long[] readHeader(String path) {
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			String line = f.readLine();
			if (line == null || !line.startsWith(HEADER + " ")) {
				return null;
			}
			String[] parts = line.split(" ");
			return new long[] { Long.parseLong(parts[3]), Long.parseLong(parts[4]) };
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- record search

	/** The record files of channel chn on the given day, cut to the day. */
	static List<Record> records(String devId, int chn, long dayStart) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : FunSDK.deviceRecords(devId)) {
			if (r.chn == chn && r.end > dayStart && r.begin < dayStart + 24 * 3600) {
				list.add(new Record(chn, Math.max(r.begin, dayStart), Math.min(r.end, dayStart + 24 * 3600), r.type));
			}
		}
		return list;
	}

	/** The bits of the type mask each kind of record answers to: regular 7 and 17, alarm 0, 8, 12, 18. */
	static int typeBits(int type) {
		return type == 2 ? (1 << 0) | (1 << 8) | (1 << 12) | (1 << 18) : (1 << 7) | (1 << 17);
	}

	static boolean typeMatches(Record r, int mask) {
		return mask == 0 || (typeBits(r.type) & mask) != 0;
	}

	/**
	 * The day as 144 rows of ten minutes, 5 chars a row, each char two minutes: the low nibble the
	 * even minute, the high nibble the odd one; 0 no record, 1 regular, 2 alarm.
	 */
	static char[][] dayMap(List<Record> records, long dayStart) {
		char[][] map = new char[144][5];
		for (Record r : records) {
			for (long t = r.begin - (r.begin - dayStart) % 60; t < r.end; t += 60) {
				int minute = (int) ((t - dayStart) / 60);
				if (minute < 0 || minute >= 1440) {
					continue;
				}
				int row = minute / 10;
				int col = (minute % 10) / 2;
				int shift = (minute % 2) * 4;
				int old = (map[row][col] >> shift) & 0xf;
				if (r.type > old) {
					map[row][col] = (char) ((map[row][col] & ~(0xf << shift)) | (r.type << shift));
				}
			}
		}
		return map;
	}

	/** A record file as the SDK's struct: channel, size, the device's name for it, start and end. */
	static H264_DVR_FILE_DATA fileData(Record r) {
		H264_DVR_FILE_DATA d = new H264_DVR_FILE_DATA();
		d.st_0_ch = r.chn;
		d.st_1_size = r.sizeKB > 0 ? r.sizeKB : (int) ((r.end - r.begin) * BYTES_PER_SECOND / 1024);
		d.st_3_beginTime = sysTime(r.begin);
		d.st_4_endTime = sysTime(r.end);
		G.SetValue(d.st_2_fileName, r.name);
		return d;
	}
}
