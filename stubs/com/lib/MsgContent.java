/* Stand-in for the device SDK's result payload (com.lib.MsgContent): text, bytes and the caller's seq. */
package com.lib;

public class MsgContent {
	public int sender;
	public int seq;
	public int arg3;
	public String str = "";
	public byte[] pData;

	public MsgContent() {
	}

	public MsgContent(int seq, String str, byte[] pData, int arg3) {
		this.seq = seq;
		this.str = str == null ? "" : str;
		this.pData = pData;
		this.arg3 = arg3;
	}
}
