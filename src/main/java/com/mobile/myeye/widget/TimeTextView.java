/*
 * Displays a device time that keeps running: setDevSysTime stores the device time together with
 * the local time it was set at, and each shown value adds the local time elapsed since then.
 * onStartTimer posts a one-second tick that refreshes the text and reposts itself until the view
 * leaves its window.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shows a device's clock: set its time once (setDevSysTime, ms), then onStartTimer makes it tick every second. */
public class TimeTextView extends TextView {
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private long mDevTime;
	private long mSetAt;
	private boolean mRunning;
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			show();
			if (mRunning) {
				postDelayed(this, 1000);
			}
		}
	};

	public TimeTextView(Context context) {
		this(context, null);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDevSysTime(long time) {
		mDevTime = time;
		mSetAt = System.currentTimeMillis();
		show();
	}

	public void onStartTimer() {
		// Clearing a pending tick first keeps repeated starts from running two tick chains.
		removeCallbacks(mTick);
		mRunning = true;
		postDelayed(mTick, 1000);
	}

	private void onStopTimer() {
		mRunning = false;
		removeCallbacks(mTick);
	}

	private void show() {
		// Example: device time T set at local 1000 ms and shown at local 4000 ms displays T + 3000
		// ms.
		setText(mFormat.format(new Date(mDevTime + System.currentTimeMillis() - mSetAt)));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping on detach ends the repost loop, so ticks do not keep running after the view is
		// gone.
		onStopTimer();
		super.onDetachedFromWindow();
	}
}
