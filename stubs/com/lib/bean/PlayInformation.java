/* Stand-in for the device SDK's play-selection bean (com.lib.bean.PlayInformation): for one device, which of its channels (0..63) are chosen to play, and whether the device itself is chosen. */
package com.lib.bean;

import java.io.Serializable;
import java.util.HashMap;

public class PlayInformation implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int MAX_CHANNELS = 64;

	private final String devId;
	private final HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
	private boolean selectMain;

	public PlayInformation(String devId) {
		this.devId = devId;
		for (int i = 0; i < MAX_CHANNELS; i++) {
			hashMap.put(i, false);
		}
	}

	/** Channel number to chosen; holds every channel 0..63. */
	public HashMap<Integer, Boolean> getHashMap() {
		return hashMap;
	}

	public boolean isSelectMain() {
		return selectMain;
	}

	public void setSelectMain(boolean v) {
		selectMain = v;
	}
}
