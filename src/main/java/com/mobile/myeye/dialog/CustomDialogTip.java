/*
 * Shows a frameless dialog with a single line of text. The text is supplied through setTitle and
 * applied once the fragment's activity has been created. A caller therefore sets the title before
 * showing the dialog, since a later call only changes the stored field.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mobile.myeye.R;

public class CustomDialogTip extends DialogFragment {
    private TextView mTextView;

    private String title;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.smart_analyze_dialog_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature is requested here, before the content view is returned and attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.smart_analyze_dialog, null);
        mTextView = view.findViewById(R.id.smart_analyze_dialog_title);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied once here; a null title shows empty text.
        mTextView.setText(title);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
