/*
 * Mirrors a MediaProjection onto a virtual display and pushes each captured frame to an LCD.
 * startTransfer builds an ImageReader and a public virtual display that draws into the reader's
 * surface. Frames arrive on this task's handler, are scaled to 640x400 by the native scaler and
 * passed to lcd.transferScreen. While the frame manager reports running, each frame is also copied
 * out to it. stopTransfer stops the projection; its onStop callback tears down the display, the
 * reader and the looper, then wakes the waiting caller. One fair ReentrantLock is shared by reader
 * setup, frame processing and reader closing, so closing cannot overlap a frame being read.
 */
package com.selvovel.glass3.core.lcd;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.selvovel.glass3.library.lcd.LCD;
import com.selvovel.glass3.library.utils.YuvUtils;
import com.selvovel.glxss.common.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DisplaySyncTask extends BaseDisplayTask {
    private static final String TAG = DisplaySyncTask.class.getSimpleName();
    private int sourceIndex;
    private volatile ImageReader imageReader;
    private MediaProjection projection;
    private int width, height, dpi;
    private Handler handler;
    private ProjectionStopCallback projectionCallback;
    private VirtualDisplay virtualDisplay;
    private ImageFrameListener frameListener;
    /**
     * Fair lock shared with ImageFrameListener; it guards creating the reader, processing each
     * frame and closing the reader.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Holds -1 until a display is created, and is not reset on release, so stopTransfer returns
     * the last display's id.
     */
    private int displayId = -1;
    /**
     * onStop notifies this monitor so releaseCapture can stop waiting early.
     */
    private Object syncMonitor = new Object();
    private long startTime = 0;
    private LCD lcd;

    public DisplaySyncTask(int sourceIndex, LCD lcd, int width, int height, int dpi) {
        super(TAG);
        this.sourceIndex = sourceIndex;
        this.lcd = lcd;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        start();
        // start() runs before the Handler is built from getLooper(); image-available callbacks are
        // delivered on this handler.
        handler = new Handler(getLooper());
    }

    /**
     * Returns the new virtual display's id, or -1 when setup fails.
     */
    public synchronized int startTransfer(MediaProjection projection) {
        this.projection = projection;
        return setUpVirtualDisplay();
    }

    public synchronized int stopTransfer() {
        return releaseCapture();
    }

    /**
     * True only while reader, display and projection are all set; onStop clears the display and
     * projection.
     */
    public synchronized boolean isRunning() {
        return imageReader != null && virtualDisplay != null && projection != null;
    }

    private int setUpVirtualDisplay() {
        projectionCallback = new ProjectionStopCallback(this);
        try {
            lock.lock();
            try {
                /* 创建图像数据接收中间容器 */
                imageReader = ImageReader.newInstance(width, height, 0x1, 2);
                frameListener = new ImageFrameListener(DisplaySyncTask.this, lcd, imageReader, lock);
                // The listener takes the same lock, so no frame is processed until the reader and
                // listener are both assigned.
                imageReader.setOnImageAvailableListener(frameListener, handler);
            } finally {
                lock.unlock();
            }

            // Registered before the display is created, so onStop can release the display and
            // reader that follow.
            projection.registerCallback(projectionCallback, null);
            virtualDisplay = projection.createVirtualDisplay(
                    TAG + sourceIndex,
                    width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    imageReader.getSurface(),
                    null,
                    null);
            displayId = virtualDisplay.getDisplay().getDisplayId();
            LogUtil.i(TAG, "created virtual display: " + virtualDisplay);
        } catch (Exception e) {
            LogUtil.e(TAG, "CaptureRecord Thead Exception ", e);
            // Any failure tears down the projection and task through releaseCapture.
            releaseCapture();
        }
        // Read once into a local so the null check and getDisplay use the same reference.
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        return virtualDisplay != null ? virtualDisplay.getDisplay().getDisplayId() : -1;
    }

    private int releaseCapture() {
        LogUtil.i(TAG, "call stopSyncTransfer");
        // Only used to log how long the release took.
        startTime = System.currentTimeMillis();
        MediaProjection projection = this.projection;
        if (projection != null) {
            // Stopping the projection triggers ProjectionStopCallback.onStop.
            projection.stop();
        }
        // Give the projection callback a moment to release the display
        synchronized (syncMonitor) {
            try {
                // Waits at most 50 ms, returning sooner if onStop notifies; a notify sent before
                // the wait begins is missed, so the full 50 ms passes.
                syncMonitor.wait(50);
            } catch (InterruptedException e) {
            }
        }
        quitSafely();
        LogUtil.i(TAG, "release SyncScreen" + (System.currentTimeMillis() - startTime));
        return displayId;
    }

    static class ProjectionStopCallback extends MediaProjection.Callback {
        DisplaySyncTask owner;

        ProjectionStopCallback(DisplaySyncTask owner) {
            this.owner = owner;
        }

        @Override
        public void onStop() {
            LogUtil.d(TAG, "MediaProjection.Callback->onStop");
            final DisplaySyncTask owner = this.owner;
            // Unregisters first, then nulls the projection so isRunning reports false.
            if (owner == null) return;
            owner.projection.unregisterCallback(owner.projectionCallback);
            owner.projection = null;
            if (owner.virtualDisplay != null) {
                owner.virtualDisplay.release();
                owner.virtualDisplay = null;
            }
            if (owner.frameListener != null) {
                // closeReader takes the shared lock, so it waits for any frame in progress to
                // finish.
                owner.frameListener.closeReader();
                owner.frameListener = null;
            }
            if (owner.handler != null) {
                // Quitting the handler's looper ends further image callbacks.
                owner.handler.getLooper().quitSafely();
            }
            synchronized (owner.syncMonitor) {
                // Wakes releaseCapture out of its timed wait.
                owner.syncMonitor.notify();
            }
        }
    }

    private static class ImageFrameListener implements ImageReader.OnImageAvailableListener {
        DisplaySyncTask owner;
        /**
         * Set by closeReader and checked before each frame.
         */
        private boolean stopped = false;
        private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        private final Lock readLock = rwLock.readLock();
        private final Lock writeLock = rwLock.writeLock();
        ByteBuffer scaledBuffer;
        ArrayBlockingQueue<Object> frameQueue = new ArrayBlockingQueue<>(1);
        private LCD lcd;
        private ImageReader reader;
        ReentrantLock lock;
        private byte[] frameBuffer;

        public ImageFrameListener(DisplaySyncTask owner, LCD lcd, ImageReader reader, ReentrantLock lock) {
            super();
            this.owner = owner;
            this.lcd = lcd;
            this.reader = reader;
            this.lock = lock;
            // 640 * 400 * 4 = 1,024,000 bytes, the same size as frameBuffer, so the full copy in
            // dispatchFrame fits.
            scaledBuffer = ByteBuffer.allocateDirect(640 * 400 * 4);
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            if (stopped) {
                return;
            }
            processImage(reader);
        }

        private void closeReader() {
            stopped = true;
            if (reader != null) {
                lock.lock();
                try {
                    // Checked again under the lock, since another thread may have closed the
                    // reader between the first check and acquiring the lock.
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        private void dispatchFrame(ByteBuffer scaledBuffer) {
            if (lcd != null) {
                // mFrameCallback comes from the owner task; the cast requires it to be a
                // DisplayFrameManager.
                final DisplayFrameManager frameManager = (DisplayFrameManager) owner.mFrameCallback;
                if (frameManager != null && frameManager.isDisplayRuning()) {
                    if (frameBuffer == null) {
                        // Allocated once and reused, so onFrame receives the same array on every
                        // frame.
                        frameBuffer = new byte[640 * 400 * 4];
                    }
                    // Resets position to 0 so get copies all 1,024,000 bytes from the start.
                    scaledBuffer.clear();
                    scaledBuffer.get(frameBuffer);
                    frameManager.onFrame(frameBuffer);
                }
                // get left the position at the end; clearing again lets transferScreen read from
                // 0, whether or not the frame manager ran.
                scaledBuffer.clear();
                lcd.transferScreen(3, 640, 400, scaledBuffer);
            }
        }

        private void processImage(ImageReader reader) {
            lock.lock();
            Image image = null;
            try {
                if (this.reader != null) {
                    // acquireLatestImage returns the newest frame and drops older ones, or null
                    // when none is queued.
                    image = this.reader.acquireLatestImage();
                    if (image != null) {
                        int scaledWidth = 640;
                        int scaledHeight = 400;

                        int width = image.getWidth();
                        int height = image.getHeight();
                        Image.Plane[] planes = image.getPlanes();
                        // Only the first plane is read.
                        ByteBuffer buffer = planes[0].getBuffer();

                        scaledBuffer.clear();
                        YuvUtils.nativeARGBScale2(buffer, width, height, scaledBuffer, scaledWidth, scaledHeight, 3);

                        dispatchFrame(scaledBuffer);
                    }
                }
            } finally {
                if (image != null) {
                    // Closed in finally because the reader allows only two open images; leaking
                    // them would block further acquires.
                    image.close();
                }
                lock.unlock();
            }
        }
    }
}
