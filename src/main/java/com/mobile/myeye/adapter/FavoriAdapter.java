/*
 * Each row is a single TextView, reused by the list view and set to Favori.name. The list is used
 * as given, so changes to it show after notifyDataSetChanged.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.myeye.entity.Favori;

import java.util.List;

/** The user's favourite groups by name. */
public class FavoriAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Favori> mList;

	public FavoriAdapter(Context context, List<Favori> list) {
		mContext = context;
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
			// 16 dp in pixels, e.g. 48 px at density 3; padding is set only on new rows, and
			// reused rows keep it.
			int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		row.setText(mList.get(position).name);
		return row;
	}
}
