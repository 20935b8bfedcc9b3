/*
 * Backs a list of PTZ tours. Each item_preset row shows the tour's Id as its title, hides the
 * select icon and passes taps on its delete icon to the listener set through
 * setDeleteClickListener. getView inflates a row once and stores its child views in a ViewHolder
 * kept as the row's tag, then rebinds that row when it is recycled. The list is kept by reference,
 * so the caller's changes appear once the adapter is told to refresh.
 */
package com.mobile.myeye.activity.preset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.myeye.R;
import com.mobile.myeye.activity.preset.entity.PTZTourBean;

import java.util.List;

public class TourAdapter extends BaseAdapter {
    private Context mContext;
    private List<PTZTourBean> mTourList;
    private OnDeleteClickListener mDeleteClickListener;

    public TourAdapter(Context context, List<PTZTourBean> tourList){
        this.mContext = context;
        this.mTourList = tourList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mTourList == null ? 0 : mTourList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTourList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_preset, null, false);
            viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_preset_item_title);
            viewHolder.mIvSelect = (ImageView) convertView.findViewById(R.id.iv_preset_item_select);
            viewHolder.mIvDelete = (ImageView) convertView.findViewById(R.id.iv_preset_item_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PTZTourBean bean = mTourList.get(position);
        // Appending an empty string turns the numeric Id into text, so an Id of 3 shows as "3".
        viewHolder.mTvTitle.setText(bean.Id + "");
        viewHolder.mIvSelect.setVisibility(View.GONE);

        // A new listener is set on every bind so that a recycled row reports its current position,
        // not the position it was first built for.
        viewHolder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener != null){
                    mDeleteClickListener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    public void setDeleteClickListener(OnDeleteClickListener listener){
        this.mDeleteClickListener = listener;
    }

    class ViewHolder{
        TextView mTvTitle;
        ImageView mIvSelect;
        ImageView mIvDelete;
    }
}
