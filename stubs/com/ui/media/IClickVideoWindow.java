/* Stand-in for the vendor UI library's video-window callbacks (com.ui.media.IClickVideoWindow). */
package com.ui.media;

import android.view.View;

public interface IClickVideoWindow {
	/** A drag on a window; returns non-zero when the drag was used. */
	int OnWndRoll(int nChannel, int x, int y);

	/** A tap (or double tap) on the window holding param. */
	void OnClickWnd(Object param, boolean bDoubleClick);

	void OnVisibility(Object param, boolean bVisible);

	void onClickPlayBtn(View v, int position);
}
