/*
 * Subclasses supply callTimerTaskFuc. startTimerTask replaces any running timer with a new one
 * that calls it at fixed intervals, and stopTimerTask cancels it; both methods lock on the
 * instance.
 */
package com.evdeto.jltpay.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时：start 后立即回调一次，之后每 period 毫秒回调一次，到 total 毫秒为止（在计时线程回调）
 */
public abstract class TimeCallFunction {

    private final long total;
    private final long period;
    private Timer timer;

    public TimeCallFunction(long total, long period) {
        this.total = total;
        this.period = period;
    }

    /** 每次计时回调 */
    public abstract void callTimerTaskFuc();

    public synchronized void startTimerTask() {
        stopTimerTask();
        final Timer t = new Timer();
        timer = t;
        // The task cancels its own captured timer, so a task from an earlier start cannot stop a
        // newer one. With total 3000 and period 1000, the calls happen at 0, 1000, 2000 and 3000
        // ms, and the fifth run cancels the timer.
        t.schedule(new TimerTask() {
            private long elapsed = 0;

            @Override
            public void run() {
                if (elapsed > total) {
                    t.cancel();
                    return;
                }
                elapsed += period;
                callTimerTaskFuc();
            }
        }, 0, period);
    }

    public synchronized void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
