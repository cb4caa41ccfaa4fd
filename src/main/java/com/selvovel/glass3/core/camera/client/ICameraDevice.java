/*
 * Camera session handle returned by CameraClient.openCamera. It covers preview output, connection,
 * recording, still pictures, frame callbacks, and exposure, focus and image settings. It extends
 * IDeviceAbility, which is the type CameraClient.release compares by identity against its cache.
 * Every operation except the three plain getters declares CameraException.
 */
package com.selvovel.glass3.core.camera.client;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;

import java.util.List;

public interface ICameraDevice extends IDeviceAbility {
    int getCameraId();

    boolean isCameraOpened();

    boolean isCameraConnected();

    /**
     * Three overloads take the preview target as a SurfaceHolder, a SurfaceTexture or a Surface.
     */
    void setPreviewDisplay(SurfaceHolder surfaceHolder) throws CameraException;

    void setPreviewDisplay(SurfaceTexture surfaceTexture) throws CameraException;

    void setPreviewDisplay(Surface surface) throws CameraException;

    void setPreviewSize(int width, int height, int format) throws CameraException;

    void resize(int width, int height, int scaleMode) throws CameraException;

    void connect() throws CameraException;

    void disconnect() throws CameraException;

    /**
     * Each added surface carries a recordable flag; removeSurface takes the same Surface back.
     */
    void addSurface(Surface surface, boolean recordable) throws CameraException;

    void removeSurface(Surface surface) throws CameraException;

    void setRecordParameter(RecordParameter parameter) throws CameraException;

    RecordParameter getRecordParameter() throws CameraException;

    boolean isRecording() throws CameraException;

    void pauseRecording() throws CameraException;

    void reStartRecording() throws CameraException;

    /**
     * The five overloads differ only by an optional RecordStatusListener, RecordAudioListener and
     * output path.
     */
    void startRecording() throws CameraException;

    void startRecording(RecordStatusListener listener) throws CameraException;

    void startRecording(RecordStatusListener listener, RecordAudioListener audioListener) throws CameraException;

    void startRecording(String videoPath, RecordStatusListener listener) throws CameraException;

    void startRecording(String videoPath, RecordStatusListener listener, RecordAudioListener audioListener)
            throws CameraException;

    void stopRecording() throws CameraException;

    /**
     * Two forms: a target file path, or a ShutterCallback with raw and JPEG PictureCallbacks.
     */
    void takePicture(String imagePath) throws CameraException;

    void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) throws CameraException;

    /**
     * Frames reach IFrameCallback as bare byte arrays, so the pixelFormat given here is the only
     * record of their layout.
     */
    void setFrameCallback(IFrameCallback frameCallback, int pixelFormat) throws CameraException;

    Size getPreviewSize() throws CameraException;

    List<Size> getSupportedPreviewSizeList() throws CameraException;

    CameraCapability getCameraCapability() throws CameraException;

    /**
     * Exposure settings pass as CameraAeData, focus settings as CameraAfData.
     */
    void setAutoExposure(CameraAeData aeData) throws CameraException;

    CameraAeData getAutoExposure() throws CameraException;

    void setConfigCaf(CameraAfData afData) throws CameraException;

    void startSaf(CameraAfData afData) throws CameraException;

    void startCaf() throws CameraException;

    void stopCaf() throws CameraException;

    void stopAf() throws CameraException;

    int getAntibanding() throws CameraException;

    void setAntibanding(int antibanding) throws CameraException;

    CameraRoi getRoi() throws CameraException;

    void setRoi(CameraRoi cameraRoi) throws CameraException;

    int getAe() throws CameraException;

    void setAe(int ae) throws CameraException;

    boolean getAeLock() throws CameraException;

    void setAeLock(boolean isLock) throws CameraException;

    boolean getAfLock() throws CameraException;

    void setAfLock(boolean isLock) throws CameraException;

    int getEvBias() throws CameraException;

    void setEvBias(int evBias) throws CameraException;

    void setEc(int ec) throws CameraException;

    int getEc() throws CameraException;

    void setFov(int fov) throws CameraException;

    CameraExif getExif() throws CameraException;

    void setAutoFocusCallback(IAutoFocusMoveCallback callback) throws CameraException;

    /**
     * Unlike setFrameCallback, this takes a View, and each frame reaches IRenderFrameCallback with
     * its width and height. stopRenderCameraStream ends the stream.
     */
    void startRenderCameraStream(View view, IRenderFrameCallback frameCallback, int pixelFormat)
            throws CameraException;

    void stopRenderCameraStream() throws CameraException;
}
