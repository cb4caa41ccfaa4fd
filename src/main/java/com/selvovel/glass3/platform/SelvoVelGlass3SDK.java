/*
 * Entry point that links a host app to the glasses platform service and to the USB glasses
 * attached to the phone. init checks permissions, registers a MutexReceiver for the searching and
 * USB-used actions, and broadcasts a searching intent. A background thread wakes 1500 ms after
 * each broadcast and, unless onOccupied has marked the hardware as held by another app, binds the
 * platform services. Once bound, a USBMonitor feeds attach and connect events into the
 * platformService binder and into the devices map. Every outcome reaches ConnectionStatusListener
 * callbacks on the main thread, and destroy undoes init so that init can run again.
 */
package com.selvovel.glass3.platform;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.ParameterHolder;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glass3.platform.interfaces.ICheckGlxssResource;
import com.selvovel.glass3.platform.receiver.MutexReceiver;
import com.selvovel.glass3.platform.utils.SelvoVelApplication;
import com.selvovel.glass3.platform.utils.PropertiesUtils;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.StringUtil;
import com.selvovel.support.easypermissions.EasyPermissions;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class SelvoVelGlass3SDK implements ICheckGlxssResource{
    /**
     * Tag used for every log line in this class.
     */
    private final static String logTag = SelvoVelGlass3SDK.class.getSimpleName();
    /**
     * Singleton set up lazily in getInstance; volatile so the unlocked first null check sees a
     * fully built object.
     */
    private static volatile SelvoVelGlass3SDK instance;
    /**
     * All listener callbacks and dialog launches are posted here, so listeners always run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IPlatformServiceAIDL platformService;
    private Context context;
    /**
     * Copy-on-write set: the main thread can iterate it while other threads register or remove
     * listeners without a ConcurrentModificationException, and adding the same listener twice has
     * no effect.
     */
    private Set<ConnectionStatusListener> connectionListeners = new CopyOnWriteArraySet<ConnectionStatusListener>();
    /**
     * Connected glasses keyed by USBMonitor.getDeviceKey; written from binder callbacks and read
     * on the main thread, hence a concurrent map.
     */
    private Map<Integer, IGlass3Device> devices = new ConcurrentHashMap<Integer, IGlass3Device>();
    private USBMonitor usbMonitor;
    /**
     * True while onOccupied reports the hardware as held elsewhere; each sendSearchingBroadcast
     * resets it to false, and the wait thread, service callback and onAttach all check it.
     */
    private boolean occupied = false;
    /**
     * Ensures the occupied dialog opens at most once; read and set only inside the class-level
     * lock on the main thread.
     */
    boolean dialogShown = false;
    private Object occupiedLock = new Object();
    /**
     * Set by init once the receiver and wait thread are set up, and cleared by
     * releaseUsbAndReceiver, so repeated init calls stop after the permission checks.
     */
    private boolean registered = false;
    private MutexReceiver mutexReceiver;
    /**
     * Runs on the ScheduleDetectSDK thread started in the constructor; carries the delayed wake-up
     * of the wait thread and the 3000 ms re-detect task.
     */
    private Handler scheduleHandler = null;
    private Thread waitThread;
    /**
     * Monitor shared by the wait thread and the delayed notify posted in sendSearchingBroadcast.
     */
    private Object waitLock = new Object();

    private SelvoVelGlass3SDK() {
        // Started once per singleton; destroy never stops it, so scheduleHandler stays usable when
        // init runs again.
        HandlerThread thread = new HandlerThread("ScheduleDetectSDK");
        thread.start();
        scheduleHandler = new Handler(thread.getLooper());
    }

    public static SelvoVelGlass3SDK getInstance() {
        // Double-checked locking: only the first callers take the class lock, and later calls
        // return the cached instance.
        if (instance == null) {
            synchronized (SelvoVelGlass3SDK.class) {
                if (null == instance) {
                    instance = new SelvoVelGlass3SDK();
                }
            }
        }
        return instance;
    }

    /**
     * SelvoVelSDK 初始化,
     * 在这里初始化sdk内部所有依赖
     *
     * @param context 外部传入application
     * @see ConnectionStatusListener
     */
    public synchronized void init(Context context, ConnectionStatusListener l) {
        LogUtil.w(logTag, "sdk init");
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not held by this long-lived singleton.
        this.context = context.getApplicationContext();
        // The shared holder context is filled only when empty; destroy clears it, and the next
        // init sets it again.
        if (GodApplicationHolder.sContext == null) {
            GodApplicationHolder.sContext = context.getApplicationContext();
        }
        final Context appContext = !(context instanceof Application)
                ? context.getApplicationContext() : context;

        // The listener is added before the permission checks so that it receives error codes 1, 2
        // or 3 when a check fails.
        registerConnectionListener(l);
        if (!EasyPermissions.hasPermissions(appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            reportErrorCode(1);
            return;
        }
        if (!EasyPermissions.hasPermissions(appContext,
                Manifest.permission.RECORD_AUDIO)) {
            reportErrorCode(2);
            return;
        }

        // The overlay permission exists only from API 23, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(appContext)) {
                reportErrorCode(3);
                return;
            }
        }

        // A second init after a full setup only adds the listener and repeats the checks; it does
        // not send a new searching broadcast.
        if (registered) return;

        registered = true;

        // Reset occupied so that stale state from before a destroy cannot block the first
        // detection.
        if (mutexReceiver == null) {
            occupied = false;
            mutexReceiver = new MutexReceiver(context.getApplicationContext(), this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.selvovel.glass3.platform.receiver.searching");
            intentFilter.addAction("com.selvovel.glass3.platform.receiver.USB_USED");
            appContext.registerReceiver(mutexReceiver, intentFilter);
        }

        if (waitThread == null) {
            waitThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Each pass blocks until the delayed notify from sendSearchingBroadcast. If
                    // onOccupied set occupied in the 1500 ms gap, the pass is skipped and the
                    // thread waits again. destroy interrupts the thread, which ends the wait with
                    // InterruptedException and breaks the loop.
                    while (!Thread.interrupted()) {
                        synchronized (waitLock) {
                            try {
                                waitLock.wait();
                                LogUtil.i(logTag, "Was occupied？" + occupied);
                                if (occupied) {
                                    continue;
                                }
                            } catch (InterruptedException e) {
                                break;
                            }

                            // Cancel any pending re-detect, since the service is about to be bound
                            // and another searching round is not needed.
                            scheduleHandler.removeCallbacks(scheduleDetectTask);

                            // Runs while holding waitLock, so a notify posted at this moment
                            // blocks the scheduler thread until the thread is waiting again.
                            initServiceConnection(SelvoVelGlass3SDK.this.context);
                            if (Thread.interrupted()) {
                                break;
                            }
                        }
                    }
                }
            });
            // Maximum priority so the service binding starts promptly after the wake-up.
            waitThread.setPriority(Thread.MAX_PRIORITY);
            waitThread.start();
        }

        sendSearchingBroadcast();
    }

    /**
     * Re-detect step scheduled by onOccupied 3000 ms later: it broadcasts again and, through the
     * delayed notify, gives the wait thread another chance.
     */
    private Runnable scheduleDetectTask = new Runnable() {
        @Override
        public void run() {
            sendSearchingBroadcast();
        }
    };

    private void sendSearchingBroadcast() {
        // The notify is delayed 1500 ms so that any reply from the receiver can call onOccupied
        // first. Example: onOccupied at 0 ms schedules the re-detect for 3000 ms, and its notify
        // reaches the wait thread at about 4500 ms.
        scheduleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (waitLock) {
                    waitLock.notify();
                }
            }
        }, 1500);
        // Cleared before the broadcast goes out, so only a reply to this round can mark the
        // hardware occupied again.
        occupied = false;
        Intent intent = new Intent();
        intent.setAction("com.selvovel.glass3.platform.receiver.searching");
        // Package and display name travel with the broadcast so that a receiver can tell which app
        // is searching.
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("app_name", MutexReceiver.getAppName(context));
        context.sendBroadcast(intent);
    }

    private void releaseUsbAndReceiver(Context context) {
        // Runs only when init completed its setup; clearing registered lets a later init register
        // the receiver and monitor again.
        if (registered) {
            registered = false;
            if (mutexReceiver != null) {
                context.unregisterReceiver(mutexReceiver);
                mutexReceiver = null;
            }
            if (usbMonitor != null) {
                // The monitor is unregistered and destroyed and then dropped, so the next service
                // connection creates a fresh one.
                usbMonitor.unregister();
                usbMonitor.destroy();
                usbMonitor = null;
            }
        }
    }


    /**
     * 连接服务
     *
     * @param context context
     */
    private void initServiceConnection(final Context context) {
        final Context appContext = context.getApplicationContext();

        // Always initialised with the holder context set in init, whatever context is passed here.
        ServiceConnectionManager.getInstance().init(GodApplicationHolder.sContext);

        // If the services are already bound, only the application init is repeated and no second
        // bind is made.
        if (isServiceConnected()) {
            SelvoVelApplication.getInstance().applicationInit(appContext);
            return;
        }
        SelvoVelApplication.getInstance().applicationInit(appContext);
        // The listener receives property changes whose old and new values are booleans for the
        // connection state; a value that is not a Boolean fails the cast and is only logged.
        ServiceConnectionManager.getInstance().bindServices(new IServiceConnectListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                /**
                 * 被其他APP占用, 不进行USB监听
                 */
                if (occupied) return;
                // The USB monitor is created on the first service event, so USB callbacks start
                // only after a bind attempt, filtered by the device filter resource.
                if (usbMonitor == null) {
                    usbMonitor = new USBMonitor(appContext, deviceConnectListener);
                    usbMonitor.setDeviceFilter(DeviceFilter.getDeviceFilters(appContext, R.xml.selvovel_device_filter));
                    usbMonitor.register();
                }
                try {
                    boolean oldValue = (boolean) evt.getOldValue();
                    boolean newValue = (boolean) evt.getNewValue();
                    if (newValue) {
                        IBinder binder;
                        // Service key 1 supplies the binder used as platformService; if it is
                        // absent, the previous platformService is kept.
                        if ((binder = ServiceConnectionManager.getInstance().getService(1)) != null) {
                            platformService = IPlatformServiceAIDL.Stub.asInterface(binder);
                        }

                        // Devices that lost USB permission are dropped before listeners get the
                        // device list.
                        removeUnpermittedDevices();

                        notifyServiceConnected();
                    } else {
                        notifyServiceDisconnected();
                    }
                } catch (Exception e) {
                    LogUtil.e(logTag, e);
                }
            }
        });
    }


    /**
     * sdk不需要使用时调用销毁方法
     */
    public void destroy() {
        LogUtil.w(logTag, "Destroy SelvoVel service");
        try {
            // Stops a pending re-detect so that no searching broadcast fires after teardown.
            if (scheduleHandler != null) {
                scheduleHandler.removeCallbacks(scheduleDetectTask);
            }
        } catch (Exception e) {
        }

        // The interrupt ends the wait thread's loop, and the null lets the next init start a new
        // thread.
        if (waitThread != null &&
                !waitThread.isInterrupted()) {
            waitThread.interrupt();
            waitThread = null;
        }

        try {
            // A null context means init never got past storing it, so there is nothing to tear
            // down.
            if (context != null) {
                SelvoVelApplication.getInstance().destroyApplication(context);
                ServiceConnectionManager.getInstance().destroy();
                RemoteClientCache.getInstance().clearAll();
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "", e);
        }

        if (context != null) releaseUsbAndReceiver(context);

        // Listeners are cleared last, after teardown, so callbacks already posted to the main
        // thread find an empty set.
        clearConnectionListeners();

        // Cleared so that the next init stores a fresh context.
        GodApplicationHolder.sContext = null;
    }

    /**
     * 设备连接状态监听设置, 一个对象只能设置一次, 如果在设备连接成功后未成功调用取消设置, 则会一直占用内存
     *
     * @param l listener
     * @return 是否成功添加
     * @see ConnectionStatusListener
     */
    public boolean registerConnectionListener(ConnectionStatusListener l) {
        // Returns false for a null listener or one already in the set.
        return connectionListeners != null && l != null
                ? connectionListeners.add(l) : false;
    }

    public boolean unRegisterConnectionListener(ConnectionStatusListener l) {
        // Returns false for null or unknown listeners instead of touching the set.
        return connectionListeners != null && l != null
                && connectionListeners.contains(l)
                ? connectionListeners.remove(l) : false;
    }

    private void clearConnectionListeners() {
        if (connectionListeners != null) {
            connectionListeners.clear();
        }
    }

    /**
     * 服务是否已连接
     *
     * @return 服务连接状态
     */
    public boolean isServiceConnected() {
        return ServiceConnectionManager.getInstance().isServiceConnected();
    }

    /**
     * 没有权限的设备, 不支持
     */
    private void removeUnpermittedDevices() {
        // Nothing can be checked before the service callback creates the monitor.
        if (usbMonitor == null) return;
        List<UsbDevice> supportedDeviceList = usbMonitor.getDeviceList();

        // Only devices the monitor currently lists are checked; map entries whose USB device is no
        // longer listed are left for the disconnect path.
        for (UsbDevice device : supportedDeviceList) {
            int deviceKey = USBMonitor.getDeviceKey(device);

            if (!usbMonitor.hasPermission(device) && devices.containsKey(deviceKey)) {
                devices.remove(deviceKey);
            }
        }
    }

    /**
     * 根据模块类型获取对应的远端客户端
     *
     * @param clientType 远端客户端类型
     * @return 对应远端客户端
     * @throws GlassException
     */
    public IBaseClient getGlass3Client(int clientType) throws GlassException {

        // Error code 6 is thrown whenever the services are not bound.
        if (!isServiceConnected()) {
            throw new GlassException(context, 6);
        }

        ParameterHolder parameterHolder = null;

        // Only client types 2 to 6 are accepted, each wrapped in a ParameterHolder of the same
        // value; for example, type 4 yields ParameterHolder(4), while type 1 leaves the holder
        // null.
        switch (clientType) {
            case 2:
                parameterHolder = new ParameterHolder(2);
                break;
            case 3:
                parameterHolder = new ParameterHolder(3);
                break;
            case 4:
                parameterHolder = new ParameterHolder(4);
                break;
            case 5:
                parameterHolder = new ParameterHolder(5);
                break;
            case 6:
                parameterHolder = new ParameterHolder(6);
                break;
            default:
                break;
        }

        IBaseClient client = null;
        try {
            if (parameterHolder == null) {
                // Thrown inside the try so that it goes out through the GlassException rethrow
                // below rather than being logged.
                throw new GlassException(context, 7);
            }
            client = RemoteClientCache.getInstance().getClient(parameterHolder);
        } catch (GlassException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure from the cache is logged, and the method returns null instead of
            // throwing.
            LogUtil.e(logTag, "", e);
        }
        return client;
    }


    /**
     * 返回当前已连接的设备列表
     *
     * @return 设备列表
     * @throws GlassException
     * @see IGlass3Device
     */
    public List<IGlass3Device> getGlass3DeviceList() throws GlassException {

        if (!isServiceConnected()) {
            throw new GlassException(context, 6);
        }
        removeUnpermittedDevices();
        // A new list on each call, so callers can change it without affecting the shared map.
        List<IGlass3Device> device3s = new ArrayList<IGlass3Device>();
        for (Map.Entry<Integer, IGlass3Device> entry : devices.entrySet()) {
            device3s.add(entry.getValue());
        }
        return device3s;
    }


    private IGlass3Device getGlass3Device(UsbDevice device) {
        // Looks the device up by the same key used when the device was stored; returns null if no
        // entry exists.
        if (devices.containsKey(USBMonitor.getDeviceKey(device))) {
            return devices.get(USBMonitor.getDeviceKey(device));
        }
        return null;
    }

    private void notifyServiceConnected() {
        // Each listener gets its own device list; if the service dropped in the meantime, that
        // listener's GlassException is only logged.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListeners != null) {
                    for (ConnectionStatusListener l : connectionListeners) {
                        try {
                            l.onServiceConnected(getGlass3DeviceList());
                        } catch (GlassException e) {
                            LogUtil.e(logTag, e.getMessage(), e);
                        }
                    }
                }
            }
        });

    }

    private void notifyServiceDisconnected() {

        // Devices are released and the map cleared on the calling thread before the main-thread
        // callbacks run, so listeners see an empty device list afterwards.
        for (Integer key : devices.keySet()) {
            devices.get(key).release();
        }
        devices.clear();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListeners != null) {
                    for (ConnectionStatusListener l : connectionListeners) {
                        l.onServiceDisconnected();
                    }
                }
            }
        });
    }

    /**
     * 设备连接监听逻辑
     */
    private final USBMonitor.OnDeviceConnectListener deviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            // While another app holds the hardware, attach events only report error code 5.
            if (occupied) {
                reportErrorCode(5);
                return;
            }
            // The platform service learns whether permission is already granted; permission is
            // then requested in every case, so onConnect or onCancel follows.
            boolean isPermission = usbMonitor.hasPermission(device);
            try {
                if (!isPermission) {
                    if (platformService != null) platformService.onAttach(device, false);
                } else if (platformService != null) {
                    platformService.onAttach(device, true);
                }
            } catch (Exception e) {
                LogUtil.e(logTag, e);
            }

            usbMonitor.requestPermission(device, false);
        }

        @Override
        public void onConnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {

            // Without USB permission the connect path only reports error code 4.
            if (usbMonitor.hasPermission(device)) {

                // The connect dialog opens on the main thread from the holder context;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity outside an Activity.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GodApplicationHolder.sContext, ConnectDialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GodApplicationHolder.sContext.startActivity(intent);
                    }
                });

                if (platformService != null) {
                    try {
                        LogUtil.i(logTag, "process app do onConnect");
                        platformService.onConnect(device, new IDeviceConnectListener.Stub() {
                            @Override
                            public void onDeviceConnected(long ID) throws RemoteException {
                                IGlass3Device glass3Device;

                                int deviceKey = USBMonitor.getDeviceKey(device);
                                if ((glass3Device = getGlass3Device(device)) == null) {
                                    glass3Device = new Glass3Device.Builder(context, device)
                                            .build();
                                    devices.put(deviceKey, glass3Device);
                                }

                                int productId = device.getProductId();
                                // The firmware check runs only for this vendor ID and these four
                                // product IDs; other devices go straight to the connect notice.
                                if (11785 == device.getVendorId() &&
                                        (49 == productId || 81 == productId ||
                                                97 == productId || 113 == productId)) {
                                    checkFirmwareUpdate(ID, productId);
                                }

                                notifyDeviceConnect(device);
                            }

                            @Override
                            public void onDeviceConnectedEorr(int error) throws RemoteException {
                                // Errors from the remote connect are sent to listeners with the
                                // service's error code.
                                reportErrorCode(error);
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a platform binder the connection cannot go through the service, so
                    // error code 6 is reported.
                    reportErrorCode(6);
                }

            } else {
                /* 无权限 */
                reportErrorCode(4);
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            LogUtil.i(logTag, "OnDeviceConnectListener#onDisconnect:" + device);
            int productId = device.getProductId();

            if (platformService != null) {
                try {
                    platformService.onDisconnect(device);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Listeners hear about disconnects only for these five product IDs; the platform
            // service is told about every device.
            if (productId == 65 || productId == 49 ||
                    productId == 81 || productId == 97 || productId == 113) {
                notifyDeviceDisconnect(device);
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            LogUtil.i(logTag, "OnDeviceConnectListener#onDettach:" + device);
        }

        @Override
        public void onCancel(UsbDevice device) {
            LogUtil.i(logTag, "OnDeviceConnectListener#onCancel:");
            // A denied permission request reaches listeners as error code 4 with the device and
            // product name in the message.
            reportError(4, "device not permission " + "deviceName=" + device.getDeviceName() + " productName = " + device.getProductName());
        }
    };

    private void notifyDeviceConnect(final UsbDevice device) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListeners != null) {
                    // The device can be null if no connect callback ever stored it.
                    IGlass3Device glass3Device = getGlass3Device(device);
                    for (ConnectionStatusListener l : connectionListeners) {
                        l.onDeviceConnect(glass3Device);
                    }
                }
            }
        });
    }

    private void notifyDeviceDisconnect(final UsbDevice device) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListeners != null) {
                    IGlass3Device glass3Device = getGlass3Device(device);
                    if (glass3Device == null) {
                        // A temporary device is built when none is stored, so listeners always get
                        // a non-null object.
                        glass3Device = new Glass3Device.Builder(context, device).build();
                    }
                    // Released before the callbacks, and the entry is removed after them, so
                    // listeners get the released device and a later list leaves it out.
                    glass3Device.release();
                    for (ConnectionStatusListener l : connectionListeners) {
                        l.onDeviceDisconnect(glass3Device);
                    }
                    devices.remove(USBMonitor.getDeviceKey(device));
                }
            }
        });
    }

    private void reportErrorCode(int errorCode) {
        // The message is looked up with the holder context on the calling thread, before the
        // main-thread post.
        reportError(errorCode, ErrorCode.getErrorMessage(GodApplicationHolder.sContext, errorCode));
    }

    private void reportError(final int errorCode, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListeners != null) {
                    // An empty message falls back to "error code : N" and is then replaced by the
                    // ErrorCode message when a context is set.
                    String errMsg = StringUtil.isEmpty(msg) ? "error code : " + errorCode : msg;
                    if (context != null && StringUtil.isEmpty(msg)) {
                        errMsg = ErrorCode.getErrorMessage(context, errorCode);
                    }
                    for (ConnectionStatusListener l : connectionListeners) {
                        l.onError(errorCode, errMsg);
                    }
                }

            }
        });
    }

    private void checkFirmwareUpdate(long ID, int productId) {
        String firmwareVersion = null;
        // Each supported product ID reads its own key from the properties that PropertiesUtils
        // loads for that product; any other ID leaves the version null.
        if (productId == 49) {
            Properties properties = PropertiesUtils.getProperties(context.getApplicationContext(), productId);
            firmwareVersion = properties.getProperty("FirmwareVersionR10");
        }
        if (productId == 81) {
            Properties properties = PropertiesUtils.getProperties(context.getApplicationContext(), productId);
            firmwareVersion = properties.getProperty("FirmwareVersionG26X");
        }
        if (productId == 97) {
            Properties properties = PropertiesUtils.getProperties(context.getApplicationContext(), productId);
            firmwareVersion = properties.getProperty("FirmwareVersionG30");
        }
        if (productId == 113) {
            Properties properties = PropertiesUtils.getProperties(context.getApplicationContext(), productId);
            firmwareVersion = properties.getProperty("FirmwareVersionG40");
        }

        // A missing or empty property ends the check with a log line.
        if (TextUtils.isEmpty(firmwareVersion)) {
            LogUtil.e(logTag, "No obtain firmware version");
            return;
        }
        // Versions are compared as longs; an ID of 0 never starts the dialog. Example: property
        // "120" with ID 100 gives 120 > 100, so the dialog opens with extra 102 and both IDs.
        if (ID != 0 && Long.valueOf(firmwareVersion) > ID) {
            LogUtil.i(logTag, "需要升级，当前：" + ID + "," + firmwareVersion);
            final Intent intent = new Intent(context, ConnectDialogActivity.class);
            intent.putExtra("update_frimware", 102);
            intent.putExtra("deviceID", ID);
            intent.putExtra("productID", productId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onOccupied(String appName) {
        // Set before the wake-up is cancelled, so a wait thread woken in between skips binding.
        occupied = true;
        synchronized (occupiedLock) {
            occupiedLock.notify();
        }
        // Any pending re-detect is cancelled here and rescheduled at 3000 ms at the end of the
        // main-thread post, so repeated occupied replies keep pushing the next search back.
        scheduleHandler.removeCallbacks(scheduleDetectTask);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SelvoVelGlass3SDK.class) {
                    // The dialog with extra 103 and the occupying app's name opens only once per
                    // singleton, and error code 5 goes to listeners at the same time.
                    if (!dialogShown) {
                        dialogShown = true;
                        final Intent intent = new Intent(GodApplicationHolder.sContext, ConnectDialogActivity.class);
                        intent.putExtra("update_frimware", 103);
                        intent.putExtra("app_name", appName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GodApplicationHolder.sContext.startActivity(intent);
                        reportErrorCode(5);
                    }
                }
                scheduleHandler.postDelayed(scheduleDetectTask, 3000L);
            }
        });
    }
}
