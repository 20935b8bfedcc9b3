/*
 * Builds a child node's row as a CheckBox labelled with the value's text; it starts from the
 * node's selection and writes every change back to the node.
 */
package com.mobile.myeye.view.atv.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mobile.myeye.view.atv.model.TreeNode;

/** The row of a child node (a channel): its name with a box that selects the node. */
public class IconNodeViewHolder extends TreeNode.BaseNodeViewHolder<Object> {

	public IconNodeViewHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(final TreeNode node, Object value) {
		CheckBox box = new CheckBox(context);
		box.setText(String.valueOf(value));
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		// Half the padding above and below: with 12 dp at density 2.0, that is 24 px at the sides
		// and 12 px above and below.
		box.setPadding(pad, pad / 2, pad, pad / 2);
		// The checked state is set before the listener is attached, so this first set does not
		// call setSelected.
		box.setChecked(node.isSelected());
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				node.setSelected(isChecked);
			}
		});
		return box;
	}
}
