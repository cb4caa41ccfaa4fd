/*
 * A thread that copies frames into a shared-memory file and tells a display callback when each is
 * ready. Producers call onFrame, which queues an array only while display is enabled. run takes
 * frames, writes each at offset 0 of sharedMemory and calls onFrameAvailable under callbackLock.
 * While display is off or no callback is set, the loop clears the queue and waits on frameMonitor;
 * the setters and stop notify it. startDisplayFrameManager must come first, as it creates the
 * shared memory and starts the thread. Stop queues an empty array as an end marker, and run closes
 * the shared memory on exit.
 */
package com.selvovel.glass3.core.lcd;

import android.content.Context;
import android.os.RemoteException;

import com.selvovel.glxss.common.memory.SharedMemoryController;
import com.selvovel.glxss.common.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class DisplayFrameManager extends Thread implements IFrameCallback, Runnable {

    /**
     * the size of shared memory file.
     */
    public static final int SHARED_MEMORY_FILE_LENGTH = 1024000;

    private SharedMemoryController sharedMemory;
    private IDisplayFrameAvailable displayCallback;
    private boolean displayEnabled = false;
    private ReentrantLock callbackLock = new ReentrantLock();
    /**
     * Two slots; onFrame uses offer, so while two frames are pending, newer frames are dropped
     * instead of blocking the producer.
     */
    private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(2);
    private Object frameMonitor = new Object();
    private boolean running = false;
    private Context context;
    /**
     * Gives each instance a distinct shared-memory name: the first started is DisplayFrame1, the
     * next DisplayFrame2.
     */
    private static final AtomicInteger instanceCount = new AtomicInteger(0);

    public DisplayFrameManager(Context context) {
        try {
            this.context = context.getApplicationContext();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                if (!displayEnabled || displayCallback == null) {
                    synchronized (frameMonitor) {
                        frameQueue.clear();
                        // Checked again under the monitor, because every state change is followed
                        // by a notify under the same monitor; a change made after the first check
                        // is therefore not missed.
                        if (running && (!displayEnabled || displayCallback == null)) {
                            frameMonitor.wait();
                        }
                    }
                }
                // After a wake-up the state may still be off, for example when the callback was
                // set to null, so the loop starts over.
                if (!displayEnabled || displayCallback == null) {
                    continue;
                }

                byte[] frame = frameQueue.take();
                // A zero-length array is the end marker queued by stopDisplayFrameManager.
                if (frame != null && frame.length == 0) {
                    break;
                }

                try {
                    if (running && sharedMemory != null) {
                        // A failed write skips this frame's notification, but the loop goes on.
                        sharedMemory.write(frame, 0, 0, frame.length);
                    }
                } catch (IOException e) {
                    continue;
                }

                // Same lock as setDisplayFrameCallback, so the callback cannot be replaced during
                // onFrameAvailable.
                callbackLock.lock();
                try {
                    if (running && displayCallback != null) {
                        displayCallback.onFrameAvailable();
                    }
                } catch (RemoteException ignore) {
                } finally {
                    callbackLock.unlock();
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        if (sharedMemory != null) {
            sharedMemory.close();
        }
        if (displayCallback != null) {
            displayCallback = null;
        }
        LogUtil.d("*****Display拉取数据结束*******");
    }

    @Override
    public void onFrame(byte[] data) {
        if (displayEnabled) {
            // Frames that arrive while display is off, or while the queue is full, are dropped.
            frameQueue.offer(data);
        }
    }

    /**
     * set display frame callback to display the data
     */
    public void setDisplayFrameCallback(IDisplayFrameAvailable callback) {
        callbackLock.lock();
        try {
            this.displayCallback = callback;
            if (callback != null) {
                try {
                    // Called under callbackLock, so a new callback gets the descriptor and length
                    // before any onFrameAvailable from run.
                    callback.onFrameCreated(sharedMemory.getSharedMemoryDescriptor(), SHARED_MEMORY_FILE_LENGTH);
                } catch (RemoteException e) {
                    LogUtil.e("", e);
                }
            }
        } finally {
            callbackLock.unlock();
        }
        synchronized (frameMonitor) {
            frameMonitor.notify();
        }
    }

    /**
     * judge the display stream is run or not
     */
    public synchronized boolean isDisplayRuning() {
        return displayEnabled;
    }

    /**
     * change the display runnable status
     */
    public synchronized void changeDisplayStatus(boolean enable) {
        displayEnabled = enable;
        synchronized (frameMonitor) {
            frameMonitor.notify();
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * start thread
     */
    public void startDisplayFrameManager() {
        callbackLock.lock();
        try {
            try {
                sharedMemory = new SharedMemoryController(context,
                        "DisplayFrame" + instanceCount.incrementAndGet(), SHARED_MEMORY_FILE_LENGTH);
            } catch (Exception e) {
                // If the shared memory cannot be created, running stays false and the thread is
                // never started.
                return;
            }
            running = true;
        } finally {
            callbackLock.unlock();
        }
        // A Thread can be started only once, so each instance supports one start.
        start();
    }

    /**
     * end sub thread
     */
    public synchronized void stopDisplayFrameManager() {
        running = false;
        if (displayEnabled) {
            displayEnabled = false;
        }
        frameQueue.clear();
        // The queue was just cleared and onFrame adds nothing once display is off, so the end
        // marker finds room.
        while (!frameQueue.offer(new byte[0])) {
        }
        synchronized (frameMonitor) {
            // Wakes a run loop waiting on frameMonitor, so it sees running false and exits.
            frameMonitor.notify();
        }
    }
}
