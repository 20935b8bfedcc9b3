package com.mobile.myeye.xinterface;

/** Media files deleted or saved (a snapshot or recording: result, path, type). */
public interface OnMediaFileOperationListener {
	void onDeleteFile(boolean success);

	void onMediaSave(int result, String path, int type);
}
