/* Stand-in for the device SDK's "SystemFunction" bean (com.lib.bean.SystemFunctionBean): what a device can do, by group; a capability it does not list reads false. */
package com.lib.bean;

public class SystemFunctionBean {
	public AlarmFunctionBean AlarmFunction = new AlarmFunctionBean();
	public OtherFunctionBean OtherFunction = new OtherFunctionBean();

	public static class AlarmFunctionBean {
		public boolean PEAInHumanPed;
		public boolean HumanDectionNVRNew;
	}

	public static class OtherFunctionBean {
		public boolean SupportDigitalEncode;
		public boolean SupportSetDigIP;
		public boolean SupportAlarmVoiceTipsType;
	}
}
