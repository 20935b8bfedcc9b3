/*
 * Month-calendar dialog built entirely in code. onShow stacks a header, made of two arrows around
 * a title, above a ViewPager whose adapter is given this object as its ViewFactory. Pager
 * positions are read as month offsets from CalendarPagerAdapter.START_INDEX, with offset 0 being
 * the month of the selected day, and the title follows the page. All month arithmetic works on
 * clones of mSelected, so neither the stored calendar nor the caller's is ever changed.
 */
package com.mobile.myeye.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.adapter.CalendarPagerAdapter;
import com.mobile.myeye.xinterface.ViewFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar to pick a playback day: months are pages of an endless pager (swipe or the
 * arrows), the day of the given calendar is marked, days after today cannot be picked. A picked
 * day goes to the listener with the type given at creation, and the dialog closes.
 */
public class CalendarDlg implements ViewFactory {

	public interface OnCalendarListener {
		void onDate(int type, Date date);
	}

	private final Context mContext;
	private final Calendar mSelected;
	/** Which records the playback day is for: file type ("h264" videos) and channel. */
	private final String mFileType;
	private final int mChannel;
	private final int mType;
	private OnCalendarListener mListener;
	private Dialog mDialog;
	private TextView mMonthTitle;
	private ViewPager mPager;

	public CalendarDlg(Context context, Calendar selected, String fileType, int channel, int type) {
		mContext = context;
		// Cloned so later changes to the caller's calendar do not move the marked day.
		mSelected = (Calendar) selected.clone();
		mFileType = fileType;
		mChannel = channel;
		mType = type;
	}

	public void setOnCalendarListener(OnCalendarListener listener) {
		mListener = listener;
	}

	public void onShow() {
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout head = new LinearLayout(mContext);
		head.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = cell("\u2039", 0xFF1E88E5);
		TextView next = cell("\u203A", 0xFF1E88E5);
		mMonthTitle = cell("", 0xFF333333);
		head.addView(prev, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		head.addView(mMonthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5));
		head.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(head);
		mPager = new ViewPager(mContext);
		mPager.setAdapter(new CalendarPagerAdapter(this));
		// Opens on START_INDEX without animation, leaving pages on both sides for swiping back and
		// forward.
		mPager.setCurrentItem(CalendarPagerAdapter.START_INDEX, false);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Turns the pager position back into a month offset, e.g. START_INDEX minus 1 is
				// the previous month.
				showTitle(position - CalendarPagerAdapter.START_INDEX);
			}
		});
		// The density is cast to int, so on a density of 3.0 the pager is 900 px tall.
		int dp = (int) mContext.getResources().getDisplayMetrics().density;
		root.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300 * dp));
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCurrentItem fires onPageSelected, which updates the title, so the arrows need
				// no title code of their own.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		});
		// Needed because the page listener was added after setCurrentItem, so it did not fire for
		// the first page.
		showTitle(0);
		mDialog.setContentView(root);
		mDialog.show();
		Window window = mDialog.getWindow();
		if (window != null) {
			// Widens the dialog to the full screen width once it is shown.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * The day is set to 1 before adding months, so every result is the 1st. For example, the 31st
	 * moved one month ahead lands on the 1st of the next month instead of being clamped.
	 */
	private Calendar month(int offset) {
		Calendar c = (Calendar) mSelected.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		return c;
	}

	private void showTitle(int offset) {
		// Title reads "yyyy-MM", two spaces, the file type, " / ", the translated channel word and
		// a 1-based channel number, so channel 0 shows as 1.
		mMonthTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(month(offset).getTime()) + "  "
				+ mFileType + " / " + FunSDK.TS("Channel2") + (mChannel + 1));
	}

	private TextView cell(String text, int color) {
		TextView t = new TextView(mContext);
		t.setText(text);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		// 8 dp of vertical padding and 4 dp of horizontal padding, converted to pixels.
		int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		t.setPadding(pad / 2, pad, pad / 2, pad);
		return t;
	}

	/** The month offset months away from the given one: week-day header and a grid of days. */
	@Override
	public View makeView(int offset) {
		GridLayout grid = new GridLayout(mContext);
		grid.setColumnCount(7);
		String[] week = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
		for (String w : week) {
			grid.addView(cell(FunSDK.TS(w), Color.GRAY), params());
		}
		Calendar c = month(offset);
		// DAY_OF_WEEK counts Sunday as 1, so this gives the number of blank cells before day 1
		// under a Sunday-first header. A month starting on Wednesday (4) gets 3 blanks.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < first; ++i) {
			// Blank cells use colour 0, which is fully transparent.
			grid.addView(cell("", 0), params());
		}
		Calendar today = Calendar.getInstance();
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; ++d) {
			final Calendar day = (Calendar) c.clone();
			day.set(Calendar.DAY_OF_MONTH, d);
			// Year times 1000 plus day of year orders dates correctly because a day of year never
			// passes 366; any day after today counts as future.
			boolean future = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR) > today.get(Calendar.YEAR) * 1000
					+ today.get(Calendar.DAY_OF_YEAR);
			boolean selected = day.get(Calendar.YEAR) == mSelected.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == mSelected.get(Calendar.DAY_OF_YEAR);
			// Future days are light grey and cannot be tapped, the marked day is white on blue,
			// and all other days are dark grey.
			TextView t = cell(String.valueOf(d), future ? Color.LTGRAY : selected ? Color.WHITE : 0xFF333333);
			if (selected) {
				t.setBackgroundColor(0xFF1E88E5);
			}
			if (!future) {
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the listener runs; with no listener a tap only
						// closes it.
						mDialog.dismiss();
						if (mListener != null) {
							// day is a separate clone for each cell, so each cell reports its own
							// date, carrying mSelected's time of day.
							mListener.onDate(mType, day.getTime());
						}
					}
				});
			}
			grid.addView(t, params());
		}
		return grid;
	}

	/**
	 * Weight 1 on both axes makes all seven columns and every row share the space equally.
	 */
	private static GridLayout.LayoutParams params() {
		return new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
				GridLayout.spec(GridLayout.UNDEFINED, 1f));
	}
}
