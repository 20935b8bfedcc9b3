/*
 * Implemented by the screen that owns the rows; pos identifies the row whose delete button was
 * tapped.
 */
package com.mobile.myeye.activity.preset;

/** Told when the delete button of a row (preset or tour point) is tapped. */
public interface OnDeleteClickListener {
	void onDeleteClick(int pos);
}
