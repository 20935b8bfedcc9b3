/*
 * Stand-in for the device SDK's encoder and mask helpers (com.lib.DevSDK): the bit rate a device
 * would pick for an encode setting, and the per-channel bits of the hex masks in alarm configs
 * ("0x00000005" = channels 0 and 2).
 */
package com.lib;

public class DevSDK {
	/** Pixels per frame, by the SDK's resolution index (D1, HD1, BCIF, CIF, QCIF, VGA, ... 4K_N). */
	private static final int[] PIXELS = { 405504, 202752, 202752, 101376, 25344, 307200, 76800, 230400, 20480, 46080,
			534528, 921600, 1228800, 1920000, 2073600, 2304000, 2635776, 3145728, 4915200, 1019520, 3686400, 6291456,
			7990272, 12000000, 8294400, 460800, 589824, 230400, 1572864, 1843200, 2457600, 4147200 };
	/** Bits per pixel (x1000) by picture quality 1 (bad) .. 6 (best). */
	private static final int[] BPP_MILLI = { 30, 45, 60, 80, 100, 125 };
	/** Compression code of H.265 (the other, 8, is H.264). */
	private static final int CMP_H265 = 7;

	/**
	 * The default bit rate in kbit/s for an encode setting: pixels x frames x bits per pixel of the
	 * quality; H.265 needs 60% of H.264; a GOP of one second or less costs 20% more (more key
	 * frames). Frames are capped at 25 for PAL (pal 0) and 30 for NTSC (pal 1). A DVR/NVR (device
	 * type 1) streams at most 4096 kbit/s per channel. Rounded to 64 kbit/s, at least 64.
	 */
	public static int GetDefaultBitRate(int compression, int resolution, int quality, int gop, int fps, int pal,
			int devType) {
		int pixels = PIXELS[Math.max(0, Math.min(resolution, PIXELS.length - 1))];
		int maxFps = pal == 0 ? 25 : 30;
		int frames = fps <= 0 ? maxFps : Math.min(fps, maxFps);
		int q = Math.max(1, Math.min(quality, BPP_MILLI.length));
		double kbps = pixels * (double) frames * BPP_MILLI[q - 1] / 1000.0 / 1024.0;
		if (compression == CMP_H265) {
			kbps *= 0.6;
		}
		if (gop > 0 && gop <= 1) {
			kbps *= 1.2;
		}
		if (devType == 1) {
			kbps = Math.min(kbps, 4096);
		}
		int rate = (int) Math.round(kbps / 64.0) * 64;
		return Math.max(64, rate);
	}

	/** The mask with the channel's bit set or cleared, as "0x%08X". */
	public static String SetSelectHex(String mask, int chn, boolean select) {
		long v = parse(mask);
		if (chn >= 0 && chn < 32) {
			v = select ? v | (1L << chn) : v & ~(1L << chn);
		}
		return String.format("0x%08X", v & 0xffffffffL);
	}

	/** Whether the channel's bit is set in the mask. */
	public static boolean IsSelectHex(String mask, int chn) {
		return chn >= 0 && chn < 32 && (parse(mask) & (1L << chn)) != 0;
	}

	private static long parse(String mask) {
		if (mask == null) {
			return 0;
		}
		String s = mask.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		try {
			return s.isEmpty() ? 0 : Long.parseLong(s, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
