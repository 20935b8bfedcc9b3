/* Stand-in for the vendor's dewarp library centre (com.vatics.dewarp.FecCenter): the fisheye circle in the image. */
package com.vatics.dewarp;

public class FecCenter {
	public final int width;
	public final int height;
	public final int xCenter;
	public final int yCenter;
	public final int radius;

	public FecCenter(int width, int height, int xCenter, int yCenter, int radius) {
		this.width = width;
		this.height = height;
		this.xCenter = xCenter;
		this.yCenter = yCenter;
		this.radius = radius;
	}

	@Override
	public String toString() {
		return width + "x" + height + " (" + xCenter + "," + yCenter + ") r" + radius;
	}
}
