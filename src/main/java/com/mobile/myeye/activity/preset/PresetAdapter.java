/*
 * Binds a list of ConfigGetPreset entries to list rows: each row shows the entry's Id as its
 * title, a select icon drawn from its Select flag, and a delete icon. Rows are reused through a
 * ViewHolder kept in the view's tag. Two adapter-wide flags decide whether every row shows the
 * select icon and the delete icon. A tap on a delete icon reports the row position to one
 * registered listener. The adapter reads the caller's list object directly, so the owner changes
 * that list in place and then calls notifyDataSetChanged.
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
import com.mobile.myeye.activity.preset.entity.ConfigGetPreset;

import java.util.List;

public class PresetAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConfigGetPreset> mPresetList;
    /**
     * The select icon is shown and the delete icon is hidden until the setters below change these
     * flags.
     */
    private boolean mShowSelect = true;
    private boolean mShowDelete = false;
    private OnDeleteClickListener mDeleteClickListener;

    public PresetAdapter(Context context, List<ConfigGetPreset> mPresetList) {
        mContext = context;
        this.mPresetList = mPresetList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are never asked for a row.
        return mPresetList == null ? 0 : mPresetList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPresetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_preset, null);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_preset_item_title);
            holder.mIvSelect = (ImageView) convertView.findViewById(R.id.iv_preset_item_select);
            holder.mIvDelete = (ImageView) convertView.findViewById(R.id.iv_preset_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConfigGetPreset preset = mPresetList.get(position);
        // The int Id is turned into a String first, because setText(int) would treat the number as
        // a string resource id.
        holder.mTvTitle.setText(preset.Id + "");
        if (preset.Select) {
            holder.mIvSelect.setImageResource(R.drawable.preset_selected);
        } else {
            holder.mIvSelect.setImageResource(R.drawable.preset_select_nor);
        }
        holder.mIvSelect.setVisibility(mShowSelect ? View.VISIBLE : View.GONE);
        holder.mIvDelete.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind because a recycled row would otherwise still
        // report the position it had before.
        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteClickListener != null) {
                    mDeleteClickListener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Unlike setShowDelete, this does not refresh the list, so the new value shows on the next
     * redraw of the rows.
     */
    public void setShowSelect(boolean showSelect) {
        mShowSelect = showSelect;
    }

    public void setShowDelete(boolean showDelete) {
        mShowDelete = showDelete;
        notifyDataSetChanged();
    }

    public void setDeleteClickListener(OnDeleteClickListener deleteClickListener) {
        mDeleteClickListener = deleteClickListener;
    }

    /**
     * Caches the three child views so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView mTvTitle;
        ImageView mIvSelect;
        ImageView mIvDelete;
    }
}
