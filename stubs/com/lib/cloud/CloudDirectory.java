/* Stand-in for the device SDK's cloud-storage client (com.lib.cloud.CloudDirectory): how many cloud thumbnails may wait to download at once. */
package com.lib.cloud;

public class CloudDirectory {
	private static int sThumbnailMaxQueue = 10;

	/** Sets the queue size (at least 1); returns the size now in force. */
	public static int SetDownloadThumbnailMaxQueue(int max) {
		sThumbnailMaxQueue = Math.max(1, max);
		return sThumbnailMaxQueue;
	}

	public static int GetDownloadThumbnailMaxQueue() {
		return sThumbnailMaxQueue;
	}
}
