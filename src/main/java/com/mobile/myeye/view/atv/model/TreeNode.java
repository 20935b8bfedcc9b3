/*
 * Holds one tree node: an arbitrary value, an ordered list of child nodes, selected and expanded
 * flags, an optional click listener and the view holder that draws it. A tree is built top down
 * from root(), whose value is null, by chaining addChild and the setters, which return the node
 * itself. setViewHolder links holder and node both ways, so a holder can reach its node through
 * getNode. AndroidTreeView reads the children, the expanded flag and the listener, and writes the
 * expanded flag and the holder's row and child container.
 */
package com.mobile.myeye.view.atv.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree shown by AndroidTreeView: a value, children, a selected flag and how it is drawn. */
public class TreeNode {

	public interface TreeNodeClickListener {
		void onClick(TreeNode node, Object value);
	}

	/** Makes the row of a node; AndroidTreeView puts the children's rows under it. */
	public static abstract class BaseNodeViewHolder<E> {
		protected final Context context;
		/**
		 * Set only by TreeNode.setViewHolder; stays null for a holder that was never given to a
		 * node.
		 */
		protected TreeNode mNode;
		private View mView;
		private ViewGroup mChildren;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		public abstract View createNodeView(TreeNode node, E value);

		/** Called when the node opens or closes; the row shows it as activated while open. */
		public void toggle(boolean active) {
			if (mView != null) {
				mView.setActivated(active);
			}
		}

		public View getView() {
			return mView;
		}

		public void setView(View view) {
			mView = view;
		}

		public ViewGroup getNodeItemsView() {
			return mChildren;
		}

		public void setNodeItemsView(ViewGroup children) {
			mChildren = children;
		}

		public TreeNode getNode() {
			return mNode;
		}
	}

	private final Object mValue;
	/**
	 * The order of adding is the order of display, and duplicates are kept. getChildren hands out
	 * this same list, so edits made through it change the tree.
	 */
	private final List<TreeNode> mChildren = new ArrayList<TreeNode>();
	private boolean mSelected;
	private boolean mExpanded;
	private BaseNodeViewHolder mViewHolder;
	private TreeNodeClickListener mClickListener;

	public TreeNode(Object value) {
		mValue = value;
	}

	public static TreeNode root() {
		return new TreeNode(null);
	}

	public TreeNode addChild(TreeNode child) {
		mChildren.add(child);
		return this;
	}

	public List<TreeNode> getChildren() {
		return mChildren;
	}

	public boolean isLeaf() {
		return mChildren.isEmpty();
	}

	public Object getValue() {
		return mValue;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public TreeNode setExpanded(boolean expanded) {
		mExpanded = expanded;
		return this;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
		mViewHolder = viewHolder;
		if (viewHolder != null) {
			// Back link for getNode. A holder given to a second node points only at that node
			// afterwards, while the first node still holds it.
			viewHolder.mNode = this;
		}
		return this;
	}

	public BaseNodeViewHolder getViewHolder() {
		return mViewHolder;
	}

	public TreeNode setClickListener(TreeNodeClickListener listener) {
		mClickListener = listener;
		return this;
	}

	public TreeNodeClickListener getClickListener() {
		return mClickListener;
	}
}
