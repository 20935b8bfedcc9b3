/* Stand-in for the device SDK's "AVEnc.MultiChannelEncode" bean (com.lib.bean.AVEncMultiChannelEncode): how a device encodes the stream that shows several channels in one picture. */
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AVEncMultiChannelEncode {
	@JSONField(name = "Video")
	private Video vidoe = new Video();

	public Video getVidoe() {
		return vidoe;
	}

	public void setVidoe(Video v) {
		vidoe = v;
	}

	/** The video part: resolution ("D1", "720P"), codec ("H.264", "H.265"), quality 1..6, GOP, FPS, bit rate in kbit/s. */
	public static class Video {
		@JSONField(name = "Resolution")
		private String resolution = "";
		@JSONField(name = "Compression")
		private String compression = "";
		@JSONField(name = "Quality")
		private int quality;
		@JSONField(name = "GOP")
		private int gOP;
		@JSONField(name = "FPS")
		private int fPS;
		@JSONField(name = "BitRate")
		private int bitRate;

		public String getResolution() {
			return resolution;
		}

		public void setResolution(String v) {
			resolution = v;
		}

		public String getCompression() {
			return compression;
		}

		public void setCompression(String v) {
			compression = v;
		}

		public int getQuality() {
			return quality;
		}

		public void setQuality(int v) {
			quality = v;
		}

		public int getGOP() {
			return gOP;
		}

		public void setGOP(int v) {
			gOP = v;
		}

		public int getFPS() {
			return fPS;
		}

		public void setFPS(int v) {
			fPS = v;
		}

		public int getBitRate() {
			return bitRate;
		}

		public void setBitRate(int v) {
			bitRate = v;
		}
	}
}
