/*
 * Both methods carry the same hour, minute and start-or-end flag, one for each direction of the
 * exchange.
 */
package com.mobile.myeye.xinterface;

/**
 * A start or end time to pick: updateTime asks the host to show the picker at hour:minute,
 * setTime hands back the time the user chose.
 */
public interface TimeSettingListener {
	void updateTime(int hour, int minute, boolean isStart);

	void setTime(int hour, int minute, boolean isStart);
}
