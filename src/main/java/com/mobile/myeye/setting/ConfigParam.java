/*
 * A holder whose public fields callers read and set. The constructors fill them, taking the
 * channel from DataCenter's selected channel at construction time.
 */
package com.mobile.myeye.setting;

import com.mobile.myeye.DataCenter;

import java.util.List;

/**
 * One device config a settings screen reads and/or writes: its name (the JSON key the device
 * speaks, e.g. "Detect.MotionDetect"), the object that holds it and the channel it belongs to
 * (-1 for a device-wide config). A config is either an IConfigBase, which parses and builds its
 * own JSON, or a plain bean filled from the reply; a bean whose reply is an array gets one entry
 * per element in list.
 */
public class ConfigParam {
	public String name;
	/** The config object: an IConfigBase or a bean. */
	public Object obj;
	/** For a reply that is an array: the list that receives one bean per element; else null. */
	public List list;
	/** The channel, by default the selected one. */
	public int chnnel;

	/**
	 * An IConfigBase builds and parses its own JSON, so no list is given.
	 */
	public ConfigParam(String name, IConfigBase config) {
		this(name, config, null);
	}

	public ConfigParam(String name, Object obj, List list) {
		this.name = name;
		this.obj = obj;
		this.list = list;
		// The channel is read once here, so a later change of the selected channel does not reach
		// an existing ConfigParam.
		this.chnnel = DataCenter.Instance().nOptChannel;
	}
}
