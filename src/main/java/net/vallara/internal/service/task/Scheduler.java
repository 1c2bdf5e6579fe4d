/*
 * Runs a Runnable on a Handler after a delay, optionally repeating at an interval. cancel removes
 * the pending post and blocks later runs.
 */
package net.vallara.internal.service.task;

import android.os.Handler;

public class Scheduler {
	private boolean cancelled;
	private Handler handler;
	private long interval;
	private long delay;
	private boolean repeat;
	private Runnable task;

	public void cancel() {
		cancelled = true;
		if (handler != null) {
			handler.removeCallbacks(task);
		}
		task = null;
	}

	public void schedule(Runnable r) {
		// A zero delay still posts to the calling thread's looper, so the runnable runs on a later
		// turn of that loop.
		startTimer(0, 0, false, new Handler(), r);
	}

	private void startTimer(int delayMillis, int intervalMillis, boolean repeating, Handler
			targetHandler, final Runnable runnable) {
		interval = intervalMillis;
		delay = delayMillis;
		repeat = repeating;
		handler = targetHandler;

		cancelled = false;
		// The wrapper checks cancelled and task on each run, so a post that cancel did not remove
		// does nothing.
		task = new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}

				if (task == null) {
					return;
				}
				runnable.run();

				if (repeat) {
					handler.postDelayed(task, interval);
				}
			}
		};
		handler.postDelayed(task, delay);
	}

}
