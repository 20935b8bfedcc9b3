package com.mobile.myeye.xinterface;

import android.view.View;

/** Makes the page at an offset from the middle page of an endless pager. */
public interface ViewFactory {
	View makeView(int offset);
}
