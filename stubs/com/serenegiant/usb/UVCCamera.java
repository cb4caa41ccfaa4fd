// Stand-in for the UVCCamera native driver: no camera can be driven here, so it opens on a device but reports no preview sizes and delivers no frames.
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int PIXEL_FORMAT_YUV420SP = 4;

    private USBMonitor.UsbControlBlock ctrlBlock;
    private boolean autoFocus;
    private IStatusCallback statusCallback;
    private IButtonCallback buttonCallback;
    private IFrameCallback frameCallback;
    private int frameCallbackFormat;
    private int previewWidth, previewHeight, previewFormat;
    private Object previewTarget;
    private boolean previewing;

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
    }

    public synchronized List<Size> getSupportedSizeList() {
        return new ArrayList<Size>();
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
        previewing = ctrlBlock != null;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void close() {
        previewing = false;
        ctrlBlock = null;
    }

    public synchronized void destroy() {
        close();
        statusCallback = null;
        buttonCallback = null;
        frameCallback = null;
    }
}
