/*
 * Photo-album panel built on BaseDlg. initLayout inflates a grid into the panel and loads the file
 * list. refreshData reads PATH_PHOTO, keeps jpg, jpeg and png files and sorts them newest first.
 * The list is read again on resume, when the panel is hidden and after every delete. The grid
 * shows 160 by 120 cropped thumbnails through Picasso, while a tap opens one full-screen viewer
 * decoded at reduced size. mShowing tracks that viewer so it can be closed before another opens or
 * once its file is deleted.
 */
package com.mobile.myeye.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen's "LocalAlbum" panel: the snapshots taken from live view and playback
 * (MyEyeApplication.PATH_PHOTO), newest first. A tap shows the picture, from where it can be
 * deleted; a long press deletes it after asking.
 */
public class PictureListDlg extends BaseDlg {
	private GridView mGrid;
	private TextView mEmpty;
	private List<File> mFiles;
	private PictureAdapter mAdapter;
	private Dialog mShowing;

	public PictureListDlg(FragmentActivity act, View v) {
		super(act, v);
	}

	/** Called by BaseDlg's constructor, before this class's fields are set: no field initializers here. */
	@Override
	protected void initLayout() {
		// Inflated straight into the panel's own view, with attach set to true.
		View content = mInflater.inflate(R.layout.dlg_local_picture_list, (ViewGroup) mView, true);
		InitItemLaguage((ViewGroup) content);
		mGrid = (GridView) content.findViewById(R.id.local_picture_grid);
		mEmpty = (TextView) content.findViewById(R.id.local_picture_empty);
		mFiles = new ArrayList<File>();
		mAdapter = new PictureAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mFiles, the same list the adapter draws from.
				showPicture(mFiles.get(position));
			}
		});
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				askDelete(mFiles.get(position));
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		refreshData();
	}

	/** Reads the snapshot folder again. */
	public void refreshData() {
		mFiles.clear();
		// The extension check ignores case, so "IMG.JPG" is kept; listFiles gives null when the
		// folder is missing or unreadable.
		File[] files = new File(MyEyeApplication.PATH_PHOTO).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();
				return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
			}
		});
		// On null the list simply stays empty and the empty label shows.
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Sorts by last-modified time, largest first, so the newest picture heads the
					// grid.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			mFiles.addAll(Arrays.asList(files));
		}
		mEmpty.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void showPicture(final File file) {
		// Closes any viewer already open so only one is tracked at a time.
		onHideDial();
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View content = mInflater.inflate(R.layout.dlg_local_picture_view, null);
		InitItemLaguage((ViewGroup) content);
		((TextView) content.findViewById(R.id.local_picture_name)).setText(file.getName());
		((ImageView) content.findViewById(R.id.local_picture_image)).setImageBitmap(decode(file, 1280));
		content.findViewById(R.id.local_picture_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askDelete(file);
			}
		});
		content.findViewById(R.id.local_picture_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		mShowing = dialog;
		dialog.show();
	}

	/** The picture scaled down by powers of two until its longer side is at most maxSide. */
	private static Bitmap decode(File file, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		// Halves until the longer side fits. For 4000 by 3000 with maxSide 1280: 4000 > 1280 gives
		// 2, 2000 > 1280 gives 4, and 1000 fits, so the picture decodes at 1000 by 750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	private void askDelete(final File file) {
		new AlertDialog.Builder(mActivity).setTitle(FunSDK.TS("Warm_prompt"))
				.setMessage(FunSDK.TS("Delete_File") + " " + file.getName() + "?")
				.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						file.delete();
						// Closes the viewer because its file may be gone, then reloads the grid.
						onHideDial();
						refreshData();
					}
				}).setNegativeButton(FunSDK.TS("Cancel"), null).show();
	}

	/** Closes the picture shown, if any. */
	public void onHideDial() {
		if (mShowing != null && mShowing.isShowing()) {
			mShowing.dismiss();
		}
		// Cleared even when the viewer was already closed by its own button, which leaves mShowing
		// pointing at it.
		mShowing = null;
	}

	@Override
	public void onResume() {
		// Reads the folder again to pick up snapshots taken while away.
		refreshData();
	}

	/** The panel is being hidden: close what it shows and read the folder anew for next time. */
	@Override
	public void onDestory() {
		onHideDial();
		refreshData();
	}

	private class PictureAdapter extends BaseAdapter {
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
			// Reuses the recycled cell when the grid offers one.
			ImageView iv = (ImageView) (convertView != null ? convertView
					: mInflater.inflate(R.layout.item_local_picture, parent, false));
			// Picasso loads and crops the file off the UI thread and fills the cell when done.
			Picasso.with(mActivity).load(mFiles.get(position)).resize(160, 120).centerCrop().into(iv);
			return iv;
		}
	}
}
