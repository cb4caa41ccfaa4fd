/*
 * Repeats a callback on a Handler's thread by reposting itself. postDelayed resets the count and
 * schedules the first run. Each run increments the count, calls the callback, then either reposts
 * after interval or, once the count reaches maxTimes, calls onEnd. Example: maxTimes 3, interval
 * 1000 and postDelayed(0) give runs at about 0, 1000 and 2000 ms, with onEnd right after the third
 * run.
 */
package com.jaltatix.util;

import android.os.Handler;

/**
 * Runs a callback on a handler every interval, at most maxTimes times, then calls onEnd.
 * cancel() stops it.
 */
public class HandlerPost implements Runnable {
    private Handler handler;
    private int interval;
    private int maxTimes;
    private int currentRunTime;
    private boolean cancelled;
    private HandlerCallBack handlerCallBack;

    public HandlerPost(Handler handler, int interval, int maxTimes) {
        this.handler = handler;
        this.interval = interval;
        this.maxTimes = maxTimes;
    }

    public HandlerPost(Handler handler, int interval, int maxTimes, HandlerCallBack handlerCallBack) {
        this(handler, interval, maxTimes);
        this.handlerCallBack = handlerCallBack;
    }

    public void setHandlerCallBack(HandlerCallBack handlerCallBack) {
        this.handlerCallBack = handlerCallBack;
    }

    public int getCurrentRunTime() {
        return currentRunTime;
    }

    /**
     * Starts a new round: the first run comes after delay ms.
     */
    public void postDelayed(int delay) {
        // Removes any pending run first, so a restart never leaves two chains running.
        handler.removeCallbacks(this);
        cancelled = false;
        currentRunTime = 0;
        handler.postDelayed(this, delay);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        currentRunTime++;
        if (handlerCallBack != null) {
            handlerCallBack.run();
        }
        // Checked again so a callback that calls cancel() stops the chain and onEnd is not called.
        if (cancelled) {
            return;
        }
        // A maxTimes of 0 or less still gives one run, then onEnd.
        if (currentRunTime < maxTimes) {
            handler.postDelayed(this, interval);
        } else if (handlerCallBack != null) {
            handlerCallBack.onEnd();
        }
    }

    public interface HandlerCallBack {
        void run();

        void onEnd();
    }
}
