/*
 * Central control for device hardware features of the host service: USB storage mode, laser, flash
 * torch, night vision, camera presence checks, screen-off timeout and Wi-Fi. Each feature method
 * picks one hardware path by device model, board or configured version type, and otherwise falls
 * back to the main view's device handler when one exists. When the newer adapter version is
 * active, laser, flash and night-vision changes are also reported as system events through the
 * service's event executor. Laser, flash and night-vision states are cached in fields that the
 * open, close and set methods update and the switch methods read back. A single shared instance is
 * created lazily from the first service passed in.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.flyscale.MyFlyscaleManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.manager.zfyadapter.VersionZfyAdapterFactory;
import com.jaltatix.manager.zfyadapter.ZfyActiveSystemEventEnum;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.Log;
import com.crearo.devicemanager.s1.S1DeviceManager;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceManager {
    private static final String TAG = DeviceManager.class.getSimpleName();

    private PocService service;
    /**
     * Lazily created shared instance; getInstance does not synchronize, so it is built on
     * whichever thread calls first.
     */
    private static DeviceManager instance = null;
    /**
     * Cached states, not read back from hardware: the open and close methods and setLaserOn write
     * them, and switchLaser, switchFlash and the flash timer decide from them.
     */
    private boolean isLaserOn = false;
    private boolean isFlashOn = false;

    /**
     * Camera that openStandardFlash opened itself because the recorder had no flash-capable camera
     * in use; it is kept open while the torch is on and released when the torch is turned off.
     */
    private Camera currentCamera;

    /**
     * Repeating timer created at most once by startCloseFlashLedTimer; no method in this class
     * cancels it.
     */
    private Timer closeFlashLedTimer;

    private DeviceManager(PocService service) {
        this.service = service;
    }

    /**
     * Later calls ignore their service argument and return the instance built with the first one.
     */
    public static DeviceManager getInstance(PocService service) {
        if (null == instance) {
            instance = new DeviceManager(service);
        }
        return instance;
    }

    public void setUsbStorageMode(boolean flag) {
        Log.i(TAG, "setUsbStorageMode:" + flag);
        // One model goes through its station service manager, another model is excluded from the
        // handler path, and all others use the main view's device handler if present; the system
        // property below is written in every case, so true gives "mass_storage,adb" and false
        // leaves "adb".
        if (Build.MODEL.equals("DSJ-S1")) {
            DSJS1StationServiceManager.getInstance(service).setUsbStorageMode(flag);
        } else if (!Build.MODEL.equals("B350") && service.getMainView() != null && service.getMainView().GetDeviceHandler() != null) {
            service.getMainView().GetDeviceHandler().setUsbStorageMode(flag ? 1 : 0);
        }
        AndroidUtil.setSystemProperty("sys.usb.config", flag ? "mass_storage,adb" : "adb");
    }

    /**
     * Decides from the cached flag only, so if the hardware changed by other means the toggle can
     * send the same state again.
     */
    public void switchLaser() {
        if (isLaserOn) {
            closeLaser();
        } else {
            openLaser();
        }
    }

    /**
     * At most one hardware path runs: the sysfs enable file on one device family, a GPIO value
     * call on one model, otherwise the device handler; if none applies, nothing is switched but
     * the flag still becomes true.
     */
    public void openLaser() {
        if (Config.isTianlongDevice()) {
            AndroidUtil.writeToDevice(1, "/sys/bus/platform/devices/light_laser/enable");
        } else if (Build.MODEL.equals("ZW05")) {
            ZW05Manager.GpioSetValue(27, 1);
        } else if (service.getMainView() != null && service.getMainView().GetDeviceHandler() != null) {
            service.getMainView().GetDeviceHandler().setLaser(1);
        }
        // The adapter event is sent in addition to the hardware switch, not instead of it.
        if (VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
            service.getZfyExecute().handle(ZfyActiveSystemEventEnum.OPEN_LASER);
        }
        isLaserOn = true;
    }

    /**
     * Mirror of openLaser, writing 0 instead of 1 on each path and sending the close event.
     */
    public void closeLaser() {
        if (Config.isTianlongDevice()) {
            AndroidUtil.writeToDevice(0, "/sys/bus/platform/devices/light_laser/enable");
        } else if (Build.MODEL.equals("ZW05")) {
            ZW05Manager.GpioSetValue(27, 0);
        } else if (service.getMainView() != null && service.getMainView().GetDeviceHandler() != null) {
            service.getMainView().GetDeviceHandler().setLaser(0);
        }
        if (VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
            service.getZfyExecute().handle(ZfyActiveSystemEventEnum.CLOSE_LASER);
        }
        isLaserOn = false;
    }

    public boolean isLaserOn() {
        return isLaserOn;
    }

    /**
     * Changes only the cached flag, with no hardware call, so the next switchLaser acts on this
     * value.
     */
    public void setLaserOn(boolean laserOn) {
        this.isLaserOn = laserOn;
    }

    /**
     * Returns true at the first matching source, checked in order: the UAV build, the T706 device
     * type, an attached glasses device, a connected UVC camera, and last any camera the platform
     * counts.
     */
    public boolean HasCamera() {
        if (Config.isUAVVersion()) {
            return true;
        }
        if (Config.isT706Device()) {//T706
            return true;
        }
        if (service.getSelvoVelManager() != null && service.getSelvoVelManager().getGlass3Device() != null) {
            return true;
        }
        if (service.getUVCCameraManager().isConnected()) {
            return true;
        }
        return AndroidUtil.getCameraCount() > 0;
    }

    /**
     * Unlike HasCamera, this actually opens camera 0 and writes its own parameters back to prove
     * the camera can be acquired; if either call throws, a toast asks for camera access and the
     * result is false.
     */
    public boolean isCameraUsable() {
        if (Config.isT706Device()) {//T706默认有摄像头
            return true;
        }
        if (service.getUVCCameraManager().isConnected()) {
            return true;
        }
        boolean flag = CameraUtil.getNumberOfCameras() > 0;
        if (flag) {
            Camera camera = null;
            try {
                camera = Camera.open(0);
                camera.setParameters(camera.getParameters());
            } catch (Exception e) {
                Log.e("isCameraUsable", e.getMessage());
                AndroidUtil.showToast(service, service.getString(R.string.RequestCameraInfo));
                flag = false;
            }
            // Released whether or not setParameters failed, so this probe never keeps the camera
            // open; if Camera.open threw, camera is still null and nothing is released.
            if (null != camera) {
                camera.release();
            }
        }
        Log.e("isCameraUsable", flag + "");
        return flag;
    }

    public boolean hasUVCCamera() {
        if (service.getUVCCameraManager().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Currently gives the same answer as hasUVCCamera; HasMoreThanOneCamera counts through this
     * method.
     */
    public boolean hasUSBCamera() {
        if (hasUVCCamera()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized with closeFlash, openStandardFlash and the timer task so torch changes do not
     * interleave. Exactly one path runs: torch mode on camera id "1" for one model, a sysfs file
     * for two version types, two LED files for another, a light API for one more, else the device
     * handler. Returns false only when something throws, and then isFlashOn keeps its old value.
     */
    public synchronized boolean openFlash() {
        try {
            Log.e(TAG, "openFlash");
            if (Build.MODEL.equals("DSJ-HISZ2A1")) {
                CameraManager manager = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
                manager.setTorchMode("1", true);
            } else if (Config.VersionType == Config.VERSION_zfy_klx || Config.VersionType == Config.VERSION_zfy_fl) {
                AndroidUtil.writeToDevice(1, "/sys/devices/platform/zzx-misc/flash_stats");
            } else if (Config.VersionType == Config.VERSION_zfy_yiyun) {
                // Brightness is written first and the switch file is then enabled; closeFlash
                // writes only the switch file back to 0 and leaves this brightness value in place.
                AndroidUtil.writeToDevice("120", "/sys/class/leds/led:torch_0/brightness");
                AndroidUtil.writeToDevice("1", "/sys/class/leds/led:switch/brightness");
            } else if (Config.VersionType == Config.VERSION_Flyscale) {
                MyFlyscaleManager.getInstance(service).setLightColor(3, 255);
            } else if (service.getMainView() == null || service.getMainView().GetDeviceHandler() == null || !service.getMainView().GetDeviceHandler().setFlash(1)) {
                openStandardFlash(true);
            }
            if (VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
                service.getZfyExecute().handle(ZfyActiveSystemEventEnum.OPEN_FLASH);
            }
            isFlashOn = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "openFlash" + e.getMessage());
            return false;
        }
    }

    public synchronized boolean closeFlash() {
        try {
            Log.e(TAG, "closeFlash");
            if (Build.MODEL.equals("DSJ-HISZ2A1")) {
                CameraManager manager = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
                manager.setTorchMode("1", false);
            } else if (Config.VersionType == Config.VERSION_zfy_klx || Config.VersionType == Config.VERSION_zfy_fl) {
                AndroidUtil.writeToDevice(0, "/sys/devices/platform/zzx-misc/flash_stats");
            } else if (Config.VersionType == Config.VERSION_zfy_yiyun) {
                AndroidUtil.writeToDevice("0", "/sys/class/leds/led:switch/brightness");
            } else if (Config.VersionType == Config.VERSION_Flyscale) {
                MyFlyscaleManager.getInstance(service).turnOffLight(3);
            } else if (service.getMainView() == null || service.getMainView().GetDeviceHandler() == null || !service.getMainView().GetDeviceHandler().setFlash(0)) {
                openStandardFlash(false);
            }
            if (VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
                service.getZfyExecute().handle(ZfyActiveSystemEventEnum.CLOSE_FLASH);
            }
            isFlashOn = false;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "closeFlash:" + e.getMessage());
            return false;
        }
    }

    /**
     * Prefers the recorder's camera when it supports flash, so the torch mode is set on the camera
     * already in use; otherwise it works on its own currentCamera. Errors at any step are only
     * logged, so openFlash and closeFlash still treat the call as done.
     */
    public synchronized void openStandardFlash(boolean open) {
        Camera camera = null;
        if (service.getMainView() != null && service.getMainView().getVideoRecoderManager().isUsingSupportFlashCamera()) {
            camera = service.getMainView().getVideoRecoderManager().getCamera();
        }
        Log.e(TAG, "openStandardFlash:open:" + open);
        Log.e(TAG, "openStandardFlash:camera:" + camera);

        try {
            if (camera == null) {
                // On open, a leftover own camera is released first so the torch always starts on a
                // freshly opened camera 0.
                if (open && currentCamera != null) {//释放不需要的相机
                    currentCamera.release();
                    currentCamera = null;
                }
                // On close with no own camera this opens camera 0 only to set the mode off; that
                // camera then equals currentCamera and is released below, so a close never leaves
                // a camera held.
                if (currentCamera == null) {
                    currentCamera = Camera.open(0);//1是前置摄像头
                }
                Log.e(TAG, "openStandardFlash:currentCamera:" + currentCamera);
                camera = currentCamera;
                // Probes the camera; if getParameters throws, a fresh camera 0 is used, but it is
                // not stored in currentCamera, so the startPreview and release branches below skip
                // it.
                try {
                    camera.getParameters();
                } catch (Exception e) {
                    camera = Camera.open(0);
                }
            }
            Camera.Parameters parameters = camera.getParameters();
            if (open) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                Log.e(TAG, "openStandardFlash:FLASH_MODE_TORCH");
                // Preview is started only on this class's own camera; the recorder's camera is
                // left as the recorder set it.
                if (camera == currentCamera) {
                    currentCamera.startPreview();
                    Log.e(TAG, "openStandardFlash:currentCamera:startPreview");
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                Log.e(TAG, "openStandardFlash:FLASH_MODE_OFF");
                if (camera == currentCamera) {
                    currentCamera.release();
                    currentCamera = null;
                    Log.e(TAG, "openStandardFlash:currentCamera:release");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "openStandardFlash:" + e.getMessage());
        }
    }

    public boolean isFlashOn() {
        return isFlashOn;
    }

    /**
     * Like switchLaser, the choice comes from the cached flag, not from the hardware.
     */
    public void switchFlash() {
        Log.e(TAG, "switchFlash");
        if (isFlashOn) {
            closeFlash();
        } else {
            openFlash();
        }
    }

    /**
     * Cached night-vision state; it counts only once hasSetNightVision is true.
     */
    private boolean isNightVisionOpen;
    /**
     * Lets the very first call pass even when it asks for the default state; later calls that ask
     * for the current state return false without touching hardware.
     */
    private boolean hasSetNightVision = false;

    public boolean isNightVisionOpen() {
        return isNightVisionOpen;
    }

    /**
     * Needs the recorder's camera to support night vision; without it, the method returns false
     * and no state changes. Order: camera parameters, then one model or version branch, then the
     * common irmotor write and color effect, then the event and cached state. For example, a first
     * setNightVision(true) gives sdkValue 1, ir-status 1 and effect "mono" and returns true; a
     * second setNightVision(true) returns false at the guard.
     */
    public boolean setNightVision(boolean open) {
        Log.e(TAG, "setNightVision:" + open);
        if (hasSetNightVision && open == isNightVisionOpen) {
            return false;
        }
        Camera camera = null;
        if (service.getMainView() != null && service.getMainView().getVideoRecoderManager().isUsingSupportNightVisionCamera()) {
            camera = service.getMainView().getVideoRecoderManager().getCamera();
        }
        if (camera != null) {
            try {
                int sdkValue = open ? 1 : 0;
                Camera.Parameters parameters = camera.getParameters();
                parameters.set("ir-status", sdkValue);
                // These two keys are set to 1 for both open and close; only ir-status follows the
                // requested state.
                parameters.set("uv_correction", 1);
                parameters.set("uv_vs", 1);
                camera.setParameters(parameters);
                // For this version type the irmotor file is written here and again by the common
                // step further down.
                if (Config.VersionType == Config.VERSION_zfy_jy) {
                    if (!open) {
                        AndroidUtil.writeToDevice(0, "/sys/class/led/irmotor");
                    } else if (open) {
                        AndroidUtil.writeToDevice(1, "/sys/class/led/irmotor");
                    }
                } else if (Config.isTianlongDevice()) {
                    if (!open) {//关闭
                        AndroidUtil.writeToDevice(0, "/sys/bus/platform/devices/light_ir/enable");
                        AndroidUtil.writeToDevice(0, "/sys/bus/platform/devices/cam_ir_cut/enable");
                    } else if (open) {
                        AndroidUtil.writeToDevice(1, "/sys/bus/platform/devices/light_ir/enable");
                        AndroidUtil.writeToDevice(1, "/sys/bus/platform/devices/cam_ir_cut/enable");
                    }
                    // Reads the two files back only to log them; the result does not affect the
                    // outcome.
                    Log.i(TAG, "cam_ir_cut:" + AndroidUtil.readFromDevice("/sys/bus/platform/devices/cam_ir_cut/enable"));
                    Log.i(TAG, "light_ir:" + AndroidUtil.readFromDevice("/sys/bus/platform/devices/light_ir/enable"));
                } else if (Config.VersionType == Config.VERSION_zfy_hytera) {
                    HyteraLedManager hyteraLedManager = HyteraLedManager.getInstance(service);
                    if (!open) {//关闭
                        hyteraLedManager.setInfraredLight(false);
                    } else if (open) {
                        hyteraLedManager.setInfraredLight(true);
                    }
                } else if (Build.MODEL.equals("DSJ-S1")) {
                    if (!open) {//关闭
                        S1DeviceManager.getInstance().setInfraredBrightness(0);
                        S1DeviceManager.getInstance().setIRCutEnabled(false);
                    } else if (open) {
                        // On open, brightness 50 is paired with enabling IR-cut; on close,
                        // brightness 0 is paired with disabling it.
                        S1DeviceManager.getInstance().setInfraredBrightness(50);
                        S1DeviceManager.getInstance().setIRCutEnabled(true);
                    }
                } else if (Config.VersionType == Config.VERSION_zfy_yiyun) {
                    if (!open) {//关闭
                        // This file takes "2" to open and "1" to close, not 1 and 0.
                        AndroidUtil.writeToDevice("1", "/sys/bus/platform/drivers/chr_switch/infrared_led");
                    } else if (open) {//打开
                        AndroidUtil.writeToDevice("2", "/sys/bus/platform/drivers/chr_switch/infrared_led");
                    }
                } else if (Build.MODEL.equals("ZW05")) {
                    ZW05Manager.openIRLight(open);
                } else if (Build.MODEL.equals("LB01")) {
                    if (!open) {//关闭
                        // The LED and IR-cut switch are driven opposite each other: close turns
                        // the LED off and the switch on, and open does the reverse.
                        AndroidUtil.writeToDevice("off", "/sys/class/gpio_switch/ir-led");
                        AndroidUtil.writeToDevice("on", "/sys/class/gpio_switch/ircut_switch");
                    } else if (open) {//开启
                        AndroidUtil.writeToDevice("on", "/sys/class/gpio_switch/ir-led");
                        AndroidUtil.writeToDevice("off", "/sys/class/gpio_switch/ircut_switch");
                    }
                } else if (service.getMainView() != null && service.getMainView().GetDeviceHandler() != null) {
                    service.getMainView().GetDeviceHandler().setNightVision(sdkValue);
                }
                // Runs after whichever branch above applied, so the irmotor file and color effect
                // are set on every device that reaches this point.
                if (!open) {//关闭
                    AndroidUtil.writeToDevice(0, "/sys/class/led/irmotor");
                    CameraUtil.setColorEffect(camera, "none");
                } else if (open) {//打开
                    AndroidUtil.writeToDevice(1, "/sys/class/led/irmotor");
                    CameraUtil.setColorEffect(camera, "mono");
                }
                if (VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
                    service.getZfyExecute().handle(sdkValue == 1 ? ZfyActiveSystemEventEnum.OPEN_NIGHT : ZfyActiveSystemEventEnum.CLOSE_NIGHT);
                }
                // State is recorded only after every write succeeded; an exception leaves the old
                // state, so the same request is not blocked by the guard on retry.
                isNightVisionOpen = open;
                hasSetNightVision = true;
                return true;
            } catch (Exception e) {
                Log.e(TAG, "setNightVision" + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断是否有多个摄像头
     */
    public boolean HasMoreThanOneCamera() {
        // Built-in camera count plus one for a connected USB camera; for example, one built-in
        // camera with a UVC camera attached gives 2 and returns true.
        int count = AndroidUtil.getCameraCount();
        if (hasUSBCamera()) {
            ++count;
        }
        Log.i(TAG, "HasMoreThanOneCamera:" + count);
        return count > 1;
    }

    /**
     * Timeout in milliseconds chosen by version or board; 0 means no match and nothing is written,
     * and one board gets Integer.MAX_VALUE, the largest value. Writing system settings can throw,
     * for example without permission, and that is only logged.
     */
    public void setScreenOffTimeOut() {
        int time = 0;
        if (Config.IsPuxingVersion()) {
            time = 20000;
        } else if (Build.BOARD.equals("DJ016")) {
            time = 40000;
        } else if (Build.BOARD.equals("DJ033")) {
            time = Integer.MAX_VALUE;
        }
        if (time > 0) {
            try {
                Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
                Log.e("setScreenOffTimeOut", "time:" + time);
            } catch (Exception e) {
                Log.e("setScreenOffTimeOut", e.getMessage());
            }
        }
    }

    /**
     * Starts from the platform's camera-flash feature and forces false for two models and one
     * version type, whatever the feature reports.
     */
    public static boolean HasFlash(Context context) {
        boolean flag = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        Log.i(TAG, "HasFlash:" + flag);
        if (Build.MODEL.equals("DATANG T32") || Build.MODEL.equals("V968S") || Config.VersionType == Config.VERSION_Q8A6_NotTouch) {
            flag = false;
        }
        return flag;
    }

    /**
     * Creates the timer only once; it fires immediately and then every 3000 ms. Each tick re-sends
     * closeFlash while the cached flag says off, so the off state is asserted again every 3 s,
     * including the close event when the new adapter is active; a tick that finds the flash on
     * does nothing.
     */
    public void startCloseFlashLedTimer() {
        Log.e(TAG, "startCloseFlashLedTimer");
        if (closeFlashLedTimer == null) {
            closeFlashLedTimer = new Timer();
            closeFlashLedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Locks the same monitor as the synchronized flash methods, so the check of
                    // isFlashOn and the close cannot interleave with openFlash.
                    synchronized (DeviceManager.this) {
                        if (!isFlashOn) {
                            Log.i(TAG, "CloseFlashLedTimer closeFlash");
                            closeFlash();
                        }
                    }
                }
            }, 0, 3 * 1000);
        }
    }

    public void setWifi(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
    }

    /**
     * True only when the property contains both "mass_storage" and "adb"; for example
     * "mass_storage,adb" gives true, while "adb" or a null property gives false.
     */
    public boolean isUDiskMode() {
        String usbConfig = AndroidUtil.getProperties("sys.usb.config");
        Log.i(TAG, "isUDiskMode:usbConfig:" + usbConfig);

        boolean flag = usbConfig != null && usbConfig.contains("mass_storage") && usbConfig.contains("adb");
        Log.i(TAG, "isUDiskMode:" + flag);
        return flag;
    }

    /**
     * Does nothing when the main view or its device handler is missing.
     */
    public void switchWarningLightTimer() {
        if (service.getMainView() != null && service.getMainView().GetDeviceHandler() != null) {
            service.getMainView().GetDeviceHandler().switchWarningLightTimer();
        }
    }
}
