package com.mobile.myeye.xinterface;

/** Time picking between a panel and its screen: updateTime opens the picker at a time, setTime hands back the one chosen. */
public interface TimeSettingListener {
	void updateTime(int hour, int minute, boolean isStart);

	void setTime(int hour, int minute, boolean isStart);
}
