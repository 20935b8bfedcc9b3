/* Stand-in for the device SDK's "OPPTZControl" preset command (com.lib.bean.OPPTZControlPresetBean): SetPreset / ClearPreset / GotoPreset with the channel, the preset number and its name. */
package com.lib.bean;

public class OPPTZControlPresetBean {
	public String Command;
	public Param Parameter = new Param();

	public static class Param {
		public int Channel;
		public int Preset;
		public String PresetName;
	}
}
