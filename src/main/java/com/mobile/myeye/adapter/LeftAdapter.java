/*
 * Rows are plain TextViews reused by the list view. The ListView's tag is the only selection
 * state: a row is highlighted exactly when it is the view stored there.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The rows of the side menu, one per title (map key "title"). The list's tag holds the row shown
 * as selected: the first row until the user picks another.
 */
public class LeftAdapter extends BaseAdapter {
	private static final int SELECTED_COLOR = 0x331E88E5;
	private final Context mContext;
	private final ListView mListView;
	private final List<Map<String, Object>> mList;

	public LeftAdapter(Context context, ListView listView, List<Map<String, Object>> list) {
		mContext = context;
		mListView = listView;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(mContext);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		// A missing title shows as empty text.
		Object title = mList.get(position).get("title");
		row.setText(title == null ? "" : title.toString());
		// While nothing is stored, the row built for position 0 becomes the selection.
		if (position == 0 && mListView.getTag() == null) {
			mListView.setTag(row);
		}
		// Every other row gets a transparent background, since a reused view may still carry the
		// highlight from before.
		row.setBackgroundColor(mListView.getTag() == row ? SELECTED_COLOR : 0);
		return row;
	}
}
