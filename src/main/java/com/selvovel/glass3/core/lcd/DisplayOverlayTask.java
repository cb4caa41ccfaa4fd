/*
 * Mirrors a virtual presentation display onto an LCD and, when one is registered, into a
 * DisplayFrameManager. startTransfer creates an RGBA ImageReader and a VirtualDisplay that renders
 * into it. Image callbacks run on this thread's handler: drainImages takes the images, and
 * processImage copies each into a new array for the frame manager and into a pooled direct buffer
 * for the LCD. A separate TransferDisplay thread takes buffers from the one-slot pendingBuffers
 * queue, sends them with transferScreen and returns them to bufferPool. stopTransfer sets stopped,
 * closes the reader, releases the display and interrupts that thread, which then quits the
 * handler's looper.
 */
package com.selvovel.glass3.core.lcd;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import com.selvovel.glass3.library.lcd.LCD;
import com.selvovel.glxss.common.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 使用{@link android.hardware.display.VirtualDisplay}方式进行扩展屏的开启。
 */

public class DisplayOverlayTask extends BaseDisplayTask {

    // The image stream
    private volatile ImageReader imageReader;
    private Handler handler;
    /**
     * A fair lock: drainImages holds the read side, while creating and closing the reader hold the
     * write side, so the reader is never closed during a drain.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    /**
     * Reused across frames and reallocated only when the plane's size changes.
     */
    private byte[] convertBuffer;
    private volatile DisplayManager displayManager;
    private volatile VirtualDisplay virtualDisplay;
    private int width;
    private int height;
    private int densityDpi; // virtual display density
    private int displayIndex;
    private LCD lcd;
    /**
     * Up to four direct buffers that the transfer thread returns after sending, for processImage
     * to reuse.
     */
    ArrayBlockingQueue<ByteBuffer> bufferPool = new ArrayBlockingQueue<>(4);
    /**
     * Static, so all instances share it. With one slot, a frame offered while the previous one is
     * still waiting is dropped.
     */
    static ArrayBlockingQueue<ByteBuffer> pendingBuffers = new ArrayBlockingQueue<>(1);
    private static final String logTag = DisplayOverlayTask.class.getSimpleName();
    private boolean stopped = false;

    public DisplayOverlayTask(int displayIndex, LCD lcd, int width, int height, int densityDpi) {
        super(logTag);
        this.displayIndex = displayIndex;
        this.lcd = lcd;
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        // The thread must be started first; getLooper blocks until its looper exists, and the
        // handler is built on it.
        start();
        handler = new Handler(getLooper());
    }

    public synchronized int startTransfer(Context context) {
        displayManager = (DisplayManager) context.getApplicationContext()
                .getSystemService(Context.DISPLAY_SERVICE);
        return startVirtualDisplay();
    }

    public synchronized int stopTransfer() {
        return stopVirtualDisplay();
    }

    public boolean isRunning() {
        return (imageReader != null && virtualDisplay != null && displayManager != null);
    }

    Thread transferThread = null;

    /**
     * 创建一个VirtualDisplay
     */
    private int startVirtualDisplay() {
        try {
            releaseImageReader();
            pendingBuffers.clear();
            bufferPool.clear();
            transferThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        ByteBuffer buff;
                        try {
                            buff = pendingBuffers.take();
                        } catch (InterruptedException e) {
                            break;
                        }
                        try {
                            // A buffer skipped here is not returned to bufferPool; processImage
                            // allocates a new one when the pool is empty.
                            if (lcd != null && !stopped && isRunning()) {
                                lcd.transferScreen(3, 640, 400, buff);
                                bufferPool.offer(buff);
                            }
                        } catch (Exception e) {
                            LogUtil.e(logTag, e);
                            // Any transfer failure ends this thread, and with it the handler's
                            // looper below.
                            break;
                        }
                    }
                    // Quitting the looper also ends this HandlerThread, so no more image callbacks
                    // run after transfer stops.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.getLooper().quitSafely();
                        handler = null;
                    }
                    pendingBuffers.clear();
                    bufferPool.clear();
                }
            }, "TransferDisplay");
            transferThread.start();
            try {
                writeLock.lock();
                // Holds at most two images at a time, which also bounds the loop in drainImages.
                imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                ImageAvailableHandler imageHandler = new ImageAvailableHandler(this);
                // Image callbacks are delivered on handler, so processImage runs on this
                // HandlerThread.
                imageReader.setOnImageAvailableListener(imageHandler, handler);
            } finally {
                writeLock.unlock();
            }
            virtualDisplay = displayManager.createVirtualDisplay(logTag + displayIndex, width, height, densityDpi, imageReader.getSurface(),
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, new VirtualDisplay.Callback() {
                        @Override
                        public void onPaused() {
                            LogUtil.i(logTag, "onPaused");
                        }

                        @Override
                        public void onResumed() {
                            LogUtil.i(logTag, "onResumed");
                        }

                        @Override
                        public void onStopped() {
                            LogUtil.i(logTag, "停止了扩展屏");
                            // When the system stops the display, closing the reader makes
                            // isRunning false, so image callbacks and enqueueBuffer ignore further
                            // work.
                            releaseImageReader();
                        }
                    }, handler);
        } catch (Exception e) {
            LogUtil.e(logTag, "DisplayOverlayException", e);
            // Any failure tears down whatever was built, and -1 is returned below.
            stopVirtualDisplay();
        }
        // The new display's id, or -1 when no virtual display exists.
        return virtualDisplay != null ? virtualDisplay.getDisplay().getDisplayId() : -1;
    }

    private void drainImages(ImageReader imageReader) {
        // The read lock is released on every path: normal exit, a caught Exception, or another
        // Throwable, which is rethrown after unlocking.
        readLock.lock();
        if (imageReader != null) {
            try {
                // acquireLatestImage discards older images, so usually only the first pass returns
                // one; each acquired image is closed in finally.
                for (int i = 0; i < imageReader.getMaxImages(); i++) {
                    Image image = null;
                    try {
                        image = imageReader.acquireLatestImage();
                        if (image != null) {
                            processImage(image);
                        }
                    } finally {
                        if (image != null) {
                            image.close();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(logTag, e);
            } catch (Throwable e) {
                readLock.unlock();
                throw e;
            }
        }
        readLock.unlock();
    }

    private void processImage(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // 本地取数据
        DisplayFrameManager frameCallback = (DisplayFrameManager) mFrameCallback;
        // Frames reach the manager only while its display is enabled.
        if (frameCallback != null && frameCallback.isDisplayRuning()) {
            // A new array for each frame, as the frame manager's queue keeps the one it is handed.
            // buffer.get(frameBuffer) throws BufferUnderflowException if the plane holds fewer
            // bytes than SHARED_MEMORY_FILE_LENGTH.
            byte[] frameBuffer = new byte[DisplayFrameManager.SHARED_MEMORY_FILE_LENGTH];
            ((Buffer) buffer).clear();
            buffer.get(frameBuffer);
            frameCallback.onFrame(frameBuffer);
        }
        if (lcd != null) {
            ((Buffer) buffer).clear();
            // After clear, remaining is the whole plane's capacity, so any row padding is copied
            // along with the pixels.
            int size = buffer.remaining();
            if (convertBuffer == null || convertBuffer.length != buffer.remaining())
                convertBuffer = new byte[size];
            // A pooled buffer is reused when one is available; otherwise a direct buffer of the
            // plane's size is allocated.
            ByteBuffer fromPool = bufferPool.poll();
            if (fromPool == null) {
                fromPool = ByteBuffer.allocateDirect(size);
            }
            ((Buffer) fromPool).clear();
            buffer.get(convertBuffer);
            fromPool.put(convertBuffer);
            enqueueBuffer(fromPool);
        }
    }

    void enqueueBuffer(ByteBuffer byteBuffer) {
        // Dropped if the single pending slot is still full, or if the task is stopped.
        if (!stopped && isRunning())
            pendingBuffers.offer(byteBuffer);
    }

    /**
     * 关闭虚拟屏
     */
    private int stopVirtualDisplay() {
        // Set first so the image handler and enqueueBuffer stop feeding work before the reader
        // closes.
        stopped = true;
        releaseImageReader();
        int id = -1;
        if (virtualDisplay != null) {
            id = virtualDisplay.getDisplay().getDisplayId();
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (displayManager != null) {
            displayManager = null;
        }
        // Interrupting ends the transfer thread's blocking take, after which it quits the
        // handler's looper.
        if (transferThread != null && !transferThread.isInterrupted()) {
            transferThread.interrupt();
            transferThread = null;
        }
        return id;
    }

    /**
     * 关闭ImageReader
     */
    private void releaseImageReader() {
        try {
            writeLock.lock();
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * Static, so it holds only the task reference passed in explicitly.
     */
    private static class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {

        DisplayOverlayTask overlayTask;

        public ImageAvailableHandler(DisplayOverlayTask displayOverlayTask) {
            overlayTask = displayOverlayTask;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Callbacks that arrive after stop or after the reader is released are ignored.
            if (overlayTask == null || overlayTask.stopped || !overlayTask.isRunning()) return;

            overlayTask.drainImages(reader);
        }


    }
}
