/*
 * Overrides loadUrl to do Robolectric's usual recording and then post an onPageFinished call for
 * the same URL to the main looper. The client is read when the post runs, so a client set after
 * loadUrl still gets the call, and nothing happens when no client is set.
 */
package com.mobile.myeye;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView for the start command: Robolectric's WebView loads nothing and never calls
 * its client back, where Android's ends every load (the page, or an error page when the host is
 * out of reach) with onPageFinished. This one reports that end on the main looper, so screens
 * that wait for it (e.g. the privacy prompt's progress) go on as on a phone.
 */
@Implements(WebView.class)
public class ShadowPageLoadingWebView extends ShadowWebView {
	@RealObject
	private WebView mView;

	@Implementation
	@Override
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		// Posting instead of calling at once makes the callback arrive after loadUrl has returned,
		// once the looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WebViewClient client = getWebViewClient();
				if (client != null) {
					client.onPageFinished(mView, url);
				}
			}
		});
	}
}
