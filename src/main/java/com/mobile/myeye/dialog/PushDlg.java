/*
 * Keeps a list of alarm-push entries taken from the shared DataCenter push vector, ordered by the
 * device list, and lets the user switch push on or off for each device. Every path that changes
 * something edits the shared vector or the stored flag first, then calls onRefresh. These paths
 * are a row tap, the checkbox, addInfo, deleteInfo and updateInfo. onRefresh rebuilds mItems and
 * redraws, and the adapter reads only mItems. initLayout starts PushService once with no extras
 * and onDestory stops it, while setPush starts it again with extras for one device.
 */
package com.mobile.myeye.dialog;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.R;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.service.PushService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The main screen's "Push" panel (internet logins only): the account's devices, each with its
 * alarm-push switch (SP device_push_<sn>, through PushDeviceInfo). It runs the alarm link service
 * PushService while the main screen lives; turning a switch on or off asks that service to link or
 * unlink the device (start extras "pushFlag" and "sn"). The devices are the DataCenter's push list,
 * the one PushService links, kept in the device list's order.
 */
public class PushDlg extends BaseDlg {
	private ListView mList;
	private TextView mEmpty;
	/**
	 * Rows shown, rebuilt only by onRefresh; the adapter and the row tap both index it by list
	 * position.
	 */
	private List<PushDeviceInfo> mItems;
	private PushAdapter mAdapter;

	public PushDlg(FragmentActivity act, View v) {
		super(act, v);
	}

	/** Called by BaseDlg's constructor, before this class's fields are set: no field initializers here. */
	@Override
	protected void initLayout() {
		View content = mInflater.inflate(R.layout.dlg_push, (ViewGroup) mView, true);
		InitItemLaguage((ViewGroup) content);
		mList = (ListView) content.findViewById(R.id.push_list);
		mEmpty = (TextView) content.findViewById(R.id.push_empty);
		mItems = new ArrayList<PushDeviceInfo>();
		mAdapter = new PushAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PushDeviceInfo info = mItems.get(position);
				// The new state is the opposite of the stored flag (off when none was ever
				// stored), not of what the checkbox shows.
				setPush(info, !info.getPush(mActivity, false));
			}
		});
		// The list is filled before the service starts; onRefresh needs mItems, mEmpty and
		// mAdapter, all set above.
		onRefresh();
		// This start carries no extras; per-device link requests come only from setPush.
		mActivity.startService(new Intent(mActivity, PushService.class));
	}

	private void setPush(PushDeviceInfo info, boolean on) {
		// The stored flag is written first, so the redraw below shows the new state.
		info.setPush(mActivity, on);
		Intent intent = new Intent(mActivity, PushService.class);
		intent.putExtra("pushFlag", on);
		intent.putExtra("sn", info.getSn());
		mActivity.startService(intent);
		mAdapter.notifyDataSetChanged();
	}

	/** Rebuilds the list from the push list, in the order of the device list. */
	public void onRefresh() {
		Vector<PushDeviceInfo> push = DataCenter.Instance().getPushVector();
		mItems.clear();
		// Example: devices A, B and push entries B, C, A give rows A, B, C, with device-list order
		// first and then C from the loop below. A device with no push entry gets no row.
		for (SDBDeviceInfo dev : DataCenter.Instance().GetDevList()) {
			String sn = G.ToString(dev.st_0_Devmac);
			for (PushDeviceInfo info : push) {
				if (sn.equals(info.getSn())) {
					mItems.add(info);
					break;
				}
			}
		}
		// Entries whose device is not (or not yet) in the list come last.
		for (PushDeviceInfo info : push) {
			// contains compares with PushDeviceInfo's equals, so an entry already placed by the
			// loop above is not added twice.
			if (!mItems.contains(info)) {
				mItems.add(info);
			}
		}
		mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/** A device added to the account. */
	public void addInfo(PushDeviceInfo info) {
		Vector<PushDeviceInfo> push = DataCenter.Instance().getPushVector();
		// An sn already in the vector is ignored, so the existing entry and its stored switch stay
		// as they were.
		if (find(push, info.getSn()) < 0) {
			push.add(info);
		}
		onRefresh();
	}

	/** A device removed from the account: it leaves the list and its switch is turned off. */
	public void deleteInfo(String sn) {
		Vector<PushDeviceInfo> push = DataCenter.Instance().getPushVector();
		int i = find(push, sn);
		if (i >= 0) {
			// The stored flag is cleared before the entry leaves, so a device added later with the
			// same sn starts with its switch off.
			push.get(i).setPush(mActivity, false);
			push.remove(i);
		}
		onRefresh();
	}

	/** A device whose address or login changed (sn is its old id). */
	public void updateInfo(String sn, SDBDeviceInfo info) {
		Vector<PushDeviceInfo> push = DataCenter.Instance().getPushVector();
		int i = find(push, sn);
		String newSn = G.ToString(info.st_0_Devmac);
		if (i >= 0) {
			// The old switch state is read before anything changes, so it can be carried over to
			// the new entry.
			boolean on = push.get(i).getPush(mActivity, false);
			// Example: sn A was on and the device now reports B. A's flag is set off, the entry
			// for B replaces A at the same index, and B's flag is set on. With an unchanged sn the
			// flag is just written back.
			if (!sn.equals(newSn)) {
				push.get(i).setPush(mActivity, false);
			}
			PushDeviceInfo updated = new PushDeviceInfo(newSn, info);
			push.set(i, updated);
			updated.setPush(mActivity, on);
		} else {
			// An sn not found is appended, with whatever flag is already stored for newSn.
			push.add(new PushDeviceInfo(newSn, info));
		}
		onRefresh();
	}

	/**
	 * Linear search by sn: returns the first matching index, or -1 when none matches.
	 */
	private static int find(List<PushDeviceInfo> list, String sn) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSn().equals(sn)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onResume() {
		// Rebuilds the rows each time the main screen comes back.
		onRefresh();
	}

	/** The main screen closes: the alarm link service ends with it. */
	@Override
	public void onDestory() {
		mActivity.stopService(new Intent(mActivity, PushService.class));
	}

	private class PushAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; each of its views is set again below.
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.item_push, parent, false);
			final PushDeviceInfo info = mItems.get(position);
			// When dev is null, the name field shows the sn.
			SDBDeviceInfo dev = info.getInfo();
			((TextView) row.findViewById(R.id.push_item_name)).setText(dev == null ? info.getSn() : G.ToString(dev.st_1_Devname));
			((TextView) row.findViewById(R.id.push_item_sn)).setText(info.getSn());
			CheckBox box = (CheckBox) row.findViewById(R.id.push_item_switch);
			// The recycled row's old listener is bound to the entry it showed before, so it is
			// dropped before the box is reset and a listener for this entry is set.
			box.setOnClickListener(null);
			box.setChecked(info.getPush(mActivity, false));
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled itself when onClick runs, so isChecked is the
					// newly wanted state.
					setPush(info, ((CheckBox) v).isChecked());
				}
			});
			return row;
		}
	}
}
