/*
 * The Builder fills a SlideDateTimePicker, and show() hands that object to a new PickerDialog
 * fragment under a fixed tag. The dialog copies the initial date into its own Calendar, builds its
 * view in code, and updates that Calendar from both the date page (through onDateChanged) and the
 * time picker. OK zeroes the seconds and passes the Calendar's time to the listener. Calling
 * show() while a fragment with that tag is still in the fragment manager does nothing.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.lib.FunSDK;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and a time: the date on a DateFragment page of a CustomNumberViewPager,
 * the time on a picker under it (24-hour if asked). OK hands the date and time to the listener.
 * Made with its Builder; show() opens it at the initial date.
 */
public class SlideDateTimePicker {
	/**
	 * Fragment tag used both to add the dialog and to detect one that is already shown.
	 */
	private static final String TAG = "SlideDateTimePicker";
	private final FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	private Date mInitialDate;
	private boolean mIs24HourTime;

	private SlideDateTimePicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public void setInitialDate(Date date) {
		mInitialDate = date;
	}

	public void show() {
		// Only one dialog with this tag is opened at a time.
		if (mFragmentManager.findFragmentByTag(TAG) != null) {
			return;
		}
		PickerDialog dialog = new PickerDialog();
		// The picker is handed over by field, not in arguments, so a dialog that the system
		// recreates has mPicker null and closes itself in onCreateView.
		dialog.mPicker = this;
		dialog.show(mFragmentManager, TAG);
	}

	public static class Builder {
		private final SlideDateTimePicker mPicker;

		/**
		 * The constructor is private, so the Builder is the only way to get an instance. Its
		 * setters change the picker in place, and build returns that same object.
		 */
		public Builder(FragmentManager fm) {
			mPicker = new SlideDateTimePicker(fm);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			mPicker.mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date date) {
			mPicker.mInitialDate = date;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			mPicker.mIs24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return mPicker;
		}
	}

	/** The dialog itself; it keeps the chosen date and time in a Calendar. */
	public static class PickerDialog extends DialogFragment implements DateFragment.DateChangedListener {
		SlideDateTimePicker mPicker;
		/**
		 * Starts at the current moment, so without an initial date the dialog opens at the current
		 * date and time.
		 */
		private final Calendar mCalendar = Calendar.getInstance();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.setTitle(FunSDK.TS("Select_Time"));
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (mPicker == null) {
				dismiss();
				return null;
			}
			if (mPicker.mInitialDate != null) {
				mCalendar.setTime(mPicker.mInitialDate);
			}
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);

			CustomNumberViewPager pager = new CustomNumberViewPager(getActivity());
			// The pager needs an id because FragmentPagerAdapter adds its page fragments into the
			// container with that id.
			pager.setId(View.generateViewId());
			root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The month is the Calendar's zero-based month, e.g. March is passed as 2.
			final DateFragment date = DateFragment.newInstance(0, mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), null, null);
			// Links the page back to this dialog so its date changes reach onDateChanged.
			date.setMyTargetFragment(this);
			pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// There is a single page, so every position returns the same fragment.
					return date;
				}

				@Override
				public int getCount() {
					return 1;
				}
			});

			// The themed wrapper gives the time picker the Holo Light look, whatever the
			// activity's theme.
			TimePicker time = new TimePicker(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));
			time.setIs24HourView(mPicker.mIs24HourTime);
			// Seeded from the Calendar after the initial date was applied, so an untouched picker
			// returns the same hour and minute.
			time.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
			time.setMinute(mCalendar.get(Calendar.MINUTE));
			time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					mCalendar.set(Calendar.MINUTE, minute);
				}
			});
			root.addView(time);

			LinearLayout buttons = new LinearLayout(getActivity());
			Button cancel = new Button(getActivity());
			cancel.setText(FunSDK.TS("Cancel"));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			Button ok = new Button(getActivity());
			ok.setText(FunSDK.TS("OK"));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing these puts the returned Date on a whole minute, e.g. 14:05:37.250
					// becomes 14:05:00.000.
					mCalendar.set(Calendar.SECOND, 0);
					mCalendar.set(Calendar.MILLISECOND, 0);
					if (mPicker.mListener != null) {
						mPicker.mListener.onDateTimeSet(mCalendar.getTime());
					}
					dismiss();
				}
			});
			// Zero width with weight 1 on each button splits the row evenly between the two.
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			root.addView(buttons);
			return root;
		}

		@Override
		public void onDateChanged(int year, int month, int day) {
			// Sets only year, month and day; the hour and minute from the time picker stay as they
			// were.
			mCalendar.set(year, month, day);
		}
	}
}
