/*
 * Shows devices in a RecyclerView. Each SDBDeviceInfo becomes a row with an icon chosen by its
 * st_7_nType and online state, plus its name, an edit button and a select check box.
 * getItemViewType reports every position as LIST. For that type onCreateViewHolder inflates
 * device_list_parent and the holder looks up its child views. onBindViewHolder then hands the
 * holder to initListView to fill it. The device list is kept by reference, and a null list gives
 * zero items.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.R;

import java.util.List;

public class DeviceListRecyclerAdapter extends RecyclerView.Adapter<DeviceListRecyclerAdapter.RecyclerViewHolder> {
    /**
     * These are view-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * the holder's constructor; only LIST has a layout.
     */
    private static final int HEADER = 0;
    private static final int LIST = 1;
    private Context mContext;
    private List<SDBDeviceInfo> mDeviceList;

    public DeviceListRecyclerAdapter(Context context, List<SDBDeviceInfo> deviceInfos){
        this.mContext = context;
        this.mDeviceList = deviceInfos;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * The constructor always overwrites this with the type the holder was created for, and
         * onBindViewHolder reads it to decide how to bind.
         */
        int viewType = -1;
        ImageView mImgDevIcon;
        TextView mTxtDevName;
        ImageButton mImgBtnEdit;
        CheckBox mCheckSelect;

        public RecyclerViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            // Child views are looked up only for LIST rows; for any other type they stay null, so
            // binding must not touch them.
            if(viewType == LIST) {
                mImgDevIcon = (ImageView) itemView.findViewById(R.id.device_list_ico);
                mTxtDevName = (TextView) itemView.findViewById(R.id.device_list_name);
                mImgBtnEdit = (ImageButton) itemView.findViewById(R.id.device_list_edit);
                mCheckSelect = (CheckBox) itemView.findViewById(R.id.device_list_select);
            }

        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder vh = null;
        // Only LIST builds a holder; HEADER and any other type leave vh null.
        switch (viewType) {
            case HEADER:
                break;
            case LIST:
                // Inflating against parent with attachToRoot false gives the row layout params
                // from the RecyclerView without adding it; RecyclerView attaches the row itself.
                vh = new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_parent, parent, false), viewType);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // A null holder is skipped here instead of being dereferenced.
        if( null == holder){
            return;
        }

        // Binding is chosen by the type stored in the holder, not by position.
        if(holder.viewType == LIST) {
            initListView(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a list row, so this adapter never asks for the HEADER branch in
        // onCreateViewHolder.
        return LIST;
    }

    private void initListView(RecyclerViewHolder holder, final int position)
    {
        // A null entry returns before any view is set, so a recycled holder keeps whatever the
        // previous device left in it.
        SDBDeviceInfo di = mDeviceList.get(position);
        if (di == null)
            return;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Online devices get the _on icon set, the _on edit background and a clickable check box.
        // The else branch uses the _off set and makes the check box unclickable.
        if (di.isOnline) {
            // st_7_nType picks the icon. For example, type 4 gets device_list_car_on and 16 gets
            // device_list_many_socket_on, while 6 and 9 share device_list_fisheye_montior_on.
            // Types 13 to 15 and any other unlisted value fall to device_list_montior_on.
            switch (di.st_7_nType) {
                case 1: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_smart_socket_on));
                }
                break;
                case 2: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_scene_light_bulb_on));
                }
                break;
                case 3: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_socket_on));
                }
                break;
                case 4: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_car_on));
                }
                break;
                case 5: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_big_eye_on));
                }
                break;
                case 6: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_montior_on));
                }
                break;
                case 7: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_rebot_on));
                }
                break;
                case 8: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sport_on));
                }
                break;
                case 9: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_montior_on));
                }
                break;
                case 10: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_bulb_on));
                }
                break;
                case 11: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_small_yellow_on));
                }
                break;
                case 12: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sound_on));
                }
                break;
                case 16: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_many_socket_on));
                }
                break;
                default: {
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_montior_on));
                }
                break;
            }
            // The edit button's background follows the online state even though the button is
            // hidden at the end of this method.
            holder.mImgBtnEdit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_edit_on));
            holder.mCheckSelect.setClickable(true);

        } else {
            // Mirrors the online switch with the _off icons.
            switch (di.st_7_nType) {
                case 1:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_smart_socket_off));
                    break;
                case 2:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_scene_light_bulb_off));
                    break;
                case 3:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_socket_off));
                    break;
                case 4:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_car_off));
                    break;
                case 5:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_big_eye_off));
                    break;
                case 6:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_montior_off));
                    break;
                case 7:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_rebot_off));
                    break;
                case 8:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sport_off));
                    break;
                case 9:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_montior_off));
                    break;
                case 10:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_fisheye_bulb_off));
                    break;
                case 11:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_small_yellow_off));
                    break;
                case 12:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_sound_off));
                    break;
                case 16:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_many_socket_off));
                    break;
                default:
                    holder.mImgDevIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_montior_off));
                    break;
            }
            holder.mImgBtnEdit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_list_edit_off));
            holder.mCheckSelect.setClickable(false);
        }
        // These last steps run for both states. They set the name, make the check box visible with
        // the device_list_ic_lift background, and set the edit button INVISIBLE. That button keeps
        // its space in the row but never shows the background chosen above.
        holder.mTxtDevName.setText(di.getDeviceName());
        holder.mCheckSelect.setVisibility(View.VISIBLE);
        holder.mCheckSelect.setBackgroundResource(R.drawable.device_list_ic_lift);
        holder.mImgBtnEdit.setVisibility(View.INVISIBLE);
    }

}
