/*
 * Render settings for one video window. An instance comes either from a bare type or from a
 * device's fish-eye frame, and it decides which kind of video view can draw that type. equals and
 * hashCode cover all six fields together, so two instances describing the same type and lens
 * circle compare and hash alike.
 */
package com.mobile.myeye.data.fisheye;

import android.view.View;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/**
 * How a window draws its video: the video type and, for a fish-eye picture, where the lens
 * circle lies in the image (its center and radius in an image of the given size). Two params are
 * equal when all of these are.
 */
public class FishEyeParams {
	public FishEyeVidType vidType;
	public int imageWidth;
	public int imageHeight;
	public int xCenter;
	public int yCenter;
	public int radius;

	/**
	 * The circle fields stay 0, so hasOffset is false until they are set.
	 */
	public FishEyeParams(FishEyeVidType vidType) {
		this.vidType = vidType;
	}

	/**
	 * From the frame a fish-eye device sends with its video: a software frame with a 360 (2) or 180
	 * (1) degree lens is drawn as GENERAL_360VR / GENERAL_180VR with its circle; a hardware frame (the
	 * device dewarps itself) or no lens as plain video.
	 */
	public FishEyeParams(SDK_FishEyeFrame frame) {
		// Starts as plain video. A software frame with a lens type other than 1 or 2 stays
		// GENERAL_VIDEO but still copies its circle.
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
		}
	}

	/** Whether view is the kind of video view this type is drawn in (see view.PlayVideoWnd). */
	public boolean isSurfaceViewMatched(View view) {
		// Plain video needs a GLSurfaceView20, while both GENERAL VR types accept either GL view.
		if (vidType == FishEyeVidType.GENERAL_VIDEO) {
			return view instanceof GLSurfaceView20;
		}
		if (vidType == FishEyeVidType.GENERAL_360VR || vidType == FishEyeVidType.GENERAL_180VR) {
			return view instanceof VRSoftGLView || view instanceof GL2JNIView;
		}
		// FISHEYE_180VR, FISHEYE_360VR and UNSTEED all land here and match only GL2JNIView.
		return view instanceof GL2JNIView;
	}

	/** Whether the lens circle is known; without it the dewarp uses the image's middle. */
	public boolean hasOffset() {
		// Width, height and radius must all be positive, while the centre may be 0. For example, a
		// 1920 by 1080 image with radius 0 gives false.
		return imageWidth > 0 && imageHeight > 0 && radius > 0;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also makes a null argument return false.
		if (!(o instanceof FishEyeParams)) {
			return false;
		}
		FishEyeParams p = (FishEyeParams) o;
		return vidType == p.vidType && imageWidth == p.imageWidth && imageHeight == p.imageHeight
				&& xCenter == p.xCenter && yCenter == p.yCenter && radius == p.radius;
	}

	@Override
	public int hashCode() {
		// A null type hashes as 0, and each field is folded in with the multiplier 31; overflow
		// just wraps.
		int h = vidType == null ? 0 : vidType.hashCode();
		h = h * 31 + imageWidth;
		h = h * 31 + imageHeight;
		h = h * 31 + xCenter;
		h = h * 31 + yCenter;
		return h * 31 + radius;
	}
}
