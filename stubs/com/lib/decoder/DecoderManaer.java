/* Stand-in for the device SDK's decoder switch (com.lib.decoder.DecoderManaer): whether video is decoded in hardware (on) or software. */
package com.lib.decoder;

public class DecoderManaer {
	private static boolean sHardwareDecode;

	public static void SetEnableHDec(boolean enable) {
		sHardwareDecode = enable;
	}

	public static boolean IsEnableHDec() {
		return sHardwareDecode;
	}
}
