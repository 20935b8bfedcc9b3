/*
 * A fragment page that shows a themed NumberPicker for choosing a channel. newInstance stores the
 * theme, the selected position and the min and max values in the arguments. onCreateView builds
 * one label per value, inflates the layout, and applies the labels, the bounds and the current
 * value. Each scroll is reported to the listener set through setMyTargetFragment, which must be
 * set before the user changes the value.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.R;

public class NumberFragment extends Fragment {

    private NumberPicker picker;

    private NumberChangedListener mCallback;

    private TextView tv_allchannel;

    public interface NumberChangedListener {
        void onNumberChanged(int position);
    }

    /**
     * position is the starting value; min and max are picker values, which the labels below map to
     * channel numbers.
     */
    public static final NumberFragment newInstance(int theme, int position, int min, int max) {
        NumberFragment f = new NumberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("theme", theme);
        bundle.putInt("position", position);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setMyTargetFragment(NumberChangedListener callback) {
        mCallback = callback;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getArguments().getInt("theme");
        int position = getArguments().getInt("position");
        int min = getArguments().getInt("min");
        int max = getArguments().getInt("max");
        // 61 entries. The picker shows entry value - min for a value, so they are filled from
        // index 0 below (value 0 is the all-channels label); min must be at least 0 and max - min
        // at most 60.
        String[] channelNames = new String[]{FunSDK.TS("AllChannel2"), "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        // Example with min 1 and max 4: entries 0 to 3 become the channel prefix followed by 1 to
        // 4. With min 0, value 0 keeps the all-channels label and entry i holds channel i.
        for (int i = min; i < max + 1; i++) {
            if (i == 0) {
                channelNames[0] = FunSDK.TS("AllChannel2");
            } else {
                channelNames[i - min] = FunSDK.TS("Channel2") + i;
            }
        }
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme == 1 ? android.R.style.Theme_Holo :
                android.R.style.Theme_Holo_Light);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = themedInflater.inflate(R.layout.fragment_number, container, false);
        picker = (NumberPicker) rootView.findViewById(R.id.mNumberPicker);
        // The labels are set before the bounds. The picker indexes them by value - min, so the
        // array must cover max - min + 1 entries.
        picker.setDisplayedValues(channelNames);
        // Each bound is applied only when it includes position; otherwise the picker keeps its
        // previous bound at that end. The value is set after them, as the picker clamps it to
        // its range.
        if (min <= position) {
            picker.setMinValue(min);
        }
        if (max >= position) {
            picker.setMaxValue(max);
        }
        picker.setValue(position);
        // Only scroll changes reach the listener; the setValue call above happens before it is
        // attached, so it reports nothing.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the picker value itself: with min 0, value 0 means all channels, and
                // otherwise it is the channel number.
                mCallback.onNumberChanged(newVal);
            }

        });

        return rootView;
    }


}
