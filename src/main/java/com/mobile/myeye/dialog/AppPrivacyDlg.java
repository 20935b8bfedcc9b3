/*
 * Shows the privacy statement in a WebView inside a title-less dialog fragment. A progress
 * indicator is shown when the fragment is created and hidden once the page finishes loading. The
 * confirm button dismisses the dialog, and when its view is torn down the registered listener is
 * told the result is true.
 */
package com.mobile.myeye.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.FunSDK;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.ui.base.APP;

public class AppPrivacyDlg extends DialogFragment implements View.OnClickListener {
    private WebView webView;
    private View layout;
    private OnAppPrivacyResultListener onAPResultListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.privacy_dialog);
        // Posting to the main looper, rather than calling directly, shows the progress indicator
        // on a later pass of the main thread. It is hidden again in onPageFinished below.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APP.ShowProgess(FunSDK.TS("Waiting2"));
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.dialog_privacy_statement, container, false);
        webView = layout.findViewById(R.id.webView);
        webView.loadUrl("https://www.app-vendor.example/page/privacy.jsp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding is posted the same way, so it is queued on the main thread after
                        // the show request.
                        APP.HideProgess();
                    }
                });
                super.onPageFinished(view, url);
            }
        });
        layout.findViewById(R.id.txt_confirm).setOnClickListener(this);
        // Translates the inflated texts through the shared BaseActivity helper before the view is
        // returned.
        BaseActivity.InitItemLaguage((ViewGroup) layout);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_confirm:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {

        // Fires on every view teardown, whether the user tapped confirm, pressed back or the view
        // was destroyed for another reason. It always reports true.
        if (onAPResultListener != null) {
            onAPResultListener.onResult(true);
        }

        super.onDestroyView();
    }

    public interface OnAppPrivacyResultListener {
        void onResult(boolean result);
    }

    public void setOnAppPrivacyResultListener(OnAppPrivacyResultListener listener) {
        this.onAPResultListener = listener;
    }
}
