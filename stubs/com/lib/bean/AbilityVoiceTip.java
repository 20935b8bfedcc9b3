/*
 * Stand-in for the device SDK's "Ability.VoiceTipType" bean (com.lib.bean.AbilityVoiceTip): the
 * alarm sounds a camera can play, each a number (VoiceEnum) and a name.
 */
package com.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AbilityVoiceTip {
	public List<VoiceTip> voiceTipList = new ArrayList<VoiceTip>();

	/** Reads the sounds of a reply ({"Name":...,"<Name>":{"VoiceTip":[{"VoiceEnum":n,"VoiceText":"..."}]}}); false when it holds none. */
	public boolean onParse(String json) {
		try {
			JSONObject root = JSON.parseObject(json);
			if (root == null || (root.containsKey("Ret") && root.getIntValue("Ret") != HandleConfigData.RET_OK)) {
				return false;
			}
			JSONObject data = root.getJSONObject(root.getString("Name"));
			JSONArray tips = data == null ? null : data.getJSONArray("VoiceTip");
			if (tips == null || tips.isEmpty()) {
				return false;
			}
			voiceTipList.clear();
			for (int i = 0; i < tips.size(); i++) {
				JSONObject t = tips.getJSONObject(i);
				VoiceTip tip = new VoiceTip();
				tip.VoiceEnum = t.getIntValue("VoiceEnum");
				tip.VoiceText = t.getString("VoiceText");
				voiceTipList.add(tip);
			}
			return true;
		} catch (JSONException | ClassCastException e) {
			return false;
		}
	}

	/** One sound; selected marks the one chosen on screen. */
	public static class VoiceTip implements Parcelable {
		public int VoiceEnum;
		public String VoiceText;
		public boolean selected;

		public VoiceTip() {
		}

		protected VoiceTip(Parcel in) {
			VoiceEnum = in.readInt();
			VoiceText = in.readString();
			selected = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(VoiceEnum);
			dest.writeString(VoiceText);
			dest.writeInt(selected ? 1 : 0);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<VoiceTip> CREATOR = new Creator<VoiceTip>() {
			@Override
			public VoiceTip createFromParcel(Parcel in) {
				return new VoiceTip(in);
			}

			@Override
			public VoiceTip[] newArray(int size) {
				return new VoiceTip[size];
			}
		};
	}
}
