/*
 * Shares a single glasses camera among CameraSession objects through one instance. openCamera
 * registers the session, stores the requested size, fps and fov, and opens the camera through the
 * SDK's camera client with this object as its status listener; onCameraOpened then applies the
 * stored settings and connects. Frames and errors fan out to the attached sessions, and
 * closeCamera does nothing until every session has been detached. Most other methods forward to
 * the camera and throw CameraException when it is not open.
 */
package com.selvovel.glass3.platform.proxy.camera;

import android.view.Surface;
import android.view.View;

import com.selvovel.glass3.core.camera.client.CameraException;
import com.selvovel.glass3.core.camera.client.CameraStatusListener;
import com.selvovel.glass3.core.camera.client.ICameraClient;
import com.selvovel.glass3.core.camera.client.ICameraDevice;
import com.selvovel.glass3.core.camera.client.IFrameCallback;
import com.selvovel.glass3.core.camera.client.IRenderFrameCallback;
import com.selvovel.glass3.core.camera.client.PictureCallback;
import com.selvovel.glass3.core.camera.client.RecordAudioListener;
import com.selvovel.glass3.core.camera.client.RecordStatusListener;
import com.selvovel.glass3.core.camera.client.ShutterCallback;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.platform.IGlass3Device;
import com.selvovel.glass3.platform.SelvoVelGlass3SDK;
import com.selvovel.glxss.common.utils.LogUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One glasses camera shared by CameraSessions: opened with the first session's size, its NV21
 * frames copied to every attached session.
 */
class CameraProxy implements CameraStatusListener {
    private static final String TAG = "CameraProxy";
    /**
     * Pixel format passed to setFrameCallback so that frames arrive as NV21.
     */
    private static final int FRAME_FORMAT_NV21 = 5;
    private static final CameraProxy instance = new CameraProxy();

    /**
     * Copy-on-write list, so the frame and error loops can iterate without the lock while sessions
     * attach and detach.
     */
    private final List<CameraSession> sessions = new CopyOnWriteArrayList<>();
    /**
     * Non-null from a successful open until closeCamera; camera() throws while it is null.
     */
    private ICameraDevice camera;
    private int width;
    private int height;
    private int fps;
    /**
     * -1 means no field of view has been set, so onCameraOpened leaves the camera's default.
     */
    private int fov = -1;
    private int recordBitRate;
    /**
     * Bit rate and sample rate are kept so that each record parameter update sends both; the
     * sample rate starts at 16000 and the bit rate at 0.
     */
    private int recordSampleRate = 16000;

    static CameraProxy getInstance() {
        return instance;
    }

    synchronized void init(CameraSession session, IGlass3Device device) {
        // A session is added only once, so repeated opens by the same session don't make it
        // receive each frame twice.
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
    }

    synchronized void detachSession(CameraSession session) {
        // A session must be detached here before closeCamera will close anything.
        sessions.remove(session);
    }

    void openCamera(CameraSession session, IGlass3Device device, int width, int height, int fps) {
        try {
            // This form passes fov -1 and reports a failure to every session's listener instead of
            // throwing.
            openCamera(session, device, width, height, fps, -1);
        } catch (CameraException e) {
            notifyError(e.getCode());
        }
    }

    synchronized void openCamera(CameraSession session, IGlass3Device device, int width, int height, int fps, int fov)
            throws CameraException {
        init(session, device);
        // Settings are stored on every call; when a camera already exists they are not applied to
        // it, and onCameraOpened uses whatever values the fields hold when it fires.
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.fov = fov;
        if (camera != null) {
            return;
        }
        try {
            ICameraClient client = (ICameraClient) SelvoVelGlass3SDK.getInstance().getGlass3Client(2);
            // A missing client, or any other failure while opening, ends as a CameraException; a
            // CameraException that is already thrown is passed on unchanged.
            if (client == null) {
                throw new CameraException(3, "camera client not available");
            }
            camera = client.openCamera(device, this);
        } catch (CameraException e) {
            throw e;
        } catch (Exception e) {
            throw new CameraException(3, e);
        }
    }

    private synchronized ICameraDevice camera() throws CameraException {
        if (camera == null) {
            throw new CameraException(2, "camera not opened");
        }
        return camera;
    }

    synchronized List<Size> getSupportedPreviewSizeList() {
        try {
            return camera().getSupportedPreviewSizeList();
        } catch (CameraException e) {
            // A camera that is not open yields an empty list rather than an exception.
            return Collections.emptyList();
        }
    }

    boolean isCameraOpened() {
        // The field is read once into a local, so the null check and the call use the same
        // reference without taking the lock.
        ICameraDevice c = camera;
        return c != null && c.isCameraOpened();
    }

    boolean isCameraConnected() {
        ICameraDevice c = camera;
        return c != null && c.isCameraConnected();
    }

    /**
     * Starts NV21 frames to the attached sessions; 0 or the camera error code.
     */
    int enableFrameCallback() {
        try {
            camera().setFrameCallback(new IFrameCallback() {
                @Override
                public void onFrameAvailable(byte[] frame) {
                    // Each attached session's callback gets the same frame array; sessions
                    // attached when the frame arrives are all served.
                    for (CameraSession session : sessions) {
                        session.mCallBack.onFrame(frame);
                    }
                }
            }, FRAME_FORMAT_NV21);
            return 0;
        } catch (CameraException e) {
            return e.getCode();
        }
    }

    /**
     * Closes the camera once no session is attached.
     */
    synchronized void closeCamera() throws CameraException {
        // Returns without closing while any session is still attached, so callers detach first.
        if (camera == null || !sessions.isEmpty()) {
            return;
        }
        ICameraDevice c = camera;
        // The field is cleared before disconnect and release, so later calls see a closed camera.
        camera = null;
        c.disconnect();
        c.release();
    }

    void setFov(int fov) throws CameraException {
        // The fov is stored before the call, so it is kept for the next onCameraOpened even when
        // the camera is not open and this throws.
        this.fov = fov;
        camera().setFov(fov);
    }

    void changeResolution(int width, int height, int fps) throws CameraException {
        // The new size and fps are stored first, so a later open uses them even if this resize
        // throws.
        this.width = width;
        this.height = height;
        this.fps = fps;
        camera().resize(width, height, fps);
    }

    void setRecordParameter(RecordParameter parameter) throws CameraException {
        camera().setRecordParameter(parameter);
    }

    void setRecordBitRate(int bitRate) {
        // The bit rate is kept and sent with the current sample rate; a failure is only logged
        // here, whereas setRecordSampleRate throws.
        recordBitRate = bitRate;
        applyRecordParameter();
    }

    void setRecordSampleRate(int sampleRate) throws CameraException {
        recordSampleRate = sampleRate;
        camera().setRecordParameter(new RecordParameter.RecordParameterBuilder(recordBitRate, 1, recordSampleRate).build());
    }

    private void applyRecordParameter() {
        try {
            camera().setRecordParameter(new RecordParameter.RecordParameterBuilder(recordBitRate, 1, recordSampleRate).build());
        } catch (CameraException e) {
            LogUtil.w(TAG, e);
        }
    }

    void startRecording() throws CameraException {
        camera().startRecording();
    }

    void startRecording(RecordStatusListener listener) throws CameraException {
        camera().startRecording(listener);
    }

    int startRecording(RecordStatusListener listener, RecordAudioListener audioListener) throws CameraException {
        // These overloads return 0 on success; a failure is a thrown CameraException, not a code.
        camera().startRecording(listener, audioListener);
        return 0;
    }

    int startRecording(String fileName, RecordStatusListener listener) throws CameraException {
        camera().startRecording(fileName, listener);
        return 0;
    }

    int startRecording(String fileName, RecordStatusListener listener, RecordAudioListener audioListener)
            throws CameraException {
        camera().startRecording(fileName, listener, audioListener);
        return 0;
    }

    void startRenderCameraStream(View view, IRenderFrameCallback callback, int pixelFormat) throws CameraException {
        camera().startRenderCameraStream(view, callback, pixelFormat);
    }

    boolean isRecording() {
        try {
            // A camera that is not open counts as not recording.
            return camera().isRecording();
        } catch (CameraException e) {
            return false;
        }
    }

    void pauseRecording() {
        try {
            camera().pauseRecording();
        } catch (CameraException e) {
            LogUtil.w(TAG, e);
        }
    }

    void restartRecording() {
        try {
            camera().reStartRecording();
        } catch (CameraException e) {
            LogUtil.w(TAG, e);
        }
    }

    int stopRecording() {
        // Returns 0 on success or the CameraException's code.
        try {
            camera().stopRecording();
            return 0;
        } catch (CameraException e) {
            return e.getCode();
        }
    }

    void stopRenderStream() {
        try {
            camera().stopRenderCameraStream();
        } catch (CameraException e) {
            LogUtil.w(TAG, e);
        }
    }

    void addSurface(Surface surface, boolean recordable) throws CameraException {
        camera().addSurface(surface, recordable);
    }

    void removeSurface(Surface surface) throws CameraException {
        camera().removeSurface(surface);
    }

    CameraCapability getCameraCapability() throws CameraException {
        return camera().getCameraCapability();
    }

    void takePicture(String fileName) throws CameraException {
        camera().takePicture(fileName);
    }

    void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) throws CameraException {
        camera().takePicture(shutter, raw, jpeg);
    }

    void setEc(int ec) {
        try {
            camera().setEc(ec);
        } catch (CameraException e) {
            LogUtil.w(TAG, e);
        }
    }

    private void notifyError(int code) {
        for (CameraSession session : sessions) {
            // Sessions without a listener are skipped.
            if (session.mCameraSessionListener != null) {
                session.mCameraSessionListener.onError(code);
            }
        }
    }

    @Override
    public void onCameraOpened() {
        try {
            ICameraDevice c = camera();
            // Preview size and any set fov are applied before connect, using the values stored by
            // the latest openCamera, setFov or changeResolution.
            c.setPreviewSize(width, height, fps);
            if (fov >= 0) {
                c.setFov(fov);
            }
            c.connect();
        } catch (CameraException e) {
            // A failure here reaches the sessions only as an error code.
            notifyError(e.getCode());
        }
    }

    /**
     * Connect, disconnect and close events need no action here; only errors are forwarded to the
     * sessions.
     */
    @Override
    public void onCameraConnected() {
    }

    @Override
    public void onCameraDisconnected() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onError(int code) {
        notifyError(code);
    }
}
