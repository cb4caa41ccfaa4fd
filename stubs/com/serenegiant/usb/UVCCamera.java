// Stand-in for the UVCCamera native driver (no USB camera can be driven here): it opens on a device, lists
// 640x480 and 1280x720, and while previewing hands grey NV21 frames of the preview size (w*h*3/2) at the
// highest rate asked for to the frame callback set for PIXEL_FORMAT_YUV420SP; other formats get nothing.
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Settings are only stored: the preview target is never drawn to, and the status and button
 * callbacks are never called, whereas the real library renders frames to the surface and reports
 * device events through those callbacks.
 */
public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int PIXEL_FORMAT_YUV420SP = 4;

    private USBMonitor.UsbControlBlock ctrlBlock;
    private boolean autoFocus;
    private IStatusCallback statusCallback;
    private IButtonCallback buttonCallback;
    private IFrameCallback frameCallback;
    private int frameCallbackFormat;
    private int previewWidth = 640, previewHeight = 480, previewFormat, previewFps = 30;
    private Object previewTarget;
    private volatile Thread previewThread;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
    }

    public synchronized UsbDevice getDevice() {
        return ctrlBlock != null ? ctrlBlock.getDevice() : null;
    }

    public synchronized void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public synchronized void setStatusCallback(IStatusCallback callback) {
        statusCallback = callback;
    }

    public synchronized void setButtonCallback(IButtonCallback callback) {
        buttonCallback = callback;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
        frameCallbackFormat = pixelFormat;
    }

    public void setPreviewSize(int width, int height, int frameFormat) {
        setPreviewSize(width, height, 1, 31, frameFormat, 1.0f);
    }

    public void setPreviewSize(int width, int height, int frameFormat, float bandwidth) {
        setPreviewSize(width, height, 1, 31, frameFormat, bandwidth);
    }

    public synchronized void setPreviewSize(int width, int height, int minFps, int maxFps, int frameFormat, float bandwidth) {
        previewWidth = width;
        previewHeight = height;
        previewFormat = frameFormat;
        previewFps = maxFps;
    }

    public synchronized List<Size> getSupportedSizeList() {
        // The list is fixed, unlike the real class, which reads the sizes the attached camera
        // reports.
        return Arrays.asList(new Size(640, 480), new Size(1280, 720));
    }

    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        previewTarget = texture;
    }

    public synchronized void setPreviewDisplay(Surface surface) {
        previewTarget = surface;
    }

    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        previewTarget = holder;
    }

    public synchronized void startPreview() {
        if (ctrlBlock == null || previewThread != null) {
            return;
        }
        final int width = previewWidth, height = previewHeight;
        final long interval = 1000L / Math.max(1, previewFps);
        previewThread = new Thread("UVCCameraPreview") {
            @Override
            public void run() {
                byte[] nv21 = new byte[width * height * 3 / 2];
                Arrays.fill(nv21, (byte) 128);
                while (previewThread == this) {
                    IFrameCallback callback;
                    synchronized (UVCCamera.this) {
                        callback = frameCallbackFormat == PIXEL_FORMAT_YUV420SP ? frameCallback : null;
                    }
                    if (callback != null) {
                        callback.onFrame(ByteBuffer.wrap(nv21));
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        previewThread.start();
    }

    public synchronized void stopPreview() {
        // Only the thread reference is dropped, so the loop ends after its current sleep and one
        // more frame may still arrive.
        previewThread = null;
    }

    public synchronized void close() {
        previewThread = null;
        ctrlBlock = null;
    }

    public synchronized void destroy() {
        close();
        statusCallback = null;
        buttonCallback = null;
        frameCallback = null;
    }
}
