/*
 * A single SDK user id, registered in the constructor, carries every request and brings every
 * reply back to OnFunSDKResult, which dispatches on the message kind. Requests are keyed by the
 * device's list position, passed as seq. mPending and mFetchNames let a system info reply find its
 * device and chain a channel name request under the same seq. mSafetySn does the same for the
 * reset-ability query, and mStatesLeft counts down the online-state replies of one refresh.
 * Listeners must be set before the replies arrive to hear them, and onDestroy unregisters the user
 * id so no more replies come.
 */
package com.mobile.myeye.model;

import android.app.Activity;
import android.os.Message;
import android.util.SparseArray;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.utils.CacheUtil;
import com.mobile.myeye.utils.SPUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The device requests behind the device lists (NewDeviceList, DeviceListDialog), on the list they
 * share: a device's system info and channel names, its password-reset ability, and the online
 * state of all devices. Replies carry the device's position in the list as seq, and reach the
 * list through RequestResultListener; a wrong device password asks it for a new one through
 * ShowPassErrorDialog. Channel names are cached per device id in the "ChannelFile" cache.
 */
public class DeviceListModel implements IFunSDKResult {
	/** Wrong device password, and a login refused for it. */
	private static final int EE_DVR_PASSWORD_NOT_VALID = -11301;
	/**
	 * Both codes are compared with msg.arg1 in onPasswordError; any other error code never opens
	 * the password dialog.
	 */
	private static final int EE_DVR_LOGIN_USER_NOEXIST_OR_PWD = -11314;
	/**
	 * This file holds one HashMap from device id to channel names, always read and rewritten
	 * whole.
	 */
	private static final String CHANNEL_CACHE = "ChannelFile";

	public interface RequestResultListener {
		/** After a system info request; msg.seq is the device's position. */
		void systemInfoResult(boolean isSuccess, MsgContent msg);

		/** After a channel name request; msg.seq is the device's position. */
		void channelResult(boolean isSuccess, MsgContent msg);

		/** After all online states of a refresh came back. */
		void refreshListResult(boolean isSuccess);
	}

	public interface ShowPassErrorDialog {
		/** The device at pos refused its password. */
		void showPassErrorDialog(int pos);
	}

	private final Activity mActivity;
	private final List<SDBDeviceInfo> mDeviceList;
	private final int mUserId;
	private RequestResultListener mRequestResultListener;
	private ShowPassErrorDialog mShowPassErrorDialog;
	/** Devices asked about, by position: the reply finds its device here even if the list moved. */
	private final SparseArray<SDBDeviceInfo> mPending = new SparseArray<SDBDeviceInfo>();
	/** Positions whose system info reply goes on to ask for the channel names. */
	private final SparseArray<Boolean> mFetchNames = new SparseArray<Boolean>();
	/**
	 * Maps each position to the device id of its GetSafetyAbility query, and is removed when the
	 * reply comes. A second query for the same position before that replaces the first.
	 */
	private final SparseArray<String> mSafetySn = new SparseArray<String>();
	/**
	 * This counts the online-state replies still awaited. Above zero it means a refresh is under
	 * way, which blocks another one.
	 */
	private int mStatesLeft;
	/**
	 * This goes false once any reply of the refresh carries an error, and is handed to
	 * refreshListResult.
	 */
	private boolean mStatesOk;

	public DeviceListModel(Activity activity, List<SDBDeviceInfo> deviceList) {
		mActivity = activity;
		mDeviceList = deviceList;
		// Every request below carries this id, so their replies reach OnFunSDKResult until
		// onDestroy unregisters it.
		mUserId = FunSDK.RegUser(this);
	}

	public void setRequestResultListener(RequestResultListener listener) {
		mRequestResultListener = listener;
	}

	public void setShowPassErrorDialog(ShowPassErrorDialog dialog) {
		mShowPassErrorDialog = dialog;
	}

	/** Asks the device, before login, how its password can be reset; kept as SP <id>QuestionORVerifyQRCode. */
	public void getSafetyAbility(SDBDeviceInfo info, int pos) {
		String devId = G.ToString(info.st_0_Devmac);
		mSafetySn.put(pos, devId);
		FunSDK.DevConfigJsonNotLogin(mUserId, devId, "GetSafetyAbility", "", 1650, -1, 0, 5000, pos);
	}

	/**
	 * Logs in to the device at pos: its system info when needSysInfo (or when nothing else is
	 * asked, which checks the login), then its channel names when fetchNames.
	 */
	public void getSystemInfoRequest(SDBDeviceInfo info, int pos, boolean fetchNames, boolean needSysInfo) {
		String devId = G.ToString(info.st_0_Devmac);
		// The device is stored before the request so the reply, identified only by seq, can find
		// it. A newer request for the same position overwrites the older entry.
		mPending.put(pos, info);
		mFetchNames.put(pos, fetchNames);
		// needSysInfo asks for system info. With both flags false it still asks, so a bare call
		// checks the login. Only fetchNames true and needSysInfo false goes straight to channel
		// names: (true, false) calls DevGetChnName, while (true, true) asks for system info first
		// and the reply chains the names.
		if (needSysInfo || !fetchNames) {
			FunSDK.DevGetConfigByJson(mUserId, devId, "SystemInfo", 4096, -1, 20000, pos);
		} else {
			FunSDK.DevGetChnName(mUserId, devId, "", "", pos);
		}
	}

	/** Gives the device at pos its cached channel names; false if none are cached. */
	@SuppressWarnings("unchecked")
	public boolean loadChannelFromCache(int pos) {
		// An out-of-range position or a missing cache file returns false before anything is read.
		if (pos < 0 || pos >= mDeviceList.size() || !CacheUtil.isExistDataCache(mActivity, CHANNEL_CACHE)) {
			return false;
		}
		HashMap<String, SDK_ChannelNameConfigAll> cache = (HashMap<String, SDK_ChannelNameConfigAll>) CacheUtil
				.getObjectFromFile(mActivity, CHANNEL_CACHE);
		SDBDeviceInfo info = mDeviceList.get(pos);
		SDK_ChannelNameConfigAll config = cache == null ? null : cache.get(G.ToString(info.st_0_Devmac));
		// An entry with no channels counts as no cache, so the caller still goes to the device.
		if (config == null || config.nChnCount <= 0) {
			return false;
		}
		info.setChannel(config);
		return true;
	}

	/**
	 * The whole map is read, changed and saved back; an entry for the same id is replaced. When
	 * the file is missing or yields null, a new map is started.
	 */
	@SuppressWarnings("unchecked")
	private void saveChannelToCache(String devId, SDK_ChannelNameConfigAll config) {
		HashMap<String, SDK_ChannelNameConfigAll> cache = null;
		if (CacheUtil.isExistDataCache(mActivity, CHANNEL_CACHE)) {
			cache = (HashMap<String, SDK_ChannelNameConfigAll>) CacheUtil.getObjectFromFile(mActivity, CHANNEL_CACHE);
		}
		if (cache == null) {
			cache = new HashMap<String, SDK_ChannelNameConfigAll>();
		}
		cache.put(devId, config);
		CacheUtil.saveObjectToFile(mActivity, (Serializable) cache, CHANNEL_CACHE);
	}

	/** Asks the online state of every device in the list; false (nothing asked) for an empty list or a refresh under way. */
	public boolean refreshDeviceList() {
		if (mDeviceList.isEmpty() || mStatesLeft > 0) {
			return false;
		}
		// Each id is followed by ';', so two devices A and B give "A;B;".
		StringBuilder ids = new StringBuilder();
		for (SDBDeviceInfo info : mDeviceList) {
			ids.append(G.ToString(info.st_0_Devmac)).append(';');
		}
		// The count is set before the request so every reply of this refresh is counted, one per
		// device.
		mStatesLeft = mDeviceList.size();
		mStatesOk = true;
		FunSDK.SysGetDevState(mUserId, ids.toString(), 0);
		return true;
	}

	public void onDestroy() {
		FunSDK.UnRegUser(mUserId);
		// Clearing the listeners drops the model's references to the screen; replies no longer
		// arrive after UnRegUser anyway.
		mRequestResultListener = null;
		mShowPassErrorDialog = null;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5128: { // system info
			SDBDeviceInfo info = mPending.get(ex.seq);
			// A failed reply, or a seq with no pending device, drops the entry, so the chained
			// channel name request is never sent.
			if (msg.arg1 < 0 || info == null) {
				mPending.remove(ex.seq);
				onPasswordError(msg.arg1, ex.seq);
				if (mRequestResultListener != null) {
					mRequestResultListener.systemInfoResult(false, ex);
				}
				break;
			}
			String devId = G.ToString(info.st_0_Devmac);
			H264_DVR_DEVICEINFO devInfo = new H264_DVR_DEVICEINFO();
			devInfo.ParserFromJson(ex.pData);
			DataCenter.Instance().UpdateDeviceInfo(devId, devInfo, msg.arg2);
			if (mRequestResultListener != null) {
				mRequestResultListener.systemInfoResult(true, ex);
			}
			// The channel name request reuses the same seq and keeps the mPending entry for its
			// reply; without the chain the entry is removed here.
			Boolean names = mFetchNames.get(ex.seq);
			if (names != null && names) {
				FunSDK.DevGetChnName(mUserId, devId, "", "", ex.seq);
			} else {
				mPending.remove(ex.seq);
			}
			break;
		}
		case 5100: { // channel names; arg1 is the channel count
			SDBDeviceInfo info = mPending.get(ex.seq);
			// The entry is removed whatever the outcome, so a late duplicate reply finds nothing.
			mPending.remove(ex.seq);
			// A count of zero channels is treated as a failure too.
			if (msg.arg1 <= 0 || info == null) {
				onPasswordError(msg.arg1, ex.seq);
				if (mRequestResultListener != null) {
					mRequestResultListener.channelResult(false, ex);
				}
				break;
			}
			SDK_ChannelNameConfigAll config = DataCenter.Instance().ChannelNameConfigAll(ex.pData);
			// The count from arg1 overrides whatever the parsed config holds.
			config.nChnCount = msg.arg1;
			info.setChannel(config);
			// Saving here lets loadChannelFromCache serve these names next time without a request.
			saveChannelToCache(G.ToString(info.st_0_Devmac), config);
			if (mRequestResultListener != null) {
				mRequestResultListener.channelResult(true, ex);
			}
			break;
		}
		case 5150: { // JSON before login
			// Other pre-login JSON replies reaching this user are ignored.
			if (!"GetSafetyAbility".equals(ex.str)) {
				break;
			}
			String devId = mSafetySn.get(ex.seq);
			mSafetySn.remove(ex.seq);
			// On an unknown seq or an error nothing is stored, and the device keeps its last saved
			// type.
			if (devId == null || msg.arg1 < 0) {
				break;
			}
			HandleConfigData data = new HandleConfigData();
			if (data.getDataObj(G.ToStringJson(ex.pData), GetSafetyAbility.class)) {
				GetSafetyAbility ability = (GetSafetyAbility) data.getObj();
				int type = safetyType(ability.getQuestion(), ability.getVerifyQRCode());
				// A -1 type is not stored, so an uninformative reply leaves the earlier setting in
				// place.
				if (type >= 0) {
					SPUtil.getInstance(mActivity).setSettingParam(devId + "QuestionORVerifyQRCode", type);
				}
			}
			break;
		}
		case 5009: { // online state of one device: str its id, arg1 0 offline, else online
			if (msg.arg1 < 0) {
				// An error marks the whole refresh failed, but the reply still counts down below.
				mStatesOk = false;
			} else {
				// Devices are matched by id, and every list entry with that id is updated.
				for (SDBDeviceInfo info : mDeviceList) {
					if (G.ToString(info.st_0_Devmac).equals(ex.str)) {
						info.isOnline = msg.arg1 != 0;
					}
				}
			}
			// The countdown runs only while a refresh is awaited, and stray replies after it
			// reaches zero are ignored. With three devices, the third reply calls
			// refreshListResult exactly once.
			if (mStatesLeft > 0 && --mStatesLeft == 0 && mRequestResultListener != null) {
				mRequestResultListener.refreshListResult(mStatesOk);
			}
			break;
		}
		}
		return 0;
	}

	/**
	 * The reset type the device list and RetrievePasswordByScan read: 0 none; with VerifyQRCode 0
	 * or 2 the question count (0..2); with VerifyQRCode 1, 3 + the question count (3..5); -1 for a
	 * pair that says nothing (the last type stays).
	 */
	private static int safetyType(int question, int verifyQRCode) {
		// Worked cases: (0, 0) gives 0; (2, 0) gives 2; (0, 2) gives 0; (0, 1) gives 3; (1, 1)
		// gives 4; (3, 1) gives -1; (1, 5) gives -1.
		if (question <= 0 && verifyQRCode <= 0) {
			return 0;
		}
		if (question < 0 || question > 2) {
			return -1;
		}
		if (verifyQRCode == 0 || verifyQRCode == 2) {
			return question;
		}
		if (verifyQRCode == 1) {
			return 3 + question;
		}
		return -1;
	}

	private void onPasswordError(int error, int pos) {
		// Only the two password errors open the dialog, and only for a position still inside the
		// list.
		if ((error == EE_DVR_PASSWORD_NOT_VALID || error == EE_DVR_LOGIN_USER_NOEXIST_OR_PWD)
				&& mShowPassErrorDialog != null && pos >= 0 && pos < mDeviceList.size()) {
			mShowPassErrorDialog.showPassErrorDialog(pos);
		}
	}
}
