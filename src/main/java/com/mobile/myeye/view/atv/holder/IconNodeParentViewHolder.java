/*
 * Builds a parent node's row as a single TextView showing the value's text, and rewrites the arrow
 * prefix whenever the tree toggles the node. createNodeView stores the view and the name that
 * toggle uses later.
 */
package com.mobile.myeye.view.atv.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mobile.myeye.view.atv.model.TreeNode;

/** The row of a parent node (a device): its name, with an arrow that points down while it is open. */
public class IconNodeParentViewHolder extends TreeNode.BaseNodeViewHolder<Object> {
	private TextView mText;
	private String mName;

	public IconNodeParentViewHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(TreeNode node, Object value) {
		mName = String.valueOf(value);
		mText = new TextView(context);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mText.setTextColor(0xFF333333);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mText.setPadding(pad, pad, pad, pad);
		// Sets the starting arrow from the node's current state, so a node created open is shown
		// open.
		toggle(node.isExpanded());
		return mText;
	}

	@Override
	public void toggle(boolean active) {
		super.toggle(active);
		// toggle can run before createNodeView has made the text; in that case only the base class
		// is told.
		if (mText != null) {
			mText.setText((active ? "\u25BE " : "\u25B8 ") + mName);
		}
	}
}
