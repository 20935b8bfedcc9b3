/*
 * The adapter registers itself with FunSDK in the constructor to receive thumbnail replies, and
 * binds the Gallery's taps to its own OnItemClickListener, adding whether the tap means play.
 * Callers push state into it: device and channel (update), play position and time, selection mode
 * and ticks, and extra info per file. Every setter that changes what is shown calls
 * notifyDataSetChanged. Thumbnails are cached in mThumbs by a path built from device, channel and
 * start time, and mRequested keeps paths that were asked for but not yet answered, so each path is
 * asked for only once. onDestroy unregisters the adapter from FunSDK.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.utils.Define;
import com.ui.controls.SquareProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The record files of a day as a strip of thumbnails in a Gallery, three to a screen: start and
 * end time on each, the one playing outlined with its play time and speed buttons. Mode 0 plays a
 * tapped file; mode 1 selects files (tick marks) for download or delete. Thumbnails of device
 * files are fetched from the device (FunSDK.DownloadRecordBImage, reply 5535) while supported.
 */
public class VideoRecordAdapter extends BaseAdapter implements IFunSDKResult {

	public interface OnItemClickListener {
		/** playIcon: the tap asks to play the file (always so in play mode). */
		void onItemClick(View view, int position, boolean playIcon);
	}

	/**
	 * Items per strip width; the item width is the strip width divided by this.
	 */
	private static final int VISIBLE_ITEMS = 3;
	private final Context mContext;
	private final List<H264_DVR_FILE_DATA> mList;
	private final Gallery mGallery;
	/**
	 * The id that FunSDK.RegUser returned; it is passed to DownloadRecordBImage so replies reach
	 * OnFunSDKResult, and it is released in onDestroy.
	 */
	private final int mUserId;
	private int mItemWidth;
	private int mMode;
	private int mMediaType;
	private boolean mSupportThumb;
	private String mDevId = "";
	private int mChannel;
	/**
	 * -1 while nothing plays.
	 */
	private int mPlayPosition = -1;
	/**
	 * Shown as a » after the play time.
	 */
	private boolean mUnNormalPlay;
	private String mPlayTime;
	/**
	 * Holds positions, not files; a TreeSet, so getSelectedDatas returns them in ascending order.
	 */
	private final Set<Integer> mSelected = new TreeSet<Integer>();
	/**
	 * Keyed by the file names given to updateExInfo; kept across calls until clearData.
	 */
	private final Map<String, String> mExInfo = new HashMap<String, String>();
	/**
	 * Decoded thumbnails, keyed by the cache path from thumbPath.
	 */
	private final Map<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();
	/**
	 * Paths asked of the device whose 5535 reply hasn't come yet; a path in here is not asked for
	 * again.
	 */
	private final Set<String> mRequested = new HashSet<String>();
	private OnItemClickListener mItemClickListener;
	private SquareProgressBar.OnSpeedPlayBtnClickListener mSpeedListener;

	public VideoRecordAdapter(Context context, List<H264_DVR_FILE_DATA> list, Gallery gallery) {
		mContext = context;
		mList = list;
		mGallery = gallery;
		mUserId = FunSDK.RegUser(this);
		// the device in operation, until update names another
		update(DataCenter.Instance().strOptDevID, DataCenter.Instance().nOptChannel);
		// Until setDisplayNum gives the strip's real width, items are a third of the screen width,
		// e.g. 360 px on a 1080 px screen.
		mItemWidth = context.getResources().getDisplayMetrics().widthPixels / VISIBLE_ITEMS;
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mItemClickListener != null) {
					// In play mode every tap counts as play; in selection mode the tap is reported
					// with false.
					mItemClickListener.onItemClick(view, position, mMode == 0);
				}
			}
		});
	}

	/** The width the strip has; three items share it. */
	public void setDisplayNum(int width) {
		// At least 1 px; e.g. a width of 900 gives items 300 px wide and, by the 9/16 rule in
		// getView, 168 px high.
		mItemWidth = Math.max(1, width / VISIBLE_ITEMS);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mGallery.setOnItemSelectedListener(listener);
	}

	public void setOnSpeedPlayBtnClickListener(SquareProgressBar.OnSpeedPlayBtnClickListener listener) {
		mSpeedListener = listener;
		notifyDataSetChanged();
	}

	/** 0 files on the device (thumbnails can be fetched), 1 cloud files. */
	public void setMediaType(int mediaType) {
		mMediaType = mediaType;
	}

	public void setSupportThumb(boolean supportThumb) {
		mSupportThumb = supportThumb;
	}

	/** The device and channel the files are from; their thumbnails are fetched anew. */
	public void update(String devId, int channel) {
		mDevId = devId == null ? "" : devId;
		mChannel = channel;
		// Clears the cached and pending entries of every file under the new device and channel, so
		// they are loaded afresh.
		setBitmaps(0);
	}

	/** Drops the thumbnails from position start on, so they are fetched again when shown. */
	public void setBitmaps(int start) {
		// A negative start is treated as 0; the paths are computed from the current device and
		// channel, so only entries under those are removed.
		for (int i = Math.max(0, start); i < mList.size(); ++i) {
			String path = thumbPath(mList.get(i));
			if (path != null) {
				mThumbs.remove(path);
				mRequested.remove(path);
			}
		}
		notifyDataSetChanged();
	}

	/** Extra text per file, a JSON object keyed by file name; shown under the times. */
	public void updateExInfo(String json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			for (java.util.Iterator<String> it = obj.keys(); it.hasNext();) {
				String name = it.next();
				// Later calls add new names or overwrite earlier ones; names missing from the new
				// JSON keep their text.
				mExInfo.put(name, obj.optString(name));
			}
		} catch (JSONException e) {
			// Malformed JSON changes nothing and triggers no redraw.
			return;
		}
		notifyDataSetChanged();
	}

	/** Marks the file at position as the one playing (or no longer, playing false). */
	public void updatePlayState(int position, boolean playing, boolean unNormalPlay) {
		if (playing) {
			// Moving to another file drops the previous file's play time, so it isn't shown on the
			// new item.
			if (mPlayPosition != position) {
				mPlayTime = null;
			}
			mPlayPosition = position;
		} else if (mPlayPosition == position) {
			// Reached only when the stopped position is the one playing; stopping any other
			// position leaves the play position as it is.
			mPlayPosition = -1;
		}
		// The abnormal-play flag is set on every call, whether playing or not.
		mUnNormalPlay = unNormalPlay;
		notifyDataSetChanged();
	}

	public void updatePlayTimes(int position, String time) {
		// Times for a position that isn't playing are dropped.
		if (position == mPlayPosition) {
			mPlayTime = time;
			notifyDataSetChanged();
		}
	}

	public int getMode() {
		return mMode;
	}

	/** 0 play mode, 1 selection mode; switching clears the selection. */
	public void changeMode(int mode) {
		mMode = mode;
		mSelected.clear();
		notifyDataSetChanged();
	}

	public void updateFileSelected(int position) {
		// Toggle: remove returns false when the position wasn't selected, and then it is added.
		if (!mSelected.remove(position)) {
			mSelected.add(position);
		}
		notifyDataSetChanged();
	}

	public void setSelectedAll(boolean selected) {
		mSelected.clear();
		if (selected) {
			for (int i = 0; i < mList.size(); ++i) {
				mSelected.add(i);
			}
		}
		notifyDataSetChanged();
	}

	/** The selected positions, in order. */
	public List<Integer> getSelectedDatas() {
		List<Integer> out = new ArrayList<Integer>();
		for (Integer i : mSelected) {
			// Positions left over from a longer list are skipped, e.g. with 5 files a stored 7 is
			// not returned.
			if (i < mList.size()) {
				out.add(i);
			}
		}
		return out;
	}

	/**
	 * Resets the per-list state without calling notifyDataSetChanged.
	 */
	public void clearData() {
		mSelected.clear();
		mExInfo.clear();
		mPlayPosition = -1;
		mPlayTime = null;
		mThumbs.clear();
		mRequested.clear();
	}

	public void onDestroy() {
		// After this no thumbnail replies reach the adapter; entries still in mRequested stay
		// there.
		FunSDK.UnRegUser(mUserId);
		mThumbs.clear();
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

	private String thumbPath(H264_DVR_FILE_DATA data) {
		if (data == null) {
			return null;
		}
		// e.g. device "abc", channel 0 and a start of 3600 give PATH_PHOTO_TEMP/abc_0_3600.jpg.
		return MyEyeApplication.PATH_PHOTO_TEMP + File.separator + mDevId + "_" + mChannel + "_"
				+ data.getLongStartTime() + ".jpg";
	}

	private static String time(long secondsOfDay) {
		// Seconds of the day as HH:mm:ss, e.g. 3725 gives 01:02:05.
		return String.format(java.util.Locale.ENGLISH, "%02d:%02d:%02d", secondsOfDay / 3600, secondsOfDay % 3600 / 60,
				secondsOfDay % 60);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			FrameLayout item = new FrameLayout(mContext);
			h = new Holder();
			h.picture = new SquareProgressBar(mContext);
			h.picture.setWidth(3);
			h.picture.setColor("#FF1E88E5");
			h.picture.drawOutline(true);
			item.addView(h.picture);
			h.times = label(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			h.info = label(Gravity.CENTER);
			h.check = label(Gravity.TOP | Gravity.END);
			item.addView(h.times, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
			item.addView(h.info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			item.addView(h.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			item.setTag(h);
			convertView = item;
		} else {
			h = (Holder) convertView.getTag();
		}
		// Set on every call because setDisplayNum may have changed the width; the height is 9/16
		// of the width, e.g. 360 gives 202.
		convertView.setLayoutParams(new Gallery.LayoutParams(mItemWidth, mItemWidth * 9 / 16));
		H264_DVR_FILE_DATA data = mList.get(position);
		// The playing look shows only in play mode; in selection mode the same position looks like
		// any other.
		boolean playing = position == mPlayPosition && mMode == 0;
		// A null entry shows FunSDK.TS of "Live" and no picture or info.
		if (data == null) {
			h.times.setText(FunSDK.TS("Live"));
			h.info.setText("");
			h.picture.getImageView().setImageBitmap(null);
		} else {
			h.times.setText(time(data.getLongStartTime()) + "-" + time(data.getLongEndTime()));
			String ex = mExInfo.get(data.getFileName());
			// While playing, the play time (followed by » when unNormalPlay is set) replaces the
			// extra info; until the first time arrives, the info is shown.
			h.info.setText(playing && mPlayTime != null ? mPlayTime + (mUnNormalPlay ? " \u00BB" : "")
					: ex == null ? "" : ex);
			h.picture.getImageView().setImageBitmap(thumb(data));
		}
		// Full progress draws the whole outline around the playing item; other items get none.
		h.picture.setProgress(playing ? 100 : 0);
		h.picture.showProgress(playing);
		h.picture.setSpeedPlayBtnVisible(playing && mSpeedListener != null);
		h.picture.setOnSpeedPlayBtnClickListener(mSpeedListener);
		// A ticked or empty box in selection mode; nothing in play mode.
		h.check.setText(mMode == 1 ? (mSelected.contains(position) ? "\u2611" : "\u2610") : "");
		return convertView;
	}

	private TextView label(int gravity) {
		TextView t = new TextView(mContext);
		t.setTextColor(Color.WHITE);
		t.setShadowLayer(2, 1, 1, Color.BLACK);
		t.setGravity(gravity);
		t.setTextSize(11);
		return t;
	}

	/** The file's thumbnail if fetched; otherwise asks the device for it (device files only). */
	private Bitmap thumb(H264_DVR_FILE_DATA data) {
		String path = thumbPath(data);
		Bitmap bitmap = mThumbs.get(path);
		// Only device files with thumbnail support are looked up, and a path with a request
		// outstanding is neither read nor asked for again; in every other case null means no
		// picture yet.
		if (bitmap == null && mSupportThumb && mMediaType == Define.MEDIA_TYPE_DEVICE && !mRequested.contains(path)) {
			// A file left by an earlier download is decoded without asking the device.
			if (new File(path).exists()) {
				bitmap = BitmapFactory.decodeFile(path);
				mThumbs.put(path, bitmap);
			} else if (FunSDK.DownloadRecordBImage(mUserId, mDevId, mChannel, (int) data.getLongStartTime(), path, 0,
					0) != 0) {
				// Only a non-zero return is recorded as pending, so after a zero return the path
				// is asked for again on the next draw.
				mRequested.add(path);
			}
		}
		return bitmap;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Only replies for a path this adapter is waiting for count; remove both checks for that
		// path and clears its pending mark.
		if (msg.what == 5535 && ex.str != null && mRequested.remove(ex.str)) {
			// On a negative arg1 nothing is cached and the path is no longer pending, so the next
			// draw asks for it again.
			if (msg.arg1 >= 0) {
				mThumbs.put(ex.str, BitmapFactory.decodeFile(ex.str));
			}
			notifyDataSetChanged();
		}
		return 0;
	}

	private static class Holder {
		SquareProgressBar picture;
		TextView times;
		TextView info;
		TextView check;
	}
}
