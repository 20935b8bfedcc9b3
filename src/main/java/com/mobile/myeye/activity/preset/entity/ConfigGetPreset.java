/*
 * Parsed with fastjson through the JSONField names. Select is excluded in both directions, so it
 * lives only on screen and starts false for every parsed point.
 */
package com.mobile.myeye.activity.preset.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One preset point of a PTZ camera as the device lists it ({"Id": 1, "PresetName": "..."}), and
 * whether the user picked it on the screen (not sent).
 */
public class ConfigGetPreset {
	@JSONField(name = "Id")
	public int Id;
	@JSONField(name = "PresetName")
	public String PresetName;
	@JSONField(serialize = false, deserialize = false)
	public boolean Select;
}
