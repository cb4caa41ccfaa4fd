/*
 * Runs a bound Android service whose AIDL binder manages USB-attached devices for client apps.
 * Binder onConnect posts work onto one handler thread, which opens the device, stores its control
 * block, and routes by vendor and product ID to a forced download, a firmware update, or RAM or
 * flash initialisation that reports back to the client's IDeviceConnectListener. Most other binder
 * calls look up a CommandProxy, Boot or Audio object by device key in singleton managers.
 * onDisconnect posts a teardown task on the same handler thread, so connect and disconnect work
 * run in order, and a later connect cancels a queued teardown. onCreate must run before the binder
 * is used, since it creates that handler thread and the USB monitor.
 */
package com.selvovel.glass3.platform.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.selvovel.glass3.core.lcd.LCDManager;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.audio.Audio;
import com.selvovel.glass3.library.audio.AudioManager;
import com.selvovel.glass3.library.boot.Boot;
import com.selvovel.glass3.library.boot.BootForceDownLoadManager;
import com.selvovel.glass3.library.boot.BootManager;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glass3.library.usb.USBUtils;
import com.selvovel.glass3.platform.ConnectDialogActivity;
import com.selvovel.glass3.platform.IDeviceConnectListener;
import com.selvovel.glass3.platform.IPlatformServiceAIDL;
import com.selvovel.glass3.platform.ISensorHubUpgradeListener;
import com.selvovel.glass3.platform.IUpdateFirmWareListener;
import com.selvovel.glass3.platform.R;
import com.selvovel.glass3.platform.utils.Constacts;
import com.selvovel.glass3.platform.utils.PropertiesUtils;
import com.selvovel.glass3.platform.utils.UpdateThread;
import com.selvovel.glxss.common.service.BaseService;
import com.selvovel.glxss.common.utils.FileUtil;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.support.uvc.utils.BuildCheck;
import com.selvovel.support.uvc.utils.HandlerThreadHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SelvoVelPlatformService extends BaseService {
    private static final String logTag = SelvoVelPlatformService.class.getSimpleName();

    /**
     * Created and registered in onCreate and destroyed in onDestroy; the connect task opens
     * devices through it and the disconnect task drops their control blocks from it.
     */
    private USBMonitor usbMonitor;
    /**
     * Cloned control blocks keyed by USBMonitor device key; put by the connect task and closed and
     * removed by the disconnect task for the same key.
     */
    private SparseArray<USBMonitor.UsbControlBlock> controlBlocks = new SparseArray<>();
    private UpdateThread updateThread;
    private ThreadPoolExecutor executor;
    public static final int TIME_DELAY = 1000;
    /**
     * Shared by the firmware-info retry loops in flashDevice and initRamDevice and by the pool
     * threads' interrupt override, which sets it to 7 so a running loop's `retryCount < 6` test
     * fails.
     */
    private int retryCount = 0;
    /**
     * The most recently connected device's product and vendor IDs; updateFirmWare checks the
     * product ID to choose its bootloader path, and the disconnect task resets both to 0.
     */
    private int connectedProductId = 0;
    private int connectedVendorId = 0;

    private static boolean sStarted = false;
    /**
     * Set by the binder's onAttach; when true, flashDevice reboots the device and returns instead
     * of reading firmware info.
     */
    boolean attached = false;
    private IUpdateFirmWareListener updateListener;
    private HandlerThreadHandler handlerThreadHandler;
    /**
     * The last teardown task posted by onDisconnect, kept so a following onConnect can remove it
     * from the handler queue before it runs.
     */
    private Runnable pendingDisconnect;

    private IPlatformServiceAIDL.Stub binder = new IPlatformServiceAIDL.Stub() {

        private CommandProxy mCommandProxy;

        @Override
        public void onAttach(UsbDevice device, boolean attach) {
            // A detach (attach false) sets the USBMonitor first-permission flag, which the wrapped
            // listener later reads to decide whether to wait 3 s before reporting a connection.
            attached = attach;
            if (!attach) {
                USBMonitor.sFirstRequestPermission = true;
            }

        }

        @Override
        public void onCancel(UsbDevice device) {

        }

        @Override
        public void onConnect(final UsbDevice device, final IDeviceConnectListener connectListener) {
            // onDestroy nulls the handler, so a connect arriving after destroy is dropped without
            // calling the listener.
            if (handlerThreadHandler == null) {
                LogUtil.w(logTag, "已经执行onConnect");
                return;
            }
            //热插拔,断开后立即移除断开回调
            if (null != pendingDisconnect && null != handlerThreadHandler) {
                handlerThreadHandler.removeCallbacks(pendingDisconnect);
            }
            // The whole connect sequence runs on the handler thread after 10 ms, off the binder
            // thread and in order with queued disconnect tasks.
            handlerThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //硬件设备ID
                    final int deviceKey = USBMonitor.getDeviceKey(device);
                    //记录设备的产品ID和厂商ID
                    connectedProductId = device.getProductId();
                    connectedVendorId = device.getVendorId();

                    // Wraps the client listener in a dynamic proxy so onDeviceConnected can first
                    // cache the command proxy, send the connect broadcast and log device info;
                    // every method, intercepted or not, is then forwarded to the real listener.
                    // Only the RAM and flash paths get this wrapper; the forced-download paths and
                    // the open-failure report use the raw listener.
                    IDeviceConnectListener connectListener1 = (IDeviceConnectListener) java.lang.reflect.Proxy.newProxyInstance(connectListener.getClass().getClassLoader(), new Class<?>[]{IDeviceConnectListener.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if ("onDeviceConnected".equals(method.getName())) {
                                mCommandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
                                //此处为连接成功，可以使用该设备发送广播
                                sendDeviceBroadcast("com.selvovel.glass3.sdk.device.connect", device);

                                DeviceInfo deviceInfo = getDeviceInfo(deviceKey);
                                LogUtil.i(logTag, "DeviceInfo :"+ deviceInfo);
                                // For product IDs above 112 on the first permission request, the
                                // forwarded callback is held back 3 s; an interrupt during that
                                // wait returns null without forwarding, so the client gets no
                                // onDeviceConnected.
                                if (device.getProductId() > 112) {
                                    checkDeviceProxy(device);
                                    if (USBMonitor.sFirstRequestPermission) {
                                        //首次请求权限时延迟回调
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            return null;
                                        }
                                    }
                                }
                            }
                            try {
                                return method.invoke(connectListener, args);
                            } catch (InvocationTargetException e) {
                                // Unwrapping the reflective exception makes the caller see the
                                // exception the real listener threw rather than the
                                // InvocationTargetException from Method.invoke.
                                throw e.getCause();
                            }
                        }
                    });

                    updateThread = null;
                    USBMonitor.UsbControlBlock usbControlBlock = null;
                    try {
                        // Any exception from opening or cloning leaves the block null, which is
                        // reported as error 10 below, but only if the client's binder is still
                        // alive.
                        USBMonitor.UsbControlBlock temp = usbMonitor.openDevice(device);
                        usbControlBlock = temp != null ? temp.clone() : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (usbControlBlock == null) {
                        try {
                            if (connectListener != null && connectListener.asBinder().isBinderAlive()) {
                                connectListener.onDeviceConnectedEorr(10);
                            }
                        } catch (RemoteException e) {
                            LogUtil.w(logTag, e);
                        }
                        return;
                    }

                    final int vendorId = device.getVendorId();
                    final int productId = device.getProductId();
                    // The clone is stored under the device key so the disconnect task can close it
                    // later.
                    controlBlocks.put(deviceKey, usbControlBlock);

                    //如果是MX2的话，先进行强制升级
                    if (999 == vendorId && 8528 == productId) {
                        LogUtil.i(logTag, "MX2 download Firmware:" + device.toString());
                        downloadForcedFirmware(usbControlBlock, device, connectListener);
                        return;
                    }
                    //如果是G30 USB bootloader模式，则走强制下载流程
                    if (999 == vendorId && 9349 == productId) {
                        LogUtil.i(logTag, "G30 Usb Bootloader " + device.toString());
                        downloadBootloaderFirmware(usbControlBlock, device, connectListener);
                        return;
                    }
                    if (11785 == vendorId) {
                        // Products 50, 80, 82, 96, 98 and 112 start a firmware update, 65 is
                        // initialised as a RAM device, and 49, 81, 97 and 113 as flash devices;
                        // any other product ID does nothing further.
                        switch (productId) {
                            case 50:
                            case 80:
                            case 82:
                            case 96:
                            case 98:
                            case 112: {
                                //升级固件
                                LogUtil.i(logTag, "Upgrade firmware :" + device.toString());
                                startFirmwareUpdate(usbControlBlock, device);
                                break;
                            }
                            case 65: {
                                //ram model
                                LogUtil.i(logTag, "Ram device:" + device.toString());
                                initRamDevice(usbControlBlock, device, connectListener1);
                                break;
                            }
                            case 49:
                            case 81:
                            case 97:
                            case 113: {
                                //flash model
                                LogUtil.i(logTag, "Flash device:" + device);
                                flashDevice(usbControlBlock, device, connectListener1);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
            }, 10);
        }


        @Override
        public void onDisconnect(final UsbDevice device) {

            // The task is recorded before posting so a reconnect can still cancel it; with a null
            // handler it is recorded but never runs.
            pendingDisconnect = createDisconnectTask(device);
            if (handlerThreadHandler != null) {
                handlerThreadHandler.postDelayed(pendingDisconnect, 0);
            }
        }

        @Override
        public boolean setSystemReset(int deviceKey) throws RemoteException {
            // Rebooting with argument 200 is only tried when a Boot exists for the key and is
            // initialised; otherwise the call reports false.
            Boot boot = BootManager.getInstance().getBoot(deviceKey);
            if (boot != null && boot.bootIsInited()) {
                boot.bootReboot(200);
                return true;
            }
            return false;
        }

        @Override
        public FirmwareInfo getFirmwareInfo(int deviceKey) throws RemoteException {
            // These getters and setters share one rule: without an initialised CommandProxy for
            // the key they log and return a fixed fallback, null for objects, 0 from setSNInfo,
            // and -3 from setAESKey and getFirmwareLog.
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy != null && commandProxy.isInit()) {
                return commandProxy.syncFirmwareInfo();
            } else {
                LogUtil.e("not init commandProxy");
            }
            return null;
        }

        @Override
        public byte[] getSNInfo(int deviceKey) throws RemoteException {
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy != null && commandProxy.isInit()) {
                return commandProxy.syncSNInfo();
            } else {
                LogUtil.e("not init commandProxy");
            }
            return null;
        }

        @Override
        public int setSNInfo(int deviceKey, byte[] snName) throws RemoteException {
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy != null && commandProxy.isInit()) {
                return commandProxy.setSNInfo(snName);
            } else {
                LogUtil.e("not init commandProxy");
            }
            return 0;
        }

        @Override
        public DeviceInfo getDeviceInfo(int deviceKey) throws RemoteException {
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy != null && commandProxy.isInit()) {
                return commandProxy.syncDeviceInfo();
            } else {
                LogUtil.e("not init commandProxy");
            }
            return null;
        }

        @Override
        public int setAESKey(int deviceKey, byte[] key, int type) throws RemoteException {
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy != null && commandProxy.isInit()) {
                return commandProxy.setAESKey(key, type);
            } else {
                LogUtil.e("not init commandProxy");
            }
            return -3;
        }

        @Override
        public void updateFirmWare(int deviceKey, IUpdateFirmWareListener listener) throws RemoteException {
            if (listener == null) {
                LogUtil.e(logTag, "An instance of IUpdateFirmWareListener is null");
                return;
            }
            // The listener is kept in a field so later callbacks from startFirmwareUpdate,
            // flashDevice and onDettach can report to it.
            updateListener = listener;

            //g40 根据配置的固件版本和设备当前固件版本选择进入的bootloader模式
            if (connectedProductId == 113) {
                try {
                    FirmwareInfo firmwareInfo = getFirmwareInfo(deviceKey);
                    Properties properties = PropertiesUtils.getProperties(getApplicationContext(), "sdkConfig");
                    Integer fwVersionG40 = Integer.parseInt(properties.get("FirmwareVersionG40").toString());

                    if (fwVersionG40 >= 10000030 && firmwareInfo.version < 10000030) {
                        CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
                        proxy.enterBootloader();
                        return;
                    }
                    //配置版本与设备版本均不低于10000030，进入bootloader2模式
                    if (fwVersionG40 >= 10000030 && firmwareInfo.version >= 10000030) {
                        CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
                        proxy.enterBootloader2();
                        return;
                    }
                    //配置版本低于设备版本，提示错误
                    if (fwVersionG40 < 10000030 && firmwareInfo.version >= 10000030) {
                        if (updateListener != null) {
                            updateListener.onError(14);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // A missing property, a bad number or null firmware info throws inside the
                    // try, is logged here, and also falls through to the plain enterBootloader
                    // attempt below.
                    LogUtil.e(logTag, e);
                }

                CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
                if (proxy != null && proxy.isInit()) {
                    proxy.enterBootloader();
                }
            } else {
                // Other products skip the version check; the bootloader result is only logged and
                // nothing is sent to the listener here.
                CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
                if (commandProxy == null) {
                    LogUtil.e(logTag, "command is null");
                    return;
                }
                int result = commandProxy.enterBootloader();
                LogUtil.i(logTag, "updateFirmware ret = " + result);
            }
        }

        @Override
        public void release(final int key) throws RemoteException {

            // release reuses the null handler as its "already destroyed" marker, like onConnect.
            if (handlerThreadHandler == null) {
                LogUtil.w(logTag, "已执行release");
                return;
            }
            // The LCD entry is removed at once on the binder thread, while the boot and command
            // proxy removal is posted onto the handler thread.
            LCDManager.getInstance().remove(key);
            handlerThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BootManager.getInstance().removeBoot(key);
                    CommandProxyManager.getInstance().removeCommandProxy(key);
                }
            }, 10);
        }


        @Override
        public boolean setAudioEchoCancelation(int deviceKey, boolean echo) throws RemoteException {
            // An Audio object is created on first use for the key; echo true selects profile 0 and
            // false selects profile 1, and only a 0 result counts as success.
            Audio audio = AudioManager.getInstance().get(deviceKey);

            if (audio == null) {
                audio = AudioManager.getInstance().put(deviceKey);
            }
            int result = audio.setAudioProfile(echo ? 0 : 1);
            return result == 0;
        }

        @Override
        public boolean setIndicatorLight(int deviceKey, int levelFlag) throws RemoteException {
            return false;
        }

        @Override
        public int getFirmwareLog(int deviceKey, String filepath) throws RemoteException {
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy != null && commandProxy.isInit()) {
                return commandProxy.getFirmwareLog(filepath);
            } else {
                LogUtil.e("not init commandProxy");
            }
            return -3;
        }

        @Override
        public void registerSensorHubUpgradeListener(int deviceKey, ISensorHubUpgradeListener listener) throws RemoteException {
            // Any previous sync thread is interrupted before the listener field is replaced, so at
            // most one sync thread is tracked at a time.
            stopSensorHubSync();
            sensorHubListener = listener;
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
            if (commandProxy == null) {
                LogUtil.e(logTag, "command is null");
                return;
            }
            startSensorHubSync(commandProxy);
        }

        @Override
        public int getConnectStatus(int productId) throws RemoteException {
            return 0;
        }
    };
    /**
     * Reset when a sensor-hub sync starts; the sync thread itself keeps its status, progress and
     * start time in locals of the same names.
     */
    private int lastStatus;
    private int lastProgress;
    private long upgradeStartTime = 0L;
    private ISensorHubUpgradeListener sensorHubListener;
    /**
     * The current sensor-hub sync thread, interrupted and cleared by stopSensorHubSync on a new
     * registration or on disconnect.
     */
    private Thread sensorHubThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared context is set first because sendDeviceBroadcast reads it from
        // GodApplicationHolder.
        GodApplicationHolder.sContext = getApplicationContext(); //先setContext
        handlerThreadHandler = HandlerThreadHandler.createHandler(logTag);

        usbMonitor = new USBMonitor(getApplicationContext(), deviceConnectListener);
        // Only USB devices matching the device filter resource are handled by the monitor.
        usbMonitor.setDeviceFilter(DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.selvovel_device_filter));
        usbMonitor.register();
    }

    private void checkDeviceProxy(UsbDevice device) {
        final int deviceKey = USBMonitor.getDeviceKey(device);
        CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
        if (commandProxy != null) {
            switch (device.getProductId()) {
                case 112: {
                    break;
                }
                case 113:
                case 114: {
                    break;
                }
            }
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public synchronized void onDestroy() {
        // The first-permission flag is cleared, then the monitor, executor and handler thread are
        // shut down; nulling the handler makes later binder onConnect and release calls return
        // early and onDisconnect skip posting.
        USBMonitor.sFirstRequestPermission = false;
        super.onDestroy();

        AudioManager.getInstance().destroy();

        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }

        if (handlerThreadHandler != null) {
            handlerThreadHandler.getLooper().quit();
            handlerThreadHandler = null;
        }

    }

    private final USBMonitor.OnDeviceConnectListener deviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {


        }

        @Override
        public void onDettach(UsbDevice device) {
            // If product 114 detaches while an update listener is alive, the listener gets error 9
            // and is cleared even when the remote call fails.
            if (device.getProductId() == 114 &&
                    updateListener != null && updateListener.asBinder().isBinderAlive()) {
                try {
                    updateListener.onError(9);
                } catch (RemoteException e) {
                } finally {
                    updateListener = null;
                }
            }
            // Every detach clears the factory_config preferences with a synchronous commit, for
            // any product.
            getSharedPreferences("factory_config", Context.MODE_PRIVATE).edit().clear().commit();
            USBMonitor.sFirstRequestPermission = false;


        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {

        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {

        }

        @Override
        public void onCancel(UsbDevice device) {

        }
    };


    private void startSensorHubSync(CommandProxy proxy) {
        // The proxy and listener are captured in finals, so the running thread keeps reporting to
        // the listener it started with even after the field is replaced.
        final CommandProxy commandProxy = proxy;
        final ISensorHubUpgradeListener syncListener = sensorHubListener;
        lastProgress = 0;
        lastStatus = 0;
        sensorHubThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ISensorHubUpgradeListener sensorHubListener = syncListener;
                int lastStatus = 0;
                int lastProgress = 0;
                long upgradeStartTime = 0L;
                int code;
                // Polls once per second while the check returns 0 or less; an interrupt during the
                // sleep reports onFailed with the last code and ends the thread.
                do {
                    code = commandProxy.checkSensorHubUpgrade();
                    LogUtil.d(logTag, "status code = " + code);
                    if (code <= 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                            try {
                                if (sensorHubListener!=null){
                                    sensorHubListener.onFailed(code);
                                }
                            } catch (RemoteException ignore) {
                            }
                            return;
                        }
                    }
                } while (code <= 0);

                LogUtil.d(logTag, "status code = " + code);
                // Code 2 is reported as status 2 at progress 100 with no upgrade monitoring; code
                // 1 starts monitoring; any other positive code is passed to onFailed.
                if (code == 2) {
                    if (null != sensorHubListener) {
                        try {
                            sensorHubListener.onStatusProgressChanged(code, 100);
                        } catch (RemoteException ignored) {
                        }
                    }
                    LogUtil.d(logTag, "No need to update sensor hub firmware");
                } else if (code == 1) {
                    LogUtil.i(logTag, "Need to upgrade sensor hub");
                    if (null != sensorHubListener) {
                        try {
                            sensorHubListener.onStatusProgressChanged(code, 0);
                        } catch (RemoteException ignored) {
                        }
                    }
                    boolean isMonitor = true;
                    upgradeStartTime = System.currentTimeMillis();

                    // Monitoring stops on interrupt, once progress reaches 100, on status 2, or
                    // after 120000 ms (2 * 60 * 1000) from the start time, which is reset when
                    // progress goes backwards.
                    while (isMonitor && !Thread.currentThread().isInterrupted() && (System.currentTimeMillis() - upgradeStartTime) < (2 * 60 * 1000)) {
                        long windowTime = System.currentTimeMillis();
                        //查询当前升级状态和进度
                        int[] statusAndProgress = commandProxy.syncSensorHubUpgradeStatusAndProgress();
                        if (statusAndProgress != null) {
                            lastStatus = statusAndProgress[0];
                            int progress = statusAndProgress[1];
                            LogUtil.d(logTag, "当前状态：" + lastStatus + ",进度：" + progress);
                            if (lastStatus == 0) {
                                // A drop in progress, such as 80 then 10, means the upgrade
                                // restarted, so the two-minute window starts again from now.
                                if (progress < lastProgress) {
                                    LogUtil.w(logTag, "SensorHub重新升级了,重新计时");
                                    upgradeStartTime = System.currentTimeMillis();
                                }
                                lastProgress = progress;
                                // Progress 100 is not sent here; it ends the loop and is reported
                                // once after it as success.
                                if (lastProgress != 100) {
                                    try {
                                        if (null != sensorHubListener) {
                                            sensorHubListener.onStatusProgressChanged(lastStatus, lastProgress);
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isMonitor = false;
                                }

                            } else if (lastStatus == 2) {
                                isMonitor = false;
                                LogUtil.e(logTag, "SensorHub 升级失败。。。");
                            }
                        }
                        // Each round is paced to a 10 s window: if the query took 300 ms the
                        // thread sleeps 9700 ms, and if it took longer than 10 s it does not
                        // sleep.
                        long delayTime = 1000 * 10 - (System.currentTimeMillis() - windowTime);
                        if (delayTime > 0) {
                            try {
                                Thread.sleep(delayTime);
                            } catch (InterruptedException e) {
                                // Re-setting the interrupt flag makes the while condition see it
                                // and end the loop, which then reports the outcome.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }

                    // Success needs status 0 and progress 100; a timeout, status 2 or an interrupt
                    // before completion goes to onFailed with the last status.
                    if (lastStatus == 0 && lastProgress == 100) {
                        try {
                            if (null != sensorHubListener) {
                                sensorHubListener.onStatusProgressChanged(lastStatus, 100);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        LogUtil.w(logTag, "Sensor hub升级成功了");
                    } else {
                        LogUtil.w(logTag, "Upgrade SensorHub failed!!!");
                        try {
                            if (null != sensorHubListener) {
                                sensorHubListener.onFailed(lastStatus);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    if (null != sensorHubListener) {
                        try {
                            sensorHubListener.onFailed(code);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
            }
        }, "SyncSensorHubProgress-" + threadCounter.getAndIncrement());

        sensorHubThread.start();

    }

    private void stopSensorHubSync() {
        // A thread that is already interrupted is neither interrupted again nor cleared.
        boolean isStopSync = sensorHubThread != null && !sensorHubThread.isInterrupted();
        LogUtil.d(logTag, "Need to stop SensorHubThread?" + isStopSync);
        if (isStopSync) {
            sensorHubThread.interrupt();
            sensorHubThread = null;
        }

    }


    private void downloadForcedFirmware(USBMonitor.UsbControlBlock usbControlBlock,
                                        final UsbDevice device,
                                        final IDeviceConnectListener listener) {

        // A dialog activity is started with update_frimware 104 before the download; the new-task
        // flag is needed because it is started from a service context.
        Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
        intent.putExtra("update_frimware", 104);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        //add force boot
        BootForceDownLoadManager.getInstance().addBoot(usbControlBlock.getVenderId(),
                usbControlBlock.getProductId(),
                usbControlBlock.getFileDescriptor(),
                usbControlBlock.getBusNum(),
                usbControlBlock.getDevNum(),
                USBUtils.getUSBFSName(usbControlBlock),
                USBMonitor.getDeviceKey(device));
        Boot boot = BootForceDownLoadManager.getInstance().getBoot(USBMonitor.getDeviceKey(device));

        try {
            if (boot != null && boot.bootIsInited()) {
                // The firmware name comes from the properties chosen by product ID; an empty name
                // reports error 8, a failed copy from assets error 9, and a missing or
                // uninitialised boot or a non-zero download result error 12.
                Properties properties = PropertiesUtils.getProperties(getApplicationContext(), device.getProductId());
                String firmwareName = properties.getProperty("FirmwareNameG26");
                if (TextUtils.isEmpty(firmwareName)) {
                    listener.onDeviceConnectedEorr(8);
                    return;
                }

                if (!prepareFirmwareFile(firmwareName)) {
                    listener.onDeviceConnectedEorr(9);
                    return;
                }

                int ret;
                // The path must match where prepareFirmwareFile put the file: the app's external
                // files image directory on Android Q and later, otherwise the fixed image
                // directory.
                if (BuildCheck.isAndroidQ()) {
                    ret = boot.bootForceDownloaderDownload(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "image" + File.separator + firmwareName, null);
                } else {
                    ret = boot.bootForceDownloaderDownload(Constacts.EXTERNAL_DIR_G26_IMAGE + File.separator + firmwareName, null);
                }
                if (ret != 0) {
                    LogUtil.e(logTag, "Download firmware code = " + ret);
                    listener.onDeviceConnectedEorr(12);
                }
            } else {
                listener.onDeviceConnectedEorr(12);
            }
        } catch (RemoteException e) {
            LogUtil.w(logTag, e);
        }
    }

    /**
     * Same sequence as downloadForcedFirmware, except the image name is fixed rather than read
     * from properties.
     */
    private void downloadBootloaderFirmware(USBMonitor.UsbControlBlock usbControlBlock,
                                            final UsbDevice device,
                                            final IDeviceConnectListener listener) {

        Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
        intent.putExtra("update_frimware", 104);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        //add force boot
        BootForceDownLoadManager.getInstance().addBoot(usbControlBlock.getVenderId(),
                usbControlBlock.getProductId(),
                usbControlBlock.getFileDescriptor(),
                usbControlBlock.getBusNum(),
                usbControlBlock.getDevNum(),
                USBUtils.getUSBFSName(usbControlBlock),
                USBMonitor.getDeviceKey(device));
        Boot boot = BootForceDownLoadManager.getInstance().getBoot(USBMonitor.getDeviceKey(device));

        try {
            if (boot != null && boot.bootIsInited()) {
                String firmwareName = "force_download.img";
                if (TextUtils.isEmpty(firmwareName)) {
                    listener.onDeviceConnectedEorr(8);
                    return;
                }

                if (!prepareFirmwareFile(firmwareName)) {
                    listener.onDeviceConnectedEorr(9);
                    return;
                }

                int ret;
                if (BuildCheck.isAndroidQ()) {
                    ret = boot.bootForceDownloaderDownload(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "image" + File.separator + firmwareName, null);
                } else {
                    ret = boot.bootForceDownloaderDownload(Constacts.EXTERNAL_DIR_G26_IMAGE + File.separator + firmwareName, null);
                }
                if (ret != 0) {
                    LogUtil.e(logTag, "Download firmware code = " + ret);
                    listener.onDeviceConnectedEorr(12);
                }
            } else {
                listener.onDeviceConnectedEorr(12);
            }
        } catch (RemoteException e) {
            LogUtil.w(logTag, e);
        }
    }

    private boolean prepareFirmwareFile(String firmwareName) {
        boolean result;
        // On Android Q and later the asset is copied into the app's external files image directory
        // on every call, creating the directory if needed; failure to create it or an IOException
        // returns false.
        if (BuildCheck.isAndroidQ()) {
            File rootDirs = getApplicationContext().getExternalFilesDir(null);
            File imageDir = new File(rootDirs, "image");
            if (!imageDir.exists() && !imageDir.mkdirs()) {
                LogUtil.e(logTag, "Can not create firmware folder!");
                return false;
            }
            File outF = new File(imageDir, firmwareName);
            try {
                result = FileUtil.copyFileFromAssets(getApplicationContext().getAssets(), firmwareName, outF.getAbsolutePath());
            } catch ( IOException e) {
                Log.e(logTag,"",e);
                return false;
            }
            return result;
        }

        String outFileName = Constacts.EXTERNAL_DIR_G26_IMAGE + File.separator + firmwareName;
        //从assets目录下复制到sdcard

        if (FileUtil.isExist(outFileName)) {
            LogUtil.i(logTag, "firmware is exist. firmwarePath = " + outFileName);
            return true;
        }

        FileUtil.deleteFile(Constacts.EXTERNAL_DIR_G26_IMAGE);
        if (!FileUtil.createDirectory(Constacts.EXTERNAL_DIR_G26_IMAGE)) {
            return false;
        }

        try {
            result = FileUtil.copyFileFromAssets(getApplicationContext().getAssets(), firmwareName, outFileName);
        } catch ( IOException e) {
            Log.e(logTag,"",e);
            return false;
        }

        return result;
    }

    private void flashDevice(USBMonitor.UsbControlBlock usbControlBlock, final UsbDevice device,
                             final IDeviceConnectListener listener) {
        // A pending update listener is told onSuccess and cleared when a device reaches this flash
        // path; if onSuccess throws, the listener is kept.
        if (updateListener != null) {
            try {
                updateListener.onSuccess();
                updateListener = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        CommandProxyManager.getInstance().addCommandProxy(usbControlBlock.getVenderId(),
                usbControlBlock.getProductId(),
                usbControlBlock.getFileDescriptor(),
                usbControlBlock.getBusNum(),
                usbControlBlock.getDevNum(),
                USBUtils.getUSBFSName(usbControlBlock),
                USBMonitor.getDeviceKey(device));
        final CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(USBMonitor.getDeviceKey(device));
        // After an attach the device is rebooted instead, and the client listener is not called on
        // this connection.
        if (attached) {
            LogUtil.i(logTag, "需要Reboot");
            commandProxy.reboot();
            return;
        }

        // Reads firmware info on the pool thread up to 6 times, 1 s apart, so the client waits up
        // to about 6 s before onDeviceConnected with the version or error 13.
        ensureExecutor("InitialR10Device", 1);
        retryCount = 0;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FirmwareInfo firmwareInfo = null;
                while (retryCount < 6) {
                    try {
                        Thread.sleep(TIME_DELAY);
                    } catch (InterruptedException e) {
                        try {
                            listener.onDeviceConnectedEorr(13);
                        } catch (RemoteException e1) {
                            LogUtil.e(logTag, e);
                        }
                        return;
                    }
                    firmwareInfo = commandProxy.syncFirmwareInfo();
                    if (firmwareInfo != null) {
                        break;
                    }
                    retryCount++;
                }
                try {
                    if (firmwareInfo != null) {
                        listener.onDeviceConnected(firmwareInfo.version);
                    } else {
                        LogUtil.e(logTag, "未读取到固件信息");
                        listener.onDeviceConnectedEorr(13);
                    }
                } catch (RemoteException e) {
                    LogUtil.e(logTag, e);
                }

            }

        });
    }

    /**
     * 发送设备的广播
     *
     * @param device
     */
    private void sendDeviceBroadcast(String intentName, UsbDevice device) {
        // Uses LocalBroadcastManager, so only receivers registered in this process get the intent,
        // which carries the UsbDevice under the "device" extra.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(GodApplicationHolder.sContext);
        Intent intent = new Intent(intentName);
        intent.putExtra("device", device);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void startFirmwareUpdate(USBMonitor.UsbControlBlock usbControlBlock,
                                     UsbDevice device) {
        // The dialog is shown at the start only when no client update listener is registered.
        if (updateListener == null) {
            Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
            intent.putExtra("update_frimware", 101);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }

        // The Boot is registered before the UpdateThread starts, since the thread works with the
        // same device key.
        BootManager.getInstance().addBoot(usbControlBlock.getVenderId(),
                usbControlBlock.getProductId(),
                usbControlBlock.getFileDescriptor(),
                usbControlBlock.getBusNum(),
                usbControlBlock.getDevNum(),
                USBUtils.getUSBFSName(usbControlBlock),
                USBMonitor.getDeviceKey(device));

        updateThread = new UpdateThread(getApplicationContext(), USBMonitor.getDeviceKey(device), new UpdateThread.IOnUpdateCallback() {
            @Override
            public void onCode(int errorCode) {
                try {
                    if (errorCode == 0) {
                        Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
                        intent.putExtra("update_frimware", 101);
                        intent.putExtra("errorCode", errorCode);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    } else {
                        if (updateListener != null) {
                            updateListener.onError(errorCode);
                            updateThread = null;
                        } else {
                            Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
                            intent.putExtra("update_frimware", 101);
                            intent.putExtra("errorCode", errorCode);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, device.getProductId());
        updateThread.start();
    }

    /**
     * Numbers sensor-hub sync thread names from 1 upward, one value per started thread.
     */
    AtomicInteger threadCounter = new AtomicInteger(1);

    private void initRamDevice(USBMonitor.UsbControlBlock usbControlBlock,
                               final UsbDevice device,
                               final IDeviceConnectListener listener) {
        CommandProxyManager.getInstance().addCommandProxy(usbControlBlock.getVenderId(),
                usbControlBlock.getProductId(),
                usbControlBlock.getFileDescriptor(),
                usbControlBlock.getBusNum(),
                usbControlBlock.getDevNum(),
                USBUtils.getUSBFSName(usbControlBlock),
                USBMonitor.getDeviceKey(device));
        final CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(USBMonitor.getDeviceKey(device));
        // When the command proxy is missing or not initialised, this only logs and the client
        // listener is never called.
        if (commandProxy != null && commandProxy.isInit()) {
            ensureExecutor("InitialG26Device", 1);

            retryCount = 0;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    FirmwareInfo firmwareInfo = null;
                    // Same 6-try, 1 s retry loop as flashDevice, reporting error 4 instead of 13
                    // on interrupt or when no firmware info was read.
                    while (retryCount < 6) {
                        try {
                            Thread.sleep(TIME_DELAY);
                        } catch (InterruptedException e) {
                            try {
                                listener.onDeviceConnectedEorr(4);
                            } catch (RemoteException e1) {
                                LogUtil.e(logTag, e);
                            }
                            return;
                        }
                        firmwareInfo = commandProxy.syncFirmwareInfo();
                        if (firmwareInfo != null) {
                            break;
                        }
                        retryCount++;
                    }
                    try {
                        if (firmwareInfo != null) {
                            File dir;
                            // Before reporting success, a crash directory is created: under the
                            // app's external files on Android Q and later, otherwise a fixed
                            // directory chosen by product ID, with 49 and any unlisted product
                            // using the first default.
                            if (BuildCheck.isAndroidQ()) {
                                dir = new File(getApplication().getExternalFilesDir(null).getAbsolutePath() + File.separator + "crash");
                            } else {
                                dir = new File(Constacts.EXTERNAL_DIR_R10_CRASH);
                                if (device.getProductId() == 49) {
                                    dir = new File(Constacts.EXTERNAL_DIR_R10_CRASH);
                                }
                                if (device.getProductId() == 81) {
                                    dir = new File(Constacts.EXTERNAL_DIR_G26X_CRASH);
                                }
                                if (device.getProductId() == 97) {
                                    dir = new File(Constacts.EXTERNAL_DIR_G30_CRASH);
                                }
                            }
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            listener.onDeviceConnected(firmwareInfo.version);
                        } else {
                            listener.onDeviceConnectedEorr(4);
                        }
                    } catch (RemoteException e) {
                        LogUtil.e(logTag, e);
                    }
                }
            });
        } else {
            LogUtil.e(logTag, "command is null");
        }
    }

    /**
     * 线程池不存在或已关闭时重新创建；线程被中断时结束重试
     */
    private void ensureExecutor(final String poolName, final int corePoolSize) {
        // A pool is created only when none exists or the old one was shut down, as the disconnect
        // task does; core and max size are equal, the queue is unbounded, and
        // allowCoreThreadTimeOut lets idle threads exit after 20 s.
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(corePoolSize, corePoolSize,
                    20, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r) {
                                @Override
                                public void interrupt() {
                                    // Setting retryCount to 7 before the real interrupt makes a
                                    // retry loop stop at its next `retryCount < 6` check even when
                                    // the interrupt lands outside Thread.sleep.
                                    retryCount = 7;
                                    super.interrupt();
                                }
                            };
                            thread.setName(poolName);
                            thread.setPriority(Thread.MAX_PRIORITY);
                            return thread;
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * 设备断开后释放相关资源
     */
    private Runnable createDisconnectTask(final UsbDevice device) {
        return new Runnable() {
            @Override
            public void run() {
                int productId = device.getProductId();
                // The disconnect broadcast goes only to products 49, 65, 81, 97 and 113, the same
                // set whose connection runs through the wrapped listener that sends the connect
                // broadcast.
                if (productId == 49
                        || productId == 65
                        || productId == 81
                        || productId == 97
                        || productId == 113) {
                    sendDeviceBroadcast("com.selvovel.glass3.sdk.device.disConnect", device);
                }
                stopSensorHubSync();

                int device_id = USBMonitor.getDeviceKey(device);
                // Per-device objects are removed from every manager by device key, and the stored
                // clone is closed and removed so the key can be reused on reconnect.
                BootManager.getInstance().removeBoot(device_id);
                BootForceDownLoadManager.getInstance().removeBoot(device_id);
                CommandProxyManager.getInstance().removeCommandProxy(device_id);
                usbMonitor.removeUsbControlBlock(device);
                USBMonitor.UsbControlBlock block = controlBlocks.get(device_id);
                if (block != null) {
                    block.close();
                    controlBlocks.remove(device_id);
                }

                // Shutting the pool down interrupts any firmware-info retry still running for the
                // device; ensureExecutor builds a new pool on the next connect.
                if (executor != null && !executor.isShutdown()) {
                    executor.shutdownNow();
                    executor = null;
                }
                connectedVendorId = 0;
                connectedProductId = 0;
            }
        };
    }
}
