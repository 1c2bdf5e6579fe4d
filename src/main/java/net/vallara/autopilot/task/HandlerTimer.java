/*
 * Runs a Runnable on a Handler after a delay, optionally re-posting it at a fixed interval.
 * cancel() stops both pending and future runs. start() creates its Handler on the calling thread's
 * Looper and uses delay 0 with no repeat, so the action runs once on a later pass of that loop.
 */
package net.vallara.autopilot.task;

import android.os.Handler;

public class HandlerTimer {
    private long delayMs;
    private long intervalMs;
    private boolean repeat;
    private boolean cancelled;

    private Handler handler;
    private Runnable task;

    public HandlerTimer() {
    }

    public void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
        task = null;
    }

    public void start(Runnable action) {
        Handler handler = new Handler();
        schedule(0, 0, false, handler, action);
    }

    private void schedule(final int delay, final int periodMs, final boolean repeat, Handler handler, final Runnable action) {
        this.intervalMs = periodMs;
        this.delayMs = delay;
        this.repeat = repeat;
        this.handler = handler;
        cancelled = false;

        task = new Runnable() {
            @Override
            public void run() {
                // Checking the flag at run time also covers the re-post, so a cancel from inside
                // the action stops repetition.
                if (!cancelled && task != null) {
                    action.run();
                    if (HandlerTimer.this.repeat) {
                        HandlerTimer.this.handler.postDelayed(task, intervalMs);
                    }
                }
            }
        };

        this.handler.postDelayed(task, delay);
    }
}
