/*
 * Lets the caller add buttons to each new row's menu, choosing them by its view type.
 */
package com.mobile.myeye.view.swipemenulistview;

/** Fills the menu of a row; called once for each row view the list makes. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
