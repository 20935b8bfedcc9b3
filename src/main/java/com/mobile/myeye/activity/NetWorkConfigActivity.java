package com.mobile.myeye.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.setting.ConfigParam;
import com.mobile.myeye.setting.Dev2ConfigBase;

/**
 * The device's network settings ("NetWork.NetCommon"): IP address, subnet mask, gateway, TCP and
 * HTTP ports. Addresses may come as dotted text or as the device's hex form ("0x0101A8C0", lowest
 * byte first = 192.168.1.1); they are shown dotted and written back in the form they came in.
 */
public class NetWorkConfigActivity extends Dev2ConfigBase {
	public static final String NET_COMMON = "NetWork.NetCommon";
	private static final String[] ADDRESS_KEYS = { "HostIP", "Submask", "GateWay" };
	private static final int[] ADDRESS_IDS = { R.id.et_network_ip, R.id.et_network_mask, R.id.et_network_gateway };
	/**
	 * Replaced by the object the device returned; before that it is the empty object handed to
	 * ConfigParam.
	 */
	private JSONObject mNet = new JSONObject();

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_network_config);
		SetTitle("network_set");
		ConfigParam param = new ConfigParam(NET_COMMON, mNet, null);
		// Channel -1 means the config is for the whole device, not for one channel.
		param.chnnel = -1;
		AddGetAndSetCfg(param);
		GetConfig();
	}

	@Override
	public void updateUI(boolean ok, String name, Object obj) {
		// Without the config there is nothing to edit, so the screen closes.
		if (!ok) {
			Toast.makeText(this, FunSDK.TS("Get_cfg_failed"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mNet = (JSONObject) obj;
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			SetValue(ADDRESS_IDS[i], toDotted(mNet.getString(ADDRESS_KEYS[i])));
		}
		SetValue(R.id.et_network_tcp_port, mNet.getIntValue("TCPPort"));
		SetValue(R.id.et_network_http_port, mNet.getIntValue("HttpPort"));
	}

	@Override
	public int setValues() {
		String[] values = new String[ADDRESS_KEYS.length];
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			// All three addresses are checked before any is converted, because toHex expects
			// toBytes to succeed.
			if (toBytes(GetEditText(ADDRESS_IDS[i]).trim()) == null) {
				Toast.makeText(this, FunSDK.TS("Invalid_IP"), Toast.LENGTH_SHORT).show();
				return -1;
			}
		}
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			String old = mNet.getString(ADDRESS_KEYS[i]);
			String dotted = GetEditText(ADDRESS_IDS[i]).trim();
			values[i] = old != null && old.startsWith("0x") ? toHex(dotted) : dotted;
		}
		int tcp = GetIntValue(R.id.et_network_tcp_port);
		int http = GetIntValue(R.id.et_network_http_port);
		// Ports must be 1 to 65535; mNet is changed only after every check has passed, so a
		// refused save leaves it as it was read.
		if (tcp <= 0 || tcp > 65535 || http <= 0 || http > 65535) {
			Toast.makeText(this, FunSDK.TS("Invalid_Port"), Toast.LENGTH_SHORT).show();
			return -1;
		}
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			mNet.put(ADDRESS_KEYS[i], values[i]);
		}
		mNet.put("TCPPort", tcp);
		mNet.put("HttpPort", http);
		return 0;
	}

	/** "0x0101A8C0" (lowest byte first) or dotted text, as dotted text. */
	static String toDotted(String value) {
		if (value == null) {
			return "";
		}
		if (!value.startsWith("0x")) {
			return value;
		}
		// e.g. 0x0101A8C0: the low byte 0xC0 is 192, then 0xA8 is 168, then 0x01 and 0x01, giving
		// 192.168.1.1.
		long v = Long.parseLong(value.substring(2), 16);
		return (v & 0xff) + "." + ((v >> 8) & 0xff) + "." + ((v >> 16) & 0xff) + "." + ((v >> 24) & 0xff);
	}

	/** Dotted text in the device's hex form, lowest byte first. */
	static String toHex(String dotted) {
		int[] b = toBytes(dotted);
		// b[3] is widened to long before the shift so that e.g. 200 << 24 doesn't turn the value
		// negative; %08X pads the result to eight digits.
		long v = b[0] | (b[1] << 8) | (b[2] << 16) | ((long) b[3] << 24);
		return String.format("0x%08X", v);
	}

	private static int[] toBytes(String dotted) {
		String[] parts = dotted.split("\\.");
		if (parts.length != 4) {
			return null;
		}
		int[] b = new int[4];
		for (int i = 0; i < 4; i++) {
			try {
				b[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				return null;
			}
			if (b[i] < 0 || b[i] > 255) {
				return null;
			}
		}
		return b;
	}

	@Override
	public void updateUI(String json, String name) {
	}

	@Override
	@Deprecated
	public void updateUI(int id, boolean isSetting) {
	}
}
