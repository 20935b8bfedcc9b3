/*
 * Carries a device id and channel between screens as a Parcelable. writeToParcel and CREATOR must
 * keep the same field order.
 */
package com.mobile.myeye.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One channel of one device to play: handed to the live and playback screens in a list. */
public class PlayInfo implements Parcelable {
	private int mChannel;
	private String mDevId;

	public PlayInfo(int channel, String devId) {
		mChannel = channel;
		mDevId = devId;
	}

	public int getChannel() {
		return mChannel;
	}

	public String getDevId() {
		return mDevId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mChannel);
		dest.writeString(mDevId);
	}

	public static final Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {
		@Override
		public PlayInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so readInt runs before readString, matching
			// the order writeToParcel wrote them.
			return new PlayInfo(in.readInt(), in.readString());
		}

		@Override
		public PlayInfo[] newArray(int size) {
			return new PlayInfo[size];
		}
	};

	@Override
	public String toString() {
		// Device "abc" on channel 2 gives "abc:2".
		return mDevId + ":" + mChannel;
	}
}
