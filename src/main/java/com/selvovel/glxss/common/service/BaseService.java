/*
 * Gives each service subclass a HandlerThread named after the class, started in onCreate and quit
 * in onDestroy. queueEvent posts work to that thread after a delay and silently drops it before
 * onCreate or after onDestroy.
 */
package com.selvovel.glxss.common.service;

import android.app.Service;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Service base with a worker thread for queued events.
 */
public abstract class BaseService extends Service {
    private HandlerThread eventThread;
    private Handler eventHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        eventThread = new HandlerThread(getClass().getSimpleName() + "-event");
        eventThread.start();
        eventHandler = new Handler(eventThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (eventThread != null) {
            // quitSafely lets messages that are already due run, but discards delayed ones not yet
            // due.
            eventThread.quitSafely();
            eventThread = null;
            eventHandler = null;
        }
        super.onDestroy();
    }

    protected void queueEvent(Runnable event, int delayMs) {
        Handler handler = eventHandler;
        if (handler != null) {
            handler.postDelayed(event, delayMs);
        }
    }
}
