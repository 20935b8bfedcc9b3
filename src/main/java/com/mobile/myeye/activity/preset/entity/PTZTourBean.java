/*
 * Parsed with fastjson. Tour starts as an empty list, so a tour without points still has a
 * non-null list unless the JSON sets it to null.
 */
package com.mobile.myeye.activity.preset.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/** One cruise (tour) of a PTZ camera as the device lists it: its number, name and preset points in order. */
public class PTZTourBean {
	@JSONField(name = "Id")
	public int Id;
	@JSONField(name = "Name")
	public String Name;
	@JSONField(name = "Tour")
	public List<ConfigGetPreset> Tour = new ArrayList<ConfigGetPreset>();
}
