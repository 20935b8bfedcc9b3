/*
 * Negative offsets name earlier pages and positive offsets later ones.
 */
package com.mobile.myeye.xinterface;

import android.view.View;

/** Makes the page view for an offset from the start page (0 is the start page, -1 the one before). */
public interface ViewFactory {
	View makeView(int offset);
}
