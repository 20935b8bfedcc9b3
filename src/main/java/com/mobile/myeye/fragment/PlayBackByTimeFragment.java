/*
 * Keeps the played time, the day and the record map in a PlayBackByTimeModel and redraws from it.
 * Every setter changes the model and then calls refresh, which rewrites the time text and
 * invalidates the bar. Calls made before MyOnCreate only change the model, because the views are
 * still null. While the user drags, onTouchEvent feeds updateTime and the seek bar listener; on
 * release the playback listener seeks, and mIsScroll stays false until the owner calls
 * setScroll(true).
 */
package com.mobile.myeye.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.myeye.R;
import com.mobile.myeye.model.PlayBackByTimeModel;
import com.mobile.myeye.xinterface.OnNetPlayBackListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * The playback time bar: the searched day's recordings (PlayBackByTimeModel's 144 rows of ten
 * minutes) drawn around the time played, which sits under the middle line. Dragging the bar picks
 * another time (OnTimeSeekBarListener follows the drag) and letting go seeks there through the
 * OnNetPlayBackListener. The bar spans four intervals (10 or 60 minutes each).
 */
public class PlayBackByTimeFragment extends BaseFragment {

	public interface OnTimeSeekBarListener {
		void onStartChanged();

		/** The time under the middle line while dragging, in seconds of the day. */
		void onChanged(int second);

		void onStopChanged();
	}

	/**
	 * Seconds in a day, 86400: the upper bound for times and tick labels.
	 */
	private static final int DAY_SECONDS = 24 * 3600;
	/**
	 * The bar shows four intervals at once, so its width covers 40 minutes at 10-minute intervals
	 * or 4 hours at 60-minute intervals.
	 */
	private static final int SPAN_INTERVALS = 4;

	private final PlayBackByTimeModel mModel = new PlayBackByTimeModel();
	private OnNetPlayBackListener mPlayBackLs;
	private OnTimeSeekBarListener mSeekBarLs;
	private TimeBar mTimeBar;
	private TextView mTimeTv;
	/** True while the bar follows the play; false while the user drags it. */
	private boolean mIsScroll = true;

	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_playback_by_time, container, false);
		mTimeTv = (TextView) layout.findViewById(R.id.playback_time_tv);
		mTimeBar = new TimeBar(inflater.getContext());
		((FrameLayout) layout.findViewById(R.id.playback_time_bar)).addView(mTimeBar,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		// Defaults to today, so the date text does not show zeros before a day is set.
		if (mModel.mCalendar == null) {
			mModel.mCalendar = Calendar.getInstance();
		}
		refresh();
		return layout;
	}

	@Override
	public void onAttachFragment() {
		if (mModel.mCalendar == null) {
			mModel.mCalendar = Calendar.getInstance();
		}
	}

	public void setOnPlayBackListener(OnNetPlayBackListener listener) {
		mPlayBackLs = listener;
	}

	public void setOnTimeSeekBarListener(OnTimeSeekBarListener listener) {
		mSeekBarLs = listener;
	}

	public PlayBackByTimeModel getmModel() {
		return mModel;
	}

	/** Minutes per interval of the bar (10 or 60). */
	public void changeInterval(int interval) {
		// Zero or a negative value would give pxPerSecond a zero or negative divisor, so such
		// values are ignored.
		if (interval <= 0) {
			return;
		}
		// With a day loaded, the model's changeInterval is used; otherwise only the unit is
		// stored.
		if (mModel.getData() != null && mModel.getData()[0] != null) {
			mModel.changeInterval(interval);
		} else {
			mModel.mTimeUnit = interval;
		}
		refresh();
	}

	/** The day and its recordings (char[144][5], see SearchFile). */
	public void setData(Calendar calendar, char[][] data) {
		mModel.mCalendar = calendar;
		mModel.setData(data);
		refresh();
	}

	public void clearData() {
		mModel.clearData();
		// Leaves 144 null rows, one per ten minutes, in place of the old data.
		mModel.mDatas = new char[144][];
		refresh();
	}

	public void setShow(boolean show) {
		if (getView() != null) {
			getView().setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Back to the start of the day. */
	public void resetTime() {
		mModel.mMinutes = 0;
		mModel.mSecond = 0;
		refresh();
	}

	public void updateDate(Calendar calendar) {
		mModel.mCalendar = calendar;
		refresh();
	}

	/** The time played, in seconds of the day. */
	public void updateTime(int secInDay) {
		// Clamped to 0..86399; for example, 3725 gives 62 minutes and 5 seconds.
		int t = Math.max(0, Math.min(DAY_SECONDS - 1, secInDay));
		mModel.mMinutes = t / 60;
		mModel.mSecond = t % 60;
		refresh();
	}

	/** The time played as {hours, minutes, seconds} (only the first two characters of the seconds count). */
	public void updateTime(String[] hms) {
		if (hms == null || hms.length < 3) {
			return;
		}
		try {
			// For example, {"01", "02", "05.500"} reads the seconds as "05" and gives 3725. An
			// empty seconds text fails to parse and is ignored.
			updateTime(Integer.parseInt(hms[0].trim()) * 3600 + Integer.parseInt(hms[1].trim()) * 60
					+ Integer.parseInt(hms[2].trim().substring(0, Math.min(2, hms[2].trim().length()))));
		} catch (NumberFormatException e) {
			// A time that does not read leaves the bar where it is.
		}
	}

	public boolean isScroll() {
		return mIsScroll;
	}

	public void setScroll(boolean scroll) {
		mIsScroll = scroll;
	}

	public void setSecond(int second) {
		// Only the seconds change; the minutes stay as they are.
		mModel.mSecond = Math.max(0, Math.min(59, second));
		refresh();
	}

	private void refresh() {
		if (mTimeTv != null) {
			int t = mModel.getTimes();
			Calendar c = mModel.mCalendar;
			// Calendar months count from 0, hence the +1. A time of 3725 shows as 01:02:05, and a
			// null calendar shows zeros for the date.
			mTimeTv.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
					c == null ? 0 : c.get(Calendar.YEAR), c == null ? 0 : c.get(Calendar.MONTH) + 1,
					c == null ? 0 : c.get(Calendar.DAY_OF_MONTH), t / 3600, t % 3600 / 60, t % 60));
		}
		if (mTimeBar != null) {
			mTimeBar.invalidate();
		}
	}

	/** The record kind of minute m of the day: 0 none, 1 regular, 2 alarm. */
	private int recordAt(int minute) {
		char[][] data = mModel.getData();
		if (data == null || minute < 0 || minute >= PlayBackByTimeModel.DAY_MINUTES) {
			return 0;
		}
		char[] row = data[minute / 10];
		// Each row holds ten minutes, two per char, so a row shorter than needed reads as no
		// record.
		if (row == null || row.length <= (minute % 10) / 2) {
			return 0;
		}
		// The even minute sits in the low four bits and the odd minute in the high four. For
		// example, minute 125 reads row 12, char 2, bits 4 to 7.
		return (row[(minute % 10) / 2] >> ((minute % 2) * 4)) & 0xf;
	}

	private class TimeBar extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mDownX;
		private int mDownTime;

		TimeBar(Context context) {
			super(context);
			mPaint.setTextSize(22f);
		}

		private float pxPerSecond() {
			// At 10-minute intervals the bar spans 2400 seconds; on a 1200-pixel bar that is 0.5
			// pixels per second.
			return getWidth() / (float) (mModel.mTimeUnit * 60 * SPAN_INTERVALS);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			float pps = pxPerSecond();
			int now = mModel.getTimes();
			// The first second at the left edge, chosen so that now lands at the middle. With now
			// at 3600, width 1200 and 0.5 px/s, it is 2400.
			int from = now - (int) (w / 2 / pps);
			canvas.drawColor(Color.rgb(30, 34, 40));
			// Starts at the first minute in view, never before midnight, and stops at the right
			// edge or at the end of the day.
			for (int m = Math.max(0, from / 60); m < PlayBackByTimeModel.DAY_MINUTES && (m * 60 - from) * pps < w; m++) {
				int kind = recordAt(m);
				if (kind != 0) {
					// Kind 2 is drawn in red; any other non-zero kind takes the regular colour.
					mPaint.setColor(kind == 2 ? Color.rgb(220, 70, 60) : Color.rgb(0, 160, 220));
					float x = (m * 60 - from) * pps;
					// The extra half pixel overlaps neighbouring minutes so that they join without
					// a gap.
					canvas.drawRect(x, h * 0.45f, x + 60 * pps + 0.5f, h, mPaint);
				}
			}
			mPaint.setColor(Color.LTGRAY);
			int step = mModel.mTimeUnit * 60;
			// Ticks start at from rounded down to a whole interval; for example, 2400 with
			// 600-second steps is labelled 00:40. t may reach 86400, so 24:00 gets a label.
			for (int t = Math.max(0, from - from % step); t <= DAY_SECONDS && (t - from) * pps < w; t += step) {
				float x = (t - from) * pps;
				canvas.drawLine(x, h * 0.3f, x, h * 0.45f, mPaint);
				canvas.drawText(String.format(Locale.US, "%02d:%02d", t / 3600, t % 3600 / 60), x + 2, h * 0.28f,
						mPaint);
			}
			mPaint.setColor(Color.YELLOW);
			canvas.drawLine(w / 2f, 0, w / 2f, h, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// From here the bar no longer follows the play, and release does not set it back.
				mIsScroll = false;
				mDownX = event.getX();
				mDownTime = mModel.getTimes();
				if (mSeekBarLs != null) {
					mSeekBarLs.onStartChanged();
				}
				// Taking the down event lets this view receive the move and up events that follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging right goes back in time: 100 pixels at 0.5 px/s moves 200 seconds
				// earlier, and updateTime clamps the result to the day.
				updateTime(mDownTime - (int) ((event.getX() - mDownX) / pxPerSecond()));
				if (mSeekBarLs != null) {
					mSeekBarLs.onChanged(mModel.getTimes());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSeekBarLs != null) {
					mSeekBarLs.onStopChanged();
				}
				if (mPlayBackLs != null) {
					// Seeks to the time under the middle line when the finger lifts or the gesture
					// is cancelled.
					mPlayBackLs.onSeekToTime(PlayBackByTimeFragment.class, mModel.getTimes());
				}
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}
	}
}
