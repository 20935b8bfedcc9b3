/*
 * Declares the callback that resends a request refused for a wrong password, given its message
 * number and device id.
 */
package com.mobile.myeye.manager;

/** Wrong device passwords: who sends the refused request again once a new password is given. */
public class PwdErrorManager {
	public interface OnRepeatSendMsgListener {
		/** Send again the request fun (a message number such as 5501) for device devId. */
		void onSendMsg(int fun, String devId);
	}
}
