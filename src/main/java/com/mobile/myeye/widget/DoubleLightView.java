/*
 * Reuses the WhiteLightView panel exactly as its constructor builds it, then hides its timing and
 * intelligent white-light switches so that only the remaining controls show.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.view.View;

import com.mobile.myeye.R;

/**
 * The light panel of a double-light camera (infrared and white light): the white-light panel with
 * only the modes such a camera has, Auto (it switches by itself), KeepOpen (colour, white light on)
 * and Close (infrared only); no timing and no motion-triggered light.
 */
public class DoubleLightView extends WhiteLightView {

	public DoubleLightView(Context context, String devId) {
		super(context, devId);
		// mView must already exist when super returns, and both ids must be found in it, or
		// setVisibility throws.
		mView.findViewById(R.id.switch_timing_white_light).setVisibility(View.GONE);
		mView.findViewById(R.id.switch_intelligent_white_light).setVisibility(View.GONE);
	}
}
