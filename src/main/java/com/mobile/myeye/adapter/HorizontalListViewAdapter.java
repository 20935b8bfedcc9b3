/*
 * getView makes or reuses one Cell per map, sizes it to mScreenWidth / mCount, and hands it the
 * map's "time" and "data". The Cell draws from those two values alone in onDraw. onUpdate only
 * swaps the fields and does not call notifyDataSetChanged.
 */
package com.mobile.myeye.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * The cells of the playback time line: count cells fill the screen width, each covers timeUnit
 * minutes, shows its start time ("time") and paints where a recording exists from its "data"
 * rows (one row per 10 minutes, each slot of a row an equal part; non-zero means recorded).
 * Padding cells at both ends have neither.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private List<Map<String, Object>> mList;
	private final int mScreenWidth;
	private int mCount;
	private int mTimeUnit;

	public HorizontalListViewAdapter(Context context, List<Map<String, Object>> list, int screenWidth, int count,
			int timeUnit) {
		mContext = context;
		mList = list;
		mScreenWidth = screenWidth;
		// At least 1, so the width division can't divide by zero.
		mCount = Math.max(1, count);
		mTimeUnit = timeUnit;
	}

	/** New cells after the interval changed. */
	public void onUpdate(List<Map<String, Object>> list, int count, int timeUnit) {
		mList = list;
		mCount = Math.max(1, count);
		mTimeUnit = timeUnit;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(mContext);
		// e.g. a width of 1080 and a count of 6 give 180 px cells; the layout params are set on
		// every call because the count may have changed.
		cell.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth / mCount, ViewGroup.LayoutParams.MATCH_PARENT));
		Map<String, Object> item = mList.get(position);
		cell.mTime = (String) item.get("time");
		// Cast to char[][]; any other type under "data" would throw here.
		cell.mData = (char[][]) item.get("data");
		cell.invalidate();
		return cell;
	}

	private static class Cell extends View {
		private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mTick = new Paint();
		private final Paint mRecord = new Paint();
		String mTime;
		char[][] mData;

		Cell(Context context) {
			super(context);
			float d = context.getResources().getDisplayMetrics().density;
			mText.setColor(0xFF666666);
			mText.setTextSize(10 * d);
			mTick.setColor(0xFF999999);
			mTick.setStrokeWidth(d);
			mRecord.setColor(0xFF64B5F6);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float h = getHeight();
			if (mData != null && mData.length > 0) {
				// Rows split the width equally and slots split each row: with 6 rows in a 180 px
				// cell each row is 30 px, and 60 slots make each slot 0.5 px.
				float rowWidth = getWidth() / (float) mData.length;
				for (int r = 0; r < mData.length; ++r) {
					char[] row = mData[r];
					if (row == null || row.length == 0) {
						continue;
					}
					float slot = rowWidth / row.length;
					for (int s = 0; s < row.length; ++s) {
						if (row[s] != 0) {
							float x = r * rowWidth + s * slot;
							// Recorded slots fill only the lower half; the upper part is left for
							// the label.
							canvas.drawRect(x, h / 2, x + slot, h, mRecord);
						}
					}
				}
			}
			if (mTime != null) {
				canvas.drawLine(0, h / 3, 0, h, mTick);
				// the label shrinks to its cell's width, so neighbouring labels don't run into each other
				float size = 10 * getResources().getDisplayMetrics().density;
				// Reset first, so measureText below measures at full size and not at whatever size
				// an earlier draw left.
				mText.setTextSize(size);
				// If the text at full size is wider than the cell minus 4 px, the size shrinks by
				// that ratio: a 120 px label in a 64 px cell scales by 60/120, to half size.
				mText.setTextSize(Math.min(size, size * (getWidth() - 4) / mText.measureText(mTime)));
				canvas.drawText(mTime, 2, mText.getTextSize(), mText);
			}
		}
	}
}
