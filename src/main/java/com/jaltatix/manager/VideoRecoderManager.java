/*
 * Runs the camera side of a recording session: it picks a source, negotiates its sizes, binds its
 * preview to a surface and feeds the frames to one or two AVCEncoder instances. There are three
 * sources: a device camera through android.hardware.Camera, a USB camera through UVCCamera, or a
 * glass device through ICameraDevice. startVideoRecord and stopVideoRecord count callers by flag
 * strings. The physical start happens later, in realStartVideoRecord, when a surface callback
 * reports the preview surface ready through checkStartVideoRecord. Frames pass a rate limiter into
 * rawDataQueue; HandleVideoFrameThread rotates, mirrors, watermarks, converts and encodes them,
 * and encoded data returns through handleAVCData. A one-second watchdog timer and
 * restartVideoRecord rebuild the pipeline by removing and re-adding the preview surface.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.SizeStatus;
import com.jaltatix.entity.VideoSyncMark;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AVCEncoder;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.BitmapUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.YuvUtils;
import com.jaltatix.view.MySurfaceView;
import com.jaltatix.view.TextureViewInterface;
import com.selvovel.glass3.core.camera.client.ICameraDevice;
import com.selvovel.glass3.library.camera.entity.Size;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.UVCCamera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The class is built on the deprecated android.hardware.Camera API throughout, which is why
 * deprecation warnings are suppressed for the whole type.
 */
@SuppressWarnings({"deprecation"})
public class VideoRecoderManager implements Camera.PreviewCallback {
    private MainView mainView;
    // The send-stream encoder (encoder type 2). Together with localAvcEncoder it is created inside
    // HandleVideoFrameThread.run, and closeAvcEncoder closes both and sets them to null only after
    // the worker has been joined.
    private AVCEncoder defaultAvcEncoder;
    // The optional second encoder (encoder type 1), created only while the DoubleCodeStreams
    // preference is on; otherwise it stays null and the worker skips it.
    private AVCEncoder localAvcEncoder;
    private TextureViewInterface Surface_preview;
    // Output buffer in the encoder's colour format, filled by the NV21/YV12 conversion in the
    // worker and passed to encodeAVC; initYuvData reallocates it whenever the preview size
    // changes.
    private byte[] yuv420;
    // Working frame after rotation, mirroring and watermarking. For orientation 0 the worker does
    // not copy into it but points the field at the dequeued frame, so later steps then write into
    // that frame array directly.
    private byte[] rotateYuv420;
    private int h264DataCount;
    // Expected byte length of one frame at the current preview size; handlePreviewFrame drops any
    // frame whose length differs, for example a stale frame from before a resolution change.
    private int yuvBufferSize;
    // previewWidth and previewHeight are the size of the frames the source delivers and the
    // encoders are built with. realWidth and realHeight are the reported output size, which
    // differs only when setVideoSize picks a separate MediaRecorder video size.
    private int previewWidth;
    private int previewHeight;
    private int realWidth;
    private int realHeight;
    // Requested resolution tier, compared against AndroidUtil.getVideoResolution values; the start
    // paths step it down 360 to 320 to 240 when no supported size falls in the tier's window.
    private int preferredResolution;
    private int lastCameraId;
    private int displayOrientation;
    private int orientation;
    private int sizeStauts;//记录当前显示大小
    // Video watermark geometry. initWaterMark resets these fields per resolution tier, and
    // getVideoWatermark then overwrites WaterMarkWidth and WaterMarkHeight with the measured,
    // 4-aligned size of the rendered text so that addWatermark blends the right rectangle.
    private int WaterMarkWidth = 400;
    private int WaterMarkHeight = 80;
    private int WaterMarkTextSize = 18;
    private int WaterMarkTextHeight = 15;
    private int WaterMarkX = 4;
    private int WaterMarkY = 0;
    private int WaterMarkBottom = 16;
    // Last orientation passed to setHytraCameraOrientation, -1 until one arrives; a value of 180
    // makes realStartVideoRecord and setHytraCameraOrientation set the flip parameters instead of
    // turning them off.
    private int Hytera_currentCameraOrientation = -1;
    // Wall-clock time of the most recent frame, read by the check-camera timer to decide the
    // source has stalled; stopVideoRecord resets it to 0, and takePhoto queues a frame snapshot
    // only once it is non-zero.
    private long lastPreviewTime;
    // Counts frames between timer ticks; each tick logs the value and resets it to 0, so it is a
    // frames-per-second figure.
    private long lastPreviewFrameRate;
    // Set on every restartVideoRecord call, even a suppressed one, so the watchdog waits at least
    // five seconds between restart attempts.
    private long lastRestartVideoRecordTime;
    // Second (not millisecond) of the last watermark render; createWaterMark rebuilds the text
    // only when the current second differs or the watermark type changed.
    private long lastWatermarkTime;
    private Bitmap helmetBitmap;
    // HAL version argument handed to the hidden Camera.openLegacy call in openCamera.
    public static final int CAMERA_HAL_API_VERSION_1_0 = 0x100;
    // True from the end of a successful realStartVideoRecord until realStopVideoRecord; the worker
    // loops while it holds and the frame paths ignore input while it is false.
    private boolean isRecording = false;
    private int previewFormat;
    private Camera camera;
    private Timer Timer_checkCamera;
    // Unbounded hand-off from the frame callbacks to the worker, so offer never blocks the camera
    // thread; the worker treats more than five waiting frames as overload and realStopVideoRecord
    // empties it.
    private BlockingQueue<byte[]> rawDataQueue = new LinkedBlockingQueue<byte[]>();
    private VideoSessionManager.PreviewSurfaceViewChangedListener previewSurfaceViewChangedListener;
    // Tiers tried in this order after the preferred tier and its step-downs fail; the first tier
    // with a matching size wins.
    private int[] PossibleResolution = new int[]{1080, 720, 480, 320};
    private HandleVideoFrameThread handleVideoFrameThread;
    private int frameCountPerSecond;
    private long lastBeginTimePerSecond;
    // Set of caller flags keeping recording alive: startVideoRecord adds a flag only if absent,
    // stopVideoRecord removes one, and teardown happens only when the list becomes empty.
    private ArrayList<String> flagArrayList = new ArrayList<String>();
    private static final String TAG = VideoRecoderManager.class.getSimpleName();
    private MyIFrameCallback myIFrameCallback = new MyIFrameCallback();
    // Sentinel ids kept apart from device camera indexes; cameraId holds one of these to select
    // the USB or glass-device source instead of Camera.open.
    public static final int CameraId_UVC = 10;
    public static final int CameraId_SelvoVel = 11;
    // -1 means no source chosen; stopVideoRecord restores it, and restartVideoRecord replaces it
    // with CameraId_UVC when a USB camera is present.
    private int cameraId = -1;
    // Last index actually opened through the Camera API. releaseCamera does not clear it, so the
    // isUsing... queries keep reporting the last device camera after release.
    private int lastOpenCameraId;
    // Set by startCameraPreview and cleared by stopCameraPreview; onPreviewFrame forwards frames
    // only while it is true, and takePhoto uses the hardware shutter only while it is true.
    private boolean hasStartPreview = false;
    // Logical start state driven by the flag list, as opposed to isRecording, which reflects
    // whether the pipeline is physically running; switchSurface acts only while this is true.
    private boolean hasStartVideoRecord = false;
    // One-shot request to take a photo once the stream has settled; the worker or handleH264Frame
    // clears it after more than ten frames and posts takePhoto to the main thread.
    private boolean takePhoto = false;
    private AddPreviewSurfaceCallback addPreviewSurfaceCallback = new AddPreviewSurfaceCallback();
    public RemovePreviewSurfaceCallback removePreviewSurfaceCallback = new RemovePreviewSurfaceCallback();
    // Which surface the preview is bound to: -1 none, 0 this class's own preview view, 1 a surface
    // borrowed from the preview video session. setSurface sets it and switchSurface compares
    // against it.
    public int realSurfaceType = -1;
    // Marks a restart in flight: restartVideoRecord returns early while it is set, and
    // checkStartVideoRecord clears it when the surface callback finally restarts the pipeline.
    private boolean hasPostStartVideoRecord = false;
    // True between posting a surface removal or addition and the surface callback arriving;
    // restartVideoRecord checks it so the remove-and-add cycle is not posted twice.
    private boolean isWaitingForSurfaceTextureAvailable = false;
    private MyErrorCallback myErrorCallback = new MyErrorCallback();
    private MyShutterCallback myShutterCallback = new MyShutterCallback();
    // Picture-size level used by setPictureSizeLevel, loaded from preferences on each
    // device-camera start and stepped down 8 to 4 to 2 when no picture size qualifies.
    private int takePictureResolutionLevel = 4;
    private MyPictureCallback myPictureCallback = new MyPictureCallback();
    private String WatermarkTimeString;
    private int lastWaterMarkType = Constant.WaterMarkType_None;
    // Set by the worker when more than five frames are queued and cleared on each successful
    // start; while set, getMaxVideoFrameRate lowers the allowed frame rate.
    private boolean overload;//码流是否过载
    // Static so other components can read it through getVideoSyncMark; a fresh instance is made on
    // the first startVideoRecord and nulled in stopVideoRecord, and handlePreviewFrame marks it
    // once frames flow.
    private static VideoSyncMark videoSyncMark;
    // Chooses between the MediaRecorderManager path and the frame-callback-plus-AVCEncoder path;
    // decided in realStartVideoRecord and consulted by the preview, stop, surface and photo code.
    private boolean enableMediaRecorder = false;
    // Cached YUV rendering of the video watermark, replaced by createWaterMark at most once per
    // second and blended into frames by addWatermark.
    private byte[] videoWatermarkYuv;
    // Pending frame-snapshot photos, incremented on the caller's thread in takePhoto and consumed
    // one per frame by the worker, always under takePhotoLock.
    private int takePhotoNumber;
    private final Object takePhotoLock = new Object();

    public VideoRecoderManager(MainView mainView) {
        this.mainView = mainView;
    }

    // Registers the surface listener that later triggers checkStartVideoRecord. A SurfaceView
    // passed here must be a MySurfaceView, because the holder comes from getSuperHolder and the
    // cast is unconditional; it is also placed above other windows in Z order.
    public void setSurfaceView(TextureViewInterface surfaceView) {
        Log.i(TAG, "setSurfaceView:" + surfaceView);
        Surface_preview = surfaceView;
        if (surfaceView instanceof SurfaceView) {
            ((MySurfaceView) Surface_preview).getSuperHolder().addCallback(new SurfaceViewListener());
            ((MySurfaceView) Surface_preview).setZOrderOnTop(true);
        } else if (surfaceView instanceof TextureView) {
            Log.i(TAG, "isHardwareAccelerated:" + ((TextureView) surfaceView).isHardwareAccelerated());
            ((TextureView) Surface_preview).setSurfaceTextureListener(new TextureViewSurfaceTextureListener());
        }
    }

    // Releases any open camera first, so at most one Camera is held at a time. A negative id skips
    // opening and leaves camera null. Whatever the outcome, a camera id that supports flash gets
    // the flash closed and the UI notified.
    private void openCamera(int cameraId) {
        releaseCamera(false);
        Log.e(TAG, "openCamera:" + cameraId);
        if (cameraId >= 0) {
            // On these builds the camera is opened through the hidden Camera.openLegacy, forcing
            // HAL 1.0 via reflection. Failures are only logged and leave camera null, which
            // realStartVideoRecord reports as -3. lastOpenCameraId is updated on both paths once
            // the open succeeds.
            if (Config.needRegisterAccSensorListener()) {
                try {
                    Class classType = Class.forName("android.hardware.Camera");
                    Method mOpen = classType.getMethod("openLegacy", int.class, int.class);
                    camera = (Camera) mOpen.invoke(null, cameraId, CAMERA_HAL_API_VERSION_1_0);
                    lastOpenCameraId = cameraId;
                } catch (Exception e) {
                    Log.e(TAG, "openCamera:" + e.getMessage());
                }
            } else {
                try {
                    camera = Camera.open(cameraId);
                    Log.e(TAG, "openCamera:camera:" + camera);
                    lastOpenCameraId = cameraId;
                } catch (Exception e) {
                    Log.e(TAG, "openCamera:" + e.getMessage());
                }
            }
        }
        if (CameraUtil.isSupportFlash(cameraId)) {
            mainView.getService().getDeviceManager().closeFlash();
            mainView.notifyFlashStatusChange();
        }
    }

    // Receives asynchronous camera errors registered in realStartVideoRecord; it only logs, so
    // recovery relies on the check-camera timer noticing that frames stopped.
    class MyErrorCallback implements Camera.ErrorCallback {

        @Override
        public void onError(int error, Camera camera) {
            Log.e(TAG, "onError:" + error + "," + camera);
        }

    }

    // Notifies mainView before the Camera is released, then closes the glass-device camera whether
    // or not a device camera was open. Only a full stop passes true so the USB camera manager asks
    // for permission again; restarts pass false.
    private void releaseCamera(boolean retryRequestPermission) {
        Log.e(TAG, "releaseCamera");
        if (camera != null) {
            Log.e(TAG, "releaseCamera:" + camera);
            mainView.notifyCameraRelease(lastOpenCameraId);
            camera.release();
            camera = null;
        }
        if (mainView.getService().getSelvoVelManager() != null) {
            mainView.getService().getSelvoVelManager().closeCamera();
        }
        if (retryRequestPermission) {
            mainView.getService().getUVCCameraManager().retryRequestPermission();
        }
    }

    // Registers the caller's flag and does the setup only for the first caller. It does not open a
    // camera itself: it adds the preview surface and waits, and the surface listener's
    // checkStartVideoRecord later runs realStartVideoRecord. previewSurfaceViewChangedListener
    // must already be set, since it is called unconditionally.
    public void startVideoRecord(int cameraId, int preferredResolution, String flag, boolean isTakePhoto) {
        Log.i(TAG, "startVideoRecord:" + flag);
        Log.i(TAG, "startVideoRecord:cameraId:" + cameraId);
        if (!flagArrayList.contains(flag)) {
            flagArrayList.add(flag);
            Log.el("startVideo", flagArrayList);
        }
        if (!hasStartVideoRecord) {
            hasStartVideoRecord = true;
            if (Config.isToooairVersion()) {
                AndroidUtil.saveSharedPreferences(mainView, "NightVision", Constant.getDefaultNightVision());
            }
            videoSyncMark = new VideoSyncMark();
            this.preferredResolution = preferredResolution;
            this.cameraId = cameraId;
            this.takePhoto = isTakePhoto;
            // With a default-USB configuration the requested id is overridden: a connected glass
            // device wins over a connected USB camera, and with neither the caller's id stands.
            if (Config.isDefaultUVCCamera()) {
                if (mainView.getService().getSelvoVelManager() != null && mainView.getService().getSelvoVelManager().getGlass3Device() != null) {
                    this.cameraId = CameraId_SelvoVel;
                } else if (mainView.getService().getUVCCameraManager().isConnected()) {
                    this.cameraId = CameraId_UVC;
                }
                Log.i(TAG, "startVideoRecord:cameraId:" + cameraId);
            }
            // Raised before the surface is added so that a restartVideoRecord arriving before the
            // surface callback does not post a second remove-and-add cycle.
            isWaitingForSurfaceTextureAvailable = true;
            mainView.getVideoSessionManager().addPreviewSurface();
            previewSurfaceViewChangedListener.onChanged();
            mainView.notifyStartRecordVideo();
            if (mainView.getService().getSelvoVelManager() != null && mainView.getService().getSelvoVelManager().getGlass3Device() != null) {
                mainView.getService().getSelvoVelManager().createCaptureScreen(mainView);
            }
            Log.e(TAG, "startRecord");
        }
    }

    // Removes one flag and tears down only when none remain; an unknown flag is a no-op removal,
    // but if the list is already empty the teardown runs again. The physical stop and the timer
    // stop come first, then state reset, then surface removal with any pending add or remove
    // callbacks cancelled so a delayed add cannot bring the preview back.
    public void stopVideoRecord(String flag) {
        Log.i(TAG, "stopVideoRecord:" + flag);
        flagArrayList.remove(flag);
        Log.el(TAG + ":flagArrayList:", flagArrayList);
        Log.e(TAG, "flagArrayList.size:" + flagArrayList.size());
        if (flagArrayList.size() == 0) {
            hasStartVideoRecord = false;
            if (Config.isUAVVersion()) {
                Log.e(TAG, "stopVideoReceiveThread");
                mainView.getService().getVideoReceiveManager().stopVideoReceiveThread();
            }
            Log.e(TAG, "setNightVision:false");
            mainView.getService().getDeviceManager().setNightVision(false);
            Log.e(TAG, "realStopVideoRecord");
            realStopVideoRecord(true);
            Log.e(TAG, "stopCheckCameraTimer");
            stopCheckCameraTimer();
            //重置
            Log.e(TAG, "重置");
            lastPreviewTime = 0;
            takePhotoNumber = 0;
            cameraId = -1;
            videoSyncMark = null;
            lastSwitchSurfaceTexture = null;
            lastSwitchTextureViewInterface = null;
            lastSwitchSurfaceHolder = null;
            hasPostStartVideoRecord = false;
            isWaitingForSurfaceTextureAvailable = false;
            enableMediaRecorder = false;
            takePhoto = false;
            mainView.notifyStopRecordVideo();
            mainView.getVideoSessionManager().removePreviewSurface();
            mainView.getHandler().removeCallbacks(removePreviewSurfaceCallback);
            mainView.getHandler().removeCallbacks(addPreviewSurfaceCallback);
            if (mainView.getService().getSelvoVelManager() != null && mainView.getService().getSelvoVelManager().getGlass3Device() != null) {
                mainView.getService().getSelvoVelManager().stopCaptureScreen();
            }
            Log.e(TAG, "stopVideo");
        }
    }

    // Does nothing unless recording. isRecording is cleared first so the worker leaves its loop,
    // and the join of up to two seconds lets it finish its current frame. Only then are the
    // encoders closed, preview stopped and camera released. The queue and sizes are reset so the
    // next start recomputes them.
    public void realStopVideoRecord(boolean retryRequestPermission) {
        Log.e(TAG, "realStopVideoRecord:" + isRecording);
        if (isRecording) {
            isRecording = false;
            Log.e(TAG, "handleVideoFrameThread join begin");
            if (handleVideoFrameThread != null) {
                try {
                    handleVideoFrameThread.join(2000);
                    handleVideoFrameThread = null;
                } catch (InterruptedException e) {
                    Log.e(TAG, "realStopVideoRecord：" + e.getMessage());
                }
                Log.e(TAG, "handleVideoFrameThread join end");
            }
            closeAvcEncoder();
            Log.e(TAG, "停止预览");
            stopPreview();
            Log.e(TAG, "释放摄像头");
            releaseCamera(retryRequestPermission);
            rawDataQueue.clear();
            previewWidth = 0;
            previewHeight = 0;
            realWidth = 0;
            realHeight = 0;
            realSurfaceType = -1;
            lastBeginTimePerSecond = 0;
            lastWaterMarkType = Constant.WaterMarkType_None;
            Log.e(TAG, "realSurfaceType:-1");
            Log.e(TAG, "realStopVideoRecord finish");
        }
    }

    // Opens the chosen source and configures it, binds the preview, then marks recording and
    // starts the worker. Returns 0 on success, -1 if already recording or on any exception, -3 if
    // the device camera failed to open, -5 if it offers neither NV21 nor YV12. Sources are tried
    // in order: glass device, USB camera, receive-only UAV build, device camera.
    public int realStartVideoRecord() {
        try {
            Log.e(TAG, "realStartVideoRecord begin");

            if (isRecording) {
                Log.e(TAG, "already is recording");
                return -1;
            }

            Log.e(TAG, "preferredResolution:" + preferredResolution);
            // Glass-device branch: frames are NV21 and orientation is fixed at 0, so the worker
            // neither rotates nor swaps dimensions.
            if (cameraId == CameraId_SelvoVel && mainView.getService().getSelvoVelManager().getGlass3Device() != null) {
                previewFormat = ImageFormat.NV21;
                ICameraDevice cameraDevice = mainView.getService().getSelvoVelManager().openCamera();
                if (cameraDevice != null) {
                    orientation = 0;//LLVision目前设备都是横屏
                    List<Size> supportedPreviewSizes = cameraDevice.getSupportedPreviewSizeList();
                    List<Size> sortSupportedPreviewSizes = CommonUtil.sortSelvoVelPreviewSize(supportedPreviewSizes, 0, Integer.MAX_VALUE, orientation);
                    for (Size size : sortSupportedPreviewSizes) {
                        Log.e("supportedPreviewSizes", size.width + "," + size.height + "," + size.getCurrentFrameRate());
                    }
                    // Fallback chain, for example a preferred 360 with no match retries 320, then
                    // 240, then walks PossibleResolution 1080, 720, 480, 320 and keeps the first
                    // that matches. Each successful attempt sets both preview and real sizes.
                    boolean found = setSelvoVelCameraPreferredResolution(preferredResolution, cameraDevice, 0);
                    if (!found) {
                        if (preferredResolution == 360) {
                            preferredResolution = 320;
                            found = setSelvoVelCameraPreferredResolution(320, cameraDevice, 0);
                        }
                    }
                    if (!found) {
                        if (preferredResolution == 320) {
                            preferredResolution = 240;
                            found = setSelvoVelCameraPreferredResolution(240, cameraDevice, 0);
                        }
                    }
                    if (!found) {
                        for (int resolution : PossibleResolution) {
                            found = setSelvoVelCameraPreferredResolution(resolution, cameraDevice, 0);
                            if (found) {
                                break;
                            }
                        }
                    }
                }
            } else if (cameraId == CameraId_UVC && mainView.getService().hasUVCCamera()) {
                // USB branch: frames do not come from onPreviewFrame but through myIFrameCallback
                // registered on the manager; the orientation reported by the manager drives
                // rotation in the worker.
                orientation = mainView.getService().getUVCCameraManager().getUVCOrientation();
                previewFormat = ImageFormat.NV21;
                UVCCamera mUVCCamera = mainView.getService().getUVCCameraManager().getCamera();
                Log.e("startVideoRecord", "mUVCCamera:" + mUVCCamera);
                mainView.getService().getUVCCameraManager().setMyIFrameCallback(myIFrameCallback);
                List<com.serenegiant.usb.Size> supportedSizes = mUVCCamera.getSupportedSizeList();
                List<com.serenegiant.usb.Size> sortSupportedSizes = CommonUtil.sortUvcPreviewSize(supportedSizes, 0, Integer.MAX_VALUE, orientation);
                Log.e("supportedUVCPreviewSizes", sortSupportedSizes.size() + "");
                for (com.serenegiant.usb.Size size : sortSupportedSizes) {
                    Log.e("supportedUVCPreviewSizes", size.width + "," + size.height);
                }
                // For the USB camera a request for 320 is treated as 240 before the first attempt,
                // so the 320 step-down below only runs for a request that started at 360.
                if (preferredResolution == 320) {
                    preferredResolution = 240;
                }
                boolean found = setUVCCameraPreferredResolution(preferredResolution, mUVCCamera, 0);
                if (!found) {
                    if (preferredResolution == 360) {
                        preferredResolution = 320;
                        found = setUVCCameraPreferredResolution(320, mUVCCamera, 0);
                    }
                }
                if (!found) {
                    if (preferredResolution == 320) {
                        preferredResolution = 240;
                        found = setUVCCameraPreferredResolution(240, mUVCCamera, 0);
                    }
                }
                if (!found) {
                    for (int resolution : PossibleResolution) {
                        found = setUVCCameraPreferredResolution(resolution, mUVCCamera, 0);
                        if (found) {
                            break;
                        }
                    }
                }
            } else if (Config.isUAVVersion()) {
                // Receive-only build: no camera is opened; bit 0x2 of the TestValue preference
                // starts the receive thread. The method still goes on to set isRecording, but no
                // worker is started here, since handlePreviewFrame with explicit sizes starts it
                // lazily.
                int testValue = AndroidUtil.loadSharedPreferences(mainView, "TestValue", Constant.getDefaultTestValue());
                boolean enableReceive = (testValue & 0x2) > 0;
                if (enableReceive) {
                    mainView.getService().getVideoReceiveManager().startVideoReceiveThread();
                }
            } else {

                // A USB id without a USB camera falls back through getNextCameraId, which from
                // CameraId_UVC yields device camera 0, or -1 when the device reports no cameras
                // (openCamera then leaves camera null and -3 is returned).
                if (cameraId == CameraId_UVC) {
                    cameraId = getNextCameraId();//当无法连接外置摄像头时，打开兼容摄像头
                }

                openCamera(cameraId);

                if (camera == null) {
                    Log.e(TAG, "open Camera failed");
                    return -3;
                }

                Camera.Parameters parameters = camera.getParameters();

                Log.e(TAG, "Hytera_currentCameraOrientation:" + Hytera_currentCameraOrientation);
                // Sets device-specific flip parameters by string key; with the stored orientation
                // at 180 preview, video and snapshot are flipped, otherwise all three are turned
                // off explicitly.
                if (Config.needRegisterAccSensorListener()) {
                    if (Hytera_currentCameraOrientation == 180) {
                        parameters.set("video-flip", "flip-vh");
                        parameters.set("preview-flip", "flip-v");
                        parameters.set("snapshot-picture-flip", "flip-vh");
                    } else {
                        parameters.set("preview-flip", "off");
                        parameters.set("snapshot-picture-flip", "off");
                        parameters.set("video-flip", "off");
                    }
                }

                // displayOrientation only rotates the on-screen preview; the separate orientation
                // value below is what the worker uses to rotate raw frames before encoding.
                displayOrientation = CameraUtil.getCameraDisplayOrientation(mainView, cameraId);
                Log.e(TAG, "setDisplayOrientation:" + displayOrientation);
                camera.setDisplayOrientation(displayOrientation);

                orientation = CameraUtil.getCameraOrientation(mainView, cameraId);
                Log.e(TAG, "getCameraOrientation:orientation:" + orientation);

                //设置focus
                List<String> mFocusModes = parameters.getSupportedFocusModes();
                // Continuous-video focus is applied only if listed; otherwise the camera keeps its
                // default focus mode.
                if (mFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    Log.e(TAG, "setFocusMode:" + Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                //设置拍照分辨率
                takePictureResolutionLevel = AndroidUtil.loadSharedPreferences(mainView, "TakePictureResolutionLevel", Constant.getDefaultTakePictureResolutionLevel());
                // Level fallback, for example a stored level 8 with no qualifying size retries 4
                // and then 2; a stored 6 skips straight to 2, since only levels of at least 8 try
                // 4.
                boolean isTakePictureResolutionLevelSuccess = setPictureSizeLevel(takePictureResolutionLevel, parameters, orientation);
                if (!isTakePictureResolutionLevelSuccess) {
                    if (takePictureResolutionLevel >= 8) {
                        takePictureResolutionLevel = 4;
                        isTakePictureResolutionLevelSuccess = setPictureSizeLevel(takePictureResolutionLevel, parameters, orientation);
                    }
                }
                if (!isTakePictureResolutionLevelSuccess) {
                    if (takePictureResolutionLevel >= 4) {
                        takePictureResolutionLevel = 2;
                        isTakePictureResolutionLevelSuccess = setPictureSizeLevel(takePictureResolutionLevel, parameters, orientation);
                    }
                }

                //设置加载jpeg质量最高
                parameters.setJpegQuality(100);

                // Video sizes are listed only for logging here; the later setVideoSize call is
                // what uses them.
                List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
                if (supportedVideoSizes != null) {
                    for (Camera.Size size : supportedVideoSizes) {
                        Log.e(TAG, "SupportedVideoSizes：" + size.width + "," + size.height);
                    }
                }

                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                for (Camera.Size size : supportedPreviewSizes) {
                    Log.e(TAG, "supportedPreviewSizes：" + size.width + "," + size.height);
                }

                //判断是否支持该分辨率
                boolean success = false;

                // This build forces 480x640 without checking the supported list, and setting
                // success skips all tier matching below.
                if (Config.VersionType == Config.VERSION_g25_land) {
                    previewWidth = 480;
                    previewHeight = 640;
                    parameters.setPreviewSize(previewWidth, previewHeight);// 预览尺寸
                    success = true;
                }

                if (!success) {
                    //查找配置文件的宽高
                    int videoWidth = AndroidUtil.loadSharedPreferences(mainView, Constant.VideoWidth, 0);
                    // A stored VideoWidth and VideoHeight pair, both positive, also bypasses tier
                    // matching; a zero in either key keeps the tier search.
                    int videoHeight = AndroidUtil.loadSharedPreferences(mainView, Constant.VideoHeight, 0);
                    if (videoWidth > 0 && videoHeight > 0) {
                        previewWidth = videoWidth;
                        previewHeight = videoHeight;
                        parameters.setPreviewSize(previewWidth, previewHeight);// 预览尺寸
                        success = true;
                    }
                }

                // This build caps the preferred tier at 432 before any matching.
                if (Config.VersionType == Config.VERSION_Q8A6_NotTouch) {
                    if (preferredResolution > 432) {
                        preferredResolution = 432;
                    }
                }

                // Tier matching with step-downs only runs when neither forced size applied;
                // setPreferredResolution writes the chosen size into parameters and
                // previewWidth/previewHeight.
                if (!success) {
                    success = setPreferredResolution(preferredResolution, parameters, orientation);
                    if (!success) {
                        // 如果配置不成功,下降一级分辨率
                        if (preferredResolution == 360) {
                            preferredResolution = 320;
                            success = setPreferredResolution(preferredResolution, parameters, orientation);
                        }
                    }
                    if (!success) {
                        //如果配置不成功,下降一级分辨率
                        if (preferredResolution == 320) {
                            preferredResolution = 240;
                            success = setPreferredResolution(preferredResolution, parameters, orientation);
                        }
                    }
                }

                boolean enable_media_recorder_setting = AndroidUtil.loadSharedPreferences(mainView, Constant.EnableMediaRecorder, Constant.getDefaultEnableMediaRecorder());
                // MediaRecorder is off only when a preferred tier matched and the setting is off;
                // a failed tier search forces it on even with the setting off. With setting off
                // and 360 matched, frames go to AVCEncoder; with no match, the MediaRecorder path
                // is attempted.
                if (success && !enable_media_recorder_setting) {
                    enableMediaRecorder = false;
                } else {
                    enableMediaRecorder = true;
                }
                Log.e(TAG, "enableMediaRecorder：" + enableMediaRecorder);
                if (!success) {
                    //如果配置不成功，尝试查找是否有支持的，仅用于容错
                    for (int resolution : PossibleResolution) {
                        // Last-resort search over PossibleResolution, run after the recorder
                        // decision, so a size found here does not turn MediaRecorder back off.
                        success = setPreferredResolution(resolution, parameters, orientation);
                        if (success) {
                            break;
                        }
                    }
                }

                if (enableMediaRecorder) {
                    // A matching video size sets realWidth/realHeight; if none matches, the
                    // recorder path is dropped and the real size follows the preview size.
                    boolean setVideoSizeResult = setVideoSize(preferredResolution, parameters, orientation);
                    if (!setVideoSizeResult) {
                        enableMediaRecorder = false;
                        realWidth = previewWidth;
                        realHeight = previewHeight;
                    }
                } else {
                    realWidth = previewWidth;
                    realHeight = previewHeight;
                }

                List<Integer> mediacodecSupportedPreviewFormats = parameters.getSupportedPreviewFormats();
                for (Integer mediacodecSupportedPreviewFormat : mediacodecSupportedPreviewFormats) {
                    Log.e("startVideoRecord", "supportedPreviewFormat:" + mediacodecSupportedPreviewFormat);
                }
                // NV21 is preferred over YV12; the chosen format is kept in previewFormat because
                // both the worker's conversion and its snapshot encoding depend on it.
                if (mediacodecSupportedPreviewFormats.contains(ImageFormat.NV21)) {
                    previewFormat = ImageFormat.NV21;
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    Log.e(TAG, "setPreviewFormat:NV21");
                } else if (mediacodecSupportedPreviewFormats.contains(ImageFormat.YV12)) {
                    previewFormat = ImageFormat.YV12;
                    parameters.setPreviewFormat(ImageFormat.YV12);
                    Log.e(TAG, "setPreviewFormat:YV12");
                } else {
                    Log.e(TAG, "No support preview format");
                    releaseCamera(false);
                    return -5;
                }

                List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
                for (int[] supportedPreviewFpsRange : supportedPreviewFpsRanges) {
                    Log.e("startVideoRecord", "supportedPreviewFpsRange:" + supportedPreviewFpsRange[0] + "," + supportedPreviewFpsRange[1]);
                }

                int MaxExposureCompensation = parameters.getMaxExposureCompensation();
                int MinExposureCompensation = parameters.getMinExposureCompensation();
                int ExposureCompensation = parameters.getExposureCompensation();

                Log.e(TAG, "MaxExposureCompensation:" + MaxExposureCompensation);
                Log.e(TAG, "MinExposureCompensation:" + MinExposureCompensation);
                Log.e(TAG, "ExposureCompensation:" + ExposureCompensation);

                Log.e(TAG, "setParameters");
                // Parameters are applied in three passes, base settings, then the recording hint,
                // then any frame-rate range; setParameters only logs a rejection, so one refused
                // pass does not stop the others from applying.
                setParameters(camera, parameters);
                parameters.setRecordingHint(true);
                setParameters(camera, parameters);

                if (Config.VersionType == Config.VERSION_ZIVER) {
                    // This build asks for a fixed 15 fps at 720 and above and 30 fps below;
                    // setPreviewFpsRange applies it only if that exact range is listed.
                    if (AndroidUtil.getVideoResolution(previewWidth, previewHeight) >= 720) {
                        setPreviewFpsRange(parameters, 15, 15);
                    } else {
                        setPreviewFpsRange(parameters, 30, 30);
                    }
                }

                setParameters(camera, parameters);

                Log.e(TAG, "setPreviewCallbackWithBuffer");
                camera.setPreviewCallbackWithBuffer(this);

                Camera.Size previewSize = parameters.getPreviewSize();
                Log.e(TAG, "addCallbackBuffer");
                // Three callback buffers of width*height*3/2 bytes, for example 640x480 gives
                // 460800 bytes each; onPreviewFrame hands each buffer back right after copying it
                // so the camera always has one to fill.
                for (int i = 0; i < 3; i++) {
                    camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * 3 / 2]);
                }

                int[] range = new int[2];
                Log.e(TAG, "getPreviewFpsRange");
                parameters.getPreviewFpsRange(range);
                Log.e(TAG, "PreviewFpsRange:" + range[0] + "," + range[1]);

                camera.setErrorCallback(myErrorCallback);

                CameraUtil.openShakeProof(camera);
                mainView.getService().getDeviceManager().setNightVision(false);

            }

            Log.e(TAG, "setSurface");
            // Binds the preview to the right surface for the chosen source and starts it; for the
            // device camera this also sets hasStartPreview, so frames may arrive before
            // isRecording is true and are ignored until then.
            setSurface();

            String color_effect = AndroidUtil.loadSharedPreferences(mainView, "ColorEffect", null);

            // A stored colour effect is applied only on a camera that supports night vision;
            // otherwise the device camera is reset to no effect.
            if (color_effect != null && CameraUtil.isSupportNightVision(cameraId)) {
                updateColorEffect();
            } else {
                if (camera != null) {
                    CameraUtil.setColorEffect(camera, Camera.Parameters.EFFECT_NONE);
                }
            }

            Log.e(TAG, "notifyCameraOpen");
            mainView.notifyCameraOpen(cameraId);

            Log.e(TAG, "updatePreviewSurfaceView");

            updatePreviewSurfaceView();

            if (mainView.getService().getSelvoVelManager() != null) {
                mainView.getService().getSelvoVelManager().updateCaptureScreenResolutionTextView(realWidth + "x" + realHeight);
            }
            // Buffers and watermark geometry are sized here, after the preview size is final, and
            // isRecording is set only after them so no frame is queued against stale buffers.
            initYuvData();
            initWaterMark();
            isRecording = true;
            lastCameraId = cameraId;
            overload = false;

            // The receive-only build gets its worker later, from handlePreviewFrame with explicit
            // sizes.
            if (!Config.isUAVVersion()) {
                startHandleVideoFrameThread();
            }

            Log.e(TAG, "isRecording");
            return 0;

        } catch (Exception e) {
            Log.e(TAG, "realStartVideoRecord:" + e.getMessage());
            if (camera != null) {
                stopCameraPreview();
                releaseCamera(false);
            }
            return -1;
        }
    }

    // Runs at maximum thread priority so frame conversion and encoding keep up with the camera.
    private void startHandleVideoFrameThread() {
        handleVideoFrameThread = new HandleVideoFrameThread();
        handleVideoFrameThread.setPriority(Thread.MAX_PRIORITY);
        handleVideoFrameThread.start();
    }

    // Wraps Camera.setParameters so a value the driver rejects is only logged and configuration
    // continues.
    private void setParameters(Camera camera, Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "setParameters:" + e.getMessage());
        }
    }

    // Searches the window from getMinResolution to getMaxResolution of the tier, lower bound
    // inclusive and upper bound exclusive. The list is first filtered to sizes MediaCodec can
    // take, then sorted by CommonUtil.sortPreviewSize. The first size inside the window becomes
    // the preview size, written both to the fields and to parameters.
    public boolean setPreferredResolution(int preferredResolution, Camera.Parameters parameters, int orientation) {
        Log.i(TAG, "setPreferredResolution:" + preferredResolution);

        int maxSize = AndroidUtil.getMaxResolution(preferredResolution);
        final List<Camera.Size> supportedPreviewSizes = AndroidUtil.getMediacodecSupportedPreviewSizes(parameters.getSupportedPreviewSizes(), orientation);
        Log.e(TAG, "sortPreviewSize:orientation:" + orientation);
        int minSize = AndroidUtil.getMinResolution(preferredResolution);
        List<Camera.Size> sortPreviewSizes = CommonUtil.sortPreviewSize(supportedPreviewSizes, minSize, maxSize, orientation);
        for (Camera.Size size : sortPreviewSizes) {
            Log.e(TAG, "sortPreviewSize:" + size.width + "," + size.height);
        }
        for (Camera.Size size : sortPreviewSizes) {
            int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
            if (currentSize >= minSize && currentSize < maxSize) {
                Log.e(TAG, "setPreviewSize:" + size.width + "," + size.height);
                previewWidth = size.width;
                previewHeight = size.height;
                parameters.setPreviewSize(previewWidth, previewHeight);// 预览尺寸
                return true;
            }
        }
        return false;
    }

    // Same window search over video sizes, falling back to preview sizes when the camera lists
    // none. Only realWidth/realHeight are set; no camera parameter is changed, since the size goes
    // to MediaRecorderManager.
    public boolean setVideoSize(int preferredResolution, Camera.Parameters parameters, int orientation) {
        Log.i(TAG, "setVideoSize:" + preferredResolution);

        int maxSize = AndroidUtil.getMaxResolution(preferredResolution);
        List<Camera.Size> supportedVideoSizes = AndroidUtil.getMediacodecSupportedPreviewSizes(getVideoSizes(parameters), orientation);
        Log.e(TAG, "setVideoSize:supportedVideoSizes:" + supportedVideoSizes.size());
        Log.e(TAG, "setVideoSize:orientation:" + orientation);
        int minSize = AndroidUtil.getMinResolution(preferredResolution);
        List<Camera.Size> sortSupportedVideoSizes = CommonUtil.sortPreviewSize(supportedVideoSizes, minSize, maxSize, orientation);
        Log.e(TAG, "setVideoSize:supportedVideoSizes:" + sortSupportedVideoSizes.size());
        for (Camera.Size size : sortSupportedVideoSizes) {
            Log.e(TAG, "setVideoSize:sort:" + size.width + "," + size.height);
        }
        for (Camera.Size size : sortSupportedVideoSizes) {
            int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
            if (currentSize >= minSize && currentSize < maxSize) {
                Log.e(TAG, "setVideoSize:" + size.width + "," + size.height);
                realWidth = size.width;
                realHeight = size.height;
                return true;
            }
        }
        return false;
    }

    // Unlike the other searches, the lower bound of the window is the requested value itself
    // rather than getMinResolution, and only the picture size parameter is changed.
    public boolean setPictureSize(int preferredResolution, Camera.Parameters parameters, int orientation) {
        Log.i(TAG, "setPictureSize:" + parameters);
        int maxSize = AndroidUtil.getMaxResolution(preferredResolution);
        final List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        for (Camera.Size size : supportedPictureSizes) {
            Log.e(TAG, "supportedPictureSizes:" + size.width + "," + size.height);
        }
        List<Camera.Size> sortPreviewSizes = CommonUtil.sortPreviewSize(supportedPictureSizes, preferredResolution, maxSize, orientation);
        for (Camera.Size size : sortPreviewSizes) {
            int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
            if (currentSize >= preferredResolution && currentSize < maxSize) {
                Log.e(TAG, "setPictureSize:" + size.width + "," + size.height);
                parameters.setPictureSize(size.width, size.height);
                return true;
            }
        }
        return false;
    }

    // Picks the first size, in CommonUtil.sortPictureSize order, whose pixel count exceeds
    // (level-1) million. For level 4, 2048x1536 = 3,145,728 passes while 1920x1080 = 2,073,600
    // does not; level 1 accepts any size. The sort works in place on the parameters' list.
    public boolean setPictureSizeLevel(int level, Camera.Parameters parameters, int orientation) {
        Log.i(TAG, "setPictureSizeLevel:" + level);
        final List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        CommonUtil.sortPictureSize(supportedPictureSizes, orientation);
        for (Camera.Size size : supportedPictureSizes) {
            Log.e(TAG, "setPictureSizeLevel:supportedPictureSizes:" + size.width + "," + size.height);
        }
        for (Camera.Size size : supportedPictureSizes) {
            if (size.width * size.height > (level - 1) * 1000 * 1000) {
                Log.e(TAG, "setPictureSizeLevel:" + size.width + "," + size.height);
                parameters.setPictureSize(size.width, size.height);
                return true;
            }
        }
        return false;
    }

    // Camera frame-rate ranges are in thousandths of a frame per second, so 15 becomes 15000; only
    // an exact listed min and max pair is applied.
    public boolean setPreviewFpsRange(Camera.Parameters parameters, int min, int max) {
        Log.i(TAG, "setPreviewFpsRange:" + parameters);
        final List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        for (int[] supportedRange : supportedPreviewFpsRanges) {
            if (supportedRange[0] == min * 1000 && supportedRange[1] == max * 1000) {
                Log.e(TAG, "setPreviewFpsRange:" + min * 1000 + "," + max * 1000);
                parameters.setPreviewFpsRange(min * 1000, max * 1000);
                return true;
            }
        }
        return false;
    }

    // Sizes come from the USB camera manager rather than the passed camera object. A match sets
    // preview and real size to the same value and pushes it to the manager; callers pass
    // orientation 0.
    public boolean setUVCCameraPreferredResolution(int preferredResolution, UVCCamera camera, int orientation) {
        Log.i(TAG, "setUVCCameraPreferredResolution:begin");
        Log.i(TAG, "setUVCCameraPreferredResolution:" + preferredResolution);
        int maxSize = AndroidUtil.getMaxResolution(preferredResolution);
        Log.i(TAG, "setUVCCameraPreferredResolution:" + maxSize);
        List<com.serenegiant.usb.Size> supportedPreviewSizes = mainView.getService().getUVCCameraManager().getUVCCameraSupportedPreviewSizes();

        Log.e(TAG, "supportedPreviewSizes:" + supportedPreviewSizes.size());
        for (com.serenegiant.usb.Size size : supportedPreviewSizes) {
            Log.i("setUVCCameraPreferredResolution:supportedPreviewSizes", size.width + "," + size.height);
        }

        Log.i(TAG, "setUVCCameraPreferredResolution:sortUvcPreviewSize");
        int minSize = AndroidUtil.getMinResolution(preferredResolution);
        List<com.serenegiant.usb.Size> sortPreviewSizes = CommonUtil.sortUvcPreviewSize(supportedPreviewSizes, minSize, maxSize, orientation);
        for (com.serenegiant.usb.Size size : sortPreviewSizes) {
            int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
            if (currentSize >= minSize && currentSize < maxSize) {
                Log.i(TAG, "setUVCCameraPreferredResolution:" + size.width + "," + size.height);
                previewWidth = size.width;
                previewHeight = size.height;
                realWidth = size.width;
                realHeight = size.height;
                mainView.getService().getUVCCameraManager().setPreviewSize(previewWidth, previewHeight);
                return true;
            }
        }
        return false;
    }

    // The frame rate sent with the size is the one the chosen size reports. Any exception from the
    // device is logged and reported as no match, so the caller's fallback chain continues.
    public boolean setSelvoVelCameraPreferredResolution(int preferredResolution, ICameraDevice camera, int orientation) {
        Log.i(TAG, "setSelvoVelCameraPreferredResolution:" + preferredResolution);
        try {
            int maxSize = AndroidUtil.getMaxResolution(preferredResolution);
            List<Size> supportedPreviewSizes = AndroidUtil.getMediacodecSupportedSelvoVelPreviewSizes(camera.getSupportedPreviewSizeList(), orientation);
            int minSize = AndroidUtil.getMinResolution(preferredResolution);
            List<Size> sortPreviewSizes = CommonUtil.sortSelvoVelPreviewSize(supportedPreviewSizes, minSize, maxSize, orientation);
            for (Size size : sortPreviewSizes) {
                int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
                if (currentSize >= minSize && currentSize < maxSize) {
                    int frameRate = (int) size.getCurrentFrameRate();
                    Log.e(TAG, "setSelvoVelCameraPreferredResolution:" + size.width + "," + size.height + "," + frameRate);
                    previewWidth = size.width;
                    previewHeight = size.height;
                    realWidth = size.width;
                    realHeight = size.height;
                    camera.setPreviewSize(previewWidth, previewHeight, frameRate);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setSelvoVelCameraPreferredResolution:" + e.getMessage());
        }
        return false;
    }

    // Frames are forwarded only while the preview is marked started; the buffer goes back to the
    // camera in every case so capture never stalls for lack of buffers.
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.i(TAG, "onPreviewFrame");
        // The frame is copied before the buffer goes back to the camera. The copy is then
        // queued for the worker.
        byte[] frame = data != null ? data.clone() : null;
        camera.addCallbackBuffer(data);
        if (hasStartPreview) {
            handlePreviewFrame(frame);
        }
    }

    // Shared entry for camera, USB and external frames. It throttles to getMaxVideoFrameRate
    // within one-second windows, stamps lastPreviewTime, starts the watchdog and queues frames of
    // the expected size. Frames are queued only while recording.
    public void handlePreviewFrame(byte[] data) {

        long currentBeginTimePerSecond = System.currentTimeMillis();

        long duration = currentBeginTimePerSecond - lastBeginTimePerSecond;

        // Within a window the n-th frame is kept only if at least n*1000/maxRate ms have passed.
        // At 15 fps the third frame at 150 ms needs 200 ms, so it is dropped and the count
        // restored to 2. A frame more than a second after the window start opens a new window and
        // is always kept; the initial 0 makes the first frame do so.
        if (duration <= 1 * 1000) {
            frameCountPerSecond++;
            Log.e(TAG, "handlePreviewFrame:frameCountPerSecond:" + frameCountPerSecond);
            //根据帧率计算出在这一秒应出现的帧
            long calculationDurationPerSecond = frameCountPerSecond * 1 * 1000 / getMaxVideoFrameRate(mainView);
            Log.e(TAG, "handlePreviewFrame:calculationDurationPerSecond:" + calculationDurationPerSecond);
            Log.e(TAG, "handlePreviewFrame:duration:" + duration);
            if (duration < calculationDurationPerSecond) {
                Log.e(TAG, "handlePreviewFrame:give up");
                frameCountPerSecond--;
                return;
            }
        } else {
            Log.e(TAG, "handlePreviewFrame:new second");
            //到新的1秒
            frameCountPerSecond = 0;
            lastBeginTimePerSecond = System.currentTimeMillis();
        }

        Log.e(TAG, "handlePreviewFrame,isRecording:" + isRecording);
        // The stall timestamp is updated before the recording check, so any accepted frame counts
        // as a sign of life.
        lastPreviewTime = System.currentTimeMillis();
        Log.e(TAG, "lastPreviewTime:" + lastPreviewTime);
        if (!isRecording) {
            return;
        }
        startCheckCameraTimer();
        lastPreviewFrameRate++;
        if (data != null) {
            Log.e(TAG, "handlePreviewFrame:" + data.length);
            Log.e(TAG, "handlePreviewFrame:" + previewWidth + "," + previewHeight);
            // A length mismatch means the frame does not fit the current buffers, so it is
            // discarded rather than queued.
            if (data.length != yuvBufferSize) {
                return;
            }
            if (videoSyncMark != null) {
                videoSyncMark.hasStartVideo = true;
            }
            rawDataQueue.offer(data);
        } else {
            Log.e(TAG, "handlePreviewFrame：data is null");
        }
    }

    // Entry for externally supplied frames: the first frame while recording, with no worker
    // running, adopts its size and format, fixes orientation at 0 and starts the worker. Later
    // size changes are not picked up until a stop clears the worker.
    public void handlePreviewFrame(byte[] data, int previewWidth, int previewHeight, int previewFormat) {
        Log.e(TAG, "handlePreviewFrame:isRecording:" + isRecording);
        if (!isRecording) {
            return;
        }
        if (handleVideoFrameThread == null) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.realWidth = previewWidth;
            this.realHeight = previewHeight;
            this.orientation = 0;
            this.previewFormat = previewFormat;
            initYuvData();
            initWaterMark();
            startHandleVideoFrameThread();
        }
        handlePreviewFrame(data);
    }

    // Both buffers use the YuvUtils size for the preview dimensions; rotation by 90 or 270 swaps
    // width and height but keeps the byte count.
    public void initYuvData() {
        yuvBufferSize = YuvUtils.getYuvBufferSize(previewWidth, previewHeight);
        yuv420 = new byte[yuvBufferSize];
        rotateYuv420 = new byte[YuvUtils.getYuvBufferSize(previewWidth, previewHeight)];
    }

    // Tiers by video resolution: at least 1080, at least 720, at least 480, else the smallest
    // text. The width of 400 is only a starting value until the first render measures the text.
    public void initWaterMark() {
        int currentSize = AndroidUtil.getVideoResolution(previewWidth, previewHeight);
        if (currentSize >= 1080) {
            WaterMarkWidth = 400;
            WaterMarkHeight = 160;
            WaterMarkTextSize = 38;
            WaterMarkTextHeight = 40;
            WaterMarkBottom = 20;
        } else if (currentSize >= 720) {
            WaterMarkWidth = 400;
            WaterMarkHeight = 120;
            WaterMarkTextSize = 28;
            WaterMarkTextHeight = 30;
            WaterMarkBottom = 16;
        } else if (currentSize >= 480) {
            WaterMarkWidth = 400;
            WaterMarkHeight = 80;
            WaterMarkTextSize = 20;
            WaterMarkTextHeight = 20;
            WaterMarkBottom = 8;
        } else {
            WaterMarkWidth = 400;
            WaterMarkHeight = 60;
            WaterMarkTextSize = 15;
            WaterMarkTextHeight = 15;
            WaterMarkBottom = 4;
        }
    }

    // Starts from the MaxVideoFrameRate preference. One build returns 10 outright whenever a
    // bidirectional session exists, skipping the other steps. Otherwise 720 and above is capped at
    // 24, then overload subtracts 8. It reads preferences on every call, that is once per frame.
    private int getMaxVideoFrameRate(Context context) {
        int MaxVideoFrameRate = AndroidUtil.loadSharedPreferences(mainView, "MaxVideoFrameRate", Constant.getDefaultMaxVideoFrameRate());

        //有双向视频会话时固定为10帧
        if (Config.VersionType == Config.VERSION_Anguxin) {
            int count = mainView.getVideoSessionManager().getBidirectionalVideoSessionCount();
            if (count > 0) {
                return 10;
            }
        }

        if (getCurrentResolution() >= 720 && MaxVideoFrameRate > 24) {
            MaxVideoFrameRate = 24;
        }

        // Overload cuts 8 fps from the configured rate when the result stays above zero. Example:
        // a preference of 30 at 720p is first capped to 24 and then drops to 16.
        if (((defaultAvcEncoder != null && defaultAvcEncoder.isOverload()) || overload) && MaxVideoFrameRate > 8) {
            MaxVideoFrameRate = MaxVideoFrameRate - 8;
        }

        Log.i(TAG, "MaxVideoFrameRate:" + MaxVideoFrameRate);
        return MaxVideoFrameRate;
    }

    // Creates one timer per session, ticking every second from now. When no frame has arrived for
    // over five seconds and no restart happened in the last five, the main thread either re-shows
    // the video view (restart already pending) or restarts the muxer and the pipeline. Last frame
    // at 10.0 s: the tick at about 15.x s acts.
    public void startCheckCameraTimer() {
        Log.i(TAG, "startCheckCameraTimer");
        if (Timer_checkCamera == null) {
            Timer_checkCamera = new Timer();
            Timer_checkCamera.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e("视频性能", "lastPreviewFrameRate:" + lastPreviewFrameRate);
                    lastPreviewFrameRate = 0;

                    long duration = System.currentTimeMillis() - lastPreviewTime;
                    long restartVideoRecordTimeDuration = System.currentTimeMillis() - lastRestartVideoRecordTime;
                    //超过5秒没有预览帧且5秒内未重启过，则重新显示或重启录像
                    if (duration > 5 * 1000 && restartVideoRecordTimeDuration > 5 * 1000) {
                        mainView.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (hasPostStartVideoRecord) {
                                    mainView.getVideoSessionManager().reShowNewVideoView();
                                } else {
                                    Log.i(TAG, "CheckCameraTimer:restartVideoRecord");
                                    mainView.restartMediaMuxer();
                                    restartVideoRecord();
                                }
                            }
                        });
                    }
                }
            }, 0, 1 * 1000);
        }
    }

    // Cancelling and nulling lets the next startCheckCameraTimer create a fresh timer.
    public void stopCheckCameraTimer() {
        Log.i(TAG, "stopCheckCameraTimer");
        if (Timer_checkCamera != null) {
            Timer_checkCamera.cancel();
            Timer_checkCamera = null;
        }
    }

    // With a device camera previewing, the hardware shutter is used. Otherwise a frame snapshot is
    // counted for the worker, but only once at least one frame has been seen; the worker writes it
    // on its next frame.
    public void takePhoto() {
        Log.i(TAG, "takePhoto");
        if (camera != null && hasStartPreview) {
            try {
                Log.i(TAG, "takePicture");
                camera.takePicture(myShutterCallback, null, myPictureCallback);
            } catch (Exception e) {
                Log.i(TAG, "Exception:" + e.getMessage());
            }
        } else {
            if (lastPreviewTime > 0) {
                synchronized (takePhotoLock) {
                    takePhotoNumber++;
                }
            }
        }
    }

    class MyShutterCallback implements Camera.ShutterCallback {

        public void onShutter() {
            Log.i(TAG, "takePicture：onShutter");
        }
    }

    // takePicture halts the camera preview, so the callback restarts it: a full pipeline restart
    // on the MediaRecorder path, or just startPreview otherwise. Decoding, rotation, watermarking
    // and saving run on a background task so the camera thread returns quickly.
    class MyPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Log.d(TAG, "takePicture：onPictureTaken: " + data.length);

            // This build switches an LED state and restores it through updateLed one second later
            // on the main thread.
            if (Config.VersionType == Config.VERSION_zfy_vt980) {
                mainView.GetDeviceHandler().setLed(2);
                mainView.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainView.getService().updateLed();
                    }
                }, 1000);
            }


            if (mainView.GetDeviceHandler() != null) {
                mainView.GetDeviceHandler().onPictureTaken();
            }

            // The picture size is read here, while the camera is certainly open, because the
            // background task may run after a restart has released it.
            final Camera.Size pictureSize = camera.getParameters().getPictureSize();

            if (enableMediaRecorder) {
                mainView.restartMediaMuxer();
                restartVideoRecord();
            } else {
                if (VideoRecoderManager.this.camera != null) {
                    VideoRecoderManager.this.camera.startPreview();
                }
            }

            if (Config.VersionType == Config.VERSION_zfy_yiyun || Config.VersionType == Config.VERSION_zfy_hda || Config.VersionType == Config.VERSION_zfy_fangyuan || Build.MODEL.equals("DSJ-HIKN1A1")) {
                mainView.getService().getSoundPlayManager().play(25, true);
            }

            AndroidUtil.submitTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "takePicture：decodeByteArray");
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Log.e(TAG, "takePicture：rotateBitmap");
                        Log.e(TAG, "takePicture：orientation:" + orientation);
                        // The JPEG is rotated by the same orientation used for video frames and
                        // mirrored under the same rule, so photos match the recorded stream.
                        if (orientation > 0) {
                            bitmap = BitmapUtil.rotateBitmap(bitmap, orientation);
                        }
                        if (needMirror()) {
                            bitmap = BitmapUtil.mirrorBitmap(bitmap);
                        }

                        boolean add_watermark = AndroidUtil.loadSharedPreferences(mainView, "AddWatermark", Constant.getDefaultAddWatermark());

                        if (add_watermark) {
                            int currentSize = AndroidUtil.getVideoResolution(pictureSize.width, pictureSize.height);
                            int y = 0;
                            int font_size;
                            int bottom;
                            // Text tiers by picture resolution, adding a 1500 tier above the video
                            // ones; y is the per-line height and the baseline step passed to the
                            // watermark renderer.
                            if (currentSize >= 1500) {
                                font_size = 46;
                                bottom = 24;
                                y += 48;
                            } else if (currentSize >= 1080) {
                                font_size = 38;
                                bottom = 20;
                                y += 40;
                            } else if (currentSize >= 720) {
                                font_size = 28;
                                bottom = 16;
                                y += 30;
                            } else if (currentSize >= 480) {
                                font_size = 20;
                                bottom = 8;
                                y += 20;
                            } else {
                                font_size = 15;
                                bottom = 4;
                                y += 15;
                            }
                            Log.d(TAG, "takePicture：createWaterMark");
                            // createWaterMark returns a bitmap only when it re-renders: a second
                            // photo within the same second, with no video watermark in between,
                            // gets null here and is saved without a watermark.
                            Bitmap waterMarkBitmap = (Bitmap) createWaterMark(font_size, y, bottom, Constant.WaterMarkType_Picture);
                            if (waterMarkBitmap != null) {
                                Log.d(TAG, "takePicture：mergeBitmap");
                                int dx = 0;
                                // The watermark is placed at the bottom-left corner of the photo.
                                int dy = bitmap.getHeight() - waterMarkBitmap.getHeight();
                                RectF dst = new RectF(dx, dy, dx + waterMarkBitmap.getWidth(), dy + waterMarkBitmap.getHeight());
                                Bitmap newBitmap = BitmapUtil.mergeBitmap(bitmap, waterMarkBitmap, null, dst);
                                bitmap.recycle();
                                waterMarkBitmap.recycle();
                                bitmap = newBitmap;
                                if (Config.VersionType == Config.VERSION_ZIVER) {
                                    if (helmetBitmap == null) {
                                        Log.d(TAG, "takePicture：decodeResourceHelmet");
                                        helmetBitmap = BitmapFactory.decodeResource(mainView.getResources(), AndroidUtil.getDrawableResourceId(("helmet")));
                                        helmetBitmap = BitmapUtil.scaleBitmap(helmetBitmap, 64, 64);
                                    }
                                    Log.d(TAG, "takePicture：mergeHelmetBitmap");
                                    // The helmet icon's top sits 48 px above the watermark's top;
                                    // at 64 px tall it overlaps the top 16 px of the watermark. It
                                    // is decoded and scaled once and then reused.
                                    dy -= 48;
                                    dst = new RectF(dx, dy, dx + helmetBitmap.getWidth(), dy + helmetBitmap.getHeight());
                                    newBitmap = BitmapUtil.mergeBitmap(bitmap, helmetBitmap, null, dst);
                                    bitmap.recycle();
                                    bitmap = newBitmap;
                                }
                            }
                        }
                        // The file is saved before mainView is told its path, and the bitmap is
                        // recycled first since only the file is needed afterwards.
                        String pictureFileName = AndroidUtil.getPhotoPath(mainView);
                        Log.d(TAG, "takePicture：saveBitmapFile");
                        AndroidUtil.saveBitmapFile(bitmap, pictureFileName);
                        Log.d(TAG, "takePicture：recycle");
                        bitmap.recycle();
                        Log.d(TAG, "takePicture：handleTakePicture");
                        mainView.handleTakePicture(pictureFileName);
                        Log.d(TAG, "takePicture：end");
                    } catch (Exception e) {
                        Log.d(TAG, "Exception：" + e.getMessage());
                    }
                }
            });
        }
    }

    // Hands raw bytes to the service with their full length.
    public void sendData(byte[] data) {
        Log.i(TAG, "sendData");
        mainView.getService().SendVideoData(data, data.length);
    }

    // Refreshes the cached YUV watermark if due and blends it into rotateYuv420 at x = 0, using
    // the measured WaterMarkWidth and WaterMarkHeight; with position 2 it sits at the frame
    // bottom, otherwise at the top. Width and height must be the rotated frame size.
    public void addWatermark(int width, int height) {
        createWaterMark(WaterMarkTextSize, WaterMarkTextHeight, WaterMarkBottom, Constant.WaterMarkType_Video);
        if (videoWatermarkYuv != null) {
            int color = getWatermarkTextColor();
            Log.i(TAG, "addWatermark:begin");
            int y = 0;
            int waterMarkPosition = Config.getWaterMarkPosition();
            //位置2表示底部
            if (waterMarkPosition == 2) {
                y = height - WaterMarkHeight;
            }
            YuvUtils.addWatermark2(rotateYuv420, width, height, videoWatermarkYuv, WaterMarkWidth, WaterMarkHeight, 0, y, color);
            Log.i(TAG, "addWatermark:end");
        }
    }

    // Rebuilds the text when the wall-clock second changes or the type differs from the last
    // render. Picture renders return a bitmap; video renders store YUV in videoWatermarkYuv and
    // return null. Two video calls at 12:00:00.3 and 12:00:00.8 share a second, so the second
    // reuses the cache.
    public Object createWaterMark(int fontSize, int y, int bottom, int waterMarkType) {

        long timeInSecond = System.currentTimeMillis() / 1000;
        long duration = timeInSecond - lastWatermarkTime;
        if (duration > 0 || waterMarkType != lastWaterMarkType) {
            lastWaterMarkType = waterMarkType;
            String time = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
            lastWatermarkTime = timeInSecond;
            WatermarkTimeString = time;
            String[] texts;
            // Three lines (account, name, time) by default; a fourth location line is added when
            // location watermarks are enabled and an address (on one build) or a known
            // longitude/latitude exists, either being -1 meaning unknown.
            if (!Config.addWatermarkLocation()) {
                texts = new String[3];
            } else {
                if (Config.VersionType == Config.VERSION_ZIVER && mainView.getService().getAddressLine() != null) {
                    texts = new String[4];
                } else {
                    if (mainView.getService().getLastLng() == -1 || mainView.getService().getLastLat() == -1) {
                        texts = new String[3];
                    } else {
                        texts = new String[4];
                    }
                }
            }
            texts[0] = mainView.getString(R.string.account) + ":" + mainView.getAccount();
            texts[1] = mainView.getString(R.string.name) + ":" + mainView.getService().getLastSelfName();
            texts[2] = time;
            if (texts.length >= 4) {
                int WatermarkLocation = AndroidUtil.loadSharedPreferences(mainView, Constant.WatermarkLocation, Constant.getDefaultWatermarkLocation());
                // The fourth line shows the address only when one exists and the
                // geographic-location setting is chosen; otherwise it falls back to shortened
                // longitude and latitude.
                if (mainView.getService().getAddressLine() != null && WatermarkLocation == Constant.WatermarkLocation_GeographicLocation) {
                    texts[3] = mainView.getService().getAddressLine();
                } else {
                    texts[3] = mainView.getString(R.string.Lng) + ":" + mainView.getService().getShortLastLng() + "," + mainView.getString(R.string.Lat) + ":" + mainView.getService().getShortLastLat();
                }
            }
            if (waterMarkType == Constant.WaterMarkType_Picture) {
                return getWatermarkBitmap(texts, fontSize, y, bottom, -1, waterMarkType);
            } else {
                videoWatermarkYuv = getWatermarkYuv(texts, fontSize, y, bottom, -1, waterMarkType);
            }
        }
        return null;
    }

    // -1 is the int form of opaque white (0xFFFFFFFF); one build uses red instead.
    private int getWatermarkTextColor() {
        int color = -1;
        if (Config.VersionType == Config.VERSION_Fangzoushi) {
            color = Color.RED;
        }
        return color;
    }

    // Called only after the worker has been joined, so no frame is encoded on a closed encoder.
    private void closeAvcEncoder() {
        Log.i(TAG, "closeAvcEncoder");
        if (defaultAvcEncoder != null) {
            defaultAvcEncoder.close();
            defaultAvcEncoder = null;
        }
        if (localAvcEncoder != null) {
            localAvcEncoder.close();
            localAvcEncoder = null;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    // Stops every source regardless of which one is active, so it is usable when the active source
    // is unknown.
    public void stopPreview() {
        Log.i(TAG, "stopPreview");
        stopCameraPreview();
        mainView.getService().getUVCCameraManager().stopPreview();
        if (mainView.getService().getSelvoVelManager() != null) {
            mainView.getService().getSelvoVelManager().stopRecord();
        }
    }

    // Starts only once per preview cycle. hasStartPreview is set before the TestValue bit 0x2
    // check, so with the bit clear the preview counts as started but nothing runs. On the
    // MediaRecorder path the surface is the own view (type 0) or the borrowed session surface.
    public void startCameraPreview() {
        Log.i(TAG, "startCameraPreview");
        if (camera != null) {
            if (!hasStartPreview) {
                hasStartPreview = true;
                int testValue = AndroidUtil.loadSharedPreferences(mainView, "TestValue", Constant.getDefaultTestValue());
                boolean enableSend = (testValue & 0x2) > 0;
                if (!enableSend) {
                    return;
                }
                if (enableMediaRecorder) {
                    if (realSurfaceType == 0) {
                        MediaRecorderManager.getInstance(this).startRecordVideo(Surface_preview, realWidth, realHeight, camera,
                                getBitrate(AndroidUtil.getVideoResolution(realWidth, realHeight), 2), orientation);
                    } else {
                        MediaRecorderManager.getInstance(this).startRecordVideo(lastSwitchTextureViewInterface, realWidth, realHeight, camera,
                                getBitrate(AndroidUtil.getVideoResolution(realWidth, realHeight), 2), orientation);
                    }
                } else {
                    try {
                        // The buffer callback is re-registered before each start, because
                        // stopCameraPreview detaches the frame callback.
                        camera.setPreviewCallbackWithBuffer(this);
                        camera.startPreview();
                    } catch (Exception e) {
                        Log.i(TAG, "startCameraPreview:" + e.getMessage());
                    }
                }
            }
        }
    }


    // h264DataCount is reset so the delayed one-shot photo counts frames from the next start
    // again.
    public void stopCameraPreview() {
        Log.i(TAG, "stopCameraPreview");
        if (camera != null) {
            if (hasStartPreview) {
                hasStartPreview = false;
                h264DataCount = 0;
                if (enableMediaRecorder) {
                    Log.i(TAG, "stopCameraPreview:stopVideoRecord");
                    MediaRecorderManager.getInstance(this).stopVideoRecord();
                } else {
                    Log.i(TAG, "stopCameraPreview:stopPreview");
                    try {
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                    } catch (Exception e) {
                        Log.i(TAG, "stopCameraPreview:" + e.getMessage());
                    }
                    Log.i(TAG, "stopCameraPreview:end");
                }
            }
        }
    }

    // SurfaceView listener: creation stores the holder and starts recording if needed, and only
    // then clears the waiting flag; destruction clears the holder and asks the session manager to
    // refresh views.
    class SurfaceViewListener implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(VideoRecoderManager.TAG, "surfaceCreated");
            ((MySurfaceView) Surface_preview).setHolder(holder);
            checkStartVideoRecord();
            isWaitingForSurfaceTextureAvailable = false;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(VideoRecoderManager.TAG, "surfaceDestroyed");
            ((MySurfaceView) Surface_preview).setHolder(null);
            mainView.getVideoSessionManager().updateVideoView();
        }
    }

    // TextureView listener mirroring the SurfaceView one; returning false from
    // onSurfaceTextureDestroyed tells the view not to release the SurfaceTexture itself.
    class TextureViewSurfaceTextureListener implements TextureView.SurfaceTextureListener {
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.e(VideoRecoderManager.TAG, "onSurfaceTextureAvailable");
            checkStartVideoRecord();
            isWaitingForSurfaceTextureAvailable = false;
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.e(VideoRecoderManager.TAG, "onSurfaceTextureDestroyed");
            mainView.getVideoSessionManager().updateVideoView();
            return false;
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.e(VideoRecoderManager.TAG, "onSurfaceTextureSizeChanged");
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            Log.e(VideoRecoderManager.TAG, "onSurfaceTextureUpdated");
        }
    }

    // Acts only while the preview view is on screen. It switches to the next id in the
    // getNextCameraId cycle and restarts the whole pipeline, returning false when no next camera
    // exists.
    public boolean convertCamera() {
        Log.i(TAG, "convertCamera");
        if (((View) Surface_preview).isShown()) {
            Log.i(TAG, "convertCamera，currentCameraId：" + cameraId);
            int targetCameraId = getNextCameraId();
            Log.i(TAG, "convertCamera，targetCameraId:" + targetCameraId);
            if (targetCameraId >= 0) {
                cameraId = targetCameraId;
                mainView.restartMediaMuxer();
                Log.i(TAG, "convertCamera:restartVideoRecord");
                restartVideoRecord();
                mainView.getVideoSessionManager().updateVideoView();
                Log.e(TAG, "convertCamera finish");
                return true;
            }
        }
        return false;
    }

    // Cycle with two device cameras and both extras attached: 0 to 1, then 1 to the glass device
    // (else the USB camera, else 0), then back to 0. An unset id of -1 also leads to camera 0, and
    // with no device cameras the result is -1.
    private int getNextCameraId() {
        Log.i(TAG, "getNextCameraId");
        int currentCameraId = cameraId;
        int cameraCount = AndroidUtil.getCameraCount();
        int targetCameraId = CameraId_UVC;

        //在内外置同时存在时，优先切换到外置摄像头
        if (currentCameraId == CameraId_SelvoVel) {
            targetCameraId = getNextDeviceCameraId(0);
        } else if (currentCameraId == CameraId_UVC) {
            targetCameraId = getNextDeviceCameraId(0);
        } else if (currentCameraId == cameraCount - 1) {
            if (mainView.getService().getSelvoVelManager() != null && mainView.getService().getSelvoVelManager().getGlass3Device() != null) {
                targetCameraId = CameraId_SelvoVel;
            } else if (mainView.getService().hasUVCCamera()) {
                targetCameraId = CameraId_UVC;
            } else {
                targetCameraId = getNextDeviceCameraId(0);
            }
        } else {
            targetCameraId = getNextDeviceCameraId(currentCameraId + 1);
        }
        return targetCameraId;
    }

    // Returns the start index if it is a valid camera index, else -1; it never wraps around.
    public int getNextDeviceCameraId(int startCameraId) {
        Log.i(TAG, "getNextDeviceCameraId:" + startCameraId);
        int CameraCount = AndroidUtil.getCameraCount();
        return startCameraId < CameraCount ? startCameraId : -1;
    }

    // STATUS_MAX keeps the current layout; the change listener is called in every case and must
    // already be set.
    public void updatePreviewSurfaceView() {
        Log.i(TAG, "updatePreviewSurfaceView");
        if (sizeStauts != SizeStatus.STATUS_MAX) {
            if (sizeStauts == SizeStatus.STATUS_MIN) {
                minimizePreviewSurfaceView();
            } else if (sizeStauts == SizeStatus.STATUS_MIDDLE) {
                normalPreviewSurfaceView();
            }
        }
        previewSurfaceViewChangedListener.onChanged();
    }

    // The view is kept attached but shrunk to 1x1 pixel and centred, so its surface can live on
    // while nothing visible remains.
    public void minimizePreviewSurfaceView() {
        Log.i(TAG, "minimizePreviewSurfaceView");
        if (Surface_preview != null) {
            ViewGroup.LayoutParams params = ((View) Surface_preview).getLayoutParams();
            params.width = 1;
            params.height = 1;
            ((View) Surface_preview).setLayoutParams(params);
            Log.e(TAG, "minimizePreviewSurfaceView");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) Surface_preview).getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((View) Surface_preview).setLayoutParams(layoutParams);
            sizeStauts = SizeStatus.STATUS_MIN;
        }
    }

    // Fits the preview's aspect into an 80dp base and caps the long side at a third of the screen
    // width. With 160 px and 1280x720 the width 284 exceeds a 240 cap, so it becomes 240x135. The
    // source size is the session's last output when switched, else the preview size, swapped for
    // 90 or 270.
    public void normalPreviewSurfaceView() {
        Log.i(TAG, "normalPreviewSurfaceView");
        if (Surface_preview != null) {
            int width = mainView.getResources().getDimensionPixelOffset(R.dimen.dp80);
            int height = mainView.getResources().getDimensionPixelOffset(R.dimen.dp80);

            int pictureWidth = 0;
            int pictureHeight = 0;

            boolean needSwitchPreview = mainView.getVideoSessionManager().needSwitchPreview();
            if (needSwitchPreview) {
                View videoSessionView = mainView.getVideoSessionManager().getFirstVideoSessionView();
                VideoSession videoSession = ((VideoSession) videoSessionView.getTag());
                int lastOutWidth = videoSession.getLastOutWidth();
                if (lastOutWidth > 0) {
                    pictureWidth = lastOutWidth;
                    pictureHeight = videoSession.getLastOutHeight();
                }
            } else {
                pictureWidth = previewWidth;
                if (pictureWidth > 0) {
                    pictureHeight = previewHeight;
                    if (orientation == 90 || orientation == 270) {
                        int temp = pictureWidth;
                        pictureWidth = pictureHeight;
                        pictureHeight = temp;
                    }
                }
            }

            if (pictureWidth > 0) {
                Log.e(TAG, "normalPreviewSurfaceView，picture_width:" + pictureWidth);
                Log.e(TAG, "normalPreviewSurfaceView，picture_height:" + pictureHeight);
                // Landscape keeps the base height and scales the width; portrait keeps the base
                // width and scales the height.
                if (pictureWidth >= pictureHeight) {//如果是横向
                    //如果是横向，以80为基准把高调整为80，高放大多少，宽也放大多少
                    width = pictureWidth * height / pictureHeight;
                    int max_width = AndroidUtil.getScreenWidthPixels(mainView) / 3;
                    if (width > max_width) {
                        height = pictureHeight * max_width / pictureWidth;
                        width = max_width;
                    }
                } else {//如果是纵向
                    height = width * pictureHeight / pictureWidth;
                    int max_height = AndroidUtil.getScreenWidthPixels(mainView) / 3;
                    if (height > max_height) {
                        width = pictureWidth * max_height / pictureHeight;
                        height = max_height;
                    }
                }
            }
            Log.e(TAG, "normalPreviewSurfaceView，new height:" + height);
            Log.e(TAG, "normalPreviewSurfaceView，new width:" + width);
            ViewGroup.LayoutParams params = ((View) Surface_preview).getLayoutParams();
            params.width = width;
            params.height = height;
            ((View) Surface_preview).setLayoutParams(params);
            // The view is then anchored to the right edge of the main layout and below the status
            // bar, replacing the centring the minimized state uses.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) Surface_preview).getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.RelativeLayout_main);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.View_video_statusBar);
            ((View) Surface_preview).setLayoutParams(layoutParams);
            Log.e(TAG, "normalPreviewSurfaceView");
            sizeStauts = SizeStatus.STATUS_MIDDLE;
        }
    }

    // Changes tier only while recording. If the current real resolution already lies in the window
    // from minResolution to getMaxResolution, it returns true without restarting. Otherwise the
    // active source is checked: glass if recording, else USB if previewing, else the device
    // camera.
    public boolean updateResolution(int targetResolution) {
        Log.e(TAG, "updateResolution,resolution:" + targetResolution);
        if (isRecording) {
            if (targetResolution == 360) {
                targetResolution = 320;
            }
            int maxSize = AndroidUtil.getMaxResolution(targetResolution);
            //取当前预览宽高
            Log.e(TAG, "updateResolution,width:" + realWidth + ",height" + realHeight);
            int currentSize = AndroidUtil.getVideoResolution(realWidth, realHeight);
            Log.e(TAG, "updateResolution,maxSize:" + maxSize);
            Log.e(TAG, "updateResolution,currentResolution:" + currentSize);
            // Lower bound for this early check only: a request of 320 accepts sizes from 240 up,
            // so a 240-class stream already satisfies it.
            int minResolution = targetResolution == 360 ? 320 : targetResolution == 320 ? 240 : targetResolution;
            //当前分辨率已在目标范围内则无需调整
            if (currentSize >= minResolution && currentSize < maxSize) {
                return true;
            }
            boolean found = false;
            if (mainView.getService().getSelvoVelManager() != null && mainView.getService().getSelvoVelManager().isRecording()) {
                try {
                    found = realUpdateResolutionSelvoVel(targetResolution, 0);
                    if (!found && targetResolution == 360) {
                        targetResolution = 320;
                        found = realUpdateResolutionSelvoVel(targetResolution, 0);
                    }
                    if (!found && targetResolution == 320) {
                        targetResolution = 240;
                        found = realUpdateResolutionSelvoVel(targetResolution, 0);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateResolution,resolution:" + targetResolution);
                }
            } else if (mainView.getService().getUVCCameraManager().isPreviewing()) {
                found = realUpdateResolutionUVC(targetResolution, 0);
                if (!found && targetResolution == 360) {
                    targetResolution = 320;
                    found = realUpdateResolutionUVC(targetResolution, 0);
                }
                if (!found && targetResolution == 320) {
                    targetResolution = 240;
                    found = realUpdateResolutionUVC(targetResolution, 0);
                }
            } else {
                found = realUpdateResolution(targetResolution, orientation);
                if (!found && targetResolution == 360) {
                    targetResolution = 320;
                    found = realUpdateResolution(targetResolution, orientation);
                }
                if (!found && targetResolution == 320) {
                    targetResolution = 240;
                    found = realUpdateResolution(targetResolution, orientation);
                }
            }
            return found;
        }
        return false;
    }

    /** The camera's video sizes, or its preview sizes when it lists no separate video sizes (null). */
    private static List<Camera.Size> getVideoSizes(Camera.Parameters parameters) {
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        return videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes();
    }

    // Only checks that a size exists in the tier window, then stores the tier and triggers an
    // asynchronous full restart; the actual size is chosen again by realStartVideoRecord. The list
    // is filtered to sizes MediaCodec can take before the window check.
    public boolean realUpdateResolution(int targetResolution, int orientation) {
        Log.i(TAG, "realUpdateResolution");
        if (camera != null) {
            int maxSize = AndroidUtil.getMaxResolution(targetResolution);
            // The device camera's check uses supported video sizes, not preview sizes, unless the
            // camera lists no separate video sizes (null).
            Camera.Parameters parameters = camera.getParameters();
            final List<Camera.Size> supportedPreviewSizes = AndroidUtil.getMediacodecSupportedPreviewSizes(getVideoSizes(parameters), orientation);
            int minResolution = AndroidUtil.getMinResolution(targetResolution);
            List<Camera.Size> sortSupportedPreviewSizes = CommonUtil.sortPreviewSize(supportedPreviewSizes, minResolution, maxSize, orientation);
            for (Camera.Size size : sortSupportedPreviewSizes) {
                int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
                if (currentSize >= minResolution && currentSize < maxSize) {
                    preferredResolution = targetResolution;
                    mainView.restartMediaMuxer();
                    restartVideoRecord();
                    return true;
                }
            }
        }
        return false;
    }

    // USB counterpart of realUpdateResolution, checked against the manager's size list, with the
    // same restart-and-rechoose behaviour.
    public boolean realUpdateResolutionUVC(int targetResolution, int orientation) {
        Log.i(TAG, "realUpdateResolutionUVC");
        if (mainView.getService().hasUVCCamera()) {
            int maxSize = AndroidUtil.getMaxResolution(targetResolution);
            UVCCamera camera = mainView.getService().getUVCCameraManager().getCamera();
            if (camera != null) {
                List<com.serenegiant.usb.Size> supportedPreviewSizes = mainView.getService().getUVCCameraManager().getUVCCameraSupportedPreviewSizes();
                Log.e(TAG, "supportedPreviewSizes:" + supportedPreviewSizes.size());
                int minResolution = AndroidUtil.getMinResolution(targetResolution);
                List<com.serenegiant.usb.Size> sortSupportedPreviewSizes = CommonUtil.sortUvcPreviewSize(supportedPreviewSizes, minResolution, maxSize, orientation);
                for (com.serenegiant.usb.Size size : sortSupportedPreviewSizes) {
                    Log.e(TAG, "realUpdateResolutionUVC,size.height:" + size.height);
                    int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
                    if (currentSize >= minResolution && currentSize < maxSize) {
                        preferredResolution = targetResolution;
                        mainView.restartMediaMuxer();
                        restartVideoRecord();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Glass-device counterpart: sorting uses no upper bound, but the window check still excludes
    // sizes at or above maxSize. Any exception leaves the result false.
    public boolean realUpdateResolutionSelvoVel(int targetResolution, int orientation) {
        Log.i(TAG, "realUpdateResolutionUVC");

        boolean result = false;
        try {
            ICameraDevice camera = mainView.getService().getSelvoVelManager().getCameraDevice();
            if (camera != null) {

                int maxSize = AndroidUtil.getMaxResolution(targetResolution);
                Log.e(TAG, "realUpdateResolutionSelvoVel,maxSize:" + maxSize);
                List<Size> supportedPreviewSizes = AndroidUtil.getMediacodecSupportedSelvoVelPreviewSizes(camera.getSupportedPreviewSizeList(), orientation);
                for (Size size : supportedPreviewSizes) {
                    Log.e(TAG, "realUpdateResolutionSelvoVel,size:" + size.width + "," + size.height);
                }
                int minResolution = AndroidUtil.getMinResolution(targetResolution);
                List<Size> sortSupportedPreviewSizes = CommonUtil.sortSelvoVelPreviewSize(supportedPreviewSizes, minResolution, Integer.MAX_VALUE, orientation);
                for (Size size : sortSupportedPreviewSizes) {
                    Log.e(TAG, "realUpdateResolutionSelvoVel,size.height:" + size.height);
                    int currentSize = AndroidUtil.getVideoResolution(size.width, size.height);
                    if (currentSize >= minResolution && currentSize < maxSize) {
                        preferredResolution = targetResolution;
                        mainView.restartMediaMuxer();
                        restartVideoRecord();
                        result = true;
                        break;
                    }
                }

            }
        } catch (Exception e) {
        }
        return result;
    }

    //Start video watermark fun
    public byte[] getWatermarkYuv(String[] texts, int fontSize, int y, int bottom, int color, int waterMarkType) {
        // Renders the text bitmap, converts it to YUV and recycles the bitmap at once, since only
        // the YUV copy is cached.
        Log.i(TAG, "getWatermarkYuv");
        Bitmap bitmap = getVideoWatermark(texts, fontSize, y, bottom, color, waterMarkType);
        byte[] data = YuvUtils.getYUVByBitmap(bitmap);
        bitmap.recycle();
        return data;
    }

    // Returns the rendered bitmap as is; the caller owns it and must recycle it.
    public Bitmap getWatermarkBitmap(String[] texts, int fontSize, int y, int bottom, int color, int waterMarkType) {
        Bitmap bitmap = getVideoWatermark(texts, fontSize, y, bottom, color, waterMarkType);
        return bitmap;
    }

    // Width is the widest line plus the 4 px left margin, height is lines times y plus the bottom
    // margin; both round up to a multiple of 4. With a widest line of 301 px, 305 becomes 308;
    // three 20 px lines with an 8 px bottom give 68. Line i's baseline is y*(i+1).
    public Bitmap getVideoWatermark(String[] texts, int fontSize, int y, int bottom, int color, int waterMarkType) {
        Log.i(TAG, "getVideoWatermark begin");
        Paint mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setTextSize(fontSize);
        int maxStringWidth = CommonUtil.getMaxWidth(texts, mPaint);
        Log.i(TAG, "getVideoWatermark:maxStringWidth:" + maxStringWidth);
        //宽高对齐到4的倍数
        int WaterMarkWidth = maxStringWidth + WaterMarkX;
        // Rounding to a multiple of 4 also keeps both sides even, which 4:2:0 YUV with half-size
        // chroma planes requires.
        int widthRemainder = WaterMarkWidth % 4;
        if (widthRemainder > 0) {
            WaterMarkWidth += 4 - widthRemainder;
        }
        int WaterMarkHeight = texts.length * y + WaterMarkY + bottom;
        int heightRemainder = WaterMarkHeight % 4;
        if (heightRemainder > 0) {
            WaterMarkHeight += 4 - heightRemainder;
        }
        Log.e(TAG, "WaterMarkWidth:" + WaterMarkWidth);
        Log.e(TAG, "WaterMarkHeight:" + WaterMarkHeight);
        Bitmap textBitmap = Bitmap.createBitmap(WaterMarkWidth, WaterMarkHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        for (int i = 0; i < texts.length; i++) {
            canvas.drawText(texts[i], WaterMarkX, WaterMarkY + y * (i + 1), mPaint);
        }
        // Only video renders update the fields that addWatermark uses to blend, so a picture
        // render cannot change the size of the video overlay.
        if (waterMarkType == Constant.WaterMarkType_Video) {
            this.WaterMarkWidth = WaterMarkWidth;
            this.WaterMarkHeight = WaterMarkHeight;
        }
        Log.i(TAG, "getVideoWatermark end");
        return textBitmap;
    }

    // At 1080 or above, encoder failure lowers the tier to 720 on the main thread, which restarts
    // the pipeline; at lower resolutions nothing happens.
    public void handleEncoderFailed() {
        Log.i(TAG, "handleEncoderFailed");
        if (getCurrentResolution() >= 1080) {
            mainView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateResolution(720);
                    Log.e(TAG, "handleEncoderFailed:updateResolution(720)");
                }
            });
        }
    }

    // Consumer of rawDataQueue. It builds the encoders with the current size, format and
    // orientation, then loops while recording. Each frame is rotated, mirrored, optionally
    // photographed and watermarked, converted to the encoder's colour format and encoded. The 50
    // ms poll timeout lets it notice a stop within 50 ms, and any exception ends it.
    class HandleVideoFrameThread extends Thread {
        @Override
        public void run() {
            int count = 0;
            try {
                boolean localeStream = AndroidUtil.loadSharedPreferences(mainView, "DoubleCodeStreams", Constant.getDefaultDoubleCodeStreams());
                if (localeStream) {
                    localAvcEncoder = new AVCEncoder(mainView, VideoRecoderManager.this, previewWidth, previewHeight,
                            getBitrate(AndroidUtil.getVideoResolution(previewWidth, previewHeight), 1),
                            previewFormat, orientation, 1);
                }
                defaultAvcEncoder = new AVCEncoder(mainView, VideoRecoderManager.this, previewWidth, previewHeight,
                        getBitrate(AndroidUtil.getVideoResolution(previewWidth, previewHeight), 2),
                        previewFormat, orientation, 2);
                Log.e(TAG, "avcEncoder:" + defaultAvcEncoder);
                Log.e(TAG, "localAvcEncoder:" + localAvcEncoder);
                while (isRecording) {
                    Log.e("视频性能", "rawDataQueue size:" + rawDataQueue.size());
                    int testValue = AndroidUtil.loadSharedPreferences(mainView, "TestValue", Constant.getDefaultTestValue());
                    Log.i(TAG, "overload:" + overload);
                    // Overload is sticky: once more than five frames wait it stays set until the
                    // next successful start, keeping the frame rate lowered.
                    if (rawDataQueue.size() > 5) {
                        overload = true;
                    }
                    final byte[] data = rawDataQueue.poll(50, TimeUnit.MILLISECONDS);
                    if (data != null) {
                        Log.e(TAG, "HandleVideoFrameThread,data:" + data.length);
                        Log.e(TAG, "HandleVideoFrameThread begin:" + System.currentTimeMillis());
                        // With bit 0x4 of TestValue clear, dequeued frames are discarded without
                        // any processing.
                        boolean enableEncoder = (testValue & 0x4) > 0;
                        if (!enableEncoder) {
                            continue;
                        }
                        int preferredFormat = defaultAvcEncoder.getColorFormat();
                        Log.e(TAG, "orientation:" + orientation);
                        // Rotation writes into rotateYuv420; for 90 and 270 the output is
                        // previewHeight wide and previewWidth tall.
                        if (orientation == 90) {
                            YuvUtils.YUVI420Rotate(data, rotateYuv420, previewWidth, previewHeight, 90);
                        } else if (orientation == 180) {
                            YuvUtils.YUVI420Rotate(data, rotateYuv420, previewWidth, previewHeight, 180);
                        } else if (orientation == 270) {
                            YuvUtils.YUVI420Rotate(data, rotateYuv420, previewWidth, previewHeight, 270);
                        } else {
                            rotateYuv420 = data;
                        }

                        int dstWidth = previewWidth;
                        int dstHeight = previewHeight;
                        if (orientation == 90 || orientation == 270) {
                            dstWidth = previewHeight;
                            dstHeight = previewWidth;
                        }

                        if (needMirror()) {
                            Log.e(TAG, "NV21Mirror");
                            YuvUtils.YUVNV21Mirror(rotateYuv420, dstWidth, dstHeight);
                        }

                        // Fires on the twelfth processed frame, since count is still 11 there (it
                        // is incremented after conversion), and posts takePhoto so the shutter
                        // runs on the main thread.
                        if (takePhoto && count > 10) {
                            takePhoto = false;
                            mainView.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    takePhoto();
                                }
                            });
                        }
                        boolean add_watermark = AndroidUtil.loadSharedPreferences(mainView, "AddWatermark", Constant.getDefaultAddWatermark());
                        Log.e(TAG, "takePhotoNumber:" + takePhotoNumber);
                        boolean takeYuvPhoto = false;
                        // Takes one pending snapshot per frame under the lock, so three quick
                        // requests produce photos from three consecutive frames.
                        synchronized (takePhotoLock) {
                            if (takePhotoNumber > 0) {
                                takePhotoNumber--;
                                takeYuvPhoto = true;
                            }
                        }
                        if (takeYuvPhoto) {
                            // The snapshot gets the watermark before compression; the encode step
                            // below blends it again into the same buffer.
                            if (add_watermark) {
                                addWatermark(dstWidth, dstHeight);
                            }
                            try {
                                String pictureFileName = AndroidUtil.getPhotoPath(mainView);
                                FileOutputStream fos = new FileOutputStream(pictureFileName);
                                try {
                                    YuvImage image = new YuvImage(rotateYuv420, previewFormat, dstWidth, dstHeight, null);
                                    image.compressToJpeg(new Rect(0, 0, dstWidth, dstHeight), 100, fos);
                                } finally {
                                    fos.close();
                                }
                                mainView.getService().getSoundPlayManager().play(25, true);
                                mainView.handleTakePicture(pictureFileName);
                            } catch (IOException e) {
                                Log.e(TAG, "takePhotoNumber:" + e.getMessage());
                            }
                        }

                        if (add_watermark) {
                            Log.e(TAG, "addWatermark");
                            addWatermark(dstWidth, dstHeight);
                        }
                        // NV21 or YV12 input is converted to planar I420 or semi-planar NV12
                        // according to the encoder's colour format; any other encoder format
                        // leaves yuv420 unchanged.
                        if (previewFormat == ImageFormat.NV21) {
                            if (preferredFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                Log.e(TAG, "NV21ToI420");
                                YuvUtils.YUVNV21ToI420(rotateYuv420, yuv420, previewWidth, previewHeight);
                            } else if (preferredFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                Log.e(TAG, "NV21ToNV12");
                                YuvUtils.YUVNV21ToNV12(rotateYuv420, yuv420, previewWidth, previewHeight);
                            }
                        } else if (previewFormat == ImageFormat.YV12) {
                            if (preferredFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                Log.e(TAG, "YV12ToI420");
                                YuvUtils.YUVYV12ToI420(rotateYuv420, yuv420, previewWidth, previewHeight);
                            } else if (preferredFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                Log.e(TAG, "YV12ToNV12");
                                YuvUtils.YUVYV12ToNV12(rotateYuv420, yuv420, previewWidth, previewHeight);
                            }
                        }

                        count++;

                        if (Config.VersionType != 274) {
                            // Bit 0x8 of TestValue gates encoding; both encoders receive the same
                            // buffer and the latest watermark time string.
                            boolean enableAVC = (testValue & 0x8) > 0;
                            if (enableAVC) {
                                if (defaultAvcEncoder != null) {
                                    defaultAvcEncoder.encodeAVC(yuv420, WatermarkTimeString);
                                }
                                if (localAvcEncoder != null) {
                                    localAvcEncoder.encodeAVC(yuv420, WatermarkTimeString);
                                }
                                Log.e(TAG, "HandleVideoFrameThread end:" + System.currentTimeMillis());
                            }
                        }
                    }
                }
                Log.e(TAG, "HandleVideoFrameThread count:" + count);
            } catch (Exception e) {
                Log.e(TAG, "HandleVideoFrameThread:" + e.getMessage());
            }
        }
    }

    // Forwards encoder output to mainView, tagged with its encoder type (1 local, 2 send) and
    // always with the third flag set to true.
    public void handleAVCData(MediaFormat outputMediaFormat, byte[] data, boolean isKeyFrame, int encoderType) {
        Log.e(TAG, "handleAVCData:" + data.length);
        mainView.handleRecordData(outputMediaFormat, data, true, isKeyFrame, encoderType);
    }

    // Type 1 uses the local-stream bitrate table, type 2 the send table, and any other type yields
    // 0.
    public int getBitrate(int videoResolution, int encoderType) {
        switch (encoderType) {
            case 1:
                return getLocaleBitrate(videoResolution);
            case 2:
                return getSendBitrate(videoResolution);
            default:
                break;
        }
        return 0;
    }

    // Level 2 uses the high table and any other level the middle table; within each, 1080 and
    // above, 720, 480, and everything below map to separate preference keys.
    public int getLocaleBitrate(int videoResolution) {
        Log.e(TAG, "getLocaleBitrate:resolution:" + videoResolution);
        int VideoLocaleBitrateLevel = AndroidUtil.loadSharedPreferences(mainView, "VideoLocaleBitrateLevel", Constant.getDefaultVideoLocaleBitrateLevel());
        Log.e(TAG, "getLocaleBitrate:VideoLocaleBitrateLevel:" + VideoLocaleBitrateLevel);
        int bitRate;
        if (VideoLocaleBitrateLevel == 2) {
            if (videoResolution >= 1080) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalHigh1080P, Constant.getDefaultBitRateLocalHigh1080P());
            } else if (videoResolution >= 720) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalHigh720P, Constant.getDefaultBitRateLocalHigh720P());
            } else if (videoResolution >= 480) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalHigh480P, Constant.getDefaultBitRateLocalHigh480P());
            } else {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalHigh360P, Constant.getDefaultBitRateLocalHigh360P());
            }
        } else {
            if (videoResolution >= 1080) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalMiddle1080P, Constant.getDefaultBitRateLocalMiddle1080P());
            } else if (videoResolution >= 720) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalMiddle720P, Constant.getDefaultBitRateLocalMiddle720P());
            } else if (videoResolution >= 480) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalMiddle480P, Constant.getDefaultBitRateLocalMiddle480P());
            } else {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLocalMiddle360P, Constant.getDefaultBitRateLocalMiddle360P());
            }
        }
        Log.e(TAG, "getLocaleBitrate:bitrate:" + bitRate);
        return bitRate;
    }

    // Levels 2, 1 and 0 choose the high, middle or low table; any other level leaves 0. A positive
    // per-resolution override key then wins: at level 1 and 720, Middle720P is read first and
    // replaced if BitRate720P is positive.
    public int getSendBitrate(int videoResolution) {
        Log.e(TAG, "getSendBitrate:resolution:" + videoResolution);
        int bitRate = 0;
        int VideoBitrateLevel = AndroidUtil.loadSharedPreferences(mainView, "VideoBitrateLevel", Constant.getDefaultVideoBitrateLevel());
        Log.e(TAG, "getSendBitrate:VideoBitrateLevel:" + VideoBitrateLevel);
        if (VideoBitrateLevel == 2) {
            if (videoResolution >= 1080) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateHigh1080P, Constant.getDefaultBitRateHigh1080P());
            } else if (videoResolution >= 720) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateHigh720P, Constant.getDefaultBitRateHigh720P());
            } else if (videoResolution >= 480) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateHigh480P, Constant.getDefaultBitRateHigh480P());
            } else {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateHigh360P, Constant.getDefaultBitRateHigh360P());
            }
        } else if (VideoBitrateLevel == 1) {
            if (videoResolution >= 1080) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateMiddle1080P, Constant.getDefaultBitRateMiddle1080P());
            } else if (videoResolution >= 720) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateMiddle720P, Constant.getDefaultBitRateMiddle720P());
            } else if (videoResolution >= 480) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateMiddle480P, Constant.getDefaultBitRateMiddle480P());
            } else {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateMiddle360P, Constant.getDefaultBitRateMiddle360P());
            }
        } else if (VideoBitrateLevel == 0) {
            if (videoResolution >= 1080) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLow1080P, Constant.getDefaultBitRateLow1080P());
            } else if (videoResolution >= 720) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLow720P, Constant.getDefaultBitRateLow720P());
            } else if (videoResolution >= 480) {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLow480P, Constant.getDefaultBitRateLow480P());
            } else {
                bitRate = AndroidUtil.loadSharedPreferences(mainView, Constant.BitRateLow360P, Constant.getDefaultBitRateLow360P());
            }
        }

        //特殊设备设置独立的码流
        if (videoResolution >= 1080) {
            int resultBitRate = AndroidUtil.loadSharedPreferences(mainView, "BitRate1080P", 0);
            if (resultBitRate > 0) {
                bitRate = resultBitRate;
            }
        } else if (videoResolution >= 720) {
            int resultBitRate = AndroidUtil.loadSharedPreferences(mainView, "BitRate720P", 0);
            if (resultBitRate > 0) {
                bitRate = resultBitRate;
            }
        } else if (videoResolution >= 480) {
            int resultBitRate = AndroidUtil.loadSharedPreferences(mainView, "BitRate480P", 0);
            if (resultBitRate > 0) {
                bitRate = resultBitRate;
            }
        } else {
            int resultBitRate = AndroidUtil.loadSharedPreferences(mainView, "BitRate320P", 0);
            if (resultBitRate > 0) {
                bitRate = resultBitRate;
            }

        }

        Log.e(TAG, "getSendBitrate:bitrate:" + bitRate);
        return bitRate;
    }

    // Records the orientation and, if recording with a device camera, applies the flip parameters
    // at once; otherwise they are applied at the next start.
    public void setHytraCameraOrientation(int orientation) {
        Log.e(TAG, "setHytraCameraOrientation:" + orientation);
        if (Hytera_currentCameraOrientation != orientation) {
            Hytera_currentCameraOrientation = orientation;
            if (isRecording && camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (Hytera_currentCameraOrientation == 180) {
                    parameters.set("video-flip", "flip-vh");
                    parameters.set("preview-flip", "flip-v");
                    parameters.set("snapshot-picture-flip", "flip-vh");
                } else {
                    parameters.set("preview-flip", "off");
                    parameters.set("snapshot-picture-flip", "off");
                    parameters.set("video-flip", "off");
                }
                Log.e(TAG, "setHytraCameraOrientation");
                setParameters(camera, parameters);
            }
        }
    }

    // Rebuilds the pipeline without losing the logical session. It stamps the restart time first
    // (even when suppressed) and runs once until checkStartVideoRecord clears the flag. After the
    // physical stop it cycles the surface so the listener restarts; a borrowed preview delegates
    // removal to its session, otherwise remove is posted unless already waiting.
    public void restartVideoRecord() {
        Log.e(TAG, "restartVideoRecord");
        Log.e(TAG, "isPostStartVideoRecord:" + hasPostStartVideoRecord);
        Log.e(TAG, "needSwitchPreview:" + mainView.getVideoSessionManager().needSwitchPreview());
        lastRestartVideoRecordTime = System.currentTimeMillis();
        if (hasPostStartVideoRecord) {
            return;
        }
        hasPostStartVideoRecord = true;

        // With a USB camera present and no id chosen, the restart targets the USB camera.
        if (mainView.getService().hasUVCCamera() && cameraId == -1) {
            cameraId = CameraId_UVC;
        }

        realStopVideoRecord(false);
        //如果已在小窗，需要延时移除回调
        if (mainView.getVideoSessionManager().needSwitchPreview()) {
            mainView.getVideoSessionManager().getPreviewVideoSession().postDelayedRemoveSurfaceCallback();
        } else {
            Log.e(TAG, "postDelayed removePreviewSurfaceCallback");
            if (!isWaitingForSurfaceTextureAvailable) {
                isWaitingForSurfaceTextureAvailable = true;
                mainView.getHandler().removeCallbacks(removePreviewSurfaceCallback);
                mainView.getHandler().postDelayed(removePreviewSurfaceCallback, 0);
            }
        }
        mainView.getVideoSessionManager().reShowNewVideoView();
    }

    // Re-adds the preview surface; posted by RemovePreviewSurfaceCallback so the addition happens
    // on a later main-thread turn than the removal.
    class AddPreviewSurfaceCallback implements Runnable {

        @Override
        public void run() {
            mainView.getVideoSessionManager().addPreviewSurface();
        }

    }

    // Removes the surface, then posts the re-add with zero delay; the detach followed by attach is
    // what makes the surface callback fire again and start recording.
    class RemovePreviewSurfaceCallback implements Runnable {

        @Override
        public void run() {
            Log.i(TAG, "RemovePreviewSurfaceCallback run");
            mainView.getVideoSessionManager().removePreviewSurface();
            //只有Detach后Attach才会再走一遍onSurfaceTextureAvailable
            mainView.getHandler().removeCallbacks(addPreviewSurfaceCallback);
            mainView.getHandler().postDelayed(addPreviewSurfaceCallback, 0);
        }

    }


    public Camera getCamera() {
        return camera;
    }

    public int getCurrentCameraId() {
        return cameraId;
    }

    public void setCurrentCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    // Static access for components without a reference to this manager; null between sessions.
    public static VideoSyncMark getVideoSyncMark() {
        return videoSyncMark;
    }

    // These checks use lastOpenCameraId, which outlives releaseCamera, and are false until some
    // device camera has opened.
    public boolean isUsingSupportNightVisionCamera() {
        return lastOpenCameraId >= 0 && CameraUtil.isSupportNightVision(lastOpenCameraId);
    }

    public boolean isUsingSupportFlashCamera() {
        return lastOpenCameraId >= 0 && CameraUtil.isSupportFlash(lastOpenCameraId);
    }

    public boolean isUsingSecondBackCamera() {
        return lastOpenCameraId >= 0 && lastOpenCameraId == CameraUtil.getSecondBackCameraId();
    }

    public int getSizeStauts() {
        return sizeStauts;
    }

    public void setSizeStauts(int sizeStauts) {
        this.sizeStauts = sizeStauts;
    }

    public boolean isSurfaceViewShown() {
        return Surface_preview != null && ((View) Surface_preview).isShown();
    }

    // Must be set before startVideoRecord or updatePreviewSurfaceView runs, as both call it
    // without a null check.
    public void setpreviewSurfaceViewChangedListener(VideoSessionManager.PreviewSurfaceViewChangedListener previewSurfaceViewChangedListener) {
        Log.e(TAG, "setpreviewSurfaceViewChangedListener");
        this.previewSurfaceViewChangedListener = previewSurfaceViewChangedListener;
    }

    // getWidth and getHeight report the encoded frame size, swapping preview dimensions for 90 and
    // 270 degree rotation.
    public int getWidth() {
        Log.e(TAG, "getWidth");
        if (orientation == 90 || orientation == 270) {
            return previewHeight;
        } else {
            return previewWidth;
        }
    }


    // Called from the surface callbacks: it clears the pending-restart flag and, if not recording,
    // starts the pipeline. Its return code is ignored, so a failed start is left to the watchdog.
    public void checkStartVideoRecord() {
        Log.e(TAG, "isRecording:" + isRecording);
        if (!isRecording) {
            hasPostStartVideoRecord = false;
            realStartVideoRecord();
            mainView.getVideoSessionManager().updateVideoView();
        }
    }

    public int getHeight() {
        Log.e(TAG, "getHeight");
        if (orientation == 90 || orientation == 270) {
            return previewWidth;
        } else {
            return previewHeight;
        }
    }

    // Surfaces last bound through a borrowed preview session; switchSurface compares against them
    // to decide whether a restart is needed.
    private SurfaceTexture lastSwitchSurfaceTexture;
    private TextureViewInterface lastSwitchTextureViewInterface;
    private SurfaceHolder lastSwitchSurfaceHolder;

    // Restarts only when the binding no longer matches. A borrowed TextureView or SurfaceView
    // needs type 1 with the same texture or holder, and the own view needs type 0. Moving the
    // preview into a session whose SurfaceTexture differs from lastSwitchSurfaceTexture triggers a
    // restart.
    public void switchSurface() {
        Log.e(TAG, "switchSurface");
        Log.e(TAG, "switchSurface:hasStartVideoRecord:" + hasStartVideoRecord);
        if (hasStartVideoRecord) {
            Log.e(TAG, "switchSurface:needSwitchPreview:" + mainView.getVideoSessionManager().needSwitchPreview());
            if (mainView.getVideoSessionManager().needSwitchPreview()) {
                TextureViewInterface textureViewInterface = mainView.getVideoSessionManager().getPreviewVideoSession().getSurface();
                Log.e(TAG, "switchSurface:realSurfaceType:" + realSurfaceType);
                if (textureViewInterface instanceof TextureView) {
                    Log.e(TAG, "switchSurface:lastSwitchSurfaceTexture:" + lastSwitchSurfaceTexture);
                    Log.e(TAG, "switchSurface:targetSurfaceTexture:" + ((TextureView) textureViewInterface).getSurfaceTexture());
                    if (realSurfaceType != 1 || lastSwitchSurfaceTexture != ((TextureView) textureViewInterface).getSurfaceTexture()) {
                        Log.i(TAG, "switchSurface:restartVideoRecord");
                        restartVideoRecord();
                    }
                } else if (textureViewInterface instanceof SurfaceView) {
                    Log.e(TAG, "switchSurface:lastSwitchSurfaceHolder:" + lastSwitchSurfaceHolder);
                    Log.e(TAG, "switchSurface:targetSurfaceTexture:" + ((MySurfaceView) textureViewInterface).getHolder());
                    if (realSurfaceType != 1 || lastSwitchSurfaceHolder != ((MySurfaceView) textureViewInterface).getHolder()) {
                        Log.i(TAG, "switchSurface:restartVideoRecord");
                        restartVideoRecord();
                    }
                }
            } else {
                Log.e(TAG, "switchSurface:realSurfaceType:" + realSurfaceType);
                if (realSurfaceType != 0) {
                    Log.i(TAG, "switchSurface:restartVideoRecord");
                    restartVideoRecord();
                }
            }
        }
    }

    public void setSurface() {
        Log.e(TAG, "setSurface");
        boolean needSwitchPreview = mainView.getVideoSessionManager().needSwitchPreview();
        //切换预览的目标类型：0为SurfaceTexture，1为SurfaceHolder
        int surfaceType = 0;
        // Type 1 is set only when the borrowed texture or holder exists; otherwise realSurfaceType
        // keeps its previous value. The local surfaceType says which kind of target the borrowed
        // surface is (0 texture, 1 holder).
        if (needSwitchPreview) {
            VideoSession previewVideoSession = mainView.getVideoSessionManager().getPreviewVideoSession();
            if (previewVideoSession != null) {
                TextureViewInterface textureViewInterface = previewVideoSession.getSurface();
                lastSwitchTextureViewInterface = textureViewInterface;
                if (textureViewInterface instanceof TextureView) {
                    lastSwitchSurfaceTexture = ((TextureView) textureViewInterface).getSurfaceTexture();
                    if (lastSwitchSurfaceTexture != null) {
                        realSurfaceType = 1;
                    }
                } else if (textureViewInterface instanceof SurfaceView) {
                    lastSwitchSurfaceHolder = ((MySurfaceView) textureViewInterface).getHolder();
                    if (lastSwitchSurfaceHolder != null) {
                        realSurfaceType = 1;
                    }
                    surfaceType = 1;
                }
            }
        } else {
            realSurfaceType = 0;
        }
        Log.e(TAG, "realSurfaceType:" + realSurfaceType);
        // Own-view binding for each source: the active source is stopped, pointed at the view's
        // surface or texture, and started again; the other sources are left untouched.
        if (realSurfaceType == 0) {
            if (cameraId == CameraId_SelvoVel && mainView.getService().getSelvoVelManager().getCameraDevice() != null) {
                Log.e(TAG, "surfaceType:SelvoVelCamera");
                mainView.getService().getSelvoVelManager().stopRecord();
                if (Surface_preview instanceof SurfaceView) {
                    mainView.getService().getSelvoVelManager().setSurface(((SurfaceView) Surface_preview).getHolder().getSurface());
                } else if (Surface_preview instanceof TextureView) {
                    mainView.getService().getSelvoVelManager().setSurface(new Surface(((TextureView) Surface_preview).getSurfaceTexture()));
                }
                ICameraDevice cameraDevice = mainView.getService().getSelvoVelManager().getCameraDevice();
                try {
                    cameraDevice.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cameraId == CameraId_UVC && mainView.getService().hasUVCCamera()) {
                Log.e(TAG, "surfaceType:UVCCamera");
                mainView.getService().getUVCCameraManager().stopPreview();
                if (Surface_preview instanceof SurfaceView) {
                    mainView.getService().getUVCCameraManager().setPreviewDisplay(((SurfaceView) Surface_preview).getHolder());
                } else if (Surface_preview instanceof TextureView) {
                    mainView.getService().getUVCCameraManager().setPreviewTexture(((TextureView) Surface_preview).getSurfaceTexture());
                }
                mainView.getService().getUVCCameraManager().startPreview();
            } else {
                if (camera != null) {
                    try {
                        Log.e(TAG, "surfaceType:Camera");
                        stopCameraPreview();
                        // On the MediaRecorder path the target surface is handed over in
                        // startCameraPreview, so none is set on the camera here.
                        if (!enableMediaRecorder) {
                            if (Surface_preview instanceof SurfaceView) {
                                camera.setPreviewDisplay(((MySurfaceView) Surface_preview).getHolder());
                            } else if (Surface_preview instanceof TextureView) {
                                camera.setPreviewTexture(((TextureView) Surface_preview).getSurfaceTexture());
                            }
                        }
                        startCameraPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Borrowed-surface binding follows the same per-source pattern, using the texture or
            // holder stored by the decision above.
            if (cameraId == CameraId_SelvoVel && mainView.getService().getSelvoVelManager().getGlass3Device() != null) {
                Log.e(TAG, "surfaceType:SelvoVelCamera");
                mainView.getService().getSelvoVelManager().stopRecord();
                if (surfaceType == 0) {
                    mainView.getService().getSelvoVelManager().setSurface(new Surface(lastSwitchSurfaceTexture));
                } else if (surfaceType == 1) {
                    mainView.getService().getSelvoVelManager().setSurface(lastSwitchSurfaceHolder.getSurface());
                }
                ICameraDevice cameraDevice = mainView.getService().getSelvoVelManager().getCameraDevice();
                try {
                    cameraDevice.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cameraId == CameraId_UVC && mainView.getService().hasUVCCamera()) {
                Log.e(TAG, "surfaceType:UVCCamera");
                mainView.getService().getUVCCameraManager().stopPreview();
                if (surfaceType == 0) {
                    mainView.getService().getUVCCameraManager().setPreviewTexture(lastSwitchSurfaceTexture);
                } else if (surfaceType == 1) {
                    mainView.getService().getUVCCameraManager().setPreviewDisplay(lastSwitchSurfaceHolder);
                }
                mainView.getService().getUVCCameraManager().startPreview();
            } else {
                if (camera != null) {
                    try {
                        Log.e(TAG, "surfaceType:Camera");
                        stopCameraPreview();
                        if (!enableMediaRecorder) {
                            if (surfaceType == 0) {
                                camera.setPreviewTexture(lastSwitchSurfaceTexture);
                            } else if (surfaceType == 1) {
                                camera.setPreviewDisplay(lastSwitchSurfaceHolder);
                            }
                        }
                        startCameraPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Mirroring applies to certain device models with particular front camera ids, and to a USB
    // camera reporting one specific manufacturer name while previewing; both video frames and
    // photos use this rule.
    public boolean needMirror() {
        return (Build.MODEL.equals("DSJ-HISZ2A1") && CameraUtil.IsFirstFrontCamera(cameraId)) || ("2M WebCam".equals(mainView.getService().getUVCCameraManager().getManufacturerName()) && mainView.getService().getUVCCameraManager().isPreviewing()) || (Config.isDSJT1Devices() && CameraUtil.IsSecondFrontCamera(cameraId)) || (Build.MODEL.equals("B350") && CameraUtil.IsSecondFrontCamera(cameraId));
    }


    public int getRealSurfaceType() {
        return realSurfaceType;
    }

    public void setRealSurfaceType(int realSurfaceType) {
        this.realSurfaceType = realSurfaceType;
    }

    // Applies the stored effect only to a camera that supports night vision; on one device model
    // the mono effect also switches the night-vision hardware on and the none effect switches it
    // off.
    public void updateColorEffect() {
        String colorEffect = AndroidUtil.loadSharedPreferences(mainView, "ColorEffect", null);
        Log.i(TAG, "updateColorEffect:" + colorEffect);
        if (camera != null && CameraUtil.isSupportNightVision(cameraId) && colorEffect != null) {
            CameraUtil.setColorEffect(camera, colorEffect);
            if (Build.MODEL.equals("B350")) {
                if (colorEffect.equals(Camera.Parameters.EFFECT_MONO)) {
                    mainView.getService().getDeviceManager().setNightVision(true);
                } else if (colorEffect.equals(Camera.Parameters.EFFECT_NONE)) {
                    mainView.getService().getDeviceManager().setNightVision(false);
                }
            }
        }
    }

    public MainView getMainView() {
        return mainView;
    }

    public boolean isHasStartVideoRecord() {
        return hasStartVideoRecord;
    }

    public void setHasStartVideoRecord(boolean hasStartVideoRecord) {
        this.hasStartVideoRecord = hasStartVideoRecord;
    }

    public boolean hasPostStartVideoRecord() {
        return hasPostStartVideoRecord;
    }

    public void setHasPostStartVideoRecord(boolean hasPostStartVideoRecord) {
        this.hasPostStartVideoRecord = hasPostStartVideoRecord;
    }

    // Based on the real (output) size, so on the MediaRecorder path it reflects the chosen video
    // size rather than the preview size.
    public int getCurrentResolution() {
        return AndroidUtil.getVideoResolution(realWidth, realHeight);
    }

    public boolean isOverload() {
        return overload;
    }

    public void setOverload(boolean overload) {
        this.overload = overload;
    }

    public boolean isUsingFirstBackCamera() {
        return lastOpenCameraId >= 0 && lastOpenCameraId == CameraUtil.getFirstBackCameraId();
    }


    // Reads DoubleCodeStreams at call time: when on, the local encoder is asked for a key frame,
    // otherwise the send encoder; a missing encoder makes the call do nothing.
    public void requestLocalTypeIFrame() {
        boolean localeStream = AndroidUtil.loadSharedPreferences(mainView, "DoubleCodeStreams", Constant.getDefaultDoubleCodeStreams());
        if (localeStream) {
            if (localAvcEncoder != null) {
                localAvcEncoder.requestIFrame();
            }
        } else {
            if (defaultAvcEncoder != null) {
                defaultAvcEncoder.requestIFrame();
            }
        }
    }

    public void requestSendTypeIFrame() {
        if (defaultAvcEncoder != null) {
            defaultAvcEncoder.requestIFrame();
        }
    }

    // Path for already-encoded H.264 data: it feeds the watchdog and frame counter, fires the
    // one-shot photo once more than ten chunks arrived since the last preview stop, and passes the
    // data to the send encoder.
    public void handleH264Frame(byte[] buffer, long length, int offset, int flags, int obOffset) {
        lastPreviewTime = System.currentTimeMillis();
        Log.e(TAG, "lastPreviewTime:" + lastPreviewTime);
        if (!isRecording) {
            return;
        }
        startCheckCameraTimer();
        lastPreviewFrameRate++;
        h264DataCount++;
        if (takePhoto && h264DataCount > 10) {
            takePhoto = false;
            mainView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    takePhoto();
                }
            });
        }
        if (defaultAvcEncoder != null) {
            defaultAvcEncoder.handleH264Frame(buffer, length, offset, flags, obOffset);
        }
    }

    public boolean enableMediaRecorder() {
        return enableMediaRecorder;
    }

    class MyIFrameCallback implements IFrameCallback {

        @Override
        public void onFrame(ByteBuffer frame) {
            // The bytes are copied out before the buffer is cleared, so the posted task works on
            // its own array; handlePreviewFrame then runs on the main thread and only while the
            // USB camera is previewing.
            final int len = frame.remaining();
            // YUV原始数据
            final byte[] data = new byte[len];
            frame.get(data, 0, len);
            ((Buffer) frame).clear();
            mainView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "MyIFrameCallback,data:" + data.length);
                    if (mainView.getService().getUVCCameraManager().isPreviewing()) {
                        mainView.getService().getUVCCameraManager().setHasPreviewData(true);
                        handlePreviewFrame(data);
                    }
                }
            });
        }

    }

    // Display rotation last applied to a device camera preview; it is not updated for USB or glass
    // sources.
    public int getDisplayOrientation() {
        return displayOrientation;
    }

}
