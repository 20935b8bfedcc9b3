/*
 * Each row is a horizontal pair, built once and reused: a 64 dp square image cropped to fill, and
 * the file's name. The picture is decoded again from the file on every getView.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/** Media files (pictures) by path: a small picture and the file name. */
public class MediaAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mPaths;

	public MediaAdapter(Context context, List<String> paths) {
		mContext = context;
		mPaths = paths;
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// 64 dp in pixels, e.g. 192 at density 3; computed on each call but used only for new
		// rows.
		int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(image, new LinearLayout.LayoutParams(size, size));
			row.addView(new TextView(mContext));
		}
		String path = mPaths.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at one eighth of the width and height, so a 4000x3000 picture becomes 500x375,
		// enough for the small square and far less memory.
		opts.inSampleSize = 8;
		// decodeFile returns null if the file can't be decoded, which leaves the image empty.
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		((ImageView) row.getChildAt(0)).setImageBitmap(bitmap);
		((TextView) row.getChildAt(1)).setText(new File(path).getName());
		return row;
	}
}
