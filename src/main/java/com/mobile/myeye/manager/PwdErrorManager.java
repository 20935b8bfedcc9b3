package com.mobile.myeye.manager;

/**
 * The wrong-password flow of the live view: once a new password is given for a device, the
 * screen that implements OnRepeatSendMsgListener is asked to send its request again.
 */
public class PwdErrorManager {

	public interface OnRepeatSendMsgListener {
		/** Sends again the request (message number what) that failed with error. */
		void onSendMsg(int what, String error);
	}
}
