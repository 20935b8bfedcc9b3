/*
 * One lazily made, process-wide instance holds two executors that are never shut down. Two pooled
 * threads run fixed-rate repeating tasks, and one thread runs submitted tasks strictly in order.
 */
package com.mobile.myeye.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The app's background threads: a pool for repeated work and one thread for tasks run one after another. */
public class BaseThreadPool {
	private static BaseThreadPool sInstance;
	private final ScheduledExecutorService mScheduled = Executors.newScheduledThreadPool(2);
	private final ExecutorService mSingle = Executors.newSingleThreadExecutor();

	public static synchronized BaseThreadPool getInstance() {
		if (sInstance == null) {
			sInstance = new BaseThreadPool();
		}
		return sInstance;
	}

	/** Runs task after delay seconds and then every period seconds, until the returned future is cancelled. */
	public ScheduledFuture<?> doTask(Runnable task, long delay, long period) {
		// Times are in seconds. A period of 0 or less throws IllegalArgumentException, and a run
		// that throws cancels all later runs.
		return mScheduled.scheduleAtFixedRate(task, delay, period, TimeUnit.SECONDS);
	}

	/** Runs task on the single thread, after the tasks given before, at the given thread priority (1 to 10). */
	public void doTaskBySinglePool(final Runnable task, final int priority) {
		mSingle.execute(new Runnable() {
			@Override
			public void run() {
				// The priority is clamped to 1..10, so 15 becomes 10. It is set again for each
				// task because the thread is shared and keeps the last value.
				Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
				task.run();
			}
		});
	}
}
