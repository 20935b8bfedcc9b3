/*
 * Describes one download job and gives it an identity for sets and maps. equals and hashCode both
 * rest on the sign built from the serial number and the object's text, so the position and the
 * file name never take part.
 */
package com.mobile.myeye.entity;

import java.io.Serializable;

/**
 * One download task: the device, what to fetch (a record file or a time span) and the file it is
 * written to. Its sign, serial number plus what to fetch, names the task; two tasks with the same
 * sign are the same task.
 */
public class DownloadInfo<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Where the task came from in its list; -1 when not from a list. */
	private final int mPosition;
	private final String mSn;
	private final T mObj;
	private String mFileName;

	public DownloadInfo(int position, String sn, T obj) {
		mPosition = position;
		mSn = sn;
		mObj = obj;
	}

	public String getSn() {
		return mSn;
	}

	public T getObj() {
		return mObj;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Built from the object's toString: serial "abc" with an object whose text is "f1" gives
	 * "abc_f1", and a null object gives "abc_null".
	 */
	public String GetStrSign() {
		return mSn + "_" + mObj;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadInfo && GetStrSign().equals(((DownloadInfo<?>) o).GetStrSign());
	}

	@Override
	public int hashCode() {
		return GetStrSign().hashCode();
	}
}
