/*
 * A ListView adapter over the list it is given, which it doesn't copy. Rows are built in code and
 * reused, each a vertical pair of text views filled from WiFiDevice.ssid and mac.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.myeye.entity.WiFiDevice;

import java.util.List;

/** The device hotspots found by a Wi-Fi scan, for a direct link: hotspot name and MAC. */
public class DirectLinkAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<WiFiDevice> mList;

	public DirectLinkAdapter(Context context, List<WiFiDevice> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
		LinearLayout row = (LinearLayout) convertView;
		// A new row is built only when the list view has none to reuse; a reused row already has
		// both text views, in the order getView reads them by index.
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			// 12 dp in pixels, e.g. 36 px at density 3.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			TextView ssid = new TextView(mContext);
			ssid.setTypeface(Typeface.DEFAULT_BOLD);
			row.addView(ssid);
			row.addView(new TextView(mContext));
		}
		WiFiDevice device = mList.get(position);
		((TextView) row.getChildAt(0)).setText(device.ssid);
		((TextView) row.getChildAt(1)).setText(device.mac);
		return row;
	}
}
