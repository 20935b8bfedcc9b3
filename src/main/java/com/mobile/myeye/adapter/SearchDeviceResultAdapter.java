/*
 * Builds each row as a bold host name over the serial number and IP, with an action label on the
 * right, and reuses rows through a Holder in the tag. isRetrievePwd only switches that label
 * between FunSDK.TS of "Add" and of "resetPassword" and then redraws. The adapter itself handles
 * no taps.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

import java.util.List;

/**
 * Devices found on the LAN: name, serial number and address, and what a tap does: add the
 * device, or (isRetrievePwd) reset its password.
 */
public class SearchDeviceResultAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SDK_CONFIG_NET_COMMON_V2> mList;
	/**
	 * false by default, so rows show the "Add" label until isRetrievePwd(true) is called.
	 */
	private boolean mRetrievePwd;

	public SearchDeviceResultAdapter(Context context, List<SDK_CONFIG_NET_COMMON_V2> list) {
		mContext = context;
		mList = list;
	}

	/** true: the list is for resetting a device's password, not for adding it. */
	public void isRetrievePwd(boolean retrievePwd) {
		mRetrievePwd = retrievePwd;
		notifyDataSetChanged();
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
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder = new Holder();
			holder.name = new TextView(mContext);
			holder.name.setTypeface(Typeface.DEFAULT_BOLD);
			holder.detail = new TextView(mContext);
			texts.addView(holder.name);
			texts.addView(holder.detail);
			// Weight 1 with zero width lets the text column take all the space the action label
			// leaves.
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.action = new TextView(mContext);
			holder.action.setTextColor(0xFF1E88E5);
			row.addView(holder.action);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		SDK_CONFIG_NET_COMMON_V2 dev = mList.get(position);
		holder.name.setText(G.ToString(dev.st_00_HostName));
		byte[] ip = dev.st_01_HostIP;
		// Java bytes are signed, so & 0xFF turns e.g. (byte) 0xC0, which is -64, back into 192;
		// the four bytes are printed in array order.
		holder.detail.setText(G.ToString(dev.st_14_sSn) + "  " + (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "."
				+ (ip[2] & 0xFF) + "." + (ip[3] & 0xFF));
		holder.action.setText(FunSDK.TS(mRetrievePwd ? "resetPassword" : "Add"));
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView detail;
		TextView action;
	}
}
