/*
 * Client-side handle for one camera that forwards every operation to a remote IUVCService over
 * binder, always identified by the device id and a service id, and that also receives open, close,
 * connect, disconnect and error events back because it is itself a binder stub. setServiceId has
 * to succeed first: it takes a cross-process mutex and stores the id, and getService refuses every
 * call while the id is zero. Listeners supplied by the caller are wrapped in binder stubs kept in
 * a shared CallbackInfo, and frame, picture and audio bytes arrive through shared-memory
 * descriptors and are copied into arrays before user code sees them. Status and record events are
 * posted to the main thread, teardown runs on a private handler thread, and an optional renderer
 * shows the stream in a Presentation on a virtual display while reading RGBA frames back through
 * an ImageReader.
 */
package com.selvovel.glass3.core.camera.client;

import android.app.Presentation;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.core.camera.IUVCService;
import com.selvovel.glass3.core.camera.IUVCServiceCallback;
import com.selvovel.glass3.core.camera.IUVCServiceOnFrameAvailable;
import com.selvovel.glass3.core.camera.IUVCServicePictureCallback;
import com.selvovel.glass3.core.camera.IUVCServiceRecordAudioCallback;
import com.selvovel.glass3.core.camera.IUVCServiceRecordCallback;
import com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback;
import com.selvovel.glass3.core.lcd.client.DisplayUtils;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.utils.YuvUtils;
import com.selvovel.glxss.common.memory.SharedMemoryController;
import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;
import com.selvovel.glxss.common.thread.threadpool.IExecutor;
import com.selvovel.glxss.common.thread.threadpool.ThreadPools;
import com.selvovel.glxss.common.ui.CameraTextureView;
import com.selvovel.glxss.common.ui.SurfaceCallback;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.ProcessMutexLock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Camera Device
 */
public class CameraDevice extends IUVCServiceCallback.Stub implements ICameraDevice, ICameraDevice2 {
    private static final String TAG = "CameraDevice";
    /**
     * Used twice: setFrameCallback rejects a third frame callback once two are registered, and
     * each frame dispatcher recycles at most this many byte arrays in its queue.
     */
    private static final int FRAME_CALLBACK_MAX_SIZE = 2;
    /**
     * Status-listener and record-status events are posted through this main-looper handler, so
     * those listeners always run on the UI thread whatever binder thread delivered the event.
     */
    private final Handler mUIHandle = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final IUVCService mService;
    private final int mDeviceId;
    private final int mCameraId;
    /**
     * Volatile because binder threads read it while onClosed and onError set it to null on the
     * main thread; once it is null, methods that check it throw CameraException(3) and posted
     * status events return without calling anything.
     */
    private volatile CallbackInfo mCallbackInfo;
    /**
     * Zero means no slot is held: getService throws while it is zero, and cameraDeviceReleased
     * puts it back to zero.
     */
    private int mServiceId;
    /**
     * Makes release run its teardown at most once per instance; the flag is set before the
     * teardown is even posted.
     */
    private AtomicBoolean mHadReleaseCamera = new AtomicBoolean(false);
    /**
     * Handler on this instance's own "CameraDeviceSub" thread; release posts its teardown here,
     * and the teardown then quits the looper and clears the field.
     */
    private Handler mCameraHandler;

    /**
     * The handler thread is started right away, so each instance owns one live thread until
     * release has run.
     */
    public CameraDevice(Context context, int deviceId, int cameraId, IUVCService uvcService, CameraStatusListener
        cameraStatuslistener) {
        this.mContext = context;
        this.mService = uvcService;
        this.mDeviceId = deviceId;
        this.mCameraId = cameraId;
        // The field is still null at this point, so getCallbackInfo always builds a fresh
        // CallbackInfo here and the status listener is stored on it.
        this.mCallbackInfo = getCallbackInfo();
        mCallbackInfo.statusListener = cameraStatuslistener;
        HandlerThread handlerThread = new HandlerThread("CameraDeviceSub");
        handlerThread.start();
        mCameraHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns the existing holder or creates one; synchronized so two concurrent first callers end
     * up sharing a single instance.
     */
    private synchronized CallbackInfo getCallbackInfo() {
        if (mCallbackInfo != null) {
            return mCallbackInfo;
        }
        mCallbackInfo = new CallbackInfo();
        return mCallbackInfo;
    }

    /**
     * Name of the ProcessMutexLock that every process using this class contends for; whoever holds
     * it owns the camera until cameraDeviceReleased unlocks it.
     */
    private static final String CAMERA_MUTEX_NAME = "camera_in_use";
    private ProcessMutexLock mCameraMutexLock;

    /**
     * Stores the service id only after the cross-process lock is won. Throws CameraException(3)
     * when the callbacks were already released by onClosed or onError, and CameraException(1) for
     * id zero. Losing the lock does not throw: the status listener gets onError(-404), the id is
     * left as it was (zero on a new device), and every later call then fails in getService.
     */
    public void setServiceId(int serviceId) throws CameraException {
        if (this.mCallbackInfo == null) {
            throw new CameraException(3);
        }
        if (serviceId == 0) {
            throw new CameraException(1, "serviceId is 0");
        }
        // 此处只实现多进程使用相机互斥
        if (mCameraMutexLock == null) {
            mCameraMutexLock = new ProcessMutexLock(mContext, CAMERA_MUTEX_NAME);
        }
        // tryLock does not wait, so a camera held by another process is reported at once rather
        // than blocking the caller.
        if (!mCameraMutexLock.tryLock()) {
            LogUtil.w(TAG, "camera in use");
            if (mCallbackInfo.statusListener != null) {
                LogUtil.w(TAG, "CameraStatusListener onError");
                mCallbackInfo.statusListener.onError(-404);
            }
            // Drops the lock object that failed, so the next attempt builds a new ProcessMutexLock
            // instead of reusing this one.
            mCameraMutexLock = null;
            return;
        }
        this.mServiceId = serviceId;
    }

    @Override
    public int getServiceId() {
        return mServiceId;
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Reports false, rather than throwing, when the service is gone, the service id is unset or
     * the binder call fails; the CameraException from getService is swallowed without logging.
     */
    @Override
    public boolean isCameraOpened() {
        try {
            final IUVCService uvcService = getService();
            if (uvcService != null) {
                try {
                    return uvcService.isOpened(mDeviceId, mServiceId);
                } catch (RemoteException ex) {
                    LogUtil.e(TAG, ex);
                }
            }
        } catch (CameraException ignored) {
        }
        return false;
    }

    /**
     * Same fallback to false as isCameraOpened, except that the CameraException from getService is
     * logged as a warning.
     */
    @Override
    public boolean isCameraConnected() {
        try {
            final IUVCService uvcService = getService();
            if (uvcService != null) {
                try {
                    return uvcService.isConnected(mDeviceId, mServiceId);
                } catch (RemoteException ex) {
                    LogUtil.e(TAG, ex);
                }
            }
        } catch (CameraException ex) {
            LogUtil.w(TAG, ex);
        }
        return false;
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IllegalArgumentException, CameraException {
        // All three setPreviewDisplay overloads reject null with IllegalArgumentException before
        // touching the service, then converge on handleSetPreviewDisplay.
        if (surfaceHolder == null) {
            throw new IllegalArgumentException("SurfaceHolder is null");
        }
        handleSetPreviewDisplay(surfaceHolder.getSurface());
    }

    @Override
    public void setPreviewDisplay(SurfaceTexture surfaceTexture) throws IllegalArgumentException, CameraException {
        if (surfaceTexture == null) {
            throw new IllegalArgumentException("SurfaceTexture is null");
        }
        // The SurfaceTexture is wrapped in a new Surface that goes to the service; this class
        // keeps no reference to it and never releases it.
        handleSetPreviewDisplay(new Surface(surfaceTexture));
    }

    @Override
    public void setPreviewDisplay(Surface surface) throws IllegalArgumentException, CameraException {
        if (surface == null) {
            throw new IllegalArgumentException("Surface is null");
        }
        handleSetPreviewDisplay(surface);
    }

    /**
     * A RemoteException is rethrown as CameraException(3), so a caller cannot tell a failed
     * preview setup from a missing service.
     */
    private void handleSetPreviewDisplay(Surface surface) throws CameraException {
        LogUtil.i(TAG, "handleSetPreviewDisplay:" + surface);
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setPreviewDisplay(mDeviceId, mServiceId, surface);
            } catch (RemoteException ex) {
                throw new CameraException(3, ex);
            }
        }
    }

    /**
     * Unlike most setters further down, which only log binder failures, this one rethrows them as
     * CameraException(3).
     */
    @Override
    public void setPreviewSize(int width, int height, int format) throws CameraException {
        LogUtil.i(TAG, String.format(Locale.CHINESE, "set preview size(%d,%d)", width, height));
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setPreviewSize(mDeviceId, mServiceId, width, height, format);
            } catch (RemoteException ex) {
                throw new CameraException(3, ex);
            }
        }
    }

    /**
     * Width, height and scaleMode are passed through unchecked; a binder failure is rethrown as
     * CameraException(3).
     */
    @Override
    public void resize(int width, int height, int scaleMode) throws CameraException {
        LogUtil.i(TAG, String.format(Locale.CHINESE, "resize(%d,%d)", width, height));
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.resize(mDeviceId, mServiceId, width, height, scaleMode);
            } catch (RemoteException ex) {
                throw new CameraException(3, ex);
            }
        }
    }

    /**
     * The caller always gets a connected event: from the service when a connection is started, or
     * from a local onConnected call when the service already reports connected. Both paths end
     * with onCameraConnected posted to the main thread.
     */
    @Override
    public void connect() throws CameraException {
        LogUtil.w(TAG, "connect:");
        final IUVCService uvcService = getService();
        try {
            if (uvcService != null && !uvcService.isConnected(mDeviceId, mServiceId)) {
                uvcService.connect(mDeviceId, mServiceId);
            } else {
                this.onConnected();
            }
        } catch (RemoteException ex) {
            throw new CameraException(3, ex);
        }
    }

    /**
     * Mirror of connect: when the service says it is not connected, the local onDisconnected runs
     * instead, which also closes the audio and frame shared memory before notifying the listener.
     */
    @Override
    public synchronized void disconnect() throws CameraException {
        LogUtil.w(TAG, "disconnect:");
        final IUVCService uvcService = getService();
        try {
            if (uvcService != null && uvcService.isConnected(mDeviceId, mServiceId)) {
                uvcService.disconnect(mDeviceId, mServiceId);
            } else {
                this.onDisconnected();
            }
        } catch (RemoteException ex) {
            throw new CameraException(3, ex);
        }
    }


    /**
     * Returns at once; the actual teardown runs on the camera handler thread. In order it releases
     * the remote slot, zeroes the service id and frees the mutex, quits the thread, and closes
     * both shared-memory controllers. Each step swallows its own exception so the later steps
     * still run, and afterwards every service call throws because the id is zero.
     */
    @Override
    public synchronized void release() {
        if (mHadReleaseCamera.get()) {
            return;
        }
        LogUtil.w(TAG, "release:");
        mHadReleaseCamera.set(true);
        if (mCameraHandler == null) {
            return;
        }
        mCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "release:1");
                try {
                    final IUVCService uvcService = getService();
                    if (uvcService != null) {
                        uvcService.release(mDeviceId, mServiceId);
                    }
                } catch (Exception ex) {
                } finally {
                    cameraDeviceReleased();
                    if (mCameraHandler != null) {
                        // quitSafely lets messages that are already due finish; this runnable is
                        // the one running, so the thread ends right after it returns.
                        mCameraHandler.getLooper().quitSafely();
                        mCameraHandler = null;
                    }
                    try {
                        closeMemoryAudioFile();
                    } catch (Exception ex) {
                    }
                    try {
                        if (mMemoryFile != null) {
                            mMemoryFile.close();
                            mMemoryFile = null;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Shared by release and onClosed. Zeroing the id makes getService fail from now on, and
     * unlocking plus destroying the mutex lets another process open the camera.
     */
    private synchronized void cameraDeviceReleased() {
        this.mServiceId = 0;
        if (this.mCameraMutexLock != null) {
            this.mCameraMutexLock.unLock();
            this.mCameraMutexLock.destroy();
            this.mCameraMutexLock = null;
        }
    }

    @Override
    public void addSurface(Surface surface, boolean recordable) throws CameraException, IllegalArgumentException {
        if (surface == null) {
            throw new IllegalArgumentException("Surface is null");
        }
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                // The Surface's hashCode is the id the service stores, so removeSurface must be
                // given a Surface with the same hash, and two surfaces with equal hashes would
                // share one id.
                uvcService.addSurface(mDeviceId, mServiceId, surface.hashCode(), surface, recordable);
            } catch (RemoteException ex) {
                throw new CameraException(3, ex);
            }
        }
    }

    /**
     * Null is rejected as in addSurface, but a binder failure here is only logged, not rethrown.
     */
    @Override
    public void removeSurface(Surface surface) throws CameraException, IllegalArgumentException {
        if (surface == null) {
            throw new IllegalArgumentException("Surface is null");
        }
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.removeSurface(mDeviceId, mServiceId, surface.hashCode());
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleRemoveSurface:", ex);
            }
        }
    }

    /**
     * Does nothing while a recording is in progress, so parameters only take effect for the next
     * recording; a null parameter is logged and not sent.
     */
    @Override
    public void setRecordParameter(RecordParameter parameter) throws CameraException {
        LogUtil.i(TAG, "setRecordParameter:");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                if (!uvcService.isRecording(mDeviceId, mServiceId)) {
                    if (parameter != null) {
                        uvcService.setRecordParameter(mDeviceId, mServiceId, parameter);
                    } else {
                        LogUtil.e("Record parameter object is null.");
                    }
                }
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setRecordParameter:", ex);
            }
        }
    }

    /**
     * Returns null when the binder call fails; a missing service throws from getService instead.
     */
    @Override
    public RecordParameter getRecordParameter() throws CameraException {
        LogUtil.i(TAG, "getRecordParameter:");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getRecordParameter(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getRecordParameter:", ex);
            }
        }
        return null;
    }

    /**
     * A binder failure reads as not recording.
     */
    @Override
    public boolean isRecording() throws CameraException {
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.isRecording(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "isRecording:", ex);
            }
        }
        return false;
    }

    /**
     * Only forwards when the service reports recording, so a pause with nothing recording is
     * silently ignored.
     */
    @Override
    public void pauseRecording() throws CameraException {
        LogUtil.i(TAG, "closeRecording:");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                if (uvcService.isRecording(mDeviceId, mServiceId)) {
                    uvcService.pauseRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleStopRecording:", ex);
            }
        }
    }

    /**
     * Same guard as pauseRecording: a restart is only sent while the service reports recording.
     */
    @Override
    public void reStartRecording() throws CameraException {
        LogUtil.i(TAG, "reStartRecording:");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                if (uvcService.isRecording(mDeviceId, mServiceId)) {
                    uvcService.reStartRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handlereStartRecording:", ex);
            }
        }
    }


    @Override
    public void startRecording() throws CameraException {
        // Goes to the three-argument overload, which overwrites the stored audio listener with
        // null.
        this.startRecording(null, null, null);
    }

    @Override
    public void startRecording(RecordStatusListener CameraRecordListener) throws CameraException {
        // Goes to the two-argument path overload, which leaves any audio listener stored by an
        // earlier call in place.
        this.startRecording(null, CameraRecordListener);
    }

    @Override
    public void startRecording(RecordStatusListener cameraRecordListener, RecordAudioListener audioListener) throws
            CameraException {
        // A null video path means no path is sent to the service.
        this.startRecording(null, cameraRecordListener, audioListener);
    }

    /**
     * Nothing happens if the service already reports recording. Otherwise any earlier record
     * callback is closed and a new one on the UI handler is registered before the path is set and
     * recording starts, so the prepared event is delivered to the new listener. The service is
     * fetched before CallbackInfo is checked, so a missing service throws first.
     */
    @Override
    public void startRecording(String videoPath, RecordStatusListener cameraRecordListener) throws CameraException {
        LogUtil.i(TAG, "startRecording:");
        final IUVCService uvcService = getService();
        final CallbackInfo info = this.mCallbackInfo;
        if (info == null) {
            throw new CameraException(3);
        }
        try {
            if (uvcService != null && !uvcService.isRecording(mDeviceId, mServiceId)) {
                if (info.recordCallback != null) {
                    // close clears the old listener only after a 10 ms delay, so events the old
                    // callback has already queued still reach the old listener.
                    info.recordCallback.close();
                }
                info.recordCallback = new UVCServiceRecordCallback(this.mUIHandle, cameraRecordListener);
                uvcService.setRecordStatusCallback(mDeviceId, mServiceId, info.recordCallback);
                if (videoPath != null) {
                    uvcService.setVideoPath(mDeviceId, mServiceId, videoPath);
                }
                uvcService.startRecording(mDeviceId, mServiceId);
            }
        } catch (RemoteException ex) {
            LogUtil.e(TAG, "handleStartRecording:", ex);
        }
    }

    /**
     * Unlike the two-argument path overload, the audio listener is stored before the recording
     * check, so even while recording continues the new listener replaces the old one for audio
     * data that arrives later. The audio stub is registered only for a non-null listener; the rest
     * follows the two-argument path overload.
     */
    @Override
    public void startRecording(String videoPath, RecordStatusListener cameraRecordListener, RecordAudioListener
            audioListener) throws CameraException {
        final CallbackInfo info = this.mCallbackInfo;
        if (info == null) {
            throw new CameraException(3);
        }
        info.audioListener = audioListener;
        LogUtil.i(TAG, "startRecording:");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                if (!uvcService.isRecording(mDeviceId, mServiceId)) {
                    if (info.audioListener != null) {
                        // mUVCRecordAudioCallback is a single stub per device, so registering
                        // again hands the service the same binder object every time.
                        uvcService.setRecordAudioCallback(mDeviceId, mServiceId, mUVCRecordAudioCallback);
                    }
                    if (info.recordCallback != null) {
                        info.recordCallback.close();
                    }
                    info.recordCallback = new UVCServiceRecordCallback(this.mUIHandle, cameraRecordListener);
                    uvcService.setRecordStatusCallback(mDeviceId, mServiceId, info.recordCallback);
                    if (videoPath != null) {
                        uvcService.setVideoPath(mDeviceId, mServiceId, videoPath);
                    }
                    uvcService.startRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleStartRecording:", ex);
            }
        }
    }

    /**
     * Audio shared memory is closed first, and even when nothing is recording; audio chunks that
     * arrive after this are dropped because the controller is null until the next
     * onAudioDataCreate reopens it.
     */
    @Override
    public void stopRecording() throws CameraException {
        LogUtil.i(TAG, "stopRecording:");
        final IUVCService uvcService = getService();
        try {
            closeMemoryAudioFile();
            if (uvcService != null && uvcService.isRecording(mDeviceId, mServiceId)) {
                uvcService.stopRecording(mDeviceId, mServiceId);
            }
        } catch (RemoteException ex) {
            LogUtil.e(TAG, "handleStopRecording:", ex);
        }
    }

    /**
     * Null or empty paths are logged and the method returns without contacting the service; binder
     * failures are only logged.
     */
    @Override
    public void takePicture(String imagePath) throws CameraException {
        if (TextUtils.isEmpty(imagePath)) {
            LogUtil.e(TAG, "handle capture still parameter path is null");
            return;
        }
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.captureStillImage(mDeviceId, mServiceId, imagePath);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleCaptureStill:", ex);
            }
        }
    }

    /**
     * Each call builds a new TakePictureCallback stub, so concurrent captures do not share
     * buffers; the service delivers the frame back through shared memory on that stub.
     */
    @Override
    public void takePicture(final ShutterCallback shutter, final PictureCallback raw, final PictureCallback jpeg)
            throws CameraException {
        LogUtil.i(TAG, "handleTakePicture");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.takePicture(mDeviceId, mServiceId, new TakePictureCallback(mContext, shutter, raw, jpeg));
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "SetFrameCallback:", ex);
            }
        }
    }

    @Override
    public void setFrameCallback(IFrameCallback frameCallback, int pixelFormat) throws CameraException {
        // Throws CameraException(3) once onClosed or onError has dropped the callback holder.
        if (this.mCallbackInfo == null) {
            throw new CameraException(3);
        }
        final IUVCService uvcService = getService();
        try {
            final CallbackInfo info = this.mCallbackInfo;
            // Passing null unregisters the format: the local dispatcher is closed first, then the
            // service is told, and failures are only logged. The limits below are skipped on this
            // path.
            if (frameCallback == null) {
                try {
                    info.removeFrameCallback(pixelFormat);
                    if (uvcService != null) {
                        uvcService.setFrameCallback(mDeviceId, mServiceId, null, pixelFormat);
                    }
                } catch (Exception ex) {
                    LogUtil.w(TAG, ex);
                }
                return;
            }
            // Registration rules: one callback per pixel format (7), at most two overall (8), and
            // a second callback is only accepted when it or the one already held is format 10 (6).
            // Example: {10} plus 3 passes; {3} plus 4 fails with 6; {3} plus 10 passes; {10, 3}
            // plus anything fails with 8.
            if (info.hasFrameCallback(pixelFormat)) {
                throw new CameraException(7);
            }
            int frameCallbackSize = info.frameCallbackCount();
            if (frameCallbackSize >= FRAME_CALLBACK_MAX_SIZE) {
                throw new CameraException(8);
            }

            // a second callback is only allowed alongside format 10
            if (frameCallbackSize > 0 && pixelFormat != 10) {
                if (!info.hasFrameCallback(10)) {
                    throw new CameraException(6);
                }
            }
            if (uvcService != null) {
                // The duplicate check above normally means nothing is stored yet, so a new
                // dispatcher with its own thread is built; an entry whose binder has died is also
                // replaced rather than reused.
                UVCServiceOnFrameAvailable onFrameAvailable = info.getFrameCallback(pixelFormat);
                if (onFrameAvailable == null || !onFrameAvailable.asBinder().isBinderAlive()) {
                    info.removeFrameCallback(pixelFormat);
                    onFrameAvailable = new UVCServiceOnFrameAvailable(frameCallback);
                    info.putFrameCallback(pixelFormat, onFrameAvailable);
                }
                uvcService.setFrameCallback(mDeviceId, mServiceId, onFrameAvailable, pixelFormat);
            }
        } catch (RemoteException ex) {
            LogUtil.e(TAG, "handleSetFrameCallback:", ex);
        }
    }

    /**
     * Returns null when the binder call fails; startRenderCameraStream relies on this method for
     * the renderer's dimensions.
     */
    @Override
    public Size getPreviewSize() throws CameraException {
        LogUtil.i(TAG, "getPreviewSize()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getPreviewSize(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getPreviewSize:", ex);
            }
        }
        return null;
    }

    @Override
    public List<Size> getSupportedPreviewSizeList() throws CameraException {
        LogUtil.i(TAG, "getSupportedVideoSize()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getSupportedPreviewSizeList(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getSupportedVideoSize:", ex);
            }
        }
        return null;
    }

    @Override
    public CameraCapability getCameraCapability() throws CameraException {
        LogUtil.i(TAG, "getCameraCapability()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getCameraCapability(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getCameraCapability:", ex);
            }
        }
        return null;
    }

    @Override
    public void setAutoExposure(CameraAeData aeData) throws CameraException {
        LogUtil.i(TAG, "setAutoExposure()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setAutoExposure(mDeviceId, mServiceId, aeData);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setAutoExposure:", ex);
            }
        }
    }

    @Override
    public CameraAeData getAutoExposure() throws CameraException {
        LogUtil.i(TAG, "getAutoExposure()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getAutoExposure(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getAutoExposure:", ex);
            }
        }
        return null;
    }

    @Override
    public void setConfigCaf(CameraAfData afData) throws CameraException {
        LogUtil.i(TAG, "setConfigCaf()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setConfigCaf(mDeviceId, mServiceId, afData);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setConfigCaf:", ex);
            }
        }
    }

    @Override
    public void startSaf(CameraAfData afData) throws CameraException {
        LogUtil.i(TAG, "handleStartSaf()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.startSaf(mDeviceId, mServiceId, afData);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleStartSaf:", ex);
            }
        }
    }

    @Override
    public void startCaf() throws CameraException {
        LogUtil.i(TAG, "handleStartCaf()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.startCaf(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleStartCaf:", ex);
            }
        }
    }

    @Override
    public void stopCaf() throws CameraException {
        LogUtil.i(TAG, "stopCaf()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.stopCaf(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "stopCaf:", ex);
            }
        }
    }

    @Override
    public void stopAf() throws CameraException {
        LogUtil.i(TAG, "handleStopAf()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.stopAf(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleStopAf:", ex);
            }
        }
    }

    @Override
    public int getAntibanding() throws CameraException {
        LogUtil.i(TAG, "getAntibanding()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getAntibanding(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getAntibanding:", ex);
            }
        }
        return -1;
    }

    @Override
    public void setAntibanding(int antibanding) throws CameraException {
        LogUtil.i(TAG, "setAntibanding()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setAntibanding(mDeviceId, mServiceId, antibanding);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setAntibanding:", ex);
            }
        }
    }

    @Override
    public CameraRoi getRoi() throws CameraException {
        LogUtil.i(TAG, "getRoi()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getRoi(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getRoi:", ex);
            }
        }
        return null;
    }

    @Override
    public void setRoi(CameraRoi cameraRoi) throws CameraException {
        LogUtil.i(TAG, "setRoi()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setRoi(mDeviceId, mServiceId, cameraRoi);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setRoi:", ex);
            }
        }
    }

    @Override
    public int getAe() throws CameraException {
        LogUtil.i(TAG, "getAe()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getAe(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getAe:", ex);
            }
        }
        return -1;
    }

    @Override
    public void setAe(int ae) throws CameraException {
        LogUtil.i(TAG, "setAe()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setAe(mDeviceId, mServiceId, ae);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setAe:", ex);
            }
        }
    }

    @Override
    public boolean getAeLock() throws CameraException {
        LogUtil.i(TAG, "getAeLock()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return 1 == uvcService.getAeLock(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getAeLock:", ex);
            }
        }
        return false;
    }

    @Override
    public void setAeLock(boolean isLock) throws CameraException {
        LogUtil.i(TAG, "setAeLock()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                // The boolean crosses the binder as 1 for locked and 0 for unlocked, matching what
                // getAeLock compares against.
                uvcService.setAeLock(mDeviceId, mServiceId, isLock ? 1 : 0);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setAeLock:", ex);
            }
        }
    }

    @Override
    public boolean getAfLock() throws CameraException {
        LogUtil.i(TAG, "getAfLock()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return 1 == uvcService.getAfLock(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getAfLock:", ex);
            }
        }
        return false;
    }

    @Override
    public void setAfLock(boolean isLock) throws CameraException {
        LogUtil.i(TAG, "setAfLock()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                // Encoded as 1 or 0, like setAeLock.
                uvcService.setAfLock(mDeviceId, mServiceId, isLock ? 1 : 0);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setAfLock:", ex);
            }
        }
    }

    @Override
    public int getEvBias() throws CameraException {
        LogUtil.i(TAG, "getEvBias()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getEvBias(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getEvBias:", ex);
            }
        }
        return -1;
    }

    @Override
    public void setEvBias(int evBias) throws CameraException {
        LogUtil.i(TAG, "setEvBias()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setEvBias(mDeviceId, mServiceId, evBias);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setEvBias:", ex);
            }
        }
    }

    @Override
    public void setEc(int ec) throws CameraException {
        LogUtil.i(TAG, "setEc()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setEc(mDeviceId, mServiceId, ec);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setEc:", ex);
            }
        }
    }

    @Override
    public int getEc() throws CameraException {
        LogUtil.i(TAG, "syncEc()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getEc(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "syncEc:", ex);
            }
        }
        return -1;
    }

    @Override
    public void setFov(int fov) throws CameraException {
        LogUtil.i(TAG, "setFov()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setFov(mDeviceId, mServiceId, fov);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "setFov:", ex);
            }
        }
    }

    @Override
    public CameraExif getExif() throws CameraException {
        LogUtil.i(TAG, "getExif()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                return uvcService.getExif(mDeviceId, mServiceId);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "getExif:", ex);
            }
        }
        return null;
    }

    @Override
    public void setAutoFocusCallback(IAutoFocusMoveCallback autoFocusMoveCallback) throws CameraException {
        LogUtil.i(TAG, "setAutoFocusCallback()");
        if (this.mCallbackInfo == null) {
            throw new CameraException(3);
        }
        if (this.mCallbackInfo.autoFocusCallback != null) {
            this.mCallbackInfo.autoFocusCallback.close();
            this.mCallbackInfo.autoFocusCallback = null;
        }
        this.mCallbackInfo.autoFocusCallback = new UVCServicesAutoFocusCallback(autoFocusMoveCallback);
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                uvcService.setAutoFocusCallback(mDeviceId, mServiceId, this.mCallbackInfo.autoFocusCallback);
            } catch (RemoteException ex) {
                LogUtil.e(TAG, "handleSetAutoFocus:", ex);
            }
        }
    }

    /**
     * One instance per takePicture call. The service calls onFrameCreated with the shared memory
     * and frame geometry, then onFrameAvailable, which reads the frame once and closes the memory;
     * a second onFrameAvailable only logs.
     */
    private static class TakePictureCallback extends IUVCServicePictureCallback.Stub {
        /**
         * Static, so captures from every CameraDevice in the process share this one pool for raw
         * delivery and JPEG encoding.
         */
        private static final IExecutor EXCEED_WAIT_POOL = ThreadPools.newExceedWaitPool(2, 2, 2L, TimeUnit.SECONDS,
            "CameraDevice");
        private final Context context;
        private final ShutterCallback shutterCallback;
        private final PictureCallback yuvCallback;
        private final PictureCallback jpegCallback;
        private SharedMemoryController memoryCaptureFile;
        private byte[] frameBuffer;
        private int width = 0;
        private int height = 0;
        private int captureFrameSize = 0;

        public TakePictureCallback(Context context, ShutterCallback shutterCallback,
                                   PictureCallback yuvCallback, PictureCallback jpegCallback) {
            this.context = context;
            this.shutterCallback = shutterCallback;
            this.yuvCallback = yuvCallback;
            this.jpegCallback = jpegCallback;
        }

        /**
         * Keeps the size and dimensions for the encoder and allocates a buffer of exactly size
         * bytes for each capture.
         */
        @Override
        public void onFrameCreated(SharedMemoryDescriptor descriptor, int size, int w, int h) throws RemoteException {
            this.captureFrameSize = size;
            this.width = w;
            this.height = h;
            LogUtil.i(TAG, "take picture mFrameSize = " + this.captureFrameSize + " width = " + w + " height = " + h);
            this.memoryCaptureFile = SharedMemoryController.openShareMemory(context, descriptor);
            this.frameBuffer = new byte[captureFrameSize];
        }

        @Override
        public void onFrameAvailable() throws RemoteException {
            if (this.memoryCaptureFile == null) {
                LogUtil.e(TAG, "Memory File is null");
                return;
            }
            // The shutter callback runs on the binder thread before the frame is read, so it fires
            // even when the read later fails.
            if (this.shutterCallback != null) {
                this.shutterCallback.onShutter();
            }
            try {
                LogUtil.v(TAG, "TakePictureCallback->onFrameAvailable");
                // Reads the whole frame from offset 0 of the shared memory into frameBuffer; only
                // a positive result hands the frame on.
                int ret = this.memoryCaptureFile.read(frameBuffer, 0, 0, captureFrameSize);
                if (ret > 0) {
                    // Both tasks get the same frameBuffer array and run in parallel on the pool;
                    // the JPEG task only reads it, so a raw callback that writes into the array
                    // can change the JPEG output. A task whose callback is null does nothing.
                    EXCEED_WAIT_POOL.execute("YuvTask",
                        new PictureSaveTask(this.yuvCallback, null, frameBuffer, this.width, this.height));
                    EXCEED_WAIT_POOL.execute(PictureSaveTask.class.getSimpleName(),
                        new PictureSaveTask(null, this.jpegCallback, frameBuffer, this.width, this.height));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the shared memory is freed even after an IOException; this
                // is also what makes the callback one-shot.
                if (this.memoryCaptureFile != null) {
                    this.memoryCaptureFile.close();
                    this.memoryCaptureFile = null;
                }
            }
        }
    }

    /**
     * Delivers one captured frame to one callback; TakePictureCallback always builds it with
     * either only the raw callback or only the JPEG callback set.
     */
    private static class PictureSaveTask implements Runnable {
        private PictureCallback rawCallback;
        private PictureCallback jpegCallback;
        private byte[] frameData;
        private int width;
        private int height;

        public PictureSaveTask(PictureCallback rawCallback, PictureCallback jpegCallback, byte[] frameData, int width,
                               int height) {
            this.rawCallback = rawCallback;
            this.jpegCallback = jpegCallback;
            this.frameData = frameData;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            ByteArrayOutputStream bos = null;
            try {
                if (this.rawCallback != null) {
                    this.rawCallback.onPictureTaken(this.frameData);
                }
                if (this.jpegCallback != null) {
                    // The frame is treated as NV21 with default strides, so it must hold
                    // width*height*3/2 bytes, for example 1,382,400 bytes at 1280x720.
                    final YuvImage image = new YuvImage(this.frameData, ImageFormat.NV21, this.width, this.height,
                        null);
                    bos = new ByteArrayOutputStream();
                    // Compresses the full frame at quality 100 and hands the listener a new array
                    // copied from the stream.
                    image.compressToJpeg(new Rect(0, 0, this.width, this.height), 100, bos);
                    this.jpegCallback.onPictureTaken(bos.toByteArray());
                }
            } catch (Exception ex) {
                // Errors from the user callback or from encoding are logged here and never reach
                // the caller.
                LogUtil.e(TAG, "", ex);
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void startRenderCameraStream(View view, IRenderFrameCallback frameCallback, int pixelFormat) throws
            CameraException {
        LogUtil.i(TAG, "startRenderCameraStream()");
        // Rendering requires API level LOLLIPOP_MR1 or newer; older devices get
        // CameraException(3).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            throw new CameraException(3,
                "render support android version >=28");
        }
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                int displayId = uvcService.getRenderDisplayId(mDeviceId, mServiceId);
                LogUtil.i(TAG, "startRenderCameraStream() displayID = " + displayId);
                // -1 from the service means it has no render display, so there is nothing to show
                // the stream on.
                if (displayId == -1) {
                    throw new CameraException(3,
                        "camera display is not created");
                }
                // Only formats 1 to 4 and 9 pass; they match the cases configureFrame sizes and
                // processImage handles.
                boolean isSupport = pixelFormat == 1 || pixelFormat == 2 || pixelFormat == 3 || pixelFormat == 4
                    || pixelFormat == 9;
                if (!isSupport) {
                    throw new CameraException(3,
                        "not support pixelFormat");
                }
                Size size = this.getPreviewSize();
                // Any running renderer is torn down first, so one device owns at most one renderer
                // and presentation.
                if (mCameraRender != null) {
                    mCameraRender.stopRender();
                    mCameraRender = null;
                }
                mCameraRender = new CameraRenderer(mContext, displayId, mDeviceId, mServiceId, view, uvcService,
                    size.width, size.height);
                // configureFrame runs before startRender so the format and the RGBA buffer are set
                // before the ImageReader can deliver a frame.
                mCameraRender.configureFrame(frameCallback, pixelFormat);
                mCameraRender.startRender();
            } catch (RemoteException e) {
                // Only RemoteException is caught, so the CameraExceptions thrown above go out to
                // the caller.
                LogUtil.e(TAG, "startRenderCameraStream:", e);
            }
        }
    }

    /**
     * Still needs a usable service even though it only stops the local renderer: with no service
     * or a zero id, getService throws and the renderer is left running.
     */
    @Override
    public void stopRenderCameraStream() throws CameraException {
        LogUtil.i(TAG, "stopRenderCameraStream()");
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                if (mCameraRender != null) {
                    mCameraRender.stopRender();
                    mCameraRender = null;
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "stopRenderCameraStream:", e);
            }
        }
    }

    /**
     * Shows the camera stream in a Presentation on the service's virtual display and hands frames
     * to the caller. onSurfaceCreated registers the texture view's surface with the service, and
     * startRender gives the service an ImageReader surface. Frames that arrive in the reader are
     * converted in processImage on the reader's own thread. Calls must go configureFrame,
     * startRender, stopRender, and all three share the instance lock with onImageAvailable.
     */
    private static class CameraRenderer implements ImageReader.OnImageAvailableListener, SurfaceCallback {
        private FrameLayout frameLayout;
        private ImageReader imageReader;
        private Handler handler;
        private Presentation presentation;
        private IRenderFrameCallback frameCallback;

        /**
         * Read by processImage to choose between the raw RGBA copy (9) and native conversion (1 to
         * 4).
         */
        int pixelFormat;
        private byte[] buffer;
        private boolean running = false;
        /**
         * Stays -1 until the texture view reports its surface; stopRender passes it to
         * removeSurface.
         */
        private int surfaceId = -1;
        private int bufferSize = 0;

        private Context context;
        private View view;
        private int width;
        private int height;
        private int displayId;
        private int deviceId;
        private int serviceId;
        private IUVCService service;


        public CameraRenderer(Context context, int displayId, int deviceId, int serviceId, View customView,
                              IUVCService uvcService, int width, int height) {
            this.context = context;
            this.displayId = displayId;
            this.deviceId = deviceId;
            this.serviceId = serviceId;
            this.view = customView;
            this.service = uvcService;
            this.width = width;
            this.height = height;
        }

        /**
         * Sets the output size from the render dimensions: formats 1 to 4 use width*height*3/2
         * (1,382,400 at 1280x720), format 9 uses width*height*4 (3,686,400). Only format 9 gets a
         * reusable buffer, because the native conversion returns its own array.
         */
        private void configureFrame(IRenderFrameCallback frameCallback, int pixelFormat) {
            synchronized (this) {
                this.frameCallback = frameCallback;
                this.pixelFormat = pixelFormat;
                if (pixelFormat == 1 || pixelFormat == 2 || pixelFormat == 3 || pixelFormat == 4) {
                    bufferSize = this.width * this.height * 3 / 2;
                } else if (pixelFormat == 9) {
                    bufferSize = this.width * this.height * 4;
                    buffer = new byte[this.width * this.height * 4];
                }
            }
        }

        private void startRender() throws RemoteException {
            synchronized (this) {
                // The service is cleared by stopRender, so a renderer that was stopped cannot be
                // started again.
                if (this.service != null) {
                    frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.selvovel_platform_camera_render,
                            null);
                    CameraTextureView textureView = frameLayout.findViewById(R.id.id_selvovel_platform_render_view);
                    // The texture view keeps the preview aspect ratio, for example 1280/720 ≈
                    // 1.78.
                    textureView.setAspectRatio(width * 1.0f / height * 1.0f);
                    textureView.setSurfaceCallback(CameraRenderer.this);

                    if (null != view) {
                        // A view can have only one parent, so the caller's view is detached before
                        // it joins the layout; removeAllViews empties the whole previous parent,
                        // not just this view.
                        ViewGroup oldView = (ViewGroup) view.getParent();
                        if (null != oldView) {
                            oldView.removeAllViews();
                        }
                        frameLayout.addView(view);
                    }
                    // The presentation is built on the virtual display the service named, at the
                    // preview size.
                    presentation = DisplayUtils.createPresentation(context, frameLayout,
                            DisplayUtils.getVirtualDisplay(context, displayId), width, height, true);
                    Window window = presentation.getWindow();
                    if (null != window) {
                        // Overlay window types let the presentation be shown without an activity;
                        // TYPE_APPLICATION_OVERLAY is required from Android O, and both types need
                        // the overlay permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                            //noinspection deprecation
                            window.setType(WindowManager.LayoutParams.TYPE_PHONE);
                        }
                    }
                    presentation.show();

                    // The reader, its handler thread and the running flag are created only once
                    // per renderer; it holds two RGBA_8888 images, and onImageAvailable relies on
                    // that limit.
                    if (null == imageReader) {
                        HandlerThread thread = new HandlerThread(CameraRenderer.class.getSimpleName());
                        thread.start();
                        handler = new Handler(thread.getLooper());
                        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                        imageReader.setOnImageAvailableListener(this, handler);
                        running = true;
                    }
                    // The ImageReader surface goes to the service on every start, including when
                    // the reader already existed.
                    service.setRenderSurface(deviceId, serviceId, imageReader.getSurface());
                }
            }
        }

        /**
         * Runs under the same lock as onImageAvailable, so it waits for a frame that is being
         * processed. running is cleared before the reader closes, so a later callback unhooks
         * itself. Clearing service makes any later stopRender or onSurfaceCreated do nothing.
         */
        private void stopRender() throws RemoteException {
            synchronized (this) {
                if (null != this.service) {
                    running = false;
                    imageReader.close();

                    imageReader = null;
                    presentation.dismiss();
                    // Removes the texture view's surface by the id recorded in onSurfaceCreated,
                    // then detaches the ImageReader surface from the service.
                    service.removeSurface(deviceId, serviceId, surfaceId);
                    service.setRenderSurface(deviceId, serviceId, null);

                    frameLayout.removeAllViews();
                    // Ends the reader's handler thread; further image callbacks cannot be
                    // scheduled on it.
                    handler.getLooper().quit();

                    frameLayout = null;
                    view = null;
                    handler = null;
                    presentation = null;
                    context = null;
                    service = null;
                }
            }
        }

        @Override
        public void onSurfaceCreated(Surface surface) {
            LogUtil.i(TAG, "startRender onSurfaceCreated");
            try {
                if (null != this.service) {
                    // The surface's hashCode is the id, as in CameraDevice.addSurface; it is
                    // registered as not recordable and kept for stopRender.
                    surfaceId = surface.hashCode();
                    service.addSurface(deviceId, serviceId, surfaceId, surface, false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(Surface surface, int width, int height) {

        }

        @Override
        public void onSurfaceUpdate(Surface surface) {

        }

        @Override
        public void onSurfaceDestroy(Surface surface) {

        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            synchronized (this) {
                if (null == reader) return;
                int imageCount = reader.getMaxImages();
                for (int i = 0; i < imageCount; i++) {
                    // After stopRender the listener is unhooked here, so no further callbacks
                    // reach a renderer that has been torn down.
                    if (!running) {
                        reader.setOnImageAvailableListener(null, null);
                        break;
                    }
                    Image image = null;
                    try {
                        image = reader.acquireLatestImage();
                        if (null != image) {
                            processImage(image);
                        }
                    } finally {
                        // Closing each image in finally returns its slot to the reader; with only
                        // two slots, holding one would soon make acquiring fail.
                        if (null != image) {
                            image.close();
                        }
                    }
                }
            }
        }

        /**
         * The frame's real dimensions and plane 0 layout are read from the image; for RGBA_8888
         * there is a single plane with a pixel stride of 4.
         */
        private void processImage(Image image) {
            int width = image.getWidth();
            int height = image.getHeight();

            Image.Plane[] planes = image.getPlanes();
            ByteBuffer byteBuffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();

            if (null != frameCallback) {
                try {
                    if (pixelFormat == 9) {
                        byteBuffer.clear();
                        // Rows may be padded, so each row is copied from row*rowStride into a
                        // packed buffer. Example: width 1280 gives 5120 bytes per row, and with a
                        // row stride of 5184 the 64 bytes of padding are skipped.
                        int rowBytes = width * pixelStride;
                        for (int row = 0; row < height; row++) {
                            byteBuffer.position(row * rowStride);
                            byteBuffer.get(buffer, row * rowBytes, rowBytes);
                        }
                        // The same buffer is reused on every frame, so a callback that keeps the
                        // data must copy it before returning.
                        frameCallback.onFrameAvailable(buffer, width, height);
                    } else {
                        byteBuffer.clear();
                        // clear resets the position to 0 so the native conversion sees the buffer
                        // from its start; pixelFormat chooses the output layout.
                        byte[] data = YuvUtils.nativeABGRToYUV420(byteBuffer, width, height, pixelFormat);
                        frameCallback.onFrameAvailable(data, width, height);
                    }
                } catch (Exception ex) {
                    // A failed conversion or a callback exception only loses this frame; later
                    // frames still go through.
                    LogUtil.w(TAG, ex);
                }
            }
        }
    }

    @Override
    public void setPreviewSize(int width, int height, int format, int fps) throws CameraException {
        final IUVCService uvcService = getService();
        if (uvcService != null) {
            try {
                // Four-argument form that also sends a frame rate, through setPreviewSize2;
                // failures are rethrown as CameraException(3).
                uvcService.setPreviewSize2(mDeviceId, mServiceId, width, height, format, fps);
            } catch (RemoteException ex) {
                throw new CameraException(3, ex);
            }
        }
    }

    @Override
    public void setH264FrameCallback(IFrameCallback frameCallback) throws CameraException {
        // Registers under format 10, the one format setFrameCallback accepts next to another
        // callback.
        this.setFrameCallback(frameCallback, 10);
    }

    /**
     * Never returns null: it either returns a live service or throws CameraException(3), which
     * happens when there is no service, its binder has died, or no service id is held (before
     * setServiceId succeeds, or after release or onClosed).
     */
    private IUVCService getService() throws CameraException {
        if (this.mService == null || !this.mService.asBinder().isBinderAlive() || mServiceId == 0) {
            throw new CameraException(3, "Camera Service is disconnect");
        }
        return this.mService;
    }

    @Override
    public void onOpened() throws RemoteException {
        // Arrives on a binder thread and is posted to the main thread; CallbackInfo is checked
        // when the post runs, because it may have been cleared in the meantime.
        this.mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (CameraDevice.this.mCallbackInfo == null) {
                    return;
                }
                if (CameraDevice.this.mCallbackInfo.statusListener != null) {
                    LogUtil.w(TAG, "CameraStatusListener onCameraOpened");
                    CameraDevice.this.mCallbackInfo.statusListener.onCameraOpened();
                }
            }
        });
    }

    @Override
    public void onClosed() throws RemoteException {
        // The id and the mutex are dropped synchronously on the binder thread, and the renderer is
        // stopped, before the listener hears about the close.
        cameraDeviceReleased();
        if (mCameraRender != null) {
            try {
                mCameraRender.stopRender();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCameraRender = null;
        }
        this.mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (CameraDevice.this.mCallbackInfo == null) {
                    return;
                }
                if (CameraDevice.this.mCallbackInfo.statusListener != null) {
                    LogUtil.w(TAG, "CameraStatusListener onCameraClosed");
                    CameraDevice.this.mCallbackInfo.statusListener.onCameraClosed();
                }
                // After the listener is notified, every callback stub is closed and the holder is
                // discarded, so setServiceId, setFrameCallback, startRecording and
                // setAutoFocusCallback then throw CameraException(3).
                if (CameraDevice.this.mCallbackInfo != null) {
                    CameraDevice.this.mCallbackInfo.releaseCallbacks();
                    CameraDevice.this.mCallbackInfo = null;
                }
            }
        });
    }

    @Override
    public void onConnected() throws RemoteException {
        // Also called directly by connect when the service is already connected.
        this.mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (CameraDevice.this.mCallbackInfo == null) {
                    return;
                }
                if (CameraDevice.this.mCallbackInfo.statusListener != null) {
                    LogUtil.w(TAG, "CameraStatusListener onCameraConnected");
                    CameraDevice.this.mCallbackInfo.statusListener.onCameraConnected();
                }
            }
        });
    }

    @Override
    public void onDisconnected() throws RemoteException {
        // Shared memory is closed synchronously before the post, so audio data arriving after a
        // disconnect is dropped at once; disconnect also calls this directly.
        closeMemoryAudioFile();
        if (this.mMemoryFile != null) {
            this.mMemoryFile.close();
            this.mMemoryFile = null;
        }
        this.mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (CameraDevice.this.mCallbackInfo == null) {
                    return;
                }
                if (CameraDevice.this.mCallbackInfo.statusListener != null) {
                    LogUtil.w(TAG, "CameraStatusListener onCameraDisconnected");
                    CameraDevice.this.mCallbackInfo.statusListener.onCameraDisconnected();
                }
            }
        });
    }

    @Override
    public void onError(final int errorCode) throws RemoteException {
        // Unlike onClosed, the service id and the process mutex are kept; only the callbacks are
        // closed and the holder dropped after the listener has the error code.
        this.mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (CameraDevice.this.mCallbackInfo == null) {
                    return;
                }
                if (CameraDevice.this.mCallbackInfo.statusListener != null) {
                    LogUtil.w(TAG, "CameraStatusListener onError");
                    CameraDevice.this.mCallbackInfo.statusListener.onError(errorCode);
                }
                CameraDevice.this.mCallbackInfo.releaseCallbacks();
                CameraDevice.this.mCallbackInfo = null;
            }
        });
    }

    /**
     * One dispatcher per registered pixel format. The service first sends a shared-memory
     * descriptor, then one offset and length per frame; each frame is copied on the dispatcher's
     * own thread and handed to the IFrameCallback, and byte arrays are recycled through a queue of
     * capacity FRAME_CALLBACK_MAX_SIZE.
     */
    private static class UVCServiceOnFrameAvailable extends IUVCServiceOnFrameAvailable.Stub {
        /**
         * Only numbers the dispatcher thread names, starting at 1.
         */
        static AtomicInteger sDispatcherId = new AtomicInteger(1);
        ArrayBlockingQueue<byte[]> mQueue;
        Handler mDispatchHandler;
        private IFrameCallback mIFrameCallback;
        private boolean hadCalledClosed = false;
        private SharedMemoryController mSharedMemoryController;
        private int mFrameSize;

        /**
         * Leaves the handler and queue null; close then does nothing, and a frame event fails on
         * the null handler and is only logged.
         */
        public UVCServiceOnFrameAvailable() {

        }

        public UVCServiceOnFrameAvailable(IFrameCallback frameCallback) {
            this.mIFrameCallback = frameCallback;

            // The priority argument is a thread nice value; -10 ranks this thread above the
            // default of 0 so frame copies keep up.
            HandlerThread handlerThread = new HandlerThread(String.format("FrameDispather-%d", sDispatcherId
                .getAndIncrement()), -10);
            handlerThread.start();
            mDispatchHandler = new Handler(handlerThread.getLooper());
            mQueue = new ArrayBlockingQueue<>(FRAME_CALLBACK_MAX_SIZE);
        }

        /**
         * A failure to map the memory is only logged; the controller stays null, every read below
         * returns 0, and all frames are dropped.
         */
        @Override
        public void onFrameCreated(SharedMemoryDescriptor descriptor, int frameSize) throws RemoteException {
            try {
                this.mFrameSize = frameSize;
                this.mSharedMemoryController =
                 SharedMemoryController.openShareMemory(GodApplicationHolder.sContext, descriptor);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        @Override
        public void onFrameAvailable(final int offset, final int length) throws RemoteException {
            // Frames of zero length, and frames that arrive after close, are ignored on the binder
            // thread before any work is posted.
            if (length <= 0) {
                return;
            }
            if (hadCalledClosed) {
                return;
            }
            if (!hadCalledClosed) {
                try {
                    Handler dispatchHandler = this.mDispatchHandler;
                    // The copy runs on the dispatcher thread so the binder call returns at once;
                    // offset and length are captured for the posted task.
                    dispatchHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIFrameCallback == null) {
                                LogUtil.w(TAG, "Check a instance of  IFrameCallback ");
                                return;
                            }

                            // Reuses a recycled array only when its length matches; a frame of
                            // another size, such as 460,800 bytes after 1,382,400, gets a new
                            // array and the polled one is dropped.
                            byte[] onFrameData = mQueue.poll();
                            if (onFrameData == null || onFrameData.length != length) {
                                onFrameData = new byte[length];
                            }
                            try {
                                int ret = 0;
                                // Closing is checked again because close can happen between the
                                // post and this run.
                                if (!hadCalledClosed && mSharedMemoryController != null) {
                                    ret =
                                            mSharedMemoryController.read(onFrameData, offset, 0, length);
                                }
                                // A short read drops the frame without calling the user and
                                // without returning the array to the queue.
                                if (ret == length) {
                                    if (!hadCalledClosed) {
                                        if (mIFrameCallback != null) {
                                            try {
                                                mIFrameCallback.onFrameAvailable(onFrameData);
                                            } catch (Exception ex) {
                                                LogUtil.e(TAG, "Return camera frame", ex);
                                            } finally {
                                                // The array goes back for reuse after the callback
                                                // returns, so the callback must copy any data it
                                                // keeps; offer just discards the array when the
                                                // queue already holds two.
                                                mQueue.offer(onFrameData);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                } catch (Exception ex) {
                    LogUtil.e(TAG, ex);
                }
            }
        }

        /**
         * Sets the flag at once so new frames are ignored, then posts the cleanup to the
         * dispatcher thread. The shared memory is therefore closed on the same thread that reads
         * it and never during a read; removeCallbacksAndMessages drops frame tasks queued behind
         * the cleanup.
         */
        public void close() {
            hadCalledClosed = true;
            Handler dispatchHandler = this.mDispatchHandler;
            if (dispatchHandler != null) {
                dispatchHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDispatchHandler.removeCallbacksAndMessages(null);
                        mDispatchHandler.getLooper().quitSafely();
                        if (mSharedMemoryController != null) {
                            mSharedMemoryController.close();
                            mSharedMemoryController = null;
                        }
                        mIFrameCallback = null;
                        mQueue.clear();
                    }
                });
            }
        }
    }

    /**
     * Focus events are delivered on the binder thread, not posted to the main thread as record
     * events are; close silences the stub without unregistering it from the service.
     */
    private class UVCServicesAutoFocusCallback extends IUVCServicesAutoFocusCallback.Stub {
        private IAutoFocusMoveCallback mAutoFocusMoveCallback;

        public UVCServicesAutoFocusCallback(IAutoFocusMoveCallback autoFocusMoveCallback) {
            this.mAutoFocusMoveCallback = autoFocusMoveCallback;
        }

        @Override
        public void onAutoFocus(boolean isFocusMoving) throws RemoteException {
            if (this.mAutoFocusMoveCallback != null) {
                this.mAutoFocusMoveCallback.onAutoFocusMoving(isFocusMoving);
            }
        }

        public void close() {
            this.mAutoFocusMoveCallback = null;
        }
    }

    /**
     * Record events are posted to the given handler, the main handler in every use here. The lock
     * guards the listener between those posts and close. Stopped and error clear the listener
     * after delivery, so at most one final event is reported, while paused and resume leave it in
     * place.
     */
    private class UVCServiceRecordCallback extends IUVCServiceRecordCallback.Stub {
        private ReentrantLock mLock = new ReentrantLock();
        private Handler mHandler;
        private RecordStatusListener mCameraRecordListener;

        public UVCServiceRecordCallback(Handler mHandler, RecordStatusListener cameraRecordListener) {
            this.mHandler = mHandler;
            // Taken even in the constructor, so the listener write is published under the same
            // lock the posted runnables use.
            this.mLock.lock();
            try {
                this.mCameraRecordListener = cameraRecordListener;
            } finally {
                this.mLock.unlock();
            }
        }

        @Override
        public void onRecordPrepared() throws RemoteException {
            LogUtil.i(TAG, "onRecordPrepared:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UVCServiceRecordCallback.this.mLock.lock();
                    try {
                        if (CameraDevice.UVCServiceRecordCallback.this.mCameraRecordListener != null) {
                            CameraDevice.UVCServiceRecordCallback.this.mCameraRecordListener.onCameraRecordPrepared();
                        }
                    } finally {
                        CameraDevice.UVCServiceRecordCallback.this.mLock.unlock();
                    }
                }
            });
        }

        @Override
        public void onRecordStopped() throws RemoteException {
            LogUtil.i(TAG, "onRecordStopped:");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UVCServiceRecordCallback.this.mLock.lock();
                    try {
                        if (UVCServiceRecordCallback.this.mCameraRecordListener != null) {
                            UVCServiceRecordCallback.this.mCameraRecordListener.onCameraRecordStoped();
                            UVCServiceRecordCallback.this.mCameraRecordListener = null;
                        }
                    } finally {
                        UVCServiceRecordCallback.this.mLock.unlock();
                    }
                }
            });
        }

        @Override
        public void onRecordError(final int errorCode) throws RemoteException {
            LogUtil.i(TAG, "onRecordError:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UVCServiceRecordCallback.this.mLock.lock();
                    try {
                        if (UVCServiceRecordCallback.this.mCameraRecordListener != null) {
                            UVCServiceRecordCallback.this.mCameraRecordListener.onCameraRecordError(errorCode);
                            UVCServiceRecordCallback.this.mCameraRecordListener = null;
                        }
                    } finally {
                        UVCServiceRecordCallback.this.mLock.unlock();
                    }
                }
            });
        }

        @Override
        public void onRecordPaused() throws RemoteException {
            LogUtil.i(TAG, "onRecordStopped:");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UVCServiceRecordCallback.this.mLock.lock();
                    try {
                        if (UVCServiceRecordCallback.this.mCameraRecordListener != null) {
                            UVCServiceRecordCallback.this.mCameraRecordListener.onCameraRecordPaused();
                        }
                    } finally {
                        UVCServiceRecordCallback.this.mLock.unlock();
                    }
                }
            });
        }

        @Override
        public void onRecordResume() throws RemoteException {
            LogUtil.i(TAG, "onRecordStopped:");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UVCServiceRecordCallback.this.mLock.lock();
                    try {
                        if (UVCServiceRecordCallback.this.mCameraRecordListener != null) {
                            UVCServiceRecordCallback.this.mCameraRecordListener.onCameraRecordResume();
                        }
                    } finally {
                        UVCServiceRecordCallback.this.mLock.unlock();
                    }
                }
            });
        }

        public void close() {
            // The 10 ms delay lets events already queued, or posted within that window, still
            // reach the old listener before it is cleared.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UVCServiceRecordCallback.this.mLock.lock();
                    try {
                        UVCServiceRecordCallback.this.mCameraRecordListener = null;
                    } finally {
                        UVCServiceRecordCallback.this.mLock.unlock();
                    }
                }
            }, 10L);
        }
    }

    /**
     * Closed and cleared by release and by onDisconnected, with failures during release swallowed.
     */
    private SharedMemoryController mMemoryFile;

    /**
     * Per-device holder for the binder stubs and listeners the caller registered. The frame
     * dispatchers are keyed by pixel format and reached only through the synchronized methods; the
     * plain fields are read and written without that lock.
     */
    static class CallbackInfo {
        SparseArray<UVCServiceOnFrameAvailable> frameCallbacks = new SparseArray<>();
        UVCServiceOnFrameAvailable frameCallback;
        UVCServiceRecordCallback recordCallback;
        UVCServicesAutoFocusCallback autoFocusCallback;
        CameraStatusListener statusListener;
        RecordAudioListener audioListener;

        /**
         * Closes the dispatcher, stopping its thread and shared memory, before removing it; an
         * unknown format is a no-op.
         */
        synchronized void removeFrameCallback(int pixelFormat) {
            UVCServiceOnFrameAvailable old = frameCallbacks.get(pixelFormat);
            if (old != null) {
                old.close();
            }
            frameCallbacks.remove(pixelFormat);
        }

        synchronized UVCServiceOnFrameAvailable getFrameCallback(int pixelFormat) {
            return frameCallbacks.get(pixelFormat);
        }

        synchronized boolean hasFrameCallback(int pixelFormat) {
            return frameCallbacks.get(pixelFormat) != null;
        }

        synchronized void putFrameCallback(int pixelFormat, UVCServiceOnFrameAvailable callback) {
            frameCallbacks.put(pixelFormat, callback);
        }

        synchronized int frameCallbackCount() {
            return frameCallbacks.size();
        }

        /**
         * Closes every stub and empties the map; the status and audio listeners stay set, and
         * callers discard the holder right after.
         */
        synchronized void releaseCallbacks() {
            for (int i = 0; i < this.frameCallbacks.size(); i++) {
                this.frameCallbacks.valueAt(i).close();
            }
            if (this.frameCallback != null) {
                this.frameCallback.close();
                this.frameCallback = null;
            }
            if (this.recordCallback != null) {
                this.recordCallback.close();
                this.recordCallback = null;
            }
            if (this.autoFocusCallback != null) {
                this.autoFocusCallback.close();
                this.autoFocusCallback = null;
            }
            this.frameCallbacks.clear();
        }
    }

    /**
     * One stub per device for recorded audio. The shared memory is mapped on the first
     * onAudioDataCreate and reused until closeMemoryAudioFile; a later descriptor is ignored while
     * one is still mapped. mAudioLock is declared below but is only used inside these methods,
     * after construction has finished.
     */
    private IUVCServiceRecordAudioCallback.Stub mUVCRecordAudioCallback = new IUVCServiceRecordAudioCallback.Stub() {
        int mMemorySize;

        @Override
        public void onAudioDataCreate(SharedMemoryDescriptor descriptor, int size) throws RemoteException {
            mMemorySize = size;
            synchronized (mAudioLock) {
                if (mMemoryAudioFile == null) {
                    mMemoryAudioFile = SharedMemoryController.openShareMemory(mContext, descriptor);
                }
            }
        }

        @Override
        public void onAudioDataAvailable(int size) throws RemoteException {
            // Audio is dropped once CallbackInfo is gone, when no audio listener is stored, or
            // when the memory has been closed.
            final CallbackInfo info = mCallbackInfo;
            if (info == null) {
                return;
            }
            final RecordAudioListener listener = info.audioListener;
            synchronized (mAudioLock) {
                if (mMemoryAudioFile != null && listener != null) {
                    try {
                        // A new array of the reported size is filled from offset 0 for each chunk,
                        // so the listener may keep it.
                        byte[] buffer = new byte[size];
                        int ret = mMemoryAudioFile.read(buffer, 0, 0, size);
                        if (ret > 0) {
                            // Runs on the binder thread while mAudioLock is held, so
                            // closeMemoryAudioFile waits until the listener returns.
                            listener.onAudioDataAvailable(buffer);
                        } else {
                            LogUtil.w(TAG, "audio data length <=0. ret = " + ret);
                        }
                    } catch (IOException ex) {
                        LogUtil.e(TAG, "", ex);
                    }
                }
            }
        }
    };
    private SharedMemoryController mMemoryAudioFile;
    /**
     * Serializes mMemoryAudioFile between binder audio callbacks and the stopRecording,
     * onDisconnected and release paths that close it.
     */
    private final Object mAudioLock = new Object();

    /**
     * Replaced by startRenderCameraStream and cleared by stopRenderCameraStream and onClosed.
     */
    private CameraRenderer mCameraRender;

    /**
     * Calling it again is harmless: the second call finds the controller null and does nothing.
     */
    private void closeMemoryAudioFile() {
        synchronized (mAudioLock) {
            if (mMemoryAudioFile != null) {
                mMemoryAudioFile.close();
                mMemoryAudioFile = null;
            }
        }
    }
}
