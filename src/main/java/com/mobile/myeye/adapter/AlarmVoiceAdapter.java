/*
 * Lists alarm voice tips by their VoiceText and colors the selected tip with the theme color. An
 * add icon appears only on the tip whose VoiceEnum is 550. Rows are inflated once and reused
 * through a ViewHolder kept as the view's tag. A tap on the add icon calls the OnClickAddListener
 * set through setOnClickAddListener. No position is passed, so the listener only learns that add
 * was tapped.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.bean.AbilityVoiceTip.VoiceTip;
import com.mobile.myeye.R;

import java.util.List;

public class AlarmVoiceAdapter extends BaseAdapter {

	private List<VoiceTip> mVoiceTips;
	private Context mContext;
	private OnClickAddListener mOnClickAddListener;

	public AlarmVoiceAdapter(Context context, List<VoiceTip> voiceTips){
		mContext = context;
		this.mVoiceTips = voiceTips;
	}

	@Override
	public int getCount() {
		return mVoiceTips.size();
	}

	@Override
	public Object getItem(int position) {
		return mVoiceTips.get(position);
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
					R.layout.item_alarm_voice, parent, false);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VoiceTip voiceTip = mVoiceTips.get(position);
		// Both branches set the visibility so that a recycled row never keeps the icon from an
		// earlier tip. INVISIBLE still reserves the icon's space in the layout, which GONE would
		// not.
		if(voiceTip.VoiceEnum == 550){
			viewHolder.ivAdd.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivAdd.setVisibility(View.INVISIBLE);
		}

		viewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before any listener is set does nothing.
				if(mOnClickAddListener != null){
					mOnClickAddListener.onClickAdd();
				}
			}
		});
		viewHolder.tvName.setText(voiceTip.VoiceText);
		// Both paths set the color for the same recycling reason: otherwise a row reused from a
		// selected tip would stay theme-colored.
		if (voiceTip.selected) {
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.theme));
		} else {
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		return convertView;
	}

	public void setOnClickAddListener(OnClickAddListener listener){
		this.mOnClickAddListener = listener;
	}

	class ViewHolder {
		RelativeLayout relativeLayout;
		TextView tvName;
		ImageView ivAdd;
	}

	public interface OnClickAddListener{
		void onClickAdd();
	}
}
