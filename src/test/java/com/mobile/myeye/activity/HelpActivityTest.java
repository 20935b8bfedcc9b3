/*
 * Opens the help screen, follows the monitor section to DetailActivity, and checks the title, the
 * asset URL it loads, and that the asset exists. It then checks that a volume key keeps the page
 * open while each back button finishes its own screen.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.myeye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void aSectionOpensItsPageAndBackCloses() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.help_monitor).performClick();
		// Takes the intent that the click started; the section passes its title key as the "text"
		// extra.
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals("Help_Monitor", page.getStringExtra("text"));

		// The detail page is built from the captured intent, as the system would do when starting
		// it.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
		assertEquals("Help_Monitor", ((TextView) detail.findViewById(R.id.txt_choose)).getText().toString());
		String url = shadowOf((WebView) detail.findViewById(R.id.wv_oauth)).getLastLoadedUrl();
		assertEquals("file:///android_asset/folder/monitor.htm", url);
		assertNotNull(detail.getAssets().open(url.substring("file:///android_asset/".length())));
		// A volume key leaves the page open.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());

		// The help screen's own back button finishes it as well.
		help.findViewById(R.id.help_back).performClick();
		assertTrue(help.isFinishing());
	}
}
