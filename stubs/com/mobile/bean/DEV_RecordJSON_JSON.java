/*
 * Stand-in for the device SDK's "Record" / "ExtRecord" JSON bean (com.mobile.bean.DEV_RecordJSON_JSON):
 * how a channel records: the mode ("ManualRecord", "ClosedRecord", "ConfigRecord"), seconds kept
 * before an event, minutes per file, and per weekday the time sections with their event masks.
 */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_RecordJSON_JSON {
	@JSONField(name = "RecordMode")
	private String recordMode = "";
	@JSONField(name = "PreRecord")
	private int preRecord;
	@JSONField(name = "PacketLength")
	private int packetLength;
	/** [weekday][section] "0x00000007"-style masks. */
	@JSONField(name = "Mask")
	private String[][] mask;
	/** [weekday][section] "1 00:00:00-24:00:00" (enabled, from-to). */
	@JSONField(name = "TimeSection")
	private String[][] timeSection;

	public String getRecordMode() {
		return recordMode;
	}

	public void setRecordMode(String v) {
		recordMode = v;
	}

	public int getPreRecord() {
		return preRecord;
	}

	public void setPreRecord(int v) {
		preRecord = v;
	}

	public int getPacketLength() {
		return packetLength;
	}

	public void setPacketLength(int v) {
		packetLength = v;
	}

	public String[][] getMask() {
		return mask;
	}

	public void setMask(String[][] v) {
		mask = v;
	}

	public String[][] getTimeSection() {
		return timeSection;
	}

	public void setTimeSection(String[][] v) {
		timeSection = v;
	}
}
