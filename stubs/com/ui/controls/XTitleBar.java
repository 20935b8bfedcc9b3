/* Stand-in for the vendor UI library's title bar (com.ui.controls.XTitleBar): a bar that shows its title text. */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class XTitleBar extends TextView {

	public XTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}
}
