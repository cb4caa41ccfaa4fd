/*
 * A HandlerThread base for display tasks that holds the IFrameCallback receiving their frames;
 * registerFrameCallback stores it while holding frameLock.
 */
package com.selvovel.glass3.core.lcd;

import android.os.HandlerThread;

import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseDisplayTask  extends HandlerThread {

    protected IFrameCallback mFrameCallback;
    ReentrantLock frameLock = new ReentrantLock();

    public BaseDisplayTask(String name) {
        super(name);
    }

    public BaseDisplayTask(String name, int priority) {
        super(name, priority);
    }

    public void registerFrameCallback(IFrameCallback mFrameCallback) {
        frameLock.lock();
        try {
            this.mFrameCallback = mFrameCallback;
        }finally {
            frameLock.unlock();
        }
    }
}
