/*
 * Holds one process-wide store, reached through Instance(), that screens read and change directly.
 * UpdateData replaces the device list whole from SDK reply bytes. It also drops the per-device
 * records for ids no longer listed. Those records are made lazily by GetDevInfo and filled by
 * UpdateDeviceInfo. The selected device (strOptDevID) drives the no-argument GetDevInfo, isFishEye
 * and isSupportPeaInHumanPed. The login attribute is built from saved settings on first use,
 * unless setLoginAttribute sets it first.
 */
package com.mobile.myeye;

import android.content.Context;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.bean.DEV_SystemInfo_JSON;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.userlogin.LoginAttribute;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The app's shared state: how the user signed in, the device list of the account (as the SDK
 * sends it), what is known of each device, the device and channel being worked on, and the
 * devices whose wrong-password dialog is on screen.
 */
public class DataCenter {
	/**
	 * Created when the class loads, so Instance() returns an object from the start unless this
	 * public field is reassigned.
	 */
	public static DataCenter s_instance = new DataCenter();

	/** The device being viewed or set up, and its channel. */
	public String strOptDevID = "";
	/**
	 * Stays 0 until a screen sets it; nothing in this class reads it.
	 */
	public int nOptChannel;
	/** True while live view shows one device's channels, false for a favourite group of devices. */
	public boolean misSingle = true;
	/** Record files picked for download on the playback screen. */
	public List<Object> mDownloadList;

	/**
	 * Null until the first getLoginAttribute or setLoginAttribute call.
	 */
	private LoginAttribute mLoginAttribute;
	/**
	 * Final so the reference handed out by GetDevList stays valid across UpdateData, which clears
	 * and refills it in place.
	 */
	private final List<SDBDeviceInfo> mDevList = new ArrayList<SDBDeviceInfo>();
	/**
	 * Keyed by the device serial as G.ToString gives it from st_0_Devmac; UpdateData removes
	 * entries whose id is missing from the latest list.
	 */
	private final Map<String, DeviceInfo> mDevInfos = new HashMap<String, DeviceInfo>();
	/**
	 * getPushInfo holds this Vector's lock for its whole scan, so changes made through the
	 * Vector's own synchronized methods cannot happen in the middle of it.
	 */
	private final Vector<PushDeviceInfo> mPushVector = new Vector<PushDeviceInfo>();
	/**
	 * Holds device ids only; nothing here removes a single id, so entries stay until
	 * clearShowErrorPwd.
	 */
	private final Set<String> mShowErrorPwd = new HashSet<String>();

	public static DataCenter Instance() {
		return s_instance;
	}

	/** Before a sign-in in this run, the type saved by the last one (SP "login_type"). */
	public LoginAttribute getLoginAttribute() {
		// Only the first call builds the attribute; later calls return the cached one even if the
		// saved type changes.
		if (mLoginAttribute == null) {
			mLoginAttribute = new LoginAttribute();
			// Without the application instance, the attribute keeps LoginAttribute's defaults but
			// is still cached, so the saved type is not read on later calls.
			if (MyEyeApplication.getInstance() != null) {
				int type = SPUtil.getInstance(MyEyeApplication.getInstance()).getSettingParam("login_type", 0);
				mLoginAttribute.setLoginType(type);
				// Cloud, WeChat, Google and Facebook logins count as internet logins; any other
				// type does not.
				mLoginAttribute.setLoginByInternet(type == Define.LOGIN_BY_XM_CLOUD || type == Define.LOGIN_BY_WECHAT
						|| type == Define.LOGIN_BY_GOOGLE || type == Define.LOGIN_BY_FACEBOOK);
			}
		}
		return mLoginAttribute;
	}

	public void setLoginAttribute(LoginAttribute attribute) {
		mLoginAttribute = attribute;
	}

	/** The device list; screens share and change this same list. */
	public List<SDBDeviceInfo> GetDevList() {
		return mDevList;
	}

	/**
	 * Replaces the device list with the one in the SDK's reply: SDBDeviceInfo structs one after
	 * the other, as many as the bytes hold.
	 */
	public List<SDBDeviceInfo> UpdateData(byte[] data) {
		// Record size of one struct as G measures it; e.g. with a size of 100 and 250 bytes of
		// data, count is 2 and the last 50 bytes are ignored.
		int size = G.Sizeof(new SDBDeviceInfo());
		// Null data or a non-positive size gives zero devices, which still clears the list.
		int count = data == null || size <= 0 ? 0 : data.length / size;
		SDBDeviceInfo[] infos = new SDBDeviceInfo[count];
		// The array is filled with empty structs first, so BytesToObj has objects to decode into.
		for (int i = 0; i < count; ++i) {
			infos[i] = new SDBDeviceInfo();
		}
		if (count > 0) {
			G.BytesToObj(infos, data);
		}
		return UpdateData(infos, count);
	}

	/** Replaces the device list with the first count devices given. */
	public List<SDBDeviceInfo> UpdateData(SDBDeviceInfo[] infos, int count) {
		mDevList.clear();
		Set<String> ids = new HashSet<String>();
		// Stops at the shorter of count and the array's length, so a count that is too large does
		// not overrun and a null array just empties the list.
		for (int i = 0; infos != null && i < count && i < infos.length; ++i) {
			mDevList.add(infos[i]);
			// These ids are the only keys kept in mDevInfos below.
			ids.add(G.ToString(infos[i].st_0_Devmac));
		}
		// What is known of devices no longer listed is dropped.
		mDevInfos.keySet().retainAll(ids);
		return mDevList;
	}

	/** The listed device with this serial number (or IP address), or null. */
	public SDBDeviceInfo GetDBDeviceInfo(String devId) {
		// A null id matches nothing instead of reaching equals.
		if (devId == null) {
			return null;
		}
		// Linear scan; with duplicate ids the first listed entry is returned.
		for (SDBDeviceInfo info : mDevList) {
			if (devId.equals(G.ToString(info.st_0_Devmac))) {
				return info;
			}
		}
		return null;
	}

	public SDBDeviceInfo getCurrentSDBDeviceInfo(int index) {
		// Throws IndexOutOfBoundsException when index is outside the current list, which
		// UpdateData may have shrunk.
		return mDevList.get(index);
	}

	/** What is known of a device; an empty record the first time it is asked for. */
	public DeviceInfo GetDevInfo(String devId) {
		DeviceInfo info = mDevInfos.get(devId);
		if (info == null) {
			// The new record is kept, so every later caller and UpdateDeviceInfo share one object
			// per id. A record for an id not in the device list lasts only until the next
			// UpdateData.
			info = new DeviceInfo(devId);
			mDevInfos.put(devId, info);
		}
		return info;
	}

	/** What is known of the selected device. */
	public DeviceInfo GetDevInfo() {
		// Uses whichever id is selected at the time, and creates a record for it if needed.
		return GetDevInfo(strOptDevID);
	}

	public void UpdateDeviceInfo(String devId, H264_DVR_DEVICEINFO info, int netConnectType) {
		// Creates the record when the device has none, so a reply for a device not yet asked about
		// is still kept.
		DeviceInfo dev = GetDevInfo(devId);
		// Replaces the whole struct; sysInfoJson is left as it was.
		dev.info = info;
		dev.nNetConnnectType = netConnectType;
	}

	public void UpdateDeviceInfo(String devId, DEV_SystemInfo_JSON sysInfo, int netConnectType) {
		DeviceInfo dev = GetDevInfo(devId);
		// Replaces the whole config; info is left as it was.
		dev.sysInfoJson = sysInfo;
		dev.nNetConnnectType = netConnectType;
	}

	/** The channel names in the SDK's reply bytes. */
	public SDK_ChannelNameConfigAll ChannelNameConfigAll(byte[] data) {
		// Returns an empty struct rather than null when data is null, so callers can read it
		// without a check.
		SDK_ChannelNameConfigAll names = new SDK_ChannelNameConfigAll();
		if (data != null) {
			G.BytesToObj(names, data);
		}
		return names;
	}

	/** The devices that may send alarms to this phone; the push service fills it. */
	public Vector<PushDeviceInfo> getPushVector() {
		return mPushVector;
	}

	/** The push entry of a device, or null when the push service does not know it. */
	public PushDeviceInfo getPushInfo(String sn) {
		synchronized (mPushVector) {
			for (PushDeviceInfo info : mPushVector) {
				// Compared from the entry's side, so a null sn matches nothing.
				if (info.getSn().equals(sn)) {
					return info;
				}
			}
		}
		return null;
	}

	/** Marks a device whose wrong-password dialog is shown, so a second one is not opened. */
	public void addShowErrorPwd(String devId) {
		// Adding an id already present changes nothing.
		mShowErrorPwd.add(devId);
	}

	public boolean isOnShowErrorPwd(String devId) {
		return mShowErrorPwd.contains(devId);
	}

	public void clearShowErrorPwd() {
		mShowErrorPwd.clear();
	}

	/**
	 * Whether the selected device is a fish-eye camera: its type says so (fish-eye camera 6 and 9,
	 * fish-eye bulb 10), or the player found its video to be fish-eye (SP "is_fish" + id).
	 */
	public boolean isFishEye(Context context) {
		// The saved flag is checked first and wins even when the device is not in the list.
		if (SPUtil.getInstance(context).getSettingParam(Define.IS_FISH + strOptDevID, false)) {
			return true;
		}
		SDBDeviceInfo info = GetDBDeviceInfo(strOptDevID);
		// A device that is not listed and has no saved flag is not fish-eye.
		return info != null && (info.st_7_nType == 6 || info.st_7_nType == 9 || info.st_7_nType == 10);
	}

	/** Whether the selected device does perimeter alarm within human detection, as its abilities say. */
	public boolean isSupportPeaInHumanPed() {
		// Any positive ability value counts as supported; zero or negative does not.
		return FunSDK.GetDevAbility(strOptDevID, "AlarmFunction/PEAInHumanPed") > 0;
	}
}
