/*
 * Stand-in for the device SDK's fish-eye frame struct (com.lib.sdk.struct.SDK_FishEyeFrame): what a
 * fish-eye camera puts in its video's private frame about its lens. Two forms follow it: the
 * hardware-dewarped one (SDK_FishEyeFrameHW) and the software one (SDK_FishEyeFrameSW).
 */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_FishEyeFrame implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The form's version. */
	public int st_0_version;
}
