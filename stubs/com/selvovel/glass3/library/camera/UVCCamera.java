// Stand-in for the glasses' native UVC camera library (vendor native code, not available here).
// Once previewing it produces a moving test pattern at the chosen size and frame rate: NV21 frames
// (w*h*3/2) to the callbacks of formats 5, 6 and 7, YUYV frames (w*h*2) to format 8 (no H.264
// encoder, so format 10 gets nothing), and a colour fill on the preview surface.
package com.selvovel.glass3.library.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.Surface;

import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.usb.USBMonitor;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UVCCamera {
    private static final int FORMAT_TYPE = 4;
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};
    private static final int[] FPS = {30, 15};

    private USBMonitor.UsbControlBlock ctrlBlock;
    private final Map<Integer, IFrameCallback> frameCallbacks = new ConcurrentHashMap<>();
    private volatile Surface previewDisplay;
    private Size previewSize;
    private int previewFps = 30;
    private Thread previewThread;
    private volatile boolean previewing;

    private CameraAeData aeData = new CameraAeData(0, 0, 0);
    private CameraAfData afData;
    private CameraRoi roi = new CameraRoi(0, 0, 0, 0);
    private int antibanding;
    private int ae;
    private int aeLock;
    private int afLock;
    private int evBias;
    private int ec;
    private int fov;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
        previewSize = new Size(FORMAT_TYPE, 0, 1, SIZES[1][0], SIZES[1][1], FPS);
    }

    public synchronized void destroy() {
        stopPreview();
        frameCallbacks.clear();
        previewDisplay = null;
        ctrlBlock = null;
    }

    public String getSupportedSize() {
        StringBuilder sizes = new StringBuilder();
        StringBuilder intervals = new StringBuilder();
        for (int i = 0; i < SIZES.length; i++) {
            if (i > 0) {
                sizes.append(',');
                intervals.append(',');
            }
            sizes.append('"').append(SIZES[i][0]).append('x').append(SIZES[i][1]).append('"');
            intervals.append('[');
            for (int j = 0; j < FPS.length; j++) {
                intervals.append(j > 0 ? "," : "").append('"').append(FPS[j]).append('"');
            }
            intervals.append(']');
        }
        return "{\"formats\":[{\"type\":" + FORMAT_TYPE + ",\"size\":[" + sizes + "],\"intervals\":[" + intervals + "]}]}";
    }

    public String getDeviceCpuName() {
        return Build.HARDWARE;
    }

    public void setPreviewSize(int width, int height, int fps) {
        setPreviewSize(width, height, 0, fps);
    }

    public void setPreviewSize(int width, int height, int mode, int fps) {
        setPreviewSize(width, height, mode, fps, fov);
    }

    /**
     * Throws IllegalArgumentException for a size or rate the camera does not list.
     */
    public synchronized void setPreviewSize(int width, int height, int mode, int fps, int fov) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i][0] == width && SIZES[i][1] == height) {
                for (int f : FPS) {
                    if (f == fps || fps == 0) {
                        previewSize = new Size(FORMAT_TYPE, 0, i + 1, width, height, FPS);
                        previewFps = fps == 0 ? FPS[0] : fps;
                        this.fov = fov;
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("unsupported preview " + width + "x" + height + "@" + fps);
    }

    public synchronized Size getPreviewSize() {
        return previewSize;
    }

    public void setPreviewDisplay(Surface surface) {
        previewDisplay = surface;
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        if (callback == null) {
            frameCallbacks.remove(pixelFormat);
        } else {
            frameCallbacks.put(pixelFormat, callback);
        }
    }

    public synchronized void startPreview() {
        if (ctrlBlock == null || previewing) {
            return;
        }
        previewing = true;
        final int width = previewSize.width;
        final int height = previewSize.height;
        final long interval = 1000L / previewFps;
        previewThread = new Thread("UVCCameraPreview") {
            @Override
            public void run() {
                byte[] nv21 = new byte[width * height * 3 / 2];
                byte[] yuyv = new byte[width * height * 2];
                int frame = 0;
                while (previewing) {
                    long start = System.currentTimeMillis();
                    fillPattern(nv21, yuyv, width, height, frame);
                    for (Map.Entry<Integer, IFrameCallback> entry : frameCallbacks.entrySet()) {
                        int format = entry.getKey();
                        if (format == 5 || format == 6 || format == 7) {
                            entry.getValue().onFrame(ByteBuffer.wrap(nv21));
                        } else if (format == 8) {
                            entry.getValue().onFrame(ByteBuffer.wrap(yuyv));
                        }
                    }
                    drawPreview(frame);
                    frame++;
                    long wait = interval - (System.currentTimeMillis() - start);
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        };
        previewThread.start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            previewing = false;
            thread = previewThread;
            previewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Diagonal luma bands moving one step per frame, neutral chroma.
     */
    private static void fillPattern(byte[] nv21, byte[] yuyv, int width, int height, int frame) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                byte luma = (byte) ((x + y + frame * 4) & 0xFF);
                nv21[row + x] = luma;
                yuyv[(row + x) * 2] = luma;
                yuyv[(row + x) * 2 + 1] = (byte) 128;
            }
        }
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
    }

    private void drawPreview(int frame) {
        Surface surface = previewDisplay;
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            int level = (frame * 4) & 0xFF;
            canvas.drawColor(Color.rgb(level, level, level));
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException ignored) {
            // the surface went away while drawing
        }
    }

    public CameraCapability getCameraCapability() {
        return new CameraCapability(1, 1, 1, 1);
    }

    public synchronized int setAutoExposure(CameraAeData aeData) {
        this.aeData = aeData;
        return 0;
    }

    public synchronized CameraAeData getAutoExposure() {
        return aeData;
    }

    public synchronized int setConfigCaf(CameraAfData afData) {
        this.afData = afData;
        return 0;
    }

    public synchronized int startSaf(CameraAfData afData) {
        this.afData = afData;
        return previewing ? 0 : -1;
    }

    public int startCaf() {
        return previewing ? 0 : -1;
    }

    public int stopCaf() {
        return 0;
    }

    public int stopAf() {
        return 0;
    }

    public synchronized void getAntibanding(ISyncCameraInfoListener listener) {
        listener.getAntibanding(antibanding);
    }

    public synchronized void getRoi(ISyncCameraInfoListener listener) {
        listener.getRoi(roi.left, roi.top, roi.right, roi.bottom);
    }

    public synchronized void getAe(ISyncCameraInfoListener listener) {
        listener.getAe(ae);
    }

    public synchronized void getEc(ISyncCameraInfoListener listener) {
        listener.getEc(ec);
    }

    public synchronized int setAntibanding(int antibanding) {
        this.antibanding = antibanding;
        return 0;
    }

    public synchronized int setRoi(CameraRoi roi) {
        this.roi = roi;
        return 0;
    }

    public synchronized int setAe(int ae) {
        this.ae = ae;
        return 0;
    }

    public synchronized int getAeLock() {
        return aeLock;
    }

    public synchronized int setAeLock(int aeLock) {
        this.aeLock = aeLock;
        return 0;
    }

    public synchronized int getAfLock() {
        return afLock;
    }

    public synchronized int setAfLock(int afLock) {
        this.afLock = afLock;
        return 0;
    }

    public synchronized int getEvBias() {
        return evBias;
    }

    public synchronized int setEvBias(int evBias) {
        this.evBias = evBias;
        return 0;
    }

    public synchronized int setEc(int ec) {
        this.ec = ec;
        return 0;
    }

    public synchronized int setFov(int fov) {
        this.fov = fov;
        return 0;
    }

    public synchronized CameraExif getExif() {
        return new CameraExif(1000000 / previewFps, 100, 0);
    }
}
