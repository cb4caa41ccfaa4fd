/*
 * Bound service that lets remote clients open USB sensor devices and receive their sensor readings
 * and head-gesture events through per-device callback lists keyed by the USBMonitor device key. A
 * local connect broadcast adds the device's key to SensorManager and drops a signal into a
 * one-slot queue. open waits briefly on that signal, then attaches two dispatchers to the sensor
 * so its events reach whichever clients are registered under the same key. USB detach and release
 * tear the sensor down and discard any pending signal. One lock is shared by listener
 * registration, dispatch lookups, sensor attach and destroy, and onDestroy, which kills every
 * callback list and nulls both maps so later calls see the service as gone.
 */
package com.selvovel.glass3.core.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.library.sensor.ISyncHeadGestureListener;
import com.selvovel.glass3.library.sensor.Sensor;
import com.selvovel.glass3.library.sensor.SensorInfo;
import com.selvovel.glass3.library.sensor.SyncSensorListener;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.BaseService;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.StringUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SensorService extends BaseService {
    private static final String				logTag	= SensorService.class.getSimpleName();
    /**
     * One RemoteCallbackList per device key, created on first registration for that key. It
     * becomes null in onDestroy, and every reader checks for that while holding lock.
     */
    private SparseArray<RemoteCallbackList<ISensorEventListener>>	sensorEventListeners;
    /**
     * Same layout as sensorEventListeners, but for head-gesture clients; it follows the same
     * null-after-destroy rule.
     */
    private SparseArray<RemoteCallbackList<IHeadGestureListener>>	headGestureListeners;
    /**
     * Guards both listener maps and the pairing of attaching dispatchers in open with
     * destroySensor, so a sensor is never given new listeners after it was torn down.
     */
    private final Object lock							= new Object();
    private USBMonitor usbMonitor;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Capacity 1, so repeated connect signals collapse into one; offer on a full queue returns
     * false without blocking.
     */
    private ArrayBlockingQueue<Boolean> deviceReadyQueue = new ArrayBlockingQueue<>(1);

    @Override
    public void onCreate() {
        super.onCreate();
        sensorEventListeners = new SparseArray<RemoteCallbackList<ISensorEventListener>>();
        headGestureListeners = new SparseArray<RemoteCallbackList<IHeadGestureListener>>();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered on LocalBroadcastManager, so only broadcasts sent inside this process through
        // that manager reach connectReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selvovel.glass3.sdk.device.connect");
        intentFilter.addAction("com.selvovel.glass3.sdk.device.disConnect");
        localBroadcastManager.registerReceiver(connectReceiver, intentFilter);
        if (usbMonitor == null) {
            usbMonitor = new USBMonitor(getApplicationContext(), deviceConnectListener);
            // The monitor reports only USB devices that match the filters loaded from this XML
            // resource; deviceConnectListener receives its callbacks.
            usbMonitor.setDeviceFilter(DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.selvovel_camera_device_filter));
            usbMonitor.register();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub, so all clients share the listener maps and the sensors
        // in SensorManager.
        return binder;
    }

    /**
     * Detaches the device's sensor listeners before destroy, and removes the entry so later
     * lookups by this key return null; under the lock.
     */
    private void destroySensor(int deviceKey) {
        synchronized (lock) {
            Sensor sensor = SensorManager.getInstance().get(deviceKey);
            if (sensor != null) {
                sensor.setSyncSensorListener(null);
                sensor.setSyncHeadGestureListener(null);
                sensor.destroy();
                SensorManager.getInstance().remove(deviceKey);
            }
        }
    }

    @Override
    public synchronized void onDestroy() {
        // Sensors are released before the lists are killed. kill() drops every registered callback
        // and makes later register calls on that list return false. Setting the maps to null under
        // lock is what makes register and unregister return false and both dispatchers stop.
        synchronized (lock) {
			SensorManager.getInstance().release();
			if(sensorEventListeners != null) {
				for (int i = 0; i < sensorEventListeners.size(); i++) {
					sensorEventListeners.valueAt(i).kill();
				}
				sensorEventListeners.clear();
				sensorEventListeners = null;
			}
			if(headGestureListeners != null) {
				for (int i = 0; i < headGestureListeners.size(); i++) {
					headGestureListeners.valueAt(i).kill();
				}
				headGestureListeners.clear();
				headGestureListeners = null;
			}
		}
		localBroadcastManager.unregisterReceiver(connectReceiver);
        super.onDestroy();
        // The monitor is unregistered before it is destroyed, and the field is nulled so the
        // onCreate guard would build a fresh one.
        if (usbMonitor != null) {
            usbMonitor.unregister();
            usbMonitor.destroy();
            usbMonitor = null;
        }
    }

    /**
     * Binder methods run on binder threads. open returns the device key that the other calls
     * expect, or 0 on failure.
     */
    private ISensorServiceAIDL.Stub binder = new ISensorServiceAIDL.Stub() {
        @Override
        public int open(final UsbDevice device) throws RemoteException {
            // The key derivation here, in connectReceiver and in onDettach must match, or the
            // sensor lookups and listener maps will not line up.
            int deviceKey = USBMonitor.getDeviceKey(device);
            try {
                Sensor sensor = SensorManager.getInstance().get(deviceKey);
                if(sensor == null){
                    LogUtil.w(logTag, "wait 500ms to create sensor");
                    // Wait for a connect broadcast to mark a device ready. The queue holds at most
                    // one signal, and release and detach clear it so an old signal cannot satisfy
                    // a later open. If no sensor appears before the wait ends, open fails with 0.
                    long deadline = System.currentTimeMillis() + 500;
                    long remaining = 500;
                    while (sensor == null && remaining > 0) {
                        // The signal carries no key and may belong to another device, so every
                        // wake-up, including a timeout, looks the sensor up again.
                        deviceReadyQueue.poll(remaining, TimeUnit.MILLISECONDS);
                        sensor = SensorManager.getInstance().get(deviceKey);
                        remaining = deadline - System.currentTimeMillis();
                    }
                }
                if(sensor != null){
                    synchronized (lock) {
                        // The sensor is fetched again under lock because release or detach may
                        // have destroyed and removed it between the unlocked lookup and here.
                        // Attaching to a removed sensor would leave dispatchers on a dead object.
                        sensor = SensorManager.getInstance().get(deviceKey);
                        if (sensor != null) {
                            // The dispatchers hold only the key and look up callback lists at each
                            // event, so clients may register before or after open and still
                            // receive events.
                            sensor.setSyncSensorListener(new SensorEventDispatcher(deviceKey));
                            sensor.setSyncHeadGestureListener(new HeadGestureDispatcher(deviceKey));
                            return deviceKey;
                        }
                    }
                }
                LogUtil.w(logTag, "get sensor fail");
            } catch (SecurityException e) {
                LogUtil.w(logTag, e);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached on timeout, when the sensor is gone, on SecurityException, and on interrupt
            // during the wait.
            return 0;
        }

        @Override
        public void release(final int deviceKey) throws RemoteException {
            // The work is handed to queueEvent rather than done on the binder thread. The queue is
            // cleared first so a signal left from an earlier connect cannot end a later open's
            // wait before its sensor exists.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    deviceReadyQueue.clear();
                    destroySensor(deviceKey);
                }
            }, 0);
        }

        @Override
        public void releaseAll() throws RemoteException {
            // Acts on every sensor at once through SensorManager. Callback lists in this service
            // are left registered.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        SensorManager.getInstance().release();
                    }
                }
            }, 0);
        }

        @Override
        public boolean registerSensorLister(int deviceKey, int types, ISensorEventListener listener) throws RemoteException {
            // Negative type masks are rejected; a mask of 0 is accepted.
            if (listener == null || types < 0) {
                LogUtil.e(logTag, "register Sensor Listener is null");
                return false;
            }
            synchronized (lock) {
                if (sensorEventListeners == null) {
                    LogUtil.e(logTag, "sensor event Listener is null");
                    return false;
                }
                RemoteCallbackList<ISensorEventListener> listenerRemoteCallbackList = sensorEventListeners.get(deviceKey);
                if(listenerRemoteCallbackList == null){
                    listenerRemoteCallbackList  = new RemoteCallbackList<>();
                    sensorEventListeners.put(deviceKey, listenerRemoteCallbackList);
                }
                // The cookie carries the client's requested types and is read back per client in
                // dispatchSensorEvent through getBroadcastCookie.
                ListenerCookie info = new ListenerCookie();
                info.types = types;
                // RemoteCallbackList.register returns false if this binder is already registered
                // in the list or the list has been killed, and that result is passed straight to
                // the client.
                return listenerRemoteCallbackList.register(listener, info);
            }
        }

        @Override
        public boolean unregisterSensorListener(int deviceKey, ISensorEventListener listener) throws RemoteException {
            if (listener == null) {
                LogUtil.e(logTag, "unregister Sensor Listener is null");
                return false;
            }
            synchronized (lock) {
                if (sensorEventListeners == null) {
                    LogUtil.e(logTag, "sensor event Listener is null");
                    return false;
                }
                RemoteCallbackList<ISensorEventListener> listenerRemoteCallbackList = sensorEventListeners.get(deviceKey);
                // False both when no list exists for the key and when the listener was not in it.
                // Lists that become empty stay in the map.
                boolean result = listenerRemoteCallbackList != null? listenerRemoteCallbackList.unregister(listener) : false;
                if (!result) {
                    LogUtil.w(logTag, "unregister sensor Listener is not contains");
                    return false;
                }
                return true;
            }
        }

        @Override
        public boolean registerHeadGestureLister(int deviceKey, IHeadGestureListener listener) {
            if (listener == null) {
                LogUtil.e(logTag, "register gesture Listener is null");
                return false;
            }
            synchronized (lock) {
                if (headGestureListeners == null) {
                    LogUtil.e(logTag, "gesture Listener is null");
                    return false;
                }
                RemoteCallbackList<IHeadGestureListener> listenerRemoteCallbackList = headGestureListeners.get(deviceKey);
                if(listenerRemoteCallbackList == null){
                    listenerRemoteCallbackList = new RemoteCallbackList<>();
                    headGestureListeners.put(deviceKey, listenerRemoteCallbackList);
                }
                // The cookie's types stay 0 here; head-gesture dispatch never reads it.
                ListenerCookie info = new ListenerCookie();
                return listenerRemoteCallbackList.register(listener, info);
            }
        }

        @Override
        public boolean unregisterHeadGestureListener(int deviceKey, IHeadGestureListener listener) {
            if (listener == null) {
                LogUtil.e(logTag, "unregister gesture Listener is null");
                return false;
            }
            synchronized (lock) {
                if (headGestureListeners == null) {
                    LogUtil.e(logTag, "gesture Listener is null");
                    return false;
                }
                RemoteCallbackList<IHeadGestureListener> listenerRemoteCallbackList = headGestureListeners.get(deviceKey);
                boolean result = listenerRemoteCallbackList != null ? listenerRemoteCallbackList.unregister(listener) : false;
                if (!result) {
                    LogUtil.w(logTag, "unregister gesture Listener is not contains");
                    return false;
                }
                return true;
            }
        }

        @Override
        public int getSensorSwitch(int deviceKey) throws RemoteException {
            // The sensor is read without lock, so it can be destroyed by release or detach while
            // these calls use it.
            Sensor sensor = SensorManager.getInstance().get(deviceKey);
            if(sensor != null) {
                LogUtil.i(logTag, "getSensorSwitch = " + sensor.getSwitch());
                return sensor.getSwitch();
            }
            // Returned by this and the next three methods whenever no sensor exists for the key.
            return -804;
        }

        @Override
        public int setSensorSwitch(int deviceKey, int sensorType) throws RemoteException {
            Sensor sensor = SensorManager.getInstance().get(deviceKey);
            if(sensor != null) {
                // Logs the switch value before it is changed; the sensor's own result is returned
                // unchanged.
                LogUtil.i(logTag, "setSensorSwitch = " + sensor.getSwitch() + " sensorType = " + sensorType);
                return sensor.setSwitch(sensorType);
            }
            return -804;

        }

        @Override
        public int setSensorCalibration(int deviceKey, float[] calibration) throws RemoteException {
            Sensor sensor = SensorManager.getInstance().get(deviceKey);
            if(sensor != null) {
                return sensor.setSensorCalibration(calibration);
            }
            return -804;
        }

        @Override
        public int resetHeadGesture(int deviceKey) throws RemoteException {
            Sensor sensor = SensorManager.getInstance().get(deviceKey);
            if(sensor != null) {
                return sensor.resetHeadGesture();
            }
            return -804;
        }
    };

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The broadcast must carry the UsbDevice under the extra "device". A broadcast without
            // an action or that extra is logged and dropped.
            final UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
            if (StringUtil.isEmpty(action) || device == null) {
                LogUtil.w(logTag, "local receiver parameters is null. action = " + action + " device=" + device);
                return;
            }
            if ("com.selvovel.glass3.sdk.device.connect".equals(action)) {
                // The key is added to SensorManager before the signal is offered, so an open that
                // wakes on the signal finds the sensor on its next lookup.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        int deviceKey = USBMonitor.getDeviceKey(device);
                        SensorManager.getInstance().add(deviceKey);
                        deviceReadyQueue.offer(true);
                    }
                }, 0);
            } else if ("com.selvovel.glass3.sdk.device.disConnect".equals(action)) {

            }
        }
    };

    private final USBMonitor.OnDeviceConnectListener deviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {

        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {

        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {

        }

        @Override
        public void onDettach(final UsbDevice device) {
            // Mirrors release: the pending ready signal is cleared and the sensor for this device
            // is destroyed. Callback lists for the key stay registered.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    deviceReadyQueue.clear();
                    destroySensor(USBMonitor.getDeviceKey(device));
                }
            }, 0);

        }

        @Override
        public void onCancel(UsbDevice device) {

        }
    };

    /**
     * Attached to each registration as its RemoteCallbackList cookie.
     */
    private static class ListenerCookie {
        int	types;
    }

    /**
     * Installed on a sensor by open; turns each SensorInfo frame into up to seven calls per
     * client, one for each sensor type that both sides include.
     */
    private class SensorEventDispatcher implements SyncSensorListener{
        private int deviceKey;
        public SensorEventDispatcher(int deviceKey){
            this.deviceKey = deviceKey;
        }
        @Override
        public void onSensorChanged(SensorInfo sensorInfo) {
            try {
                dispatchSensorEvent(sensorInfo);
            } catch (RemoteException e) {
                LogUtil.e(logTag, e);
            }
        }

        private void dispatchSensorEvent(SensorInfo sensorInfo) throws RemoteException {
            try {
                RemoteCallbackList<ISensorEventListener> listeners;
                // Only the map lookup happens under lock. The broadcast runs outside it, so slow
                // client callbacks do not block registration or destroy.
                synchronized (lock) {
                    if (sensorEventListeners == null) {
                        LogUtil.e(logTag, "sensor service is destroyed.");
                        return;
                    }
                    listeners = sensorEventListeners.get(deviceKey);
                }
                if(listeners == null){
                    LogUtil.e(logTag, "sensor listener not register");
                    return;
                }
                // beginBroadcast takes a snapshot of the current callbacks, so clients that
                // register or unregister during the loop do not affect this frame; finishBroadcast
                // must follow.
                int n = listeners.beginBroadcast();
                ISensorEventListener broadcastItem;
                ListenerCookie cookie;
                for (int i = 0; i < n; i++) {
                    try {
                        broadcastItem = listeners.getBroadcastItem(i);
                        cookie = (ListenerCookie) listeners.getBroadcastCookie(i);
                        // A type is sent only when the SensorType check passes for both the
                        // client's requested mask and the frame's mark. A client asking for
                        // acceleration and gyroscope gets only the type 1 call if the frame's mark
                        // includes acceleration alone.
                        Integer clientListenedMark = cookie.types;
                        Integer residentMark = sensorInfo.mark;
                        if (SensorType.isExistAcclerationType(clientListenedMark)
                                && SensorType.isExistAcclerationType(residentMark)) { // 加速度传感器
                            broadcastItem.onSensorChanged(1, new SensorEvent(1, sensorInfo.acceleration, sensorInfo.acceleration.length, sensorInfo.acceleration_status));
                        }
                        if (SensorType.isExistGravityType(clientListenedMark)
                                && SensorType.isExistGravityType(residentMark)) { // 重力传感器
                            broadcastItem.onSensorChanged(2, new SensorEvent(2, sensorInfo.gravity, sensorInfo.gravity.length, sensorInfo.gravity_status));
                        }
                        if (SensorType.isExistMagnetometerType(clientListenedMark)
                                && SensorType.isExistMagnetometerType(residentMark)) { // 磁力计
                            broadcastItem.onSensorChanged(4, new SensorEvent(4, sensorInfo.magnetometer, sensorInfo.magnetometer.length, sensorInfo.magnetometer_status));
                        }
                        if (SensorType.isExistGyroscopeType(clientListenedMark)
                                && SensorType.isExistGyroscopeType(residentMark)) { // 陀螺仪
                            broadcastItem.onSensorChanged(8, new SensorEvent(8, sensorInfo.gyroscope, sensorInfo.gyroscope.length, sensorInfo.gyroscope_status));
                        }
                        if (SensorType.isExistTemperatureType(clientListenedMark)
                                && SensorType.isExistTemperatureType(residentMark)) { // 温度传感器
                            // Temperature and light are single floats, so each is wrapped in a
                            // one-element array and sent with length 1 and status 0.
                            float[] temp = new float[1];
                            temp[0] = sensorInfo.temperature;
                            broadcastItem.onSensorChanged(32, new SensorEvent(32, temp, 1, 0));
                        }
                        if (SensorType.isExistEulerType(clientListenedMark)
                                && SensorType.isExistEulerType(residentMark)) { // 欧拉角
                            broadcastItem.onSensorChanged(64, new SensorEvent(64, sensorInfo.euler, sensorInfo.euler.length, sensorInfo.orientation_status));
                        }
                        if (SensorType.isExistLightType(clientListenedMark)
                                && SensorType.isExistLightType(residentMark)) { // 光敏传感器
                            float[] light = new float[1];
                            light[0] = sensorInfo.light;
                            broadcastItem.onSensorChanged(128, new SensorEvent(128, light, 1, 0));
                        }
                    } catch (Exception e) {
                        LogUtil.e(logTag, "failed to call ISensorEventListener#onSensorChanged", e);
                    }
                }
                // Reached even when individual clients throw, since their exceptions are caught
                // inside the loop.
                listeners.finishBroadcast();
            } catch (Exception e) {
                LogUtil.e(logTag, "failed to call handleSensorEvent");
            }
        }
    }

    /**
     * Head-gesture counterpart of SensorEventDispatcher. Every registered client for the key
     * receives each gesture code unfiltered, since no type mask is kept for gestures.
     */
    private class HeadGestureDispatcher implements ISyncHeadGestureListener{
        private int deviceKey;
        public HeadGestureDispatcher(int devKey){
            this.deviceKey = devKey;
        }
        @Override
        public void onHeadGestureChanged(int headGesture) {
        	dispatchHeadGesture(headGesture);
        }
        
        private void dispatchHeadGesture(int headGesture){
        	try {
                RemoteCallbackList<IHeadGestureListener> listeners;
                // Same pattern as sensor dispatch: look up under lock, then broadcast outside it.
                synchronized (lock) {
	                if (headGestureListeners == null) {
	                    LogUtil.e(logTag, "sensor service is destroyed.");
	                    return;
	                }
                    listeners = headGestureListeners.get(deviceKey);
                }
                if (listeners == null) {
                    LogUtil.e(logTag, "gesture listener not register");
                    return;
                }
	            int n = listeners.beginBroadcast();
	            IHeadGestureListener broadcastItem;
	            for (int i = 0; i < n; i++) {
	                // a failing client must not skip finishBroadcast()
	                try {
	                    broadcastItem = listeners.getBroadcastItem(i);
	                    broadcastItem.onHeadGesture(headGesture);
	                } catch (Exception e) {
	                    LogUtil.e(logTag, "failed to call IHeadGestureListener#onHeadGesture", e);
	                }
	            }
	            listeners.finishBroadcast();
	        } catch (Exception e) {
	            LogUtil.e(logTag, "failed to call handleHeadGesture");
	        }
        }
    }
}
