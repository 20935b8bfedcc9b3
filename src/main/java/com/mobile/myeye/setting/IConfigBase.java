/*
 * Lets DevConfigBase write any registered config object as JSON.
 */
package com.mobile.myeye.setting;

/** A device config that builds the JSON sent to set it. */
public interface IConfigBase {
	String getSendMsg();
}
