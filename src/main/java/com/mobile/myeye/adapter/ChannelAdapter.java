/*
 * Lists channels as numbered rows, each shown one higher than its stored index. The selected
 * channel appears in the theme color, and disabled channels are greyed out with their row
 * disabled. Each ChannelItem carries a channel index plus selected and enabled flags. getView
 * reads these on every bind and reuses inflated rows through a ViewHolder stored as the tag.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.myeye.R;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private List<ChannelItem> mChannelItemList;
	private Context mContext;

	public ChannelAdapter(Context context, List<ChannelItem> channelItemList){
		mContext = context;
		this.mChannelItemList = channelItemList;
	}

	@Override
	public int getCount() {
		return mChannelItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannelItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_setting, parent, false);
			viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);
			viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_setting_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChannelItem channelItem = mChannelItemList.get(position);
		// Java evaluates this left to right, so the integer addition happens before the string
		// concatenation: channel 0 shows as "1", not "01".
		viewHolder.mTvName.setText(channelItem.getChannel() + 1 + "");
		// Every path sets both the row's enabled state and the text color, so a recycled row keeps
		// nothing from the channel it showed before. A disabled channel shows grey whatever its
		// selected flag.
		if(channelItem.isEnable()) {
			viewHolder.mRelativeLayout.setEnabled(true);
			if (channelItem.isSelect()) {
				viewHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.theme));
			} else {
				viewHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}
		else {
			viewHolder.mRelativeLayout.setEnabled(false);
			viewHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.little_grey));
		}

		return convertView;
	}

	class ViewHolder {
		RelativeLayout mRelativeLayout;
		TextView mTvName;
	}

	/**
	 * Until set, an item is channel 0, not selected and not enabled.
	 */
	public static class ChannelItem{
    	private int Channel;
    	private boolean Select;
    	private boolean Enable;

		public int getChannel() {
			return Channel;
		}

		public void setChannel(int channel) {
			Channel = channel;
		}

		public boolean isSelect() {
			return Select;
		}

		public void setSelect(boolean select) {
			Select = select;
		}

		public boolean isEnable() {
			return Enable;
		}

		public void setEnable(boolean enable) {
			Enable = enable;
		}
	}

}
