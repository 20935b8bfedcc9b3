/* Stand-in for the device SDK's "OPPTZControl" tour command (com.lib.bean.OPPTZControlTourBean): add/remove a preset in a tour, start or stop a tour. */
package com.lib.bean;

public class OPPTZControlTourBean {
	public String Command;
	public Param Parameter = new Param();

	public static class Param {
		public int Preset;
		public int Tour;
		public int PresetIndex;
		/** Seconds at each preset. */
		public int Step;
		public int TourTimes;
	}
}
