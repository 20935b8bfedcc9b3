/*
 * A fragment page that shows a themed date picker and forwards each change to a listener.
 * newInstance stores the theme, the date and optional limits in the arguments bundle. onCreateView
 * reads them back, inflates the layout under a Holo theme and sets up the picker.
 * setMyTargetFragment must supply the listener before the user changes the date, because the
 * change callback calls it directly.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.mobile.myeye.R;

import java.util.Date;

public class DateFragment extends Fragment {

    private CustomDatePicker mDatePicker;

    private DateChangedListener mCallback;

    public interface DateChangedListener {
        public void onDateChanged(int year, int month, int day);
    }

    /**
     * month is passed straight to DatePicker.init, which counts months from 0. minDate and maxDate
     * may be null to leave that end open.
     */
    public static final DateFragment newInstance(int theme, int year, int month, int day, Date minDate, Date maxDate) {
        DateFragment f = new DateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("theme", theme);
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        bundle.putSerializable("minDate", minDate);
        bundle.putSerializable("maxDate", maxDate);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setMyTargetFragment(@NonNull DateChangedListener callback) {
        // A null listener is rejected with a ClassCastException instead of being stored.
        if (callback == null) {
            throw new ClassCastException("Calling fragment must implement DateFragment.DateChangedListener interface");
        }
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getArguments().getInt("theme");
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        Date minDate = (Date) getArguments().getSerializable("minDate");
        Date maxDate = (Date) getArguments().getSerializable("maxDate");

        // Theme 1 selects dark Holo and any other value selects Holo Light. Cloning the inflater
        // makes the inflated picker use that theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme == 1 ? android.R.style.Theme_Holo :
                android.R.style.Theme_Holo_Light);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = themedInflater.inflate(R.layout.fragment_date, container, false);
        mDatePicker = (CustomDatePicker) rootView.findViewById(R.id.datePicker);
        // Stops the picker's inner fields from taking focus, so values change only through the
        // picker's own controls.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based as DatePicker reports it, and it is forwarded unchanged.
                mCallback.onDateChanged(year, monthOfYear, dayOfMonth);
            }
        });
        // The limits are applied after init, so the picker clamps the already set date into them.
        if (minDate != null)
            mDatePicker.setMinDate(minDate.getTime());
        if (maxDate != null)
            mDatePicker.setMaxDate(maxDate.getTime());

        return rootView;
    }
}
