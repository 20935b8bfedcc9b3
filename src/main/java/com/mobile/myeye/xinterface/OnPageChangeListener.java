/*
 * Receives both the page left behind and the page now shown, as indexes.
 */
package com.mobile.myeye.xinterface;

/** Told when the window grid moves from one page (window) to another. */
public interface OnPageChangeListener {
	void onPageScrollStateChanged(int lastIndex, int curIndex);
}
