/*
 * Runs a Runnable after a java.util.Timer fires, with the work posted to the Handler of the thread
 * that called schedule. startTimer stores the settings in fields. The timer thread then posts a
 * wrapper to that Handler, and the wrapper checks cancelled and task before running. A one-shot
 * run cancels its own timer afterwards.
 */
package com.tormerio.libcommon.task;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在特定时间运行{@link Runnable} 对象。
 *
 */
public class RunnableTimer {

    private Timer timer;
    private Runnable task;
    private Handler handler;
    private boolean repeating;
    private boolean cancelled;
    private long period;
    private long delay;

    /**
     * 取消 Timer 。
     * <p/>
     * 这个方法不一定非要调用，因为调用一次执行后，会自动调用 cancel 方法。
     */
    public void cancel() {
        cancelled = true;
        if (timer != null) {
            timer.cancel();//结束TimerTask所有任务，不能再次添加作业
            timer.purge();//删除TimerTask已经取消的作业任务
            timer = null;
        }
        task = null;
    }

    /**
     * 执行 runnable 。
     *
     * @param run 执行的 runnable 。
     */
    public void schedule(Runnable run) {
        // new Handler() binds to the calling thread's Looper, so schedule must be called from a
        // thread that has one, such as the main thread.
        startTimer(0, 0, false, new Handler(), run);
    }//执行的时候不添加时间延迟。

    private void startTimer(int delay, int interval, boolean repeat, Handler h, Runnable r) {
        period = interval;
        this.delay = delay;
        task = r;
        repeating = repeat;
        handler = h;
        cancelled = false;
        timer = new Timer();//新建定期安排对象
        TimerTask timerTask = new TimerTask() {//新建定期的时间表,将要执行的作业

            @Override
            public void run() {
                // 在 Handler 所在线程中执行具体任务
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 检查是否已经取消
                        if (cancelled || task == null)
                            return;
                        task.run();
                        if (!repeating) {
                            RunnableTimer.this.cancel();
                        }
                    }

                });
            }
        };
        if (repeating) {//重复执行
            // delay and interval are in milliseconds; this form fires every interval until cancel
            // is called.
            timer.schedule(timerTask, delay, interval);
        } else {//只执行一次
            timer.schedule(timerTask, delay);
        }
    }

}
