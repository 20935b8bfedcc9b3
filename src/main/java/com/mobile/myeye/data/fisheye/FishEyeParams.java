package com.mobile.myeye.data.fisheye;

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

	public FishEyeParams(FishEyeVidType vidType) {
		this.vidType = vidType;
	}

	/** Whether the lens circle is known; without it the dewarp uses the image's middle. */
	public boolean hasOffset() {
		return imageWidth > 0 && imageHeight > 0 && radius > 0;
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
		int h = vidType == null ? 0 : vidType.hashCode();
		h = h * 31 + imageWidth;
		h = h * 31 + imageHeight;
		h = h * 31 + xCenter;
		h = h * 31 + yCenter;
		return h * 31 + radius;
	}
}
