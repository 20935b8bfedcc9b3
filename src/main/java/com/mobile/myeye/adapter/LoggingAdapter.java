/*
 * Uses the view-holder pattern: a new row stores its two text views in its tag, so reused rows are
 * filled without searching. The bold line joins date, phone, app version and Android version with
 * two spaces, and the log under it is cut to eight lines.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.myeye.entity.Logging;

import java.util.List;

/** The exception reports: time, phone, app and Android version on top, the stack trace under them. */
public class LoggingAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Logging> mList;

	public LoggingAdapter(Context context, List<Logging> list) {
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
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.head = new TextView(mContext);
			holder.head.setTypeface(Typeface.DEFAULT_BOLD);
			holder.log = new TextView(mContext);
			// Long traces stop at eight lines, so one report doesn't fill the screen.
			holder.log.setMaxLines(8);
			row.addView(holder.head);
			row.addView(holder.log);
			row.setTag(holder);
			convertView = row;
		} else {
			// Every row this adapter builds has a Holder in its tag, so the cast holds for
			// recycled views.
			holder = (Holder) convertView.getTag();
		}
		Logging item = mList.get(position);
		holder.head.setText(item.getDate() + "  " + item.getMobile() + "  " + item.getVersionName() + "  Android "
				+ item.getAndroidVsrsion());
		holder.log.setText(item.getLog());
		return convertView;
	}

	private static class Holder {
		TextView head;
		TextView log;
	}
}
