package com.mobile.myeye.data.fisheye;

import android.view.View;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/** The way a video window shows a stream: its type and the fisheye image circle, if one is given. */
public class FishEyeParams {
	public FishEyeVidType vidType;
	public int imageWidth;
	public int imageHeight;
	public int xCenter;
	public int yCenter;
	public int radius;

	public FishEyeParams(FishEyeVidType type) {
		vidType = type;
	}

	/**
	 * From the frame a fisheye device sends: a software frame with a 360 (2) or 180 (1) lens gives
	 * GENERAL_360VR / GENERAL_180VR with its circle; a hardware frame dewarps itself (GENERAL_VIDEO).
	 */
	public FishEyeParams(SDK_FishEyeFrame frame) {
		vidType = FishEyeVidType.GENERAL_VIDEO;
		if (frame instanceof SDK_FishEyeFrameSW) {
			SDK_FishEyeFrameSW sw = (SDK_FishEyeFrameSW) frame;
			if (sw.st_1_lensType == 2) {
				vidType = FishEyeVidType.GENERAL_360VR;
			} else if (sw.st_1_lensType == 1) {
				vidType = FishEyeVidType.GENERAL_180VR;
			}
			imageWidth = sw.st_5_imageWidth;
			imageHeight = sw.st_6_imageHeight;
			xCenter = sw.st_2_centerOffsetX;
			yCenter = sw.st_3_centerOffsetY;
			radius = sw.st_4_radius;
		} else if (frame instanceof SDK_FishEyeFrameHW) {
			vidType = FishEyeVidType.GENERAL_VIDEO;
		}
	}

	/** Whether an image circle was given, so the dewarp does not use its own centre. */
	public boolean hasOffset() {
		return radius > 0 && imageWidth > 0 && imageHeight > 0;
	}

	/** Whether view is the kind of video view this type is shown in. */
	public boolean isSurfaceViewMatched(View view) {
		if (vidType == FishEyeVidType.GENERAL_VIDEO) {
			return view instanceof GLSurfaceView20;
		}
		if (vidType == FishEyeVidType.GENERAL_360VR || vidType == FishEyeVidType.GENERAL_180VR) {
			return view instanceof VRSoftGLView || view instanceof GL2JNIView;
		}
		return view instanceof GL2JNIView;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FishEyeParams)) {
			return false;
		}
		FishEyeParams p = (FishEyeParams) o;
		return vidType == p.vidType && imageWidth == p.imageWidth && imageHeight == p.imageHeight
				&& xCenter == p.xCenter && yCenter == p.yCenter && radius == p.radius;
	}

	@Override
	public int hashCode() {
		return ((vidType == null ? 0 : vidType.ordinal()) * 31 + xCenter) * 31 + yCenter + radius;
	}
}
