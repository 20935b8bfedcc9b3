/* Stand-in for the device SDK's app-message client (com.lib.ClientMessage): where the ad picture lives and its link. */
package com.lib;

import java.io.File;

public class ClientMessage {
	private static String sPicPath = "";

	public static void SetPicPath(String path) {
		sPicPath = path;
	}

	/** The ad picture's path, or "" while no picture has been put there. */
	public static String GetPicPath() {
		return sPicPath != null && new File(sPicPath).isFile() ? sPicPath : "";
	}

	/** The ad's link, kept beside the picture in a file named after it with ".url" added. */
	public static String GetADUrl() {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(GetPicPath() + ".url").toPath())).trim();
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
