/*
 * Two callbacks; onMediaSave carries a result code, the saved file's path and a type value.
 */
package com.mobile.myeye.xinterface;

/** Told about operations on record files: selected files deleted, a snapshot or record saved. */
public interface OnMediaFileOperationListener {
	void onDeleteFile(boolean isSelect);

	void onMediaSave(int result, String path, int type);
}
