/*
 * Turns on drag reordering by attaching an ItemTouchHelper in the constructor, so every instance
 * gets it, whether made in code or from XML. The callback only turns helper events into listener
 * calls with adapter positions and keeps no state besides the listener, which may be set at any
 * time.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items are reordered by long-press and drag (and may be swiped away): each
 * step of a drag asks the listener to move the item, which updates its data and the adapter.
 */
public class DragRecyclerView extends RecyclerView {

	public interface OnItemDragCallBackListener {
		/** Moves an item in the data; returning true lets the drag go on. */
		boolean onMove(int srcPosition, int targetPosition);

		void onSwipe(int position);
	}

	private OnItemDragCallBackListener mListener;

	public DragRecyclerView(Context context) {
		this(context, null);
	}

	public DragRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
				// Items can be dragged only up or down.
				return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
				// With no listener every move is refused and the dragged item stays where it is. A
				// listener that returns true makes ItemTouchHelper treat the swap as done, so it
				// must already have moved the item in the adapter.
				return mListener != null && mListener.onMove(from.getAdapterPosition(), to.getAdapterPosition());
			}

			@Override
			public void onSwiped(ViewHolder viewHolder, int direction) {
				if (mListener != null) {
					mListener.onSwipe(viewHolder.getAdapterPosition());
				}
			}
		}).attachToRecyclerView(this);
	}

	public void setOnItemDragCallBackListener(OnItemDragCallBackListener listener) {
		mListener = listener;
	}
}
