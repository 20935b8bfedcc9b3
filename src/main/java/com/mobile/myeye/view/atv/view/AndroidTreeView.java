/*
 * Draws a TreeNode tree as nested vertical LinearLayouts inside a ScrollView: each node becomes a
 * box holding its row and a hidden container for its children. getView builds only the root's
 * direct children; deeper rows are built lazily by expandNode when a node opens, and are rebuilt
 * on each reopen, while collapseNode only hides the container. The node's view holder carries the
 * row and the container between these calls, and the node's expanded flag tells the click handler
 * which way to go. The root node itself gets no row.
 */
package com.mobile.myeye.view.atv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobile.myeye.view.atv.model.TreeNode;

/**
 * Shows a TreeNode tree in a scrolling column. Tapping a node calls its click listener, then
 * opens or closes it as it was before the tap; children added later show once the node is expanded again (expandNode).
 */
public class AndroidTreeView {
	private final Context mContext;
	private final TreeNode mRoot;

	public AndroidTreeView(Context context, TreeNode root) {
		mContext = context;
		mRoot = root;
	}

	/** The tree's view: the root's children, each with its row and a (closed) place for its own children. */
	public View getView() {
		ScrollView scroll = new ScrollView(mContext);
		LinearLayout column = new LinearLayout(mContext);
		column.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every call builds new views, and each node's holder is re-pointed at the newest row and
		// container, so expandNode and collapseNode act only on the latest view.
		for (TreeNode child : mRoot.getChildren()) {
			column.addView(nodeView(child));
		}
		return scroll;
	}

	@SuppressWarnings("unchecked")
	private View nodeView(final TreeNode node) {
		TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
		// A node with no holder gets a plain TextView row showing String.valueOf(value), so a null
		// value shows the text null. The holder is stored on the node and reused whenever its row
		// is rebuilt.
		if (holder == null) {
			holder = new TreeNode.BaseNodeViewHolder<Object>(mContext) {
				@Override
				public View createNodeView(TreeNode n, Object value) {
					TextView t = new TextView(context);
					t.setText(String.valueOf(value));
					return t;
				}
			};
			node.setViewHolder(holder);
		}
		LinearLayout box = new LinearLayout(mContext);
		box.setOrientation(LinearLayout.VERTICAL);
		View row = holder.createNodeView(node, node.getValue());
		holder.setView(row);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before the listener runs, so a listener that expands or collapses the node
				// itself does not change which branch this tap takes.
				boolean expanded = node.isExpanded();
				if (node.getClickListener() != null) {
					node.getClickListener().onClick(node, node.getValue());
				}
				if (expanded) {
					collapseNode(node);
				} else if (!node.isLeaf()) {
					expandNode(node);
				}
			}
		});
		LinearLayout children = new LinearLayout(mContext);
		children.setOrientation(LinearLayout.VERTICAL);
		// Starts hidden whatever the node's expanded flag says; it is filled only in expandNode.
		children.setVisibility(View.GONE);
		holder.setNodeItemsView(children);
		box.addView(row);
		box.addView(children);
		return box;
	}

	/** Opens a node: (re)builds its children's rows and shows them. */
	public void expandNode(TreeNode node) {
		TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
		// A node whose row has not been built yet, for example one under a closed parent, is left
		// unchanged, expanded flag included.
		if (holder == null || holder.getNodeItemsView() == null) {
			return;
		}
		ViewGroup children = holder.getNodeItemsView();
		// Old child rows are dropped and rebuilt, so children added or removed since the last open
		// now appear, and every child's own container starts hidden again.
		children.removeAllViews();
		for (TreeNode child : node.getChildren()) {
			children.addView(nodeView(child));
		}
		children.setVisibility(View.VISIBLE);
		node.setExpanded(true);
		holder.toggle(true);
	}

	public void collapseNode(TreeNode node) {
		TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
		// The flag is cleared even when there is no container, so the next tap on the row tries to
		// expand.
		if (holder != null && holder.getNodeItemsView() != null) {
			holder.getNodeItemsView().setVisibility(View.GONE);
			holder.toggle(false);
		}
		node.setExpanded(false);
	}
}
