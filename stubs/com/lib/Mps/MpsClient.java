/*
 * Stand-in for the device SDK's alarm-push and cloud-media client (com.lib.Mps.MpsClient): links
 * this phone to a device's alarms (6000 / 6001) and deletes a device's media files (6012). The
 * devices behind it are the stand-in cameras (com.lib.StandinDevices).
 */
package com.lib.Mps;

import com.lib.StandinDevices;

public class MpsClient {

	/** Sets up the push client with an SMCInitInfo (account, password, push token). */
	public static int Init(int user, byte[] info, int seq) {
		StandinDevices.mpsInit(info);
		return 0;
	}

	public static int LinkDev(int user, String sn, String devUser, String devPwd, int seq) {
		StandinDevices.mpsLink(user, sn, devUser == null ? "" : devUser, devPwd == null ? "" : devPwd, seq);
		return 0;
	}

	public static int UnlinkDev(int user, String sn, int seq) {
		StandinDevices.mpsUnlink(user, sn, seq);
		return 0;
	}

	/** Deletes the device's files of a kind ("VIDEO") named in ";"-separated names. */
	public static int DeleteMediaFile(int user, String devId, String kind, String names, int seq) {
		StandinDevices.deleteFiles(user, devId, names == null ? "" : names, seq);
		return 0;
	}
}
