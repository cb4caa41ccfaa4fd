/*
 * Connects the app to a Glass3 device through the SelvoVel SDK and drives that device's camera,
 * recording, key, sensor and display clients. init registers a connection listener with the SDK.
 * When a device connects, the listener registers key events, fetches the display, enables audio
 * echo cancellation and then runs openOneCamera. Enabling echo cancellation goes through
 * getGlass3Device, which caches the first device and the camera client that openCamera needs. Once
 * the camera reports connected, the stored surface and frame callback are attached and recording
 * starts, and frames that arrive while isRecording is set are forwarded to the service's video
 * recorder manager. Most device-facing steps catch SDK exceptions and only log them.
 */
package com.jaltatix.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.selvovel.glass3.core.camera.client.CameraException;
import com.selvovel.glass3.core.camera.client.CameraStatusListener;
import com.selvovel.glass3.core.camera.client.ICameraClient;
import com.selvovel.glass3.core.camera.client.ICameraDevice;
import com.selvovel.glass3.core.camera.client.IFrameCallback;
import com.selvovel.glass3.core.camera.client.RecordStatusListener;
import com.selvovel.glass3.core.key.client.IGlassKeyEvent;
import com.selvovel.glass3.core.key.client.IKeyEventClient;
import com.selvovel.glass3.core.lcd.client.IGlassDisplay;
import com.selvovel.glass3.core.lcd.client.ILCDClient;
import com.selvovel.glass3.core.sensor.SensorEvent;
import com.selvovel.glass3.core.sensor.client.IGlassSensor;
import com.selvovel.glass3.core.sensor.client.ISensorClient;
import com.selvovel.glass3.platform.ConnectionStatusListener;
import com.selvovel.glass3.platform.GlassException;
import com.selvovel.glass3.platform.IGlass3Device;
import com.selvovel.glass3.platform.SelvoVelGlass3SDK;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.utils.LogUtil;

import java.util.List;

/**
 * Singleton wrapper around the SelvoVel Glass3 SDK. Every SDK entry point is guarded by the native
 * library check, so the class does nothing on devices without that library.
 */
public class SelvoVelManager {
    private static final String TAG = "SelvoVelManager";
    private IGlass3Device mGlass3Device;
    private ICameraClient mCameraClient;
    private ICameraDevice iCameraDevice;
    private MyCameraStatusListener myCameraStatusListener;
    private MyRecordStatusListener myRecordStatusListener;
    private KeyEventListener keyEventListener;
    private SensorListener sensorListener;
    /**
     * Only startRecord sets this and only stopRecord clears it. It prevents a second
     * startRecording call and decides whether SelvoVelIFrameCallback forwards frames.
     */
    private boolean isRecording = false;
    private PocService service;
    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * service argument.
     */
    private static SelvoVelManager instance;
    private IKeyEventClient mIKeyEventClient;
    private IGlassKeyEvent mKey;
    private ISensorClient mISensorClient;
    private IGlassSensor mSensor;
    /**
     * Supplied through setSurface. onCameraConnected attaches it together with the frame callback
     * and stopRecord detaches it, so if it is still null when the camera connects, no frame
     * callback is installed.
     */
    private Surface surface;
    private ILCDClient mIlcdClient;
    private IGlassDisplay mGlassDisplay;
    /**
     * Inflated once by createCaptureScreen and reused by every later call, along with
     * TextView_resolution.
     */
    private View mGlassOverlayView;
    private TextView TextView_resolution;

    /**
     * Calling init here means the SDK connection starts as soon as the first getInstance call
     * runs.
     */
    private SelvoVelManager(final PocService service) {
        this.service = service;
        init();
    }

    public static SelvoVelManager getInstance(final PocService service) {
        if (instance == null) {
            instance = new SelvoVelManager(service);
        }
        return instance;
    }

    /**
     * Every guarded method calls this again on each invocation instead of caching the result, so
     * each guard depends on AndroidUtil.loadLibrary succeeding at that moment.
     */
    public static boolean IsSelvoVelLibraryExist() {
        if (AndroidUtil.loadLibrary("selvovel_uvc")) {
            return true;
        }
        return false;
    }

    public void init() {
        if (IsSelvoVelLibraryExist()) {
            try {
                Log.i(TAG, "init");
                // The listeners are created before the SDK init call, so they already exist when
                // onDeviceConnect later passes them to the SDK.
                myCameraStatusListener = new MyCameraStatusListener();
                myRecordStatusListener = new MyRecordStatusListener();
                keyEventListener = new KeyEventListener();
                sensorListener = new SensorListener();
                iFrameCallback = new SelvoVelIFrameCallback();

                SelvoVelGlass3SDK.getInstance().init(service, new ConnectionStatusListener() {
                    @Override
                    public void onServiceConnected(List<IGlass3Device> list) {
                        Log.i(TAG, "onServiceConnected");
                    }

                    @Override
                    public void onServiceDisconnected() {
                        Log.i(TAG, "onServiceDisconnected");
                    }

                    @Override
                    public void onDeviceConnect(IGlass3Device iGlass3Device) {
                        Log.i(TAG, "onDeviceConnect");
                        // Order matters here. setAudioEchoCancelation calls getGlass3Device, which
                        // caches mGlass3Device and mCameraClient, and openCamera inside
                        // openOneCamera returns null while mCameraClient is still unset.
                        registerListener();
                        getGlassDisplay();
                        setAudioEchoCancelation();
                        openOneCamera();
                    }

                    @Override
                    public void onDeviceDisconnect(IGlass3Device iGlass3Device) {
                        Log.i(TAG, "onDeviceDisconnect");
                        // Detaches whatever registerListener stored; each listener is skipped
                        // while its field is still null.
                        unregisterListener();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i(TAG, "onError:" + s);
                    }
                });
            } catch (Exception e) {
                Log.i(TAG, "Exception:" + e.getMessage());
            } catch (Error e) {
                Log.i(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    // Opens the camera once and closes it again right away
    protected void openOneCamera() {
        // When mCameraClient is null, openCamera leaves iCameraDevice unchanged. The two calls
        // that follow then act on whatever device is still held, or do nothing if it is null.
        openCamera();
        stopRecord();
        closeCamera();
    }

    public void destroy() {
        if (IsSelvoVelLibraryExist()) {
            Log.i(TAG, "destroy");
            SelvoVelGlass3SDK.getInstance().destroy();
        }
    }

    /**
     * Returns null when the library check fails, the service is not connected, the device list is
     * empty or a GlassException is thrown. On success it also caches the device and the camera
     * client as side effects.
     */
    public IGlass3Device getGlass3Device() {
        if (IsSelvoVelLibraryExist()) {
            try {
                if (SelvoVelGlass3SDK.getInstance().isServiceConnected()) {
                    List<IGlass3Device> glass3DeviceList = SelvoVelGlass3SDK.getInstance().getGlass3DeviceList();
                    Log.i(TAG, "glass3DeviceList:" + glass3DeviceList.size());
                    if (glass3DeviceList != null && glass3DeviceList.size() > 0) {
                        // Only the first entry is used; any further attached devices are ignored
                        // here and in the other lookups.
                        mGlass3Device = glass3DeviceList.get(0);
                        mCameraClient = (ICameraClient) SelvoVelGlass3SDK.getInstance().getGlass3Client(2);
                        Log.i(TAG, "getGlass3Device:" + mGlass3Device);
                        return mGlass3Device;
                    }
                } else {
                    LogUtil.e("服务尚未连接.");
                }
            } catch (GlassException e) {
                Log.i(TAG, "GlassException:" + e.getMessage());
            }
        }
        return null;
    }

    public ICameraDevice openCamera() {
        try {
            if (mCameraClient != null) {
                // Uses the cached mGlass3Device, so getGlass3Device must have succeeded
                // beforehand.
                iCameraDevice = mCameraClient.openCamera(mGlass3Device, myCameraStatusListener);
                Log.i(TAG, "openCamera:" + iCameraDevice);
                return iCameraDevice;
            }
        } catch (BaseException e) {
            Log.i(TAG, "BaseException:" + e.getMessage());
        }
        return null;
    }

    public void closeCamera() {
        try {
            Log.i(TAG, "closeCamera");
            if (iCameraDevice != null) {
                // The device is disconnected before it is released, and only then is the field
                // nulled. If either call throws a CameraException, iCameraDevice keeps its old
                // value.
                iCameraDevice.disconnect();
                iCameraDevice.release();
                iCameraDevice = null;
            }
        } catch (CameraException e) {
            Log.i(TAG, "CameraException:" + e.getMessage());
        }
    }

    public void startRecord() {
        try {
            // Because of this guard, repeated calls such as a second onCameraConnected do nothing
            // until stopRecord clears the flag.
            if (iCameraDevice != null && !isRecording) {
                Log.i(TAG, "startRecord");
                iCameraDevice.startRecording(myRecordStatusListener);
                isRecording = true;
            }
        } catch (CameraException e) {
            Log.i(TAG, "CameraException:" + e.getMessage());
        }
    }

    public void stopRecord() {
        try {
            if (iCameraDevice != null) {
                if (isRecording) {
                    Log.i(TAG, "stopRecord");
                    // The flag is cleared only after stopRecording returns; if that call throws,
                    // isRecording stays true.
                    iCameraDevice.stopRecording();
                    isRecording = false;
                }
                Log.i(TAG, "stopRecord:removeSurface");
                // The inner catch handles any Exception from removeSurface. The outer handler
                // catches only CameraException and would let other runtime exceptions escape.
                try {
                    if (surface != null) {
                        iCameraDevice.removeSurface(surface);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "removeSurface:Exception:" + e.getMessage());
                }
                Log.i(TAG, "stopRecord:end");
            }
        } catch (CameraException e) {
            Log.i(TAG, "CameraException:" + e.getMessage());
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public ICameraDevice getCameraDevice() {
        return this.iCameraDevice;
    }

    /**
     * Returns false when the library is missing, no device is available or a BaseException occurs;
     * otherwise it returns the SDK's result for enabling cancellation.
     */
    public boolean setAudioEchoCancelation() {
        if (IsSelvoVelLibraryExist()) {
            boolean result = false;
            try {
                IGlass3Device glass3Device = getGlass3Device();
                if (glass3Device != null) {
                    result = glass3Device.setAudioEchoCancelation(true);
                    Log.i(TAG, "setAudioEchoCancelation:" + result);
                }
            } catch (BaseException baseException) {
                Log.i(TAG, "setAudioEchoCancelation:" + baseException.getMessage());
            }
            return result;
        }
        return false;
    }

    public void registerListener() {
        if (IsSelvoVelLibraryExist()) {
            try {
                List<IGlass3Device> glass3DeviceList = SelvoVelGlass3SDK.getInstance().getGlass3DeviceList();

                mIKeyEventClient = (IKeyEventClient) SelvoVelGlass3SDK.getInstance().getGlass3Client(5);
                // With an empty device list nothing is registered and mKey keeps its earlier
                // value.
                if (glass3DeviceList.size() > 0) {
                    IGlass3Device glass3Device = glass3DeviceList.get(0);
                    mKey = mIKeyEventClient.getGlassKeyEvent(glass3Device);
                    mKey.registerKeyEventLister(keyEventListener);
                    Log.i(TAG, "registerKeyEventLister:" + mKey);
                }

                mISensorClient = (ISensorClient) SelvoVelGlass3SDK.getInstance().getGlass3Client(4);
                if (glass3DeviceList.size() > 0) {
                    IGlass3Device glass3Device = glass3DeviceList.get(0);
                    Log.i(TAG, "registerSensorLister:" + mSensor);
                }
            } catch (BaseException baseException) {
                Log.i(TAG, "setAudioEchoCancelation:" + baseException.getMessage());
            }
        }
    }

    /**
     * Needs no library check. Without the library, registerListener never runs, so both fields
     * stay null and both branches are skipped.
     */
    public void unregisterListener() {
        Log.i(TAG, "unregisterListener");
        if (mKey != null) {
            mKey.unregisterKeyEventListener(keyEventListener);
        }
        if (mSensor != null) {
            mSensor.unregisterSensorListener(sensorListener);
        }
    }

    /**
     * Caches the first device's display. createCaptureScreen and stopCaptureScreen do nothing
     * until this has succeeded.
     */
    public void getGlassDisplay() {
        if (IsSelvoVelLibraryExist()) {
            try {
                List<IGlass3Device> glass3DeviceList = SelvoVelGlass3SDK.getInstance().getGlass3DeviceList();
                if (glass3DeviceList.size() > 0) {
                    IGlass3Device glass3Device = glass3DeviceList.get(0);
                    mIlcdClient = (ILCDClient) SelvoVelGlass3SDK.getInstance().getGlass3Client(3);
                    mGlassDisplay = mIlcdClient.getGlassDisplay(glass3Device);
                    Log.i(TAG, "getGlassDisplay,mGlassDisplay:" + mGlassDisplay);
                }
            } catch (BaseException baseException) {
                Log.i(TAG, "getGlassDisplay:" + baseException.getMessage());
            }
        }
    }

    public void createCaptureScreen(Context context) {
        if (mGlassDisplay != null) {
            Log.i(TAG, "createCaptureScreen");
            if (null == mGlassOverlayView) {
                // Casting to Activity means a non-Activity context throws ClassCastException here
                // on the first call.
                mGlassOverlayView = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_glass_screen, null);
                TextView_resolution = (TextView) mGlassOverlayView.findViewById(R.id.tv_glass_resolution);
            }
            mGlassDisplay.createCaptureScreen(context, mGlassOverlayView);
        }
    }

    /**
     * Does nothing until createCaptureScreen has inflated the overlay and found the resolution
     * view.
     */
    public void updateCaptureScreenResolutionTextView(String s) {
        if (TextView_resolution != null) {
            Log.i(TAG, "updateCaptureScreenResolutionTextView:" + s);
            TextView_resolution.setText(s);
        }
    }

    public void stopCaptureScreen() {
        if (mGlassDisplay != null) {
            Log.i(TAG, "stopCaptureScreen");
            mGlassDisplay.stopCaptureScreen();
        }
    }

    class MyCameraStatusListener implements CameraStatusListener {
        @Override
        public void onCameraOpened() {
            Log.i(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraConnected() {
            Log.i(TAG, "onCameraConnected");
            try {
                // The frame callback is installed only when a surface was supplied, but
                // startRecord runs either way. Without a surface, recording is flagged but no
                // frames reach the recorder.
                if (surface != null) {
                    iCameraDevice.addSurface(surface, false);
                    iCameraDevice.setFrameCallback(iFrameCallback, 5);
                }
                // If this is reached with iCameraDevice null, startRecord simply returns.
                startRecord();
            } catch (Exception e) {
                Log.i(TAG, "onCameraConnected:Exception:" + e.getMessage());
            }
        }

        @Override
        public void onCameraDisconnected() {
            Log.i(TAG, "onCameraDisconnected");
        }

        @Override
        public void onCameraClosed() {
            Log.i(TAG, "onCameraClosed");
        }

        @Override
        public void onError(int i) {
            Log.i(TAG, "onError");
        }
    }

    private IFrameCallback iFrameCallback;

    class SelvoVelIFrameCallback implements IFrameCallback {
        @Override
        public void onFrameAvailable(byte[] bytes) {
            Log.i(TAG, "SelvoVelIFrameCallback,data:" + bytes.length);
            // Frames are dropped whenever isRecording is false, for example after stopRecord has
            // run but before the surface has been removed.
            if (isRecording) {
                try {
                    // Any exception along this chain is caught and logged, including a
                    // NullPointerException from a missing main view or recorder manager.
                    service.getMainView().getVideoRecoderManager().handlePreviewFrame(bytes);
                } catch (Exception e) {
                    Log.i(TAG, "SelvoVelIFrameCallback:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Only logs each recording state change; none of these callbacks touches isRecording.
     */
    class MyRecordStatusListener implements RecordStatusListener {
        @Override
        public void onCameraRecordPrepared() {
            Log.i(TAG, "onCameraRecordPrepared");
        }

        @Override
        public void onCameraRecordStoped() {
            Log.i(TAG, "onCameraRecordStoped");
        }

        @Override
        public void onCameraRecordError(int i) {
            Log.i(TAG, "onCameraRecordError");
        }

        @Override
        public void onCameraRecordPaused() {
            Log.i(TAG, "onCameraRecordPaused");
        }

        @Override
        public void onCameraRecordResume() {
            Log.i(TAG, "onCameraRecordResume");
        }
    }

    class KeyEventListener implements com.selvovel.glass3.core.key.client.KeyEventListener {
        @Override
        public void onKeyChanged(int action, int keycode) {
            // Logs at error level, and the action is printed as keyStatus.
            Log.e(TAG, "KeyEventListener,keyCode:" + keycode + ",keyStatus:" + action);
        }
    }

    class SensorListener implements com.selvovel.glass3.core.sensor.client.SensorListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            sensorEvent.getValues();
            // Only the sensor type is logged.
            Log.i(TAG, "onSensorChanged,SensorType:" + sensorEvent.getSensorType());
            sensorEvent.getSensorType();
        }
    }
}
