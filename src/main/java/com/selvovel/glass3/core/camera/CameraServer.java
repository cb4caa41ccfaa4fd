/*
 * Runs a UVC camera behind a Handler whose looper belongs to a private CameraThread. Public
 * methods can be called from any thread; they either post message codes that handleMessage turns
 * into CameraThread handle calls, or read and set camera controls directly. Preview frames go to
 * the RendererHolder surface, or to a surface set by setPreivewDisplay, and from there to a
 * VirtualDisplay, to added surfaces and, while recording, to an MP4RecordClient encoder surface.
 * Pixel streams, still captures and recorded audio reach remote clients through
 * SharedMemoryController regions whose descriptors are sent over RemoteCallbackList callbacks.
 * createServer blocks until the thread has built the server, and close waits on serverLock for
 * handleClose.
 */
package com.selvovel.glass3.core.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.camera.IFrameCallback;
import com.selvovel.glass3.library.camera.ISyncCameraInfoListener;
import com.selvovel.glass3.library.camera.UVCCamera;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.memory.SharedMemoryController;
import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;
import com.selvovel.glxss.common.push.StreamParam;
import com.selvovel.glxss.common.push.record.MP4RecordClient;
import com.selvovel.glxss.common.push.record.RecordController;
import com.selvovel.glxss.common.thread.threadpool.IExecutor;
import com.selvovel.glxss.common.thread.threadpool.ThreadPools;
import com.selvovel.glxss.common.utils.FileUtil;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.StringUtil;
import com.selvovel.glxss.common.utils.ToastUtils;
import com.selvovel.support.uvc.glutils.RenderHolderCallback;
import com.selvovel.support.uvc.glutils.RendererHolder;
import com.selvovel.support.uvc.utils.BuildCheck;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机服务
 *
 */
public final class CameraServer extends Handler {
    /**
     * CPU name fragments that handleStartPreview compares, case-insensitively, with the CPU name
     * the camera reports. A match on an is513Model device with a 1920-wide request adds a short
     * 1280x720 warm-up preview before the real one.
     */
    static final String[] supportedCpus = {
            "MT8768"
    };

    /**
     * Requested preview settings. connect() sends them to handleStartPreview, and the renderer and
     * virtual display are sized from them. They change only through setPreviewSize or resize, and
     * only after the size is found in the camera's supported list.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private int previewFps = 30;
    /**
     * 0 is passed on as the fov; for products at or above 112, handleStartPreview turns a 0 into
     * 5.
     */
    private int previewFov = 0;

    //记录状态
    private final RemoteCallbackList<IUVCServiceRecordCallback> recordCallbacks = new RemoteCallbackList<>();

    /**
     * Static, so one audio shared-memory region and one descriptor exist per process across all
     * servers. The region is created by the first AudioCallback.init of a recording and closed by
     * handleStopRecording or handleStopPreview, which also clear the descriptor.
     */
    private static SharedMemoryController sharedMemoryController;
    private static SharedMemoryDescriptor sharedMemoryDescriptor;
    /**
     * Static and shared by every server: while it is non-null, handleStartRecording returns at
     * once. It goes back to null on a stop, on the STOPPED status, or when a start fails.
     */
    private static MP4RecordClient recordClient;
    /**
     * Created once by createServer with one to two threads; it runs the frame-callback reset and
     * the JPEG save so that neither runs inside the camera's frame callback.
     */
    private static IExecutor executor;

    /**
     * Single pending-capture guard. captureStill and takePicture set it on the caller's thread and
     * drop requests while it is true. The one-shot frame callbacks, the failure paths,
     * handleStopPreview and handleClose clear it, so a stop or close never leaves later captures
     * blocked.
     */
    private volatile boolean takingPicture;

    /**
     * Not final, because killCallback swaps in a new list after kill().
     */
    private RemoteCallbackList<IUVCServiceCallback> callbacks = new RemoteCallbackList<>();
    //音频状态的回调
    private final RemoteCallbackList<IUVCServiceRecordAudioCallback> audioCallbacks = new RemoteCallbackList<>();

    /**
     * Created in the constructor at the preview size with no surface. setRenderSurface attaches
     * one, getRenderDisplayId exposes its id, and setPreviewSize or resize resize it together with
     * rendererHolder.
     */
    private VirtualDisplay virtualDisplay;
    // thread whose looper this handler runs on
    private final CameraThread cameraThread;

    /**
     * Handed to RendererHolder at construction; its hooks do nothing here.
     */
    private final RenderHolderCallback renderCallback = new RenderHolderCallback() {
        @Override
        public void onCreate(Surface surface) {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onFrameAvailable() {

        }
    };

    /**
     * Its getSurface() is what the camera previews into unless setPreivewDisplay supplied another
     * surface. addSurface registers extra outputs, including the recording encoder. release() sets
     * it to null.
     */
    private RendererHolder rendererHolder;

    /**
     * 通过阻塞方式创建 CameraServer 实例，用于设备连接成功
     */
    public static synchronized CameraServer createServer(Context context, USBMonitor.UsbControlBlock ctrlBlock,int deviceIndex) {
        LogUtil.i("CameraServer", "createServer:");
        // The class-level lock ensures the shared executor is created only once, even when several
        // devices connect at the same moment.
        if (executor == null) {
            executor = ThreadPools.newExceedWaitPool(1, 2, 10L, TimeUnit.SECONDS, "CameraServer");
        }
        // Each call makes a new thread and server for one device; run() builds the CameraServer on
        // that thread's looper.
        final CameraThread thread = new CameraThread(context, ctrlBlock,deviceIndex);
        thread.start();
        // getServer waits up to 3000 ms on serverLock for run() to publish the server; if it is
        // not ready by then, this returns null.
        return thread.getServer();
    }

    private CameraServer(final CameraThread CameraThread) {
        // super() binds the Handler to the current thread's looper. run() calls this constructor
        // right after Looper.prepare, so every message is handled on CameraThread.
        super();
        LogUtil.i("CameraServer", "Constructor:");
        cameraThread = CameraThread;
        rendererHolder = new RendererHolder(previewWidth, previewHeight, renderCallback);
        if (cameraThread != null && cameraThread.context != null) {
            DisplayManager displayManager = (DisplayManager) cameraThread.context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            // The hash code keeps the display name distinct per server. The presentation flag with
            // a null surface gives an empty display until setRenderSurface provides an output.
            virtualDisplay = displayManager.createVirtualDisplay("CameraServer" + this.hashCode(),
                    previewWidth, previewHeight, DisplayMetrics.DENSITY_XHIGH,
                    null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, null, null);
            LogUtil.i("CameraServer", "created camera render display: " + virtualDisplay);
        }
    }

    /**
     * 注册相机状态的回调
     *
     * @param callback { @link IUVCServiceCallback}
     */
    public void registerCallback(IUVCServiceCallback callback) {
        LogUtil.i("CameraServer", "registerCallback: count=" + callbacks.getRegisteredCallbackCount());
        // A null callback is skipped. RemoteCallbackList also drops a callback once its hosting
        // process dies.
        if (callback != null) {
            callbacks.register(callback);
        }
    }

    public void killCallback() {
        if (this.callbacks != null) {
            // kill() unregisters every callback and makes that list refuse any later register
            // call, so a fresh list replaces it.
            this.callbacks.kill();
            // The server stays in UVCService for the device, so the next select registers here.
            this.callbacks = new RemoteCallbackList<>();
        }
    }

    /**
     * 注册相机录制视频的状态的回调
     *
     * @param callback { @link IUVCServiceCallback} 录制的状态
     */
    public void registerRecordCallback(IUVCServiceRecordCallback callback) {
        LogUtil.i("CameraServer", "registerRecordCallback:");
        // Null is ignored without any reply.
        if (callback == null) {
            return;
        }
        recordCallbacks.register(callback);
    }

    /**
     * 清除相机录制视频的状态的回调
     */
    public void clearRecordCallback() {
        LogUtil.i("CameraServer", "clearRecordCallback:");
        // Walks the broadcast snapshot from the end and unregisters each item; the snapshot stays
        // valid while entries are unregistered. Record listeners are also cleared after each
        // onRecordStopped or onRecordError, so they must register again for every recording.
        recordCallbacks.beginBroadcast();
        for (int i = recordCallbacks.getRegisteredCallbackCount() - 1; i >= 0; i--) {
            IUVCServiceRecordCallback item = recordCallbacks.getBroadcastItem(i);
            if (item != null) {
                recordCallbacks.unregister(item);
            }
        }
        recordCallbacks.finishBroadcast();
    }

    /**
     * 注册相机录制视频的音视频状态的回调
     *
     * @param callback { @link IUVCServiceCallback} 录制的音频状态
     */
    public boolean registerRecordAudioCallback(IUVCServiceRecordAudioCallback callback) {
        LogUtil.i("CameraServer", "registerRecordAudioCallback:");
        if (callback == null) {
            return false;
        }
        // Returns RemoteCallbackList.register's result, which is false when the list was killed or
        // the binder is already dead.
        return audioCallbacks.register(callback);
    }

    /**
     * 取消相机录制视频的音视频状态的回调
     *
     * @param callback { @link IUVCServiceCallback} 录制的音频状态
     */
    public boolean unregisterRecordAudioCallback(IUVCServiceRecordAudioCallback callback) {
        LogUtil.i("CameraServer", "unregisterRecordAudioCallback:");
        if (callback == null) {
            return false;
        }
        // False when the callback was not registered.
        return audioCallbacks.unregister(callback);
    }

    //This method request stop service
    public synchronized void release() {
        // Order matters. close() first stops recording and preview and waits up to 1500 ms for
        // handleClose. Then the renderer and the display are released. Last, MSG_RELEASE closes
        // the USB block and, when not recording, quits the camera looper so that run() can finish.
        LogUtil.i("CameraServer", "release:");
        close();
        if (rendererHolder != null) {
            rendererHolder.release();
            rendererHolder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        try {
            // Any exception from posting is swallowed here.
            sendEmptyMessage(MSG_RELEASE);
        } catch (final Exception e) {
        }
    }

    public void setPreviewSize(int width, int height, int previewFps) {
        LogUtil.i("CameraServer", String.format(Locale.CHINESE, "Preview(%d,%d)", width, height));
        // Only stores the values: a running preview is not restarted, so the new size takes effect
        // on the next connect(). resize() is the path that changes a running preview. Ignored
        // while recording.
        if (!isRecording()) {
            List<Size> previewSizeList = getSupportedPreviewSizeList();
            // The list is null when no camera is open, so no size can be chosen before open() has
            // been handled.
            if (previewSizeList == null) {
                LogUtil.w("CameraServer", "previewSizeList is null");
                return;
            }
            boolean isSupport = false;
            // Only width and height are compared; previewFps is stored as given. Example: asking
            // for 1920x1080 when only 1280x720 is listed logs an error and leaves every field
            // unchanged.
            for (int i = 0; i < previewSizeList.size(); i++) {
                Size size = previewSizeList.get(i);
                if (size.width == width && size.height == height) {
                    isSupport = true;
                    break;
                }
            }
            if (isSupport) {
                previewWidth = width;
                previewHeight = height;
                this.previewFps = previewFps;
                // The renderer and virtual display follow the new size so their output matches the
                // camera frames.
                if (rendererHolder != null) {
                    rendererHolder.resize(width, height);
                }
                if (virtualDisplay != null) {
                    virtualDisplay.resize(previewWidth, previewHeight, DisplayMetrics.DENSITY_XHIGH);
                }
            } else {
                LogUtil.e("CameraServer", "setPreviewSize# set preview size not supported width = " + width + " height = " + height);
            }
        }
    }

    public void setPreviewSize(int width, int height, int previewFps, int previewFov) {
        // Same as the three-argument form, but also stores the fov that connect() sends, and shows
        // a toast when the size is rejected.
        LogUtil.i("CameraServer", String.format(Locale.CHINESE, "setPreviewSize (%d,%d,%d,%d)", width, height, previewFps, previewFov));
        if (!isRecording()) {
            List<Size> previewSizeList = getSupportedPreviewSizeList();
            if (previewSizeList == null) {
                LogUtil.w("CameraServer", "previewSizeList is null");
                return;
            }
            boolean isSupport = false;
            for (int i = 0; i < previewSizeList.size(); i++) {
                Size size = previewSizeList.get(i);
                if (size.width == width && size.height == height) {
                    isSupport = true;
                    break;
                }
            }
            if (isSupport) {
                previewWidth = width;
                previewHeight = height;
                this.previewFps = previewFps;
                this.previewFov = previewFov;
                if (rendererHolder != null) {
                    rendererHolder.resize(width, height);
                }
                if (virtualDisplay != null) {
                    virtualDisplay.resize(previewWidth, previewHeight, DisplayMetrics.DENSITY_XHIGH);
                }
            } else {
                ToastUtils.showShort(GodApplicationHolder.sContext, "Un-support camera preview size");
                LogUtil.e("CameraServer", "setPreviewSize# set preview size not supported width = " + width + " height = " + height);
            }
        }
    }

    public void resize(int width, int height, int previewFps) {
        LogUtil.i("CameraServer", String.format(Locale.CHINESE, "resize(%d,%d)", width, height));
        // Works only on a running preview: the camera must be open and previewing, and never while
        // recording.
        if (!isCameraConnected() || isRecording()) {
            return;
        }
        List<Size> previewSizeList = getSupportedPreviewSizeList();
        boolean isSupport = false;
        for (int i = 0; i < previewSizeList.size(); i++) {
            Size size = previewSizeList.get(i);
            if (size.width == width && size.height == height) {
                isSupport = true;
                break;
            }
        }
        if (isSupport) {
            previewWidth = width;
            previewHeight = height;
            this.previewFps = previewFps;
            if (rendererHolder != null) {
                rendererHolder.resize(width, height);
            }
            if (virtualDisplay != null) {
                virtualDisplay.resize(previewWidth, previewHeight, DisplayMetrics.DENSITY_XHIGH);
            }
            // The Bundle carries size and fps. obj is the renderer surface that handleResize uses
            // when no preview display was set.
            Message message = new Message();
            message.what = CameraServer.MSG_CAMERA_RESIZE;
            message.obj = rendererHolder.getSurface();
            Bundle bundle = new Bundle();
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putInt("fps", previewFps);
            message.setData(bundle);
            sendMessage(message);
        } else {
            LogUtil.e("CameraServer", "resize# set preview size not supported width = " + width + " height = " + height);
        }
    }

    public void open() {
        LogUtil.i("CameraServer", "connect:");
        if (cameraThread == null) {
            LogUtil.w("CameraServer", "CameraThread is null");
            return;
        }
        // If the camera is already open, only onOpened is sent again, which also reaches callbacks
        // registered since the first open. Otherwise handleOpen runs on the camera thread and
        // sends the notice itself.
        if (!cameraThread.isOpened()) {
            sendMessage(obtainMessage(MSG_OPEN));
        } else {
            LogUtil.i("CameraServer", "already connected, just call callback");
            notifyCameraOpened();
        }
    }

    public void connect() {
        LogUtil.i("CameraServer", "connect:");
        // When already previewing, only onConnected is sent again. Otherwise the current requested
        // size, fps and fov go in the bundle, with the renderer surface as obj. handleStartPreview
        // answers with onConnected, or with onError when the camera is absent or the size can't be
        // set.
        if (!cameraThread.isPreviewing()) {
            final Bundle bundle = new Bundle();
            bundle.putInt("width", previewWidth);
            bundle.putInt("height", previewHeight);
            bundle.putInt("fps", previewFps);
            bundle.putInt("fov", previewFov);
            final Message message = obtainMessage();
            message.what = MSG_CAMERA_START_PREVIEW;
            message.obj = rendererHolder.getSurface();
            message.setData(bundle);
            sendMessage(message);
        } else {
            LogUtil.i("CameraServer", "already connected, just call callback");
            notifyCameraConnected();
        }
    }

    public void disconnect() {
        LogUtil.i("CameraServer", "disconnect:");
        // The recording stop is only queued, but the preview is stopped directly on the calling
        // thread. The queued stop therefore runs after the preview has already stopped, and
        // onDisconnected reaches listeners before this method returns.
        stopRecording();
        setOnAutoFocusListener(null);
        if (cameraThread != null && cameraThread.isPreviewing()) {
            cameraThread.handleStopPreview();
        }
    }

    public void close() {
        LogUtil.i("CameraServer", "close:");
        // Record listeners are cleared before the stop is queued, so a close sends them no
        // onRecordStopped.
        clearRecordCallback();
        stopRecording();
        setOnAutoFocusListener(null);
        synchronized (cameraThread.serverLock) {
            // Queued in order on the camera looper: drop the format-7 stream, stop the preview
            // (which also tears down every frame dispatcher), then run handleClose.
            setOnFrameCallback(null, 7);
            clearRecordCallback();
            sendEmptyMessage(MSG_CAMERA_STOP_PREVIEW);
            sendEmptyMessage(MSG_CAMERA_CLOSE);
            try {
                LogUtil.i("CameraServer", "close: wait...");
                // wait releases serverLock, which lets handleClose take it and call notifyAll.
                // After 1500 ms, close goes on regardless.
                cameraThread.serverLock.wait(1500);
                LogUtil.i("CameraServer", "close: end");
            } catch (final InterruptedException e) {
                Log.w("CameraServer", e);
            } finally {
                // Runs whether handleClose answered in time or not. From here on, callbacks is
                // empty, so every notifyCameraXxx method tells no one until a new select.
                killCallback();
            }
        }
    }

    /**
     * Message codes for handleMessage. START_PREVIEW and RESIZE carry a Bundle plus a Surface obj.
     * SET_FRAME_CALLBACK has the pixel format in arg1 and the listener in obj. START_CAPTURE and
     * SAVE_STILL_PICTURE have width and height in arg1/arg2, with a callback or a path in obj.
     * UPDATE_MEDIA has the path in obj and 0 for an image or 1 for a video in arg1.
     */
    private static final int MSG_OPEN = 0;
    private static final int MSG_CAMERA_CLOSE = 1;
    private static final int MSG_CAMERA_START_PREVIEW = 2;
    private static final int MSG_CAMERA_STOP_PREVIEW = 3;
    private static final int MSG_CAPTURE_STILL = 4;
    private static final int MSG_CAMERA_START_RECORD = 5;
    private static final int MSG_CAMERA_STOP_RECORD = 7;
    private static final int MSG_CAMERA_PAUSE_RECORD = 6;
    private static final int MSG_CAMERA_RESET_RECORD = 8;
    private static final int MSG_CAMERA_UPDATE_MEDIA = 9;
    private static final int MSG_RELEASE = 10;
    private static final int MSG_CAMERA_RESIZE = 11;
    private static final int MSG_SET_FRAME_CALLBACK = 12;
    private static final int MSG_START_CAPTURE = 13;
    private static final int MSG_SAVE_STILL_PICTURE = 14;
    private static final int MSG_SET_PREVIEW_DISPLAY = 15;
    private static final int MSG_START_CAF = 16;

    /**
     * 相机服务连接状态
     *
     * @return true 已连接
     */
    public boolean isCameraOpened() {
        return cameraThread != null && cameraThread.isOpened();
    }

    /**
     * 相机是否已连接
     *
     * @return true 已连接
     */
    public boolean isCameraConnected() {
        // Connected means opened and previewing. handleStopPreview clears previewing; handleClose
        // clears both flags.
        return cameraThread != null && cameraThread.isOpened() && cameraThread.isPreviewing();
    }

    /**
     * 相机是否正在录制
     *
     * @return true 正在录制
     */
    public boolean isRecording() {
        // The recording flag is set only once handleStartRecording has started the encoder, so
        // this stays false while a start message is still queued. It drops back on a stop, on the
        // STOPPED status, or on a failed start.
        return cameraThread != null && cameraThread.isRecording2();
    }

    /**
     * 相机渲染Display id
     *
     * @return
     */
    public int getRenderDisplayId() {
        // -1 once release() has dropped the display, or while the display has no Display object.
        if (virtualDisplay != null && virtualDisplay.getDisplay() != null) {
            return virtualDisplay.getDisplay().getDisplayId();
        } else {
            return -1;
        }
    }

    public void setRenderSurface(Surface surface) {
        LogUtil.i("CameraServer", "setRenderSurface: surface=" + surface);
        if (virtualDisplay != null) {
            try {
                // A null surface detaches the display output; errors from the platform are only
                // printed.
                virtualDisplay.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addSurface(int id, Surface surface, boolean isRecordable) {
        LogUtil.i("CameraServer", "addSurface:id=" + id + ",surface=" + surface);
        if (rendererHolder != null) {
            // The id is the key removeSurface uses. isRecordable is also passed as true for the
            // encoder surface added during recording.
            rendererHolder.addSurface(id, surface, isRecordable);
        }
    }

    public void removeSurface(int id) {
        LogUtil.i("CameraServer", "removeSurface:id=" + id);
        if (rendererHolder != null) {
            rendererHolder.removeSurface(id);
        }
    }

    /**
     * 设置预览相机界面
     *
     * @param display 绘制相机界面使用的SurfaceView
     */
    public void setPreivewDisplay(Surface display) {
        LogUtil.i("CameraServer", "setDisplaySurface=" + display);
        // setPreviewSurface ignores null, so a chosen display stays until handleStopPreview or
        // handleClose clears it. While it is set, handleStartPreview and handleResize use it
        // instead of the renderer surface.
        sendMessage(obtainMessage(MSG_SET_PREVIEW_DISPLAY, display));
    }

    /**
     * 开始录制视频
     */
    public void startRecording() {
        // A second start that gets past this check still ends in handleStartRecording, which
        // returns while recordClient is non-null.
        if (!isRecording()) {
            sendEmptyMessage(MSG_CAMERA_START_RECORD);
        }
    }

    /**
     * 停止录制视频
     */
    public void stopRecording() {
        // Only queued when the recording flag is already true, so a stop issued while a start
        // message is still pending is dropped.
        if (isRecording()) {
            sendEmptyMessage(MSG_CAMERA_STOP_RECORD);
        }
    }

    public void pauseRecording() {
        if (isRecording()) {
            sendEmptyMessage(MSG_CAMERA_PAUSE_RECORD);
        }
    }

    public void reStartRecording() {
        // Sends MSG_CAMERA_RESET_RECORD, which handleResumeRecording turns into resumeRecord; the
        // recorder listener then reports onRecordResume.
        if (isRecording()) {
            sendEmptyMessage(MSG_CAMERA_RESET_RECORD);
        }
    }

    /**
     * 截取渲染画面
     *
     * @param picturePath 图片保存地址
     */
    public void captureScreen(String picturePath) {
        // Runs synchronously on the caller's thread from the rendered image, with no takingPicture
        // guard and no shutter sound. The parent folder is created first so the file can be
        // written.
        if (TextUtils.isEmpty(picturePath)) {
            LogUtil.e("CameraServer", "captureStill path is null");
            return;
        }
            FileUtil.createDirectory(new File(picturePath).getParentFile());
        try {
            if (rendererHolder != null) {
                rendererHolder.captureStill(picturePath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void captureStill(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            LogUtil.e("CameraServer", "takePicture picturePath is null");
            return;
        }
        // Refused during recording. Only one capture runs at a time, through takingPicture.
        if (isRecording()) {
            LogUtil.e("CameraServer", "takePicture when video recoding");
            return;
        }
        if (takingPicture) {
            LogUtil.w("CameraServer", "takePicture in progress");
            return;
        }
        takingPicture = true;
        // Two messages in FIFO order: the shutter sound first, then saveStillPicture. The second
        // carries the preview size as of this call, which is used to decode the NV21 frame.
        sendMessage(obtainMessage(MSG_CAPTURE_STILL));
        sendMessage(obtainMessage(MSG_SAVE_STILL_PICTURE,
                previewWidth, previewHeight, picturePath));
    }

    /**
     * 拍照
     *
     * @param pictureCallback 拍照状态回调
     */
    public void takePicture(IUVCServicePictureCallback pictureCallback) {
        // Unlike captureStill, this is allowed while recording; the frame reaches the client
        // through shared memory instead of a file.
        if (pictureCallback == null) {
            LogUtil.e("CameraServer", "takePicture pictureCallback is null");
            return;
        }
        if (takingPicture) {
            LogUtil.w("CameraServer", "takePicture in progress");
            return;
        }
        takingPicture = true;
        sendMessage(obtainMessage(MSG_CAPTURE_STILL));
        // startCapture receives the width and height as of this call, and sizes its capture region
        // from them.
        sendMessage(obtainMessage(MSG_START_CAPTURE,
                previewWidth, previewHeight, pictureCallback));
    }

    /**
     * Frame sink given to UVCCamera for one pixel format. onFrame copies each frame into a byte
     * array, reusing a pooled one when the lengths match, and hands it to the dispatcher, which
     * gives it back through returnBuffer once written. The pool's capacity (30 for format 10,
     * otherwise 2) caps how many arrays are kept, and offer drops any extra ones.
     */
    static class FrameQueueCallback implements IFrameCallback {
        FrameDispatcher dispatcher;
        ArrayBlockingQueue<byte[]> frameBuffers;
        boolean stopped = false;

        FrameQueueCallback(FrameDispatcher dispatcher, int maxCapacity) {
            this.dispatcher = dispatcher;
            frameBuffers = new ArrayBlockingQueue<>(maxCapacity);
        }

        /**
         * Synchronized with stop(), so no frame is copied after stop has run.
         */
        @Override
        public synchronized void onFrame(ByteBuffer frame) {
            if (stopped) {
                return;
            }
            try {
                // The copy consumes the ByteBuffer. A change in length, as after a new preview
                // size, gets a fresh array, and the pooled array that didn't fit is dropped.
                int size = frame.remaining();
                byte[] buffer = frameBuffers.poll();
                if (buffer == null || buffer.length != size) {
                    buffer = new byte[size];
                }
                frame.get(buffer);
                dispatcher.dispatchFrame(buffer);
            } catch (Exception ex) {
                LogUtil.e("CameraServer", ex);
            }
        }

        synchronized void returnBuffer(byte[] buffer) {
            frameBuffers.offer(buffer);
        }

        synchronized void stop() {
            stopped = true;
            frameBuffers.clear();
        }

        @Override
        protected void finalize() throws Throwable {
            frameBuffers.clear();
            dispatcher = null;
            super.finalize();
        }
    }

    /**
     * Per-pixel-format fan-out to one remote listener, on its own HandlerThread at video priority.
     * dispatchFrame posts each frame with a 10 ms delay. The task writes the whole frame at offset
     * 0 of one shared-memory region, returns the array to the queue, then calls
     * onFrameAvailable(0, length). Every frame overwrites the previous one, so the client reads
     * between notifications. setListener and setBuffer both run before the camera gets the queue.
     */
    static class FrameDispatcher {
        IUVCServiceOnFrameAvailable frameListener;
        int pixelFormat;
        SharedMemoryController sharedMemory;
        int frameSize = 0;
        boolean running = false;
        private FrameQueueCallback frameQueue;
        private Handler handler;
        /**
         * Numbers the dispatch threads UVCFrameDispatcher-1, -2 and so on across the whole
         * process.
         */
        static final AtomicInteger threadCounter = new AtomicInteger(1);

        FrameDispatcher() {
            super();
            HandlerThread dispatchThread = new HandlerThread("UVCFrameDispatcher-"
                    + threadCounter.getAndIncrement(),
                    Process.THREAD_PRIORITY_VIDEO);
            dispatchThread.start();
            handler = new Handler(dispatchThread.getLooper());
            running = true;
        }

        void setBuffer(SharedMemoryController buffer, int size) {
            this.sharedMemory = buffer;
            this.frameSize = size;
        }

        void setListener(IUVCServiceOnFrameAvailable listener, int pixelFormat) {
            this.pixelFormat = pixelFormat;
            this.frameListener = listener;
            // The queue is created here, so getFrameQueue returns null until setListener has run.
            this.frameQueue = new FrameQueueCallback(this,
                    pixelFormat == 10 ? 30 : 2);
        }

        synchronized FrameQueueCallback getFrameQueue() {
            return frameQueue;
        }

        synchronized void dispatchFrame(final byte[] frame) {
            if (!running) {
                return;
            }
            // Posted with a 10 ms delay. The task checks running again because stop() may have
            // come in between.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!running) {
                        return;
                    }
                    boolean success = false;
                    try {
                        if (sharedMemory != null) {
                            // When there is no region or the write fails, the notification is
                            // skipped, but the array is always handed back in finally.
                            sharedMemory.write(frame, 0, 0, frame.length);
                            success = true;
                        }
                    } catch (IOException e) {
                    } catch (Exception ex) {
                        LogUtil.e("CameraServer", ex);
                    } finally {
                        if (frameQueue != null) {
                            frameQueue.returnBuffer(frame);
                        }
                    }
                    if (!success) {
                        return;
                    }
                    // Checked again after the write, so no notification goes out once stop() has
                    // begun.
                    if (!running) {
                        return;
                    }
                    try {
                        IUVCServiceOnFrameAvailable listener = frameListener;
                        if (listener != null) {
                            // The client gets the offset, always 0, and the byte count of this
                            // frame.
                            listener.onFrameAvailable(0, frame.length);
                        }
                    } catch (RemoteException ex) {
                    }
                }
            }, 10L);
        }

        synchronized void stop() {
            // running turns false at once, so dispatchFrame stops posting. The cleanup is posted
            // to the dispatch thread so it cannot overlap a frame task there. It stops the queue,
            // drops frame tasks still waiting out their 10 ms, quits the looper once queued work
            // ends, closes the region and drops the listener.
            running = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (frameQueue != null) {
                        frameQueue.stop();
                    }
                    handler.removeCallbacksAndMessages(null);
                    handler.getLooper().quitSafely();
                    if (sharedMemory != null) {
                        sharedMemory.close();
                    }
                    frameListener = null;
                }
            });
        }
    }

    /**
     * 设置相机各分辨率流的回调
     * @param callback 回调
     * @param pixelFormat 像素格式
     */
    public void setOnFrameCallback(IUVCServiceOnFrameAvailable callback, int pixelFormat) {
        // Queued to the camera thread. Null unregisters that format's stream. Otherwise a
        // dispatcher and a shared region are built, and onFrameCreated hands the descriptor to the
        // client. This needs an open camera, and the region size comes from the last preview size
        // actually applied.
        sendMessage(obtainMessage(MSG_SET_FRAME_CALLBACK, pixelFormat, 0, callback));
    }

    /**
     * 设置自动对焦的回调
     * @param autoFocusCallback 回调
     * @return 是否设置成功
     */
    public boolean setOnAutoFocusListener(IUVCServicesAutoFocusCallback autoFocusCallback) {
        // Returns false whatever is passed; close and disconnect call it with null.
        return false;
    }

    /**
     * 获取相机当前的预览大小
     * @return {@link Size}
     */
    public Size getPreviewSize() {
        // Asks the camera for its current size; null when no camera is open.
        return cameraThread.getPreviewSize2();
    }

    /**
     * 获取相机支持的预览大小列表
     * @return {@link Size}
     */
    public List<Size> getSupportedPreviewSizeList() {
        // Null when no camera is open; otherwise the sizes parsed from the camera's JSON, which
        // may be an empty list.
        return cameraThread.getSupportedSizes();
    }

    /**
     * 获取相机的能力
     * @return {@link CameraCapability}
     */
    public CameraCapability getCameraCapability() {
        // This getter and the controls below call CameraThread directly on the caller's thread,
        // not through messages. They return -401 when there is no CameraThread, and CameraThread
        // also returns -401 when no camera is open.
        if (cameraThread == null) {
            return null;
        }
        return cameraThread.getCameraCapability2();
    }

    /**
     * 设置自动曝光
     * @param exposureData
     * @return 是否正常设置
     */
    public int setAutoExposure(CameraAeData exposureData) {
        // Skipped with 0 when CameraAeData.compareTo against the last config applied returns 1.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setAutoExposure2(exposureData);
    }

    /**
     * 设置连续自动对焦
     * @param afData
     * @return
     */
    public int setConfigCaf(CameraAfData afData) {
        // Shares the cached afConfig with startSaf, so either call can make the other skip with 0.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setConfigCaf2(afData);
    }

    /**
     * 获取自动曝光的配置
     * @return {@link CameraAeData}
     */
    public CameraAeData getAutoExposure() {
        if (cameraThread == null) {
            return  null;
        }
        return cameraThread.getAutoExposure2();
    }

    /**
     * 开启SAF对焦
     * @param afData
     * @return
     */
    public int startSaf(CameraAfData afData) {
        // With data whose compareTo against the last CAF or SAF config returns 1, this returns 0
        // without reaching the camera.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.startSaf2(afData);
    }

    /**
     * 开启连续自动对焦
     * @return
     */
    public int startCaf() {
        // No cache: every call reaches the camera.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.startCaf2();
    }

    /**
     * 关闭连续自动对焦
     * @return
     */
    public int stopCaf() {
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.stopCaf2();
    }

    /**
     * 停止自动对焦
     * @return
     */
    public int stopAf() {
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.stopAf2();
    }

    /**
     * 获取频闪
     *
     * @return 频闪值
     */
    public int getAntibanding() {
        // Blocks up to 1000 ms for the camera's answer; returns -405 on timeout.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.getAntibanding2();
    }

    /**
     * 设置ROI
     * @return
     */
    public int setRoi(CameraRoi roi) {
        // Skipped with 0 when compareTo against the last ROI returns 1.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setRoi2(roi);
    }

    /**
     * 获取Roi
     * @return
     */
    public CameraRoi getRoi() {
        // Blocks up to 1000 ms; null on timeout as well as when no camera is open.
        if (cameraThread == null) {
            return  null;
        }
        return cameraThread.getRoi2();
    }

    /**
     * 设置频闪
     *
     * @param antibanding 频闪值
     * @return
     */
    public int setAntibanding(int antibanding) {
        // Skipped when equal to the last value sent. The cache starts at 0, so a first request for
        // 0 returns 0 without a camera call.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setAntibanding2(antibanding);
    }

    /**
     * 获取自动曝光
     *
     * @return
     */
    public int getAe() {
        // Blocks up to 1000 ms; returns -405 on timeout.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.getAe2();
    }

    /**
     * 设置自动曝光
     *
     * @return
     */
    public int setAe(int value) {
        // Same cache rule as setAntibanding, starting at 0.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setAe2(value);
    }

    /**
     * 获取自动曝光锁定
     *
     * @return
     */
    public int getAeLock() {
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.getAeLock2();
    }

    /**
     * 设置自动曝光锁定
     *
     * @return
     */
    public int setAeLock(int value) {
        // Cached like setAe, so repeating the last value, or 0 at first, skips the camera.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setAeLock2(value);
    }

    /**
     * 获取自动对焦锁定
     *
     * @return
     */
    public int getAfLock() {
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.getAfLock2();
    }

    /**
     * 设置自动对焦锁定
     *
     * @return
     */
    public int setAfLock(int value) {
        // Same cache rule: repeating the last value, or 0 at first, returns 0.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setAfLock2(value);
    }

    /**
     * 获取自动EV 补偿
     *
     * @return
     */
   public int getEvBias() {
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.getEvBias2();
    }

    /**
     * 设置EV 补偿
     *
     * @return
     */
    public int setEvBias(int value) {
        // Clamped to -3..3 first, so 5 becomes 3 and -7 becomes -3. The clamped value is compared
        // with the last one sent, which starts at 0.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setEvBias2(value);
    }

    /**
     * 设置EC
     *
     * @return
     */
    public int setEc(int value) {
        // No cache: every call reaches the camera.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setEc2(value);
    }

    /**
     * 获取Ec
     *
     * @return
     */
    public int getEc() {
        // Blocks up to 1000 ms; returns -405 on timeout.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.getEc2();
    }


    /**
     * 设置Fov
     *
     * @return
     */
    public int setFov(int fov) {
        // Drops any queued MSG_START_CAF before the change. It doesn't touch previewFov, which
        // connect() sends again.
        if (cameraThread == null) {
            return  -401;
        }
        return cameraThread.setFov2(fov);
    }

    /**
     * 获取 Exif
     *
     * @return
     */
    public CameraExif getExif() {
        if (cameraThread == null) {
            return  null;
        }
        return cameraThread.getExif2();
    }

    /**
     * 设置录像地址
     *
     * @return
     */
    public int setVideoPath(String videoPath) {
        // Returns 0 even when no camera is open, in which case the path is not stored. The path
        // serves the next recording only; handleStopRecording clears it afterwards.
        if (cameraThread == null) {
            return  -401;
        }
        cameraThread.setVideoPath2(videoPath);
        return 0;
    }

    /**
     * 设置录像参数
     *
     * @return
     */
    public int setRecordParameter(RecordParameter recordParameter) {
        // Returns 0 even when the camera is closed or the value is null, both of which leave the
        // stored parameter unchanged. A parameter whose compareTo against the stored one returns 1
        // is also skipped.
        if (cameraThread == null) {
            return  -401;
        }
        cameraThread.setRecordParameter2(recordParameter);
        return 0;
    }

    /**
     * 获取录像参数
     *
     * @return
     */
   public RecordParameter getRecordParameter() {
        // With a camera open and nothing set, this builds a default from the applied preview size.
        if (cameraThread == null) {
            return  null;
        }
        return cameraThread.getRecordParameter2();
    }

    //连接相机成功
    private void notifyCameraOpened() {
        // Each broadcast pairs beginBroadcast with finishBroadcast. A failing client is logged and
        // the loop goes on. The outer catch also covers beginBroadcast, which throws if a
        // broadcast is already running on this list.
        if (callbacks == null) {
            LogUtil.w("CameraServer", "processOnCameraOpened uvc callback is null");
            return;
        }
        LogUtil.d("CameraServer", "processOnCameraOpened: count = " + callbacks.getRegisteredCallbackCount());
        int n;
        try {
            n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    callbacks.getBroadcastItem(i).onOpened();
                } catch (final Exception e) {
                    LogUtil.e("CameraServer", "failed to call IOverlayCallback#onOpened");
                }
            }
            callbacks.finishBroadcast();
        } catch (Exception e) {
            LogUtil.w("CameraServer", e);
        }
    }

    //接受到相机预览的宽高时触发
    private void notifyCameraConnected() {
        // Sent after handleStartPreview starts the camera, or by connect() when the preview is
        // already running.
        if (callbacks == null) {
            LogUtil.w("CameraServer", "processOnCameraStartPreview uvc callback is null");
            return;
        }
        LogUtil.i("CameraServer", "processOnCameraStartPreview: count=" + callbacks.getRegisteredCallbackCount());
        try {
            int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    callbacks.getBroadcastItem(i).onConnected();
                } catch (final Exception e) {
                    LogUtil.e("CameraServer", "failed to call processOnCameraStartPreview#onConnected");
                }
            }
            callbacks.finishBroadcast();
        } catch (Exception e) {
            LogUtil.w("CameraServer", e);
        }
    }

    //连接异常断开相机通知
    private void notifyCameraDisconnected() {
        // Sent only when handleStopPreview found the preview running.
        if (callbacks == null) {
            return;
        }
        LogUtil.i("CameraServer", "processOnCameraStopPreview: count=" + callbacks.getRegisteredCallbackCount());
        final int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onDisconnected();
            } catch (final Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnCameraStopPreview#onDisConnected");
            }
        }
        if (callbacks != null) {
            callbacks.finishBroadcast();
        }
    }

    //相机断开时触发
    private void notifyCameraClosed() {
        // Sent only by handleClose, and only when a camera object existed to destroy.
        if (callbacks == null) {
            return;
        }
        LogUtil.i("CameraServer", "processOnCameraClosed: count=" + callbacks.getRegisteredCallbackCount());
        final int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                if (callbacks.getBroadcastItem(i) != null) {
                    callbacks.getBroadcastItem(i).onClosed();
                }
            } catch (Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnCameraClosed#onClosed");
            }
        }
        callbacks.finishBroadcast();
    }

    //相机异常时触发errorCode是对应的异常码
    private void notifyCameraError(int errorCode) {
        // errorCode is -402 when start preview found no camera, and -403 when no preview size
        // could be applied.
        if (callbacks == null) {
            LogUtil.w("CameraServer", "processOnCameraError uvc callback is null");
            return;
        }
        LogUtil.i("CameraServer", "processOnCameraError: count=" + callbacks.getRegisteredCallbackCount());
        final int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onError(errorCode);
            } catch (final Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnCameraError#onError");
            }
        }
        callbacks.finishBroadcast();
    }

    //硬件录像开始
    private void notifyRecordStart() {
        // Fired on the first RECORDING status that follows STARTED.
        if (recordCallbacks == null) {
            LogUtil.w("CameraServer", "processOnRecordStart uvc callback is null");
            return;
        }
        LogUtil.i("CameraServer", "processOnRecordStart:");
        try {
            int n = recordCallbacks.beginBroadcast();
            LogUtil.i("CameraServer", "processOnRecordStart count:" + n);
            for (int i = 0; i < n; i++) {
                try {
                    recordCallbacks.getBroadcastItem(i).onRecordPrepared();
                } catch (final Exception e) {
                    LogUtil.e("CameraServer", "failed to call processOnRecordStart#onRecordPrepared");
                }
            }
            recordCallbacks.finishBroadcast();
        } catch (Exception e) {
            LogUtil.w("CameraServer", e);
        }
    }

    //硬件录制结束
    private void notifyRecordStop() {
        // After the stop notice, every record listener is unregistered, so the next recording
        // needs fresh registrations.
        if (recordCallbacks == null) {
            LogUtil.w("CameraServer", "processOnRecordStop uvc callback is null");
            return;
        }
        LogUtil.i("CameraServer", "processOnRecordStop:");
        int n = recordCallbacks.beginBroadcast();
        LogUtil.i("CameraServer", "processOnRecordStop count:" + n);
        for (int i = 0; i < n; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordStopped();
            } catch (final Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnRecordStop#onDisConnected");
            }
        }
        recordCallbacks.finishBroadcast();
        clearRecordCallback();
    }

    //硬件录像出现异常时返回异常码
    private void notifyRecordError(int errorCode) {
        // handleStartRecording sends -10605 here. Listeners are cleared afterwards, as after a
        // stop.
        if (recordCallbacks == null) {
            LogUtil.w("CameraServer", "processOnRecordError uvc callback is null");
            return;
        }
        LogUtil.i("CameraServer", "processOnRecordError: code = " + errorCode);
        int n = recordCallbacks.beginBroadcast();
        LogUtil.i("CameraServer", "processOnRecordError count:" + n);
        for (int i = 0; i < n; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordError(errorCode);
            } catch (final Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnRecordStop#onRecordError code = " + errorCode);
            }
        }
        recordCallbacks.finishBroadcast();
        clearRecordCallback();
    }

    //硬件录像暂停时
    private void notifyRecordPause() {
        // Fired when the recorder reports PAUSED.
        if (recordCallbacks == null) {
            LogUtil.w("CameraServer", "processOnRecordPause uvc callback is null");
            return;
        }
        int n = recordCallbacks.beginBroadcast();
        LogUtil.i("CameraServer", "processOnRecordPause count:" + n);
        for (int i = 0; i < n; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordPaused();
            } catch (final Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnRecordPause#onDisConnected");
            }
        }
        recordCallbacks.finishBroadcast();
    }

    //硬件录像继续录制时
    private void notifyRecordResume() {
        // Fired on a RECORDING status that follows RESUMED.
        if (recordCallbacks == null) {
            LogUtil.w("CameraServer", "processOnRecordResume uvc callback is null");
            return;
        }
        LogUtil.i("CameraServer", "processOnRecordStop:");
        int n = recordCallbacks.beginBroadcast();
        LogUtil.i("CameraServer", "processOnRecordStop count:" + n);
        for (int i = 0; i < n; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordResume();
            } catch (final Exception e) {
                LogUtil.e("CameraServer", "failed to call processOnRecordResume#onDisConnected");
            }
        }
        recordCallbacks.finishBroadcast();
    }

    //创建共享内存
    private void notifyAudioCreated(SharedMemoryDescriptor descriptor, int bufferSize) {
        // Hands the audio shared-memory descriptor and its size to every audio listener when the
        // recorder sets up audio.
        LogUtil.i("CameraServer", "processOnRecordAudioCreated:");
        int n = audioCallbacks.beginBroadcast();
        LogUtil.i("CameraServer", "processOnRecordAudioCreated count:" + n);
        for (int i = 0; i < n; i++) {
            try {
                audioCallbacks.getBroadcastItem(i).onAudioDataCreate(descriptor, bufferSize);
            } catch (final Exception e) {
                Log.e("CameraServer", "failed to call processOnRecordAudioCreated ", e);
            }
        }
        audioCallbacks.finishBroadcast();

    }

    //当音频数据写入内存的回调
    private void notifyAudioAvailable(int bufferSize) {
        // Called for each audio block after it is written at offset 0. An exception from one
        // listener ends the loop for the rest of that block, and finally always closes the
        // broadcast.
        try {
            int n = audioCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                audioCallbacks.getBroadcastItem(i).onAudioDataAvailable(bufferSize);
            }
        } catch (final Exception e) {
            Log.e("CameraServer", "failed to call processOnRecordAudioAvailable ", e);
        } finally {
            audioCallbacks.finishBroadcast();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on CameraThread's looper, so the handle methods called here run one after another,
        // never at the same time.
        final CameraThread thread = cameraThread;
        if (thread == null) {
            LogUtil.i("CameraServer", "handleMessage thread is null");
            return;
        }
        switch (msg.what) {
            case MSG_OPEN:
                thread.handleOpen();
                // Drops any further queued MSG_OPEN, so several open() calls made before the first
                // is handled open the camera once.
                removeMessages(MSG_OPEN);
                break;
            case MSG_CAMERA_CLOSE:
                thread.handleClose();
                break;
            case MSG_CAMERA_START_PREVIEW: {
                Bundle bundle = msg.getData();
                thread.handleStartPreview(bundle.getInt("width"), bundle.getInt("height"),
                        bundle.getInt("fps"), bundle.getInt("fov",0), (Surface) msg.obj);
                break;
            }
            case MSG_CAMERA_START_RECORD:
                thread.handleStartRecording();
                break;
            case MSG_CAMERA_PAUSE_RECORD:
                thread.handlePauseRecording();
                break;
            case MSG_CAMERA_STOP_RECORD:
                thread.handleStopRecording();
                break;
            case MSG_CAPTURE_STILL:
                // Only plays the shutter sound. The frame itself is taken by the START_CAPTURE or
                // SAVE_STILL_PICTURE message queued right after this one.
                thread.handlePlaySound();
                break;
            case MSG_CAMERA_RESET_RECORD:
                thread.handleResumeRecording();
                break;
            case MSG_CAMERA_STOP_PREVIEW:
                thread.handleStopPreview();
                break;
            case MSG_CAMERA_UPDATE_MEDIA:
                // Posted 100 ms after a recording stops, with arg1 set to 1 for video;
                // saveStillPicture calls handleUpdateMedia directly with 0.
                thread.handleUpdateMedia((String) msg.obj, msg.arg1);
                break;
            case MSG_CAMERA_RESIZE: {
                Bundle bundle = msg.getData();
                thread.handleResize(bundle.getInt("width"), bundle.getInt("height"),
                        bundle.getInt("fps"), (Surface) msg.obj);
                break;
            }
            case MSG_SET_FRAME_CALLBACK: {
                int format = msg.arg1;
                thread.handleSetFrameCallback((IUVCServiceOnFrameAvailable) msg.obj, format);
                break;
            }
            case MSG_START_CAPTURE: {
                int width = msg.arg1;
                int height = msg.arg2;
                thread.startCapture(width, height, (IUVCServicePictureCallback) msg.obj);
                break;
            }
            case MSG_RELEASE: {
                thread.handleRelease();
                break;
            }
            case MSG_SAVE_STILL_PICTURE: {
                int width = msg.arg1;
                int height = msg.arg2;
                thread.saveStillPicture(width, height, (String) msg.obj);
                break;
            }
            case MSG_SET_PREVIEW_DISPLAY: {
                Surface display = (Surface) msg.obj;
                thread.setPreviewSurface(display);
                break;
            }
            case MSG_START_CAF: {
                thread.startCaf2();
                break;
            }
            default:
                LogUtil.e("CameraServer", "unsupported message:what=" + msg.what);
        }
    }


    /**
     * Owns the UVCCamera and all camera state, and its run() creates the looper that the server
     * posts to. Most handle methods run on that looper, but the control getters and setters, and
     * handleStopPreview when called from disconnect, run on other threads.
     */
    private static final class CameraThread extends Thread {
        /**
         * Static, so shared by every camera thread in the process. resizePending is set after each
         * handleResize restart and makes the next 1920-wide warm-up sleep 300 ms instead of 100.
         */
        private static Size cachedPreviewSize;
        private static boolean resizePending;
        /**
         * callbackLock guards frameCallbacks against the executor's reset task and
         * clearFrameCallbacks. serverLock guards publishing and clearing server, and the
         * close()/handleClose handshake.
         */
        private final Object callbackLock = new Object();
        private final Object serverLock = new Object();
        private final Context context;
        private CameraServer server;
        /**
         * Size, fps and fov last applied to the camera, which can differ from the server's
         * requested values. Frame-region sizes, the recording size and the default bit rate come
         * from these.
         */
        private int previewWidth;
        private int previewHeight;
        private int previewFps = 0;
        /**
         * One FrameDispatcher per pixel format; registering a format again replaces the old one.
         */
        SparseArray<FrameDispatcher> frameCallbacks = new SparseArray<>();
        private USBMonitor.UsbControlBlock usbBlock;
        private int deviceIndex;
        /**
         * Chooses the preview path in handleStartPreview: below 112, the CommandProxy route;
         * otherwise, the call that passes a fov.
         */
        private int productId;
        private boolean opened = false;
        private boolean previewing = false;
        private boolean recording = false;

        private volatile UVCCamera camera;
        private SharedMemoryController captureMemory;
        private SharedMemoryController frameMemory;
        private SoundPool mPool;

        private int previewFov;
        private String videoPath;
        private RecordParameter recordParameter;
        /**
         * Last status reported by the recorder listener; whether RECORDING counts as a start or a
         * resume depends on it.
         */
        private RecordController.Status recordStatus;
        /**
         * Last values sent to the camera, kept so that an identical request returns 0 without a
         * camera call; the int ones start at 0.
         */
        private CameraAeData aeConfig;
        private CameraAfData afConfig;
        private int antibanding;
        private CameraRoi roi;
        private int aeValue;
        private int aeLock;
        private int afLock;
        private int evBias;
        private int shutterSoundId;
        private Surface previewSurface;
        /**
         * Renderer id of the encoder surface while recording, -1 otherwise; only positive ids are
         * ever removed.
         */
        private int recordSurfaceId;

        private CameraThread(Context context,
                             USBMonitor.UsbControlBlock ctrlBlock, int deviceIndex) {
            super("CameraThread");
            LogUtil.i("CameraThread", "Constructor:");
            this.context = context;
            this.usbBlock = ctrlBlock;
            this.deviceIndex = deviceIndex;
            // Loaded on the thread that calls createServer, before run() starts.
            loadShutterSound(context);
            productId = ctrlBlock.getProductId();
        }

        private CameraServer getServer() {
            LogUtil.i("CameraThread", "getHandler:");
            // Waits once, up to 3000 ms; run() calls notifyAll after publishing server.
            synchronized (serverLock) {
                if (server == null) {
                    try {
                        serverLock.wait(3000L);
                    } catch (final InterruptedException e) {
                        LogUtil.e("CameraThread", e);
                    }
                }
            }
            return server;
        }

        private boolean isOpened() {
            return opened;
        }

        private boolean isPreviewing() {
            return previewing;
        }

        private boolean isRecording2() {
            return recording;
        }

        private void handleOpen() {
            LogUtil.i("CameraThread", "handleOpen:");
            // A second open first closes the current camera, so callbacks see onClosed and then
            // onOpened.
            if (opened) {
                handleClose();
            }
            camera = new UVCCamera();
            // opened is set only after open returns, so an exception here leaves it false.
            camera.open(usbBlock);
            opened = true;
            LogUtil.d("CameraServer", "supportedSize:" + camera.getSupportedSize());
            if (server != null) {
                server.notifyCameraOpened();
            }
        }

        private void handleClose() {
            LogUtil.i("CameraThread", "handleClose:");
            // Stops an active recording first, ignoring errors, so the encoder surface is off the
            // renderer before the camera goes.
            try {
                handleStopRecording();
            } catch (Exception ex) {
            }
            // Held during teardown, so close() keeps waiting until the notifyAll below.
            synchronized (serverLock) {
                if (server != null) {
                    // A capture in flight can't finish once the camera is gone, so the guard is
                    // cleared here.
                    server.takingPicture = false;
                    server.removeMessages(MSG_START_CAF);
                }
                boolean handledCallback = false;
                if (camera != null) {
                    camera.destroy();
                    camera = null;
                    previewSurface = null;
                    handledCallback = true;
                }
                // Frame dispatchers are not stopped here; close() queues stop preview first, and
                // that does it.
                if (frameMemory != null) {
                    frameMemory.close();
                    frameMemory = null;
                }
                if (captureMemory != null) {
                    captureMemory.close();
                    captureMemory = null;
                }
                previewing = false;
                opened = false;
                if (server != null) {
                    // onClosed is sent only when there was a camera to destroy, so a repeated
                    // close stays silent.
                    if (handledCallback) {
                        server.notifyCameraClosed();
                    }
                }
                serverLock.notifyAll();
            }
            LogUtil.i("CameraThread", "handleClose:finished");
        }

        private void clearFrameCallbacks() {
            synchronized (callbackLock) {
                // Unregisters each format from the camera, then stops its dispatcher even if
                // unregistering throws; the map is emptied last.
                for (int i = 0; i < frameCallbacks.size(); i++) {
                    FrameDispatcher d = frameCallbacks.valueAt(i);
                    if (d != null) {
                        try {
                            LogUtil.i("CameraServer", "注销 callback pixelFormat = " + d.pixelFormat);
                            camera.setFrameCallback(null, d.pixelFormat);
                        } finally {
                            d.stop();
                        }
                    }
                }
                frameCallbacks.clear();
            }
        }

        private void setPreviewSurface(Surface display) {
            // Null is ignored, so passing null does not clear a chosen display.
            if (display != null) {
                previewSurface = display;
            }
        }

        private void handleStartPreview(int width, int height, int previewFps, int fov, Surface surface) {
            LogUtil.d("CameraThread","handleStartPreview:pid" + productId);
            // No camera: reports -402, and previewing stays false.
            if (camera == null) {
                if (server != null) {
                    server.notifyCameraError(-402);
                }
                return;
            }
            if (productId < 112) {
                CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(deviceIndex);
                // Without an initialised proxy for this device, the preview doesn't start and no
                // callback is sent.
                if (proxy == null || !proxy.isInit()) {
                    LogUtil.e("not init commandProxy");
                    return;
                }
                // The firmware project name selects which preview call is used below.
                FirmwareInfo info = proxy.syncFirmwareInfo();
                try {
                    LogUtil.i("CameraServer", String.format("preview %dx%d@%dFps", width, height, previewFps));
                    if (productId == 113) {
                        camera.setPreviewSize(width, height, 3, previewFps,fov);
                    } else if (StringUtil.isNotEmpty(info.projectName) && (info.projectName.contains("G26X") || info.projectName.contains("G30") || info.projectName.contains("G40"))) {
                        camera.setPreviewSize(width, height, 3, previewFps);
                    } else {
                        // is513Model means productId 65; only that case checks the CPU for the
                        // warm-up.
                        boolean is513Model = productId == 65;
                        if (is513Model) {
                            String cpuInfo = camera.getDeviceCpuName();
                            boolean resolutionWorkaround = false;
                            for (final String cpu : supportedCpus) {
                                if (cpuInfo.toLowerCase().contains(cpu.toLowerCase())) {
                                    resolutionWorkaround = true;
                                    break;
                                }
                            }
                            if (resolutionWorkaround && width == 1920) {
                                // on matching CPUs, briefly run a 1280x720@30 preview before the 1920 wide one
                                camera.setPreviewSize(1280, 720, 0, 30);
                                // Warm-up: a 1280x720@30 preview with an empty format-7 callback
                                // runs for 100 ms, or 300 ms when a resize happened since the last
                                // warm-up. It is stopped in finally even if the sleep is
                                // interrupted.
                                camera.setFrameCallback(new IFrameCallback() {
                                    @Override
                                    public void onFrame(ByteBuffer frame) {
                                    }
                                }, 7);
                                camera.startPreview();
                                try {
                                    Thread.sleep(resizePending ? 300 : 100);
                                    resizePending = false;
                                } catch (final InterruptedException e) {
                                } finally {
                                    camera.stopPreview();
                                }
                            }
                        }
                        // The requested size is applied after any warm-up.
                        camera.setPreviewSize(width, height, 0, previewFps);
                        // 设置为已缓存的尺寸
                        if (cachedPreviewSize != null) {
                            // cachedPreviewSize, when set, follows the size just applied.
                            cachedPreviewSize.width = width;
                            cachedPreviewSize.height = height;
                        }
                    }
                } catch (final IllegalArgumentException e) {
                    // An IllegalArgumentException from any branch above gets one retry after 100
                    // ms with the plain four-argument call. A second failure reports -403 and
                    // leaves previewing false.
                    try {
                        try {
                            Thread.sleep(100L);
                        } catch (final InterruptedException e1) {
                        }
                        camera.setPreviewSize(width, height, 0, previewFps);
                    } catch (final Exception e2) {
                        if (server != null) {
                            server.notifyCameraError(-403);
                        }
                        return;
                    }
                }
                // Stored only after the size was accepted, so frame regions and recording use the
                // size actually running.
                this.previewWidth = width;
                this.previewHeight = height;
                this.previewFps = previewFps;
                this.previewFov = fov;
                // A display set through setPreivewDisplay takes precedence over the renderer
                // surface from the message.
                if (previewSurface != null) {
                    camera.setPreviewDisplay(previewSurface);
                } else {
                    camera.setPreviewDisplay(surface);
                }
            } else {
                //default fov is 5
                if (fov == 0) {
                    fov = 5;
                }
                // Same single retry after 100 ms; the fields change only after a call succeeds.
                try {
                    camera.setPreviewSize(width, height, 3, previewFps,fov);
                    this.previewWidth = width;
                    this.previewHeight = height;
                    this.previewFps = previewFps;
                    this.previewFov = fov;
                } catch (final IllegalArgumentException e) {
                    try {
                        // retry once after a short delay
                        try {
                            Thread.sleep(100L);
                        } catch (final InterruptedException e1) {
                        }
                        camera.setPreviewSize(width, height, 3, previewFps,fov);
                        this.previewWidth = width;
                        this.previewHeight = height;
                        this.previewFps = previewFps;
                        this.previewFov = fov;
                    } catch (final IllegalArgumentException e1) {
                        LogUtil.w("CameraServer", e1);
                        if (server != null) {
                            server.notifyCameraError(-403);
                        }
                        return;
                    }
                }
                if (previewSurface != null) {
                    camera.setPreviewDisplay(previewSurface);
                } else {
                    camera.setPreviewDisplay(surface);
                }
            }
            // Both branches reach here after the size and display are set; onConnected follows.
            camera.startPreview();
            previewing = true;
            if (server != null) {
                server.notifyCameraConnected();
            }
        }

        private void handleStopPreview() {
            LogUtil.i("CameraThread", "handleStopPreview:");
            // Also called directly by disconnect() on the caller's thread.
            if (server != null) {
                server.takingPicture = false;
                server.removeMessages(MSG_START_CAF);
            }
            // Captured before anything is torn down, so onDisconnected fires only when a preview
            // was running.
            boolean handledCallback = previewing;
            // Streams are unregistered and their dispatchers stopped before stopPreview.
            clearFrameCallbacks();
            if (camera != null) {
                camera.stopPreview();
            }
            // Also closes the static audio region and descriptor shared with recording.
            if (sharedMemoryController != null) {
                sharedMemoryController.close();
                sharedMemoryController = null;
            }
            if (frameMemory != null) {
                frameMemory.close();
                frameMemory = null;
            }
            if (captureMemory != null) {
                captureMemory.close();
                captureMemory = null;
            }
            sharedMemoryDescriptor = null;
            // A display chosen with setPreivewDisplay must be given again before the next preview.
            previewSurface = null;
            previewing = false;
            if (handledCallback) {
                if (server != null) {
                    server.notifyCameraDisconnected();
                }
            }
            LogUtil.i("CameraThread", "handleStopPreview: finish");
        }

        private void handleResize(int width, int height, int previewFps, Surface surface) {
            LogUtil.w("CameraServer", "do resize");
            if (camera != null) {
                boolean resize;
                // Restarts only when the size differs from the camera's current size, or the fps
                // differs from the last applied fps. Example: running 1280x720@30, a request for
                // 1280x720@30 does nothing, while 1920x1080@30 restarts the preview.
                Size size = camera.getPreviewSize();
                resize = size != null && (width != size.width || height != size.height
                        || previewFps != this.previewFps);
                if (resize) {
                    if (server != null) {
                        server.removeMessages(MSG_START_CAF);
                    }
                    camera.stopPreview();
                    try {
                        // On rejection, falls back to the previous size with the new fps. Example:
                        // 1920x1080 rejected while at 1280x720 restarts at 1280x720 and stores
                        // that size. If the fallback also fails, the camera is destroyed and -403
                        // is reported.
                        camera.setPreviewSize(width, height, previewFps);
                    } catch (final IllegalArgumentException e) {
                        try {
                            camera.setPreviewSize(size.width, size.height, previewFps);
                            width = size.width;
                            height = size.height;
                        } catch (final IllegalArgumentException e1) {
                            // unexpectedly #setPreviewSize failed
                            LogUtil.e("CameraServer", e1);
                            camera.destroy();
                            camera = null;
                        }
                    }
                    if (camera == null) {
                        if (server != null) {
                            server.notifyCameraError(-403);
                        }
                        return;
                    }
                    this.previewWidth = width;
                    this.previewHeight = height;
                    this.previewFps = previewFps;
                    if (previewSurface != null) {
                        camera.setPreviewDisplay(previewSurface);
                    } else {
                        camera.setPreviewDisplay(surface);
                    }
                    camera.startPreview();
                    // Marks that a resize happened, for the next 1920-wide warm-up.
                    resizePending = true;
                }
            }
        }

        private void handlePlaySound() {
            LogUtil.i("CameraThread", "handlePlaySound:");
            // Plays once at 0.2 volume on each channel, with no loop, at normal rate.
            mPool.play(shutterSoundId, 0.2f, 0.2f, 0, 0, 1);
        }

        private void handleStartRecording() {
            LogUtil.i("CameraThread", "handleStartRecording:");
            // recordClient is static, so a recording on any server blocks this start.
            if (camera == null || recordClient != null) {
                return;
            }
            // Builds a default parameter from the applied preview when none was set.
            recordParameter = getRecordParameter2();
            try {
                recordClient = new MP4RecordClient();
                LogUtil.i("CameraServer", "RecordParameter:" + recordParameter.toString());
                StreamParam mStreamParam = new StreamParam();
                mStreamParam.mEnCodeType = StreamParam.EnCodeType.SURFACE;
                mStreamParam.mAudioChannel = recordParameter.getAudioChannel();
                mStreamParam.samplingRate = recordParameter.getAudioSampleRate();
                mStreamParam.width = previewWidth;
                mStreamParam.height = previewHeight;
                mStreamParam.frameRate = previewFps;
                mStreamParam.videoBitRate = recordParameter.getVideoBitRate();
                // A bit rate of 0 or less becomes width*height; for example, 1280x720 gives
                // 921,600. The 1,024,000 fallback applies only when that product is 0.
                if (mStreamParam.videoBitRate <= 0) {
                    mStreamParam.videoBitRate = mStreamParam.width * mStreamParam.height;
                }
                if (mStreamParam.videoBitRate == 0) {
                    mStreamParam.videoBitRate = 1024 * 1000;
                }
                // If prepare fails, the listeners get -10605 and no state is kept.
                if (!recordClient.prepare(mStreamParam)) {
                    if (server != null) {
                        server.notifyRecordError(-10605);
                    }
                    LogUtil.e("CameraServer", "Can't prepare recording audio&video parameter!!!");
                    recordClient = null;
                    return;
                }
                // Starting point for the listener's check of start versus resume.
                recordStatus = RecordController.Status.STOPPED;
                // On Android 10 and later with no path set, the file goes to the app's Movies
                // folder, named after the current time in milliseconds.
                if (BuildCheck.isAndroidQ() && TextUtils.isEmpty(videoPath)) {
                    videoPath = GodApplicationHolder.sContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                            .getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
                }
                if (!recording) {
                    MP4RecordClient.AudioCallback audioCallback = new MP4RecordClient.AudioCallback() {
                        // The static audio region is created once at the recorder's buffer size
                        // and reused if it already exists; every init sends its descriptor again.
                        @Override
                        public void init(int bufferSize) {
                            if (sharedMemoryController == null) {
                                // create audio data buffer
                                sharedMemoryController = new SharedMemoryController(context, "camera_frame_audio", bufferSize);
                                sharedMemoryDescriptor = sharedMemoryController.getSharedMemoryDescriptor();
                            }
                            server.notifyAudioCreated(sharedMemoryDescriptor, bufferSize);
                        }

                        // Each block overwrites offset 0, so listeners read it before the next
                        // block arrives. A failed write is printed, and the listeners are still
                        // notified.
                        @Override
                        public void onData(byte[] data, int bufferSize) {
                            if (sharedMemoryController != null) {
                                try {
                                    sharedMemoryController.write(data, 0, 0, bufferSize);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                server.notifyAudioAvailable(bufferSize);
                            }
                        }
                    };
                    recordClient.setAudioCallback(audioCallback);
                }

                // recordStatus holds the previous status. RECORDING after STARTED means
                // onRecordPrepared; after RESUMED, it means onRecordResume. STOPPED resets
                // recording, removes the encoder surface and clears recordClient and the path. The
                // status is saved last, so the next call compares against it.
                recordClient.start(videoPath, new RecordController.Listener() {
                    @Override
                    public void onStatusChange(RecordController.Status status) {
                        LogUtil.i("CameraServer", "Record type:" + status.name());
                        if (status == RecordController.Status.RECORDING) {
                            if (server != null) {
                                if (recordStatus == RecordController.Status.STARTED) {
                                    server.notifyRecordStart();
                                } else if (recordStatus == RecordController.Status.RESUMED) {
                                    if (server != null) {
                                        server.notifyRecordResume();
                                    }
                                }
                            }
                        } else if (status == RecordController.Status.PAUSED) {
                            if (server != null) {
                                server.notifyRecordPause();
                            }
                        } else if (status == RecordController.Status.RESUMED) {
                        } else if (status == RecordController.Status.STARTED) {
                        } else if (status == RecordController.Status.STOPPED) {
                            recording = false;
                            if (recordSurfaceId > 0) {
                                try {
                                    if (server != null) {
                                        server.rendererHolder.removeSurface(recordSurfaceId);
                                    }
                                } catch (Exception e) {
                                    LogUtil.w("CameraServer", e);
                                }
                            }
                            recordSurfaceId = -1;
                            recordClient = null;
                            videoPath = null;
                        }
                        recordStatus = status;
                    }
                });

                LogUtil.i("CameraServer", "onPrepared:encoder");
                // recording becomes true only after start has returned. Then the encoder surface
                // joins the renderer so that rendered frames reach the encoder.
                recording = true;
                Surface surface = recordClient.getEncodeSurface();
                // Id derived from two hash codes; checks on recordSurfaceId > 0 decide whether the
                // surface is later removed.
                recordSurfaceId = Math.abs(hashCode() + surface.hashCode());
                if (server != null) {
                    server.rendererHolder.addSurface(recordSurfaceId, surface, true);
                }
            } catch (Exception e) {
                // Any failure undoes the partial setup (stops the client, removes the surface,
                // clears state) and reports -10605.
                LogUtil.e("CameraServer", "", e);
                if (recordClient != null) {
                    recordClient.stop();
                }
                recording = false;
                if (recordSurfaceId > 0) {
                    try {
                        if (server != null) {
                            server.rendererHolder.removeSurface(recordSurfaceId);
                        }
                    } catch (Exception e2) {
                        LogUtil.w("CameraServer", e2);
                    }
                }
                recordSurfaceId = -1;
                recordClient = null;
                videoPath = null;
                if (server != null) {
                    server.notifyRecordError(-10605);
                }
            }
        }

        private void handleStopRecording() {
            LogUtil.i("CameraThread", "handleStopRecording");
            // Does nothing without a recordClient, so repeated stop calls return quietly.
            if (recordClient != null) {
                recording = false;
                try {
                    // The encoder surface leaves the renderer before the recorder stops.
                    if (recordSurfaceId > 0) {
                        try {
                            if (server != null) {
                                server.rendererHolder.removeSurface(recordSurfaceId);
                            }
                        } catch (Exception ex) {
                            LogUtil.w("CameraServer", ex);
                        }
                    }
                    recordSurfaceId = -1;
                    // The recorder's own path is used for the gallery entry, posted 100 ms later
                    // as MSG_CAMERA_UPDATE_MEDIA with type 1.
                    String videoPath = recordClient.getVideoPath();
                    if (server != null && !TextUtils.isEmpty(videoPath)) {
                        server.sendMessageDelayed(server.obtainMessage(MSG_CAMERA_UPDATE_MEDIA, 1, 0, videoPath), 100L);
                    }
                    recordClient.stop();
                } catch (Exception e) {
                    LogUtil.e("CameraServer", "onPrepared:", e);
                }
                // Closes the static audio region; the next recording creates a new one in
                // AudioCallback.init.
                if (sharedMemoryController != null) {
                    sharedMemoryController.close();
                    sharedMemoryController = null;
                }
                sharedMemoryDescriptor = null;
                // The field set by setVideoPath is cleared, so each recording needs a new path or
                // falls back to the Android 10+ default.
                videoPath = null;
                recordClient = null;
                LogUtil.i("CameraThread", "onStopped:encoder");
                // Listeners are told last, and notifyRecordStop then removes them.
                if (server != null) {
                    server.notifyRecordStop();
                }
            }
        }

        private void handleResumeRecording() {
            LogUtil.i("CameraThread", "handleReStartRecording");
            if (recordClient != null) {
                recordClient.resumeRecord();
            }
        }

        private void handlePauseRecording() {
            LogUtil.i("CameraThread", "handlePrepareRecording");
            if (recordClient != null) {
                recordClient.pauseRecord();
            }
        }

        private void handleUpdateMedia(String path, int type) {
            LogUtil.i("CameraThread", "handleUpdateMedia:path=" + path);
            Context context = this.context;
            // With no context, the thread is released instead.
            if (context != null) {
                insertMedia(context, path, type);
            } else {
                LogUtil.w("CameraServer", "MainActivity already destroyed");
                handleRelease();
            }
        }

        private void insertMedia(Context context, String path, int type) {
            // MediaStore (Android 10+) refuses a file path in the app's own folder, where the
            // recording is then kept; the file stays, only the gallery entry is missing.
            try {
                // Type 0 is a still image, sized from the last applied preview; type 1 is a video;
                // other types are ignored.
                if (type == 0) {
                    insertImageMedia(context, path, previewWidth, previewHeight);
                } else if (type == 1) {
                    insertVideoMedia(context, path);
                }
            } catch (IllegalArgumentException e) {
                LogUtil.w("CameraServer", e);
            }
        }

        private void insertImageMedia(Context context, String path, int width, int height) {
            File file = new File(path);
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = buildImageValues(file, System.currentTimeMillis(), width, height);
            // Adds a MediaStore row, then also asks the media scanner to scan the file.
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        }

        private static ContentValues buildImageValues(File file, long timeStamp, int width, int height) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timeStamp);

            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timeStamp);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, timeStamp);
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            // SIZE is the file length at the moment of insertion.
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);

            return values;
        }

        private void insertVideoMedia(Context context, String path) {
            File file = new File(path);
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = buildVideoValues(file, System.currentTimeMillis());
            // Only the MediaStore row is added; no scanner broadcast is sent here.
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        private static ContentValues buildVideoValues(File file, long timeStamp) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, timeStamp);

            values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timeStamp);
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, timeStamp);
            values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.VideoColumns.SIZE, file.length());

            return values;
        }

        /**
         * 获取相机预览尺寸
         *
         * @return 相机预览尺寸数据
         */
        private Size getPreviewSize2() {
            if (camera == null) {
                return null;
            }
            return camera.getPreviewSize();
        }

        private List<Size> getSupportedSizes() {
            if (camera == null) {
                return null;
            }
            List<Size> sizeList = new ArrayList<>();
            // The camera reports JSON shaped like
            // {"formats":[{"type":…,"size":["1280x720"],"intervals":[["30","15"]]}]}. Formats
            // without size or intervals are skipped.
            final String supportedSize = camera.getSupportedSize();
            if (!TextUtils.isEmpty(supportedSize)) {
                try {
                    final JSONArray jsonFormats = new JSONObject(supportedSize).getJSONArray("formats");
                    final int format_num = jsonFormats.length();
                    for (int i = 0; i < format_num; i++) {
                        final JSONObject jsonFormat = jsonFormats.getJSONObject(i);
                        if (jsonFormat.has("size") && jsonFormat.has("intervals")) {
                            final int type = jsonFormat.getInt("type");
                            int index = 0;
                            parseSizeFormat(jsonFormat, type, index, sizeList);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops parsing, and the sizes parsed so far are returned.
                    e.printStackTrace();
                }
            }
            return sizeList;
        }

        private static void parseSizeFormat(final JSONObject json, final int type,
                                            final int index, List<Size> sizeList) throws JSONException {
            // size[i] pairs with intervals[i]. Example: "1280x720" with ["30","15"] adds
            // Size(type, 0, i, 1280, 720, [30, 15]). A size string that fails to parse ends this
            // format's loop.
            JSONArray sizeArray = json.getJSONArray("size");
            JSONArray intervalArray = json.getJSONArray("intervals");
            final int num = sizeArray.length();
            for (int i = 0; i < num; ++i) {
                final String[] str_sizes = sizeArray.getString(i).split("x");
                JSONArray intervals_array = intervalArray.getJSONArray(i);
                int fps[] = new int[intervals_array.length()];
                for (int j = 0; j < intervals_array.length(); j++) {
                    fps[j] = Integer.parseInt(intervals_array.getString(j));
                }
                try {
                    sizeList.add(new Size(type, index, i, Integer.parseInt(str_sizes[0]), Integer. parseInt(str_sizes[1]),fps));
                } catch (final Exception e) {
                    break;
                }
            }
        }

        private void handleSetFrameCallback(IUVCServiceOnFrameAvailable callback, int pixelFormat) {
            if (callback == null) {
                // Null unregisters: the dispatcher is stopped and removed even if stop throws,
                // then the camera's callback for that format is cleared.
                synchronized (callbackLock) {
                    try {
                        FrameDispatcher d = frameCallbacks.get(pixelFormat);
                        if (d != null) {
                            d.stop();
                        }
                    } finally {
                        frameCallbacks.remove(pixelFormat);
                    }
                    try {
                        if (camera != null) {
                            camera.setFrameCallback(null, pixelFormat);
                        }
                    } catch (Exception ex) {
                        LogUtil.e("CameraServer", ex);
                    }
                }
            } else {
                // A new listener needs an open camera; otherwise the request is dropped with no
                // reply.
                if (camera != null) {
                    synchronized (callbackLock) {
                        FrameDispatcher d = frameCallbacks.get(pixelFormat);
                        // An existing stream for this format is replaced.
                        if (d != null) {
                            camera.setFrameCallback(null, d.pixelFormat);
                            d.stop();
                        }
                        int frameSize = 0;
                        boolean succeed = false;
                        // Region size comes from the last applied preview. Formats 5, 6 and 7 take
                        // w*h*3/2 (1280x720 gives 1,382,400), format 8 takes w*h*2 (1,843,200),
                        // and format 10 a fixed 1,048,576. Any other format is refused.
                        switch (pixelFormat) {
                            case 5:
                            case 6:
                            case 7:
                                frameSize = previewWidth * previewHeight * 3 / 2;
                                break;
                            case 8:
                                frameSize = previewWidth * previewHeight * 2;
                                break;
                            case 10:
                                frameSize = 1024 * 1024;
                                break;
                            default:
                                break;
                        }
                        if (frameSize != 0) {
                            d = new FrameDispatcher();
                            SharedMemoryController buffer = new SharedMemoryController(
                                    context, "camera_frame-" + pixelFormat, frameSize);
                            try {
                                // setListener creates the queue that the camera then receives, so
                                // it runs first.
                                d.setListener(callback, pixelFormat);
                                d.setBuffer(buffer, frameSize);
                                FrameQueueCallback cb = d.getFrameQueue();
                                camera.setFrameCallback(cb, pixelFormat);
                                succeed = true;
                            } catch (Exception ex) {
                                LogUtil.e("CameraServer", "An exception had occur whiling call setFrameCallback");
                            } finally {
                                if (succeed) {
                                    try {
                                        // The descriptor is sent after the camera callback is in
                                        // place. The dispatcher is kept only if the client call
                                        // succeeds; otherwise it is stopped and removed.
                                        d.frameListener.onFrameCreated(d.sharedMemory.getSharedMemoryDescriptor(),
                                                frameSize);
                                        frameCallbacks.put(pixelFormat, d);
                                    } catch (RemoteException ex) {
                                        d.stop();
                                        frameCallbacks.remove(pixelFormat);
                                        LogUtil.e("CameraServer", ex);
                                    }
                                } else {
                                    // A failed camera registration stops the new dispatcher, and
                                    // nothing is kept.
                                    d.stop();
                                }
                            }
                        } else {
                            LogUtil.e("CameraServer", pixelFormat + " pixel format not supported ");
                        }
                    }
                }
            }
        }

        /**
         * Clears format 5 and re-registers every dispatcher, which restores a format-5 stream that
         * a capture callback displaced.
         */
        private final Runnable resetFrameCallbackTask = new Runnable() {
            @Override
            public void run() {
                try {
                    camera.setFrameCallback(null, 5);
                } catch (Exception ex) {
                }
                // Runs on an executor thread; callbackLock keeps the walk consistent with
                // handleSetFrameCallback and clearFrameCallbacks.
                synchronized (callbackLock) {
                    for (int i = 0; i < frameCallbacks.size(); i++) {
                        FrameDispatcher d = frameCallbacks.valueAt(i);
                        if (d != null) {
                            try {
                                camera.setFrameCallback(d.getFrameQueue(), d.pixelFormat);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        };

        /**
         * One-shot capture through a format-5 callback. The capture region is w*h*3/2 (1280x720
         * gives 1,382,400) and is recreated when the size changes. The client receives the
         * descriptor before the callback is installed. If the client's binder is dead, only
         * takingPicture is cleared.
         */
        private void startCapture(int width, int height, IUVCServicePictureCallback callback) {
            // Needs an open camera and a live client binder.
            if (camera != null && callback != null && callback.asBinder().isBinderAlive()) {
                int frameSize = width * height * 3 / 2;
                // A region of another size is replaced; for example, 1920x1080 needs 3,110,400
                // bytes.
                if (captureMemory != null && captureMemory.getSharedMemoryFileLength() != frameSize) {
                    captureMemory.close();
                    captureMemory = null;
                }
                if (captureMemory == null) {
                    captureMemory = new SharedMemoryController(context, "camera_capture", frameSize);
                }
                try {
                    callback.onFrameCreated(captureMemory.getSharedMemoryDescriptor(), frameSize, width, height);
                    camera.setFrameCallback(new IFrameCallback() {
                        boolean captured = false;

                        @Override
                        public void onFrame(ByteBuffer frame) {
                            // captured makes only the first frame count; later frames that arrive
                            // before the reset are ignored.
                            if (!captured) {
                                captured = true;
                                try {
                                    int size = frame.remaining();
                                    byte[] buffer = new byte[size];
                                    frame.get(buffer);
                                    // The whole frame goes at offset 0, and the client is told
                                    // only if its binder is still alive.
                                    captureMemory.write(buffer, 0, 0, size);
                                    if (callback.asBinder().isBinderAlive()) {
                                        callback.onFrameAvailable();
                                    }
                                } catch (Exception ex) {
                                    LogUtil.e("CameraServer", "", ex);
                                } finally {
                                    if (server != null) {
                                        server.takingPicture = false;
                                    }
                                    // The region is closed after the single write, so each capture
                                    // builds a fresh one.
                                    if (captureMemory != null) {
                                        captureMemory.close();
                                        captureMemory = null;
                                    }
                                }
                                // Deferred to the shared executor so onFrame returns before its
                                // own registration is replaced.
                                executor.execute("ResetFrameCallback", resetFrameCallbackTask);
                            }
                        }
                    }, 5);
                } catch (RemoteException r) {
                    r.printStackTrace();
                    if (server != null) {
                        server.takingPicture = false;
                    }
                } catch (Exception ex) {
                    LogUtil.e("CameraServer", "", ex);
                    if (server != null) {
                        server.takingPicture = false;
                    }
                }
            } else if (server != null) {
                server.takingPicture = false;
            }
        }

        private void saveStillPicture(int width, int height, String path) {
            // Needs an open camera and a non-empty path; otherwise only the guard is cleared.
            if (camera != null && !TextUtils.isEmpty(path)) {
                try {
                    File file = new File(path);
                    FileUtil.createDirectory(file.getParentFile());
                    // One-shot format-5 callback: the copy is taken on the frame thread, and
                    // everything else runs on the executor.
                    camera.setFrameCallback(new IFrameCallback() {
                        private boolean saved = false;
                        private byte[] frameData = null;
                        private Runnable saveTask = new Runnable() {
                            @Override
                            public void run() {
                                YuvImage mediaImage = null;
                                FileOutputStream fos = null;
                                BufferedOutputStream bos = null;
                                try {
                                    // The frame bytes are read as NV21 with the width and height
                                    // from the request.
                                    mediaImage = new YuvImage(frameData, ImageFormat.NV21, width, height, null);
                                    fos = new FileOutputStream(file);
                                    bos = new BufferedOutputStream(fos);
                                    if (null != bos) {
                                        Rect rect = new Rect(0, 0, width, height);//写入照片的位置
                                        mediaImage.compressToJpeg(rect, 100, bos);// 将NV21格式图片，以质量100压缩成Jpeg，并得到JPEG数据流
                                        bos.flush();
                                        //通知系统有新图片生成
                                        handleUpdateMedia(path, 0);
                                    }
                                } catch (Exception ex) {
                                    LogUtil.e("CameraServer", "", ex);
                                } finally {
                                    if (bos != null) try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (fos != null) try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        @Override
                        public void onFrame(ByteBuffer frame) {
                            if (!saved) {
                                saved = true;
                                frameData = new byte[frame.remaining()];
                                frame.get(frameData);
                                // The guard clears as soon as the frame is copied, before the JPEG
                                // is written, so another capture can start while this file is
                                // still being saved.
                                if (server != null) {
                                    server.takingPicture = false;
                                }
                                // Both tasks run on the executor and may overlap; the save works
                                // on its own copy of the frame.
                                executor.execute("ResetFrameCallback", resetFrameCallbackTask);
                                executor.execute("handleTakePictureSaveFile", saveTask);
                            }
                        }
                    }, 5);
                } catch (Exception ex) {
                    LogUtil.e("CameraServer", "", ex);
                    if (server != null) {
                        server.takingPicture = false;
                    }
                }
            } else if (server != null) {
                server.takingPicture = false;
            }
        }

        private void handleRelease() {
            LogUtil.i("CameraThread", "handleRelease");
            // Closes the USB connection for this device.
            if (usbBlock != null) {
                usbBlock.close();
                usbBlock = null;
            }
            // While recording, the looper keeps running, so run() doesn't finish and the server
            // stays.
            if (!recording) {
                Looper.myLooper().quit();
            }
            LogUtil.i("CameraThread", "handleRelease:finish");
        }

        /**
         * 获取相机的能力
         *
         * @return 相机的能力
         */
        private CameraCapability getCameraCapability2() {
            if (camera == null) {
                return null;
            }
            return camera.getCameraCapability();
        }

        /**
         * 设置自动曝光
         *
         * @return
         */
        private int setAutoExposure2(CameraAeData aeData) {
            if (camera == null) {
                return -401;
            }
            // 避免重复操作
            if (aeConfig != null && aeConfig.compareTo(aeData) == 1) {
                return 0;
            }
            // Reached when there is no cached config, or compareTo against it didn't return 1; the
            // new config is cached before the camera answers.
            aeConfig = aeData;
            return camera.setAutoExposure(aeData);
        }

        /**
         * 设置连续自动对焦
         *
         * @return
         */
        private int setConfigCaf2(CameraAfData afData) {
            if (camera == null) {
                return -401;
            }
            // 避免重复操作
            if (afConfig != null && afConfig.compareTo(afData) == 1) {
                return 0;
            }
            afConfig = afData;
            return camera.setConfigCaf(afData);
        }

        /**
         * 获取自动曝光配置
         *
         * @return
         */
        private CameraAeData getAutoExposure2() {
            if (camera == null) {
                return null;
            }
            return camera.getAutoExposure();
        }

        /**
         * 开启SAF对焦
         *
         * @return
         */
        private int startSaf2(CameraAfData afData) {
            if (camera == null) {
                return -401;
            }
            // 避免重复操作
            if (afConfig != null && afConfig.compareTo(afData) == 1) {
                return 0;
            }
            afConfig = afData;
            return camera.startSaf(afData);
        }

        /**
         * 开打连续自动对焦
         *
         * @return
         */
        private int startCaf2() {
            if (camera == null) {
                return -401;
            }
            return camera.startCaf();
        }

        /**
         * 关闭连续自动对焦
         *
         * @return
         */
        private int stopCaf2() {
            if (camera == null) {
                return -401;
            }
            return camera.stopCaf();
        }

        /**
         * 停止自动对焦
         *
         * @return
         */
        private int stopAf2() {
            if (camera == null) {
                return -401;
            }
            return camera.stopAf();
        }

        /**
         * 获取频闪状态
         *
         * @return
         */
        private int getAntibanding2() {
            if (camera == null) {
                return -401;
            }
            // A one-slot queue turns the listener's answer into a return value: offer fills it,
            // and poll waits up to 1000 ms. With no answer, a stack trace is printed through a
            // thrown-and-caught BaseException, and -405 is returned.
            ArrayBlockingQueue<Integer> arrayBlockingQueue = new ArrayBlockingQueue<>(1);
            camera.getAntibanding(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int left, int top, int right, int bottom) {

                }

                @Override
                public void getAe(int value) {

                }

                @Override
                public void getAntibanding(int value) {
                    if (arrayBlockingQueue != null) {
                        arrayBlockingQueue.offer(value);
                    }
                }

                @Override
                public void getEc(int value) {

                }
            });
            try {
                Integer antibanding = arrayBlockingQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (null == antibanding) {
                    try {
                        throw new BaseException("Roi is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
                return antibanding != null ? antibanding : -405;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return -405;
        }

        private int setAntibanding2(int antibanding) {
            if (camera == null) {
                return -401;
            }
            // 避免重复操作
            if (this.antibanding != antibanding) {
                this.antibanding = antibanding;
                return camera.setAntibanding(antibanding);
            }
            return 0;
        }

        /**
         * 设置Roi
         */
        private int setRoi2(CameraRoi roi) {
            if (camera == null) {
                return -401;
            }
            // 避免重复设置
            if (this.roi != null && this.roi.compareTo(roi) == 1) {
                return 0;
            }
            this.roi = roi;
            return camera.setRoi(roi);
        }

        /**
         * 获取Roi
         *
         * @return Roi值
         */
        private CameraRoi getRoi2() {
            if (camera == null) {
                return null;
            }
            // Same one-slot wait; the listener wraps the four edges in a CameraRoi.
            final ArrayBlockingQueue<CameraRoi> arrayBlockingQueue = new ArrayBlockingQueue<>(1);
            camera.getRoi(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int left, int top, int right, int bottom) {
                    if (arrayBlockingQueue != null) {
                        CameraRoi roi = new CameraRoi(left, top, right, bottom);
                        arrayBlockingQueue.offer(roi);
                    }
                }

                @Override
                public void getAntibanding(int value) {

                }

                @Override
                public void getAe(int value) {

                }

                @Override
                public void getEc(int value) {

                }
            });
            try {
                CameraRoi cameraRoi = arrayBlockingQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (null == cameraRoi) {
                    try {
                        throw new BaseException("CameraRoi object is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
                return cameraRoi;
            } catch (InterruptedException e) {
                LogUtil.e("CameraServer", e);
            }
            return null;
        }

        private int setAe2(int ae) {
            if (camera == null) {
                return -401;
            }
            // 避免重复设置
            if (this.aeValue != ae) {
                this.aeValue = ae;
                return camera.setAe(ae);
            }
            return 0;
        }

        private int getAe2() {
            if (camera == null) {
                return -401;
            }
            // Same one-slot wait of up to 1000 ms as getAntibanding2.
            final ArrayBlockingQueue<Integer> arrayBlockingQueue = new ArrayBlockingQueue<>(1);
            camera.getAe(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int left, int top, int right, int bottom) {

                }

                @Override
                public void getAe(int value) {
                    if (arrayBlockingQueue != null) {
                        arrayBlockingQueue.offer(value);
                    }
                }

                @Override
                public void getAntibanding(int value) {

                }

                @Override
                public void getEc(int value) {

                }
            });
            try {
                Integer ae = arrayBlockingQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (null == ae) {
                    try {
                        throw new BaseException("ae is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
                return ae != null ? ae : -405;
            } catch (InterruptedException e) {
                LogUtil.e("CameraServer", e);
            }
            return -405;
        }

        private int getAeLock2() {
            if (camera == null) {
                return -401;
            }
            return camera.getAeLock();
        }

        private int setAeLock2(int aeLock) {
            if (camera == null) {
                return -401;
            }
            // 避免重复设置
            if (this.aeLock != aeLock) {
                this.aeLock = aeLock;
                return camera.setAeLock(aeLock);
            }
            return 0;
        }

        private int getAfLock2() {
            if (camera == null) {
                return -401;
            }
            return camera.getAfLock();
        }

        private int setAfLock2(int afLock) {
            if (camera == null) {
                return -401;
            }
            // 避免重复设置
            if (this.afLock != afLock) {
                this.afLock = afLock;
                return camera.setAfLock(afLock);
            }
            return 0;
        }

        /**
         * 范围参考[-3,-2,-1,0,1,2,3]
         *
         * @return
         */
        private int getEvBias2() {
            if (camera == null) {
                return -401;
            }
            return camera.getEvBias();
        }

        /**
         * 范围参考[-3,-2,-1,0,1,2,3]
         *
         * @return
         */
        private int setEvBias2(int evBias) {
            if (camera == null) {
                return -401;
            }
            if (evBias > 3) {
                evBias = 3;
            } else if (evBias < -3) {
                evBias = -3;
            }
            if (this.evBias != evBias) {
                this.evBias = evBias;
                return camera.setEvBias(evBias);
            }
            return 0;
        }

        private int setEc2(int Ec) {
            if (camera == null) {
                return -401;
            }
            return camera.setEc(Ec);
        }

        private int getEc2() {
            if (camera == null) {
                return -401;
            }
            final ArrayBlockingQueue<Integer> arrayBlockingQueue = new ArrayBlockingQueue<>(1);
            camera.getEc(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int left, int top, int right, int bottom) {

                }

                @Override
                public void getAe(int value) {

                }

                @Override
                public void getAntibanding(int value) {

                }

                @Override
                public void getEc(int value) {
                    if (arrayBlockingQueue != null) {
                        arrayBlockingQueue.offer(value);
                    }
                }
            });
            try {
                Integer ec = arrayBlockingQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (null == ec) {
                    try {
                        throw new BaseException("ec is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
                return ec != null ? ec : -405;
            } catch (InterruptedException e) {
                LogUtil.e("CameraServer", e);
            }
            return -405;
        }

        private int setFov2(int fov) {
            if (camera == null) {
                return -401;
            }
            if (server != null) {
                // A queued CAF start is dropped before the fov changes.
                server.removeMessages(MSG_START_CAF);
            }
            return camera.setFov(fov);
        }

        private void setVideoPath2(String videoPath) {
            if (camera == null) {
                return;
            }
            this.videoPath = videoPath;
        }

        private void setRecordParameter2(RecordParameter recordParameter) {
            if (camera == null || recordParameter == null) {
                return;
            }
            // Skipped when compareTo against the stored parameter returns 1.
            if (this.recordParameter != null && this.recordParameter.compareTo(recordParameter) == 1) {
                return;
            }
            this.recordParameter = recordParameter;
        }

        private RecordParameter getRecordParameter2() {
            if (camera == null) {
                return null;
            }
            if (recordParameter == null) {
                // The default's first argument is previewWidth*0.5*previewHeight*previewFps; for
                // example, 1280x720@30 gives 13,824,000.
                recordParameter = new RecordParameter.RecordParameterBuilder((int) (previewWidth * 0.5F * previewHeight * previewFps), 1, 16000).build();
            }
            if (recordParameter.getVideoBitRate() == 0) {
                recordParameter.setVideoBitRate(previewWidth * 0 * previewHeight * previewFps);
            }
            return recordParameter;
        }

        private CameraExif getExif2() {
            if (camera == null) {
                return null;
            }
            return camera.getExif();
        }

        private void loadShutterSound(Context context) {
            LogUtil.i("CameraThread", "loadShutterSound:");
            // A pool from an earlier call is released first.
            if (mPool != null) {
                try {
                    mPool.release();
                } catch (final Exception e) {
                    LogUtil.w("CameraServer", e);
                }
                mPool = null;
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            // At most two sounds play at once. load is asynchronous and returns the id that
            // handlePlaySound passes to play.
            mPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(audioAttributes)
                    .build();
            shutterSoundId = mPool.load(context, R.raw.selvovel_core_camera_click, 1);
        }

        @Override
        public void run() {
            LogUtil.i("CameraThread", "run:");
            // Looper.prepare must come before the server is created, so that its Handler binds to
            // this thread.
            Looper.prepare();
            synchronized (serverLock) {
                server = new CameraServer(this);
                // Wakes getServer in createServer.
                serverLock.notifyAll();
            }
            // Blocks until handleRelease quits the looper.
            Looper.loop();
            // Teardown: server is set to null under serverLock, the sound pool is released, and
            // waiters are woken.
            synchronized (serverLock) {
                server = null;
                mPool.release();
                mPool = null;
                serverLock.notifyAll();
            }
            LogUtil.i("CameraThread", "run:finished");
        }
    }
}
