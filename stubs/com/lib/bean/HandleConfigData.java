/*
 * Stand-in for the device SDK's JSON config helper (com.lib.bean.HandleConfigData). A device speaks
 * JSON of one shape: {"Name":"<name>","<name>":<data>,"Ret":100,"SessionID":"0x..."}, where a config
 * of one channel is named "<name>.[<channel>]" and Ret 100 means done. getDataObj reads the data
 * under Name into the bean class (a JSON array gives a List of beans); getSendData builds a message
 * of the same shape around a bean.
 */
package com.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class HandleConfigData<T> {
	/** The Ret a device gives for a request it carried out. */
	public static final int RET_OK = 100;

	private Object obj;

	/**
	 * Parses a reply: true when it carries data under its Name (and no Ret other than 100); the data
	 * is then in getObj(), a bean of the class or a List of them.
	 */
	public boolean getDataObj(String json, Class<?> cls) {
		try {
			JSONObject root = JSON.parseObject(json);
			if (root == null) {
				return false;
			}
			String name = root.getString("Name");
			if (name == null || (root.containsKey("Ret") && root.getIntValue("Ret") != RET_OK)) {
				return false;
			}
			Object data = root.get(name);
			if (data instanceof JSONArray) {
				obj = ((JSONArray) data).toJavaList(cls);
			} else if (data instanceof JSONObject) {
				obj = ((JSONObject) data).toJavaObject(cls);
			} else if (data != null && cls.isInstance(data)) {
				obj = data;
			} else {
				return false;
			}
			return obj != null;
		} catch (JSONException | ClassCastException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public T getObj() {
		return (T) obj;
	}

	/** Whether a reply's Ret says done (100). */
	public static boolean getDataRet(String json) {
		try {
			JSONObject root = JSON.parseObject(json);
			return root != null && root.getIntValue("Ret") == RET_OK;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The name of a config for one channel ("Detect.HumanDetection.[1]"); a channel below 0 means the device's own. */
	public static String getFullName(String name, int chn) {
		return chn < 0 ? name : name + ".[" + chn + "]";
	}

	/** A message for the device: {"Name":name,"SessionID":session,name:data}. */
	public static String getSendData(String name, String session, Object data) {
		JSONObject root = new JSONObject(true);
		root.put("Name", name);
		root.put("SessionID", session);
		if (data instanceof org.json.JSONObject || data instanceof org.json.JSONArray) {
			root.put(name, JSON.parse(data.toString()));
		} else {
			root.put(name, JSON.toJSON(data));
		}
		return root.toJSONString();
	}
}
