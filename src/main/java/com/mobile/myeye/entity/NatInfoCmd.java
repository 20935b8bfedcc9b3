/*
 * Builds the JSON request for a Status.NatInfo consumer command and reads the name and return code
 * back from the device's reply. The constructor starts all three strings empty. onParse overwrites
 * the command name with the reply's Name, so a later getSendMsg sends that name as the command.
 */
package com.mobile.myeye.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class NatInfoCmd {
	private String mCmdName;
	private String mArg1;
	private String mArg2;
	private int mRet;
	
	public static final String CALSSNAME = "NatInfoCmd";
	
	public NatInfoCmd(){
		mCmdName="";
		mArg1="";
		mArg2 = "";
	}

	public String getCmdName() {
		return mCmdName;
	}
	
	public void setCmdName(String cmdName) {
		this.mCmdName = cmdName;
	}

	public String getArg1() {
		return mArg1;
	}
	
	public void setArg1(String arg1) {
		this.mArg1 = arg1;
	}

	public String getArg2() {
		return mArg2;
	}
	
	public void setArg2(String arg2) {
		this.mArg2 = arg2;
	}
	
	/**
	 * Returns 100 minus the stored code, so a stored 100 reads as 0 and a stored 0 reads as 100.
	 */
	public int getRet() {
		return 100 - mRet;
	}

	public void setRet(int ret) {
		this.mRet = ret;
	}

	public String getSendMsg() {
		JSONObject  obj = new JSONObject();
		try {
			obj.put("Name", "Status.NatInfo");
			// The session id is a fixed string and is not taken from any field.
			obj.put("SessionID", "0x247");
			
			JSONObject obj_in = new JSONObject();
			obj_in.put("Status.NatInfo", mCmdName);
			obj_in.put("Arg1", mArg1);
			obj_in.put("Arg2", mArg2);
			obj.put("OPConsumerProCmd", obj_in);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}
	
	/**
	 * Returns false on any JSONException, for example when the text is not JSON. Absent keys leave
	 * the fields as they were.
	 */
	public boolean onParse(String jsonstr) {	
		try {
			JSONObject obj = new JSONObject(jsonstr);
			if (obj.has("Name")) {
				setCmdName(obj.getString("Name"));;
			}
			if (obj.has("Ret")) {
				setRet(obj.getInt("Ret"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
