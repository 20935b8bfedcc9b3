/*
 * Records a grid position (x, y) for a quick-config result and derives two flags from parity: an
 * even x sets cross and an even y sets vertical. The constructor, setX and setY keep the flags in
 * step with the coordinates. setCross and setVertical can override a flag until that coordinate is
 * set again. Equality looks only at x and y.
 */
package com.mobile.myeye.entity;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

public class QuickConfigResult {
	private int x, y;
	private boolean vertical, cross;
	
	private SDK_CONFIG_NET_COMMON_V2 common;
	
	public QuickConfigResult(int x,int y){
		super();
		this.x = x;
		this.y = y;
		// A negative odd value leaves remainder -1, which matches no case, so the flag keeps its
		// default false, e.g. x = -3 gives cross false.
		switch( x % 2){
		case 0:
			this.cross=true;
			break;
		case 1:
			this.cross=false;
			break;
		}
		switch( y % 2){
		case 0:
			this.vertical=true;
			break;
		case 1:
			this.vertical=false;
			break;
		}
	}
	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
		// As in the constructor, a negative odd x matches no case and leaves cross at its previous
		// value.
		switch( x % 2){
		case 0:
			this.setCross(true);
			break;
		case 1:
			this.setCross(false);;
			break;
		}
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
		switch( y % 2){
		case 0:
			this.setVertical(true);
			break;
		case 1:
			this.setVertical(false);;
			break;
		}
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public boolean isCross() {
		return cross;
	}

	public void setCross(boolean cross) {
		this.cross = cross;
	}

	public SDK_CONFIG_NET_COMMON_V2 getCommon() {
		return common;
	}

	public void setCommon(SDK_CONFIG_NET_COMMON_V2 common) {
		this.common = common;
	}

	/**
	 * Results with the same x and y are equal whatever their flags or common config. Objects of
	 * any other type fall back to Object's identity check.
	 */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof QuickConfigResult))
			return super.equals(o);
		QuickConfigResult other = (QuickConfigResult)o;
		if( this.x == other.getX() && this.y == other.getY()){
			return true;
		}
		
		return false;
	}

	@Override
	public String toString() {
		return "QuickConfigResult [x=" + x + ", y=" + y + ", vertical="
				+ vertical + ", cross=" + cross + "]";
	}
	
	
}
