/*
 * Lists the files of the recordings folder and lets the user play or delete them. refreshData is
 * the only path that fills mFiles, sorted by last change time. It runs at start, on resume, after
 * a delete and when the panel is hidden. The adapter and both list listeners index mFiles by row
 * position, and at most one delete question is open at a time, held in mShowing.
 */
package com.mobile.myeye.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.mobile.myeye.activity.LocalVideoActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The main screen's "Local_Records" panel: the recordings made in live view and playback and the
 * files downloaded from devices (MyEyeApplication.PATH_VIDEO), newest first. A tap plays one in
 * LocalVideoActivity; a long press deletes it after asking. The main screen calls refreshData when
 * a download finishes.
 */
public class VideoListDlg extends BaseDlg {
	private ListView mList;
	private TextView mEmpty;
	private List<File> mFiles;
	private VideoAdapter mAdapter;
	/**
	 * The delete question open now, or null; onHideDial closes it before a new one opens and when
	 * the panel hides.
	 */
	private AlertDialog mShowing;

	public VideoListDlg(FragmentActivity act, View v) {
		super(act, v);
	}

	/** Called by BaseDlg's constructor, before this class's fields are set: no field initializers here. */
	@Override
	protected void initLayout() {
		View content = mInflater.inflate(R.layout.dlg_local_video_list, (ViewGroup) mView, true);
		InitItemLaguage((ViewGroup) content);
		mList = (ListView) content.findViewById(R.id.local_video_list);
		mEmpty = (TextView) content.findViewById(R.id.local_video_empty);
		mFiles = new ArrayList<File>();
		mAdapter = new VideoAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, LocalVideoActivity.class);
				// The player gets the file as its absolute path, in the extra localVideoPath.
				intent.putExtra("localVideoPath", mFiles.get(position).getAbsolutePath());
				mActivity.startActivity(intent);
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The File itself is captured, not the position, so a refresh before the answer
				// still deletes the right file.
				askDelete(mFiles.get(position));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		refreshData();
	}

	/** Reads the recordings folder again. */
	public void refreshData() {
		mFiles.clear();
		// Only plain files are listed; subfolders are skipped. listFiles returns null when the
		// folder is missing or cannot be read, and the list then stays empty.
		File[] files = new File(MyEyeApplication.PATH_VIDEO).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile();
			}
		});
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// b is compared before a to get newest first: a file changed at 200 ms sorts
					// ahead of one changed at 100 ms.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			mFiles.addAll(Arrays.asList(files));
		}
		mEmpty.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void askDelete(final File file) {
		// Any question still open is closed first, so only one is ever shown and mShowing holds
		// the current one.
		onHideDial();
		mShowing = new AlertDialog.Builder(mActivity).setTitle(FunSDK.TS("Warm_prompt"))
				.setMessage(FunSDK.TS("Delete_File") + " " + file.getName() + "?")
				.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delete's result is not checked; the refresh below reads the folder
						// again, so a file that could not be deleted stays in the list.
						file.delete();
						refreshData();
					}
				}).setNegativeButton(FunSDK.TS("Cancel"), null).show();
	}

	/** Closes the question shown, if any. */
	public void onHideDial() {
		if (mShowing != null && mShowing.isShowing()) {
			mShowing.dismiss();
		}
		// Cleared even when the dialog was already dismissed by one of its own buttons.
		mShowing = null;
	}

	@Override
	public void onResume() {
		refreshData();
	}

	/** The panel is being hidden: close what it shows and read the folder anew for next time. */
	@Override
	public void onDestory() {
		onHideDial();
		refreshData();
	}

	private class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.item_local_video, parent, false);
			File f = mFiles.get(position);
			((TextView) row.findViewById(R.id.local_video_name)).setText(f.getName());
			((TextView) row.findViewById(R.id.local_video_info)).setText(
					DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(f.lastModified())) + "  "
							+ Formatter.formatFileSize(mActivity, f.length()));
			return row;
		}
	}
}
