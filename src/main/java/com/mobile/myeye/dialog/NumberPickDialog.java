/*
 * Hour and minute picker built in code as a DialogFragment. updateTime may be called before or
 * after the view exists: it clamps and stores the values, then pushes them into the pickers only
 * while they are alive, and onCreateView reads the stored values. OK hands the pickers' values and
 * the start or end flag to the listener and leaves the dialog open; only Cancel, or OK with no
 * listener, closes it.
 */
package com.mobile.myeye.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.xinterface.TimeSettingListener;

/**
 * Picks an hour and a minute for a start or end time. updateTime sets what it shows; OK hands
 * the picked time to the TimeSettingListener's setTime, Cancel just closes.
 */
public class NumberPickDialog extends DialogFragment {
	private TimeSettingListener mListener;
	private NumberPicker mHour;
	private NumberPicker mMinute;
	private int mHourValue;
	private int mMinuteValue;
	private boolean mIsStart;

	public void setTimeSettingListener(TimeSettingListener listener) {
		mListener = listener;
	}

	public void updateTime(int hour, int minute, boolean isStart) {
		// Clamped into the pickers' ranges, so 25 becomes 23 and -1 becomes 0.
		mHourValue = Math.max(0, Math.min(23, hour));
		mMinuteValue = Math.max(0, Math.min(59, minute));
		mIsStart = isStart;
		// The pickers are null before onCreateView and after onDestroyView; then only the stored
		// values change.
		if (mHour != null) {
			mHour.setValue(mHourValue);
			mMinute.setValue(mMinuteValue);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getActivity());
		// The title is chosen once, when the view is created, so an updateTime call afterwards
		// does not change it.
		title.setText(FunSDK.TS(mIsStart ? "Start_Time" : "End_Time"));
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		LinearLayout pickers = new LinearLayout(getActivity());
		pickers.setGravity(Gravity.CENTER);
		mHour = picker(23, mHourValue);
		mMinute = picker(59, mMinuteValue);
		pickers.addView(mHour);
		TextView colon = new TextView(getActivity());
		colon.setText(":");
		pickers.addView(colon);
		pickers.addView(mMinute);
		root.addView(pickers);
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
				if (mListener != null) {
					// The dialog is not dismissed here; closing it after setTime is left to the
					// listener.
					mListener.setTime(mHour.getValue(), mMinute.getValue(), mIsStart);
				} else {
					dismiss();
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		return root;
	}

	private NumberPicker picker(int max, int value) {
		NumberPicker p = new NumberPicker(getActivity());
		p.setMinValue(0);
		p.setMaxValue(max);
		p.setValue(value);
		p.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int v) {
				// Pads single digits to two, so 5 shows as "05".
				return v < 10 ? "0" + v : String.valueOf(v);
			}
		});
		return p;
	}

	@Override
	public void onDestroyView() {
		// Dropped so that updateTime does not write into the pickers of a destroyed layout.
		mHour = null;
		mMinute = null;
		super.onDestroyView();
	}
}
