/*
 * Creates a Handler on a newly started HandlerThread; quit stops a handler's looper safely,
 * letting due messages finish, and ignores null.
 */
package com.selvovel.glxss.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class AsyncHandler {
    public static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void quit(Handler handler) {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
