/*
 * A bound service that passes key events from USB devices to remote clients through an AIDL
 * binder. A local "connect" broadcast adds a Key to KeyManager and posts a token to readySignal.
 * The binder's open waits up to 500 ms for that Key, then attaches a DeviceKeyListener, which
 * sends each key change to the RemoteCallbackList registered for that device key. Disconnect,
 * release and releaseAll hand their teardown to queueEvent. callbackLock guards callbacksByDevice
 * and every attach, detach or destroy of a Key. onDestroy kills all callback lists, sets the map
 * to null and unregisters the receiver.
 */
package com.selvovel.glass3.core.key;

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

import com.selvovel.glass3.library.key.Key;
import com.selvovel.glass3.library.key.KeyInfo;
import com.selvovel.glass3.library.key.SyncKeyListener;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.BaseService;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.StringUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class KeyService extends BaseService {

    private static final String logTag = KeyService.class.getSimpleName();

    /**
     * One RemoteCallbackList per device key, created when the first listener registers for that
     * key. It is set to null in onDestroy, and the binder methods and dispatchKeyInfo check for
     * null to detect a destroyed service.
     */
    private SparseArray<RemoteCallbackList<IKeyEventListener>> callbacksByDevice;

    /**
     * Serialises changes to callbacksByDevice with attaching, detaching and destroying Keys, so a
     * dispatch never runs over a list that onDestroy is killing.
     */
    private final Object callbackLock = new Object();

    private LocalBroadcastManager broadcastManager;
    /**
     * Capacity 1: the connect handler offers a token after adding a Key, and open polls for it.
     * Since offer on a full queue just returns false, several connects before an open collapse
     * into one pending token.
     */
    private ArrayBlockingQueue<Boolean> readySignal = new ArrayBlockingQueue<>(1);

    @Override
    public void onCreate() {
        super.onCreate();

        callbacksByDevice = new SparseArray<>();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selvovel.glass3.sdk.device.connect");
        filter.addAction("com.selvovel.glass3.sdk.device.disConnect");
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process
        // through it arrive; onDestroy unregisters it.
        broadcastManager.registerReceiver(deviceReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private IKeyServiceAIDL.Stub binder = new IKeyServiceAIDL.Stub() {
        @Override
        public int open(UsbDevice device) throws RemoteException {
            // The device key is also the handle returned to the caller; a return of 0 signals
            // failure.
            int deviceKey = USBMonitor.getDeviceKey(device);
            Key keyEvent = null;
            try {
                keyEvent = KeyManager.getInstance().get(deviceKey);
                if (keyEvent == null) {
                    LogUtil.w(logTag, "wait 500ms to create sensor");
                    // The deadline is fixed once, so each retry waits only for the time left. If a
                    // token arrives after 200 ms but the Key is still missing, the next poll waits
                    // about 300 ms.
                    long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(500);
                    long remaining = TimeUnit.MILLISECONDS.toNanos(500);
                    while (keyEvent == null && remaining > 0) {
                        Boolean ready = readySignal.poll(remaining, TimeUnit.NANOSECONDS);
                        // A null poll result means the wait timed out, and keyEvent stays null.
                        if (ready == null) {
                            break;
                        }
                        keyEvent = KeyManager.getInstance().get(deviceKey);//正常连接
                        remaining = deadline - System.nanoTime();
                    }
                }
                if (keyEvent != null) {
                    synchronized (callbackLock) {
                        // Looked up again under the lock, because a queued destroyKey may have
                        // removed the Key after the first lookup. This way a listener is attached
                        // only to a Key that KeyManager still holds.
                        keyEvent = KeyManager.getInstance().get(deviceKey);
                        if (keyEvent != null) {
                            DeviceKeyListener listener = new DeviceKeyListener(deviceKey);
                            keyEvent.setSyncKeyListener(listener);
                        }
                    }
                }
                if (keyEvent == null) {
                    LogUtil.w(logTag, "get keyEvent fail");
                    return 0;
                }
            } catch (SecurityException e) {
                LogUtil.w(logTag, e);
                return 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 0;
            }
            return deviceKey;
        }

        @Override
        public void release(final int deviceKey) throws RemoteException {
            // Returns at once; the Key is destroyed later on the queued event, so it may still
            // exist when this call returns.
            KeyService.this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    destroyKey(deviceKey);
                }
            }, 0);
        }

        @Override
        public void releaseAll() throws RemoteException {
            KeyService.this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (callbackLock) {
                        // Releases every Key in KeyManager but leaves the registered callback
                        // lists in place.
                        KeyManager.getInstance().release();
                    }
                }
            }, 0);
        }

        @Override
        public boolean registerKeyEventLister(int deviceKey, IKeyEventListener listener) throws RemoteException {
            if (listener == null) {
                LogUtil.e(logTag, "register Key Listener is null");
                return false;
            }
            synchronized (callbackLock) {
                if (callbacksByDevice == null) {
                    LogUtil.e(logTag, "Key event Listener is null");
                    return false;
                }
                // Registering for a device key that was never opened is allowed; the list is
                // created here. register returns false if the list has been killed or the
                // listener's process has died.
                RemoteCallbackList<IKeyEventListener> listeners = callbacksByDevice.get(deviceKey);
                if (listeners == null) {
                    listeners = new RemoteCallbackList<>();
                    callbacksByDevice.put(deviceKey, listeners);
                }
                return listeners.register(listener);
            }
        }

        @Override
        public boolean unregisterKeyEventListener(int deviceKey, IKeyEventListener listener) throws RemoteException {
            if (listener == null) {
                LogUtil.e(logTag, "unregister Key Listener is null");
                return false;
            }
            synchronized (callbackLock) {
                if (callbacksByDevice == null) {
                    LogUtil.e(logTag, "Key event Listener is null");
                    return false;
                }
                RemoteCallbackList<IKeyEventListener> listeners = callbacksByDevice.get(deviceKey);
                // False both when no list exists for the key and when this listener was not in it.
                if (listeners == null || !listeners.unregister(listener)) {
                    LogUtil.w(logTag, "unregister Key Listener is not contains");
                    return false;
                }
                return true;
            }
        }
    };


    /** Detaches the device's Key listener, destroys the Key and forgets it, under callbackLock. */
    private void destroyKey(int deviceKey) {
        synchronized (callbackLock) {
            Key key = KeyManager.getInstance().get(deviceKey);
            if (key != null) {
                // The listener is cleared before destroy and removal, and all of it happens under
                // callbackLock, so dispatchKeyInfo cannot run at the same time.
                key.setSyncKeyListener(null);
                key.destroy();
                KeyManager.getInstance().remove(deviceKey);
            }
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        synchronized (callbackLock) {
            KeyManager.getInstance().release();
            if (callbacksByDevice != null) {
                for (int i = 0; i < callbacksByDevice.size(); i++) {
                    // kill unregisters every callback, and later register calls on that list
                    // return false.
                    callbacksByDevice.valueAt(i).kill();
                }
                callbacksByDevice.clear();
                // Setting the map to null is how the binder methods and dispatchKeyInfo detect a
                // destroyed service.
                callbacksByDevice = null;
            }
        }
        broadcastManager.unregisterReceiver(deviceReceiver);
    }

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Both connect and disconnect broadcasts must carry the UsbDevice under the "device"
            // extra, or they are ignored.
            final UsbDevice device = intent.getParcelableExtra("device");
            if (StringUtil.isEmpty(action) || device == null) {
                LogUtil.w(logTag, "local receiver parameters is null. action = " + action + " device=" + device);
                return;
            }
            if ("com.selvovel.glass3.sdk.device.connect".equals(action)) {
                KeyService.this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        int deviceKey = USBMonitor.getDeviceKey(device);
                        KeyManager.getInstance().add(deviceKey);
                        // The token is offered only after the Key is added, so an open woken by it
                        // finds the Key on its re-lookup.
                        readySignal.offer(true);
                    }
                },0);
            } else if ("com.selvovel.glass3.sdk.device.disConnect".equals(action)) {
                // Cleared at once rather than on the queue, so a token left over from an earlier
                // connect cannot wake a later open before its Key exists.
                readySignal.clear();
                LogUtil.i(logTag, "KeyService#onDisconnect: " + device.getVendorId() + " " + device.getProductId());
                KeyService.this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        destroyKey(USBMonitor.getDeviceKey(device));
                    }
                },0);
            }
        }
    };

    /**
     * Bound to one device key, and handed to that key's Key as its SyncKeyListener by open.
     */
    private class DeviceKeyListener implements SyncKeyListener {

        private int deviceKey;

        public DeviceKeyListener(int deviceKey) {
            this.deviceKey = deviceKey;
        }

        @Override
        public void onKeyChanged(KeyInfo keyInfo) {
            try {
                dispatchKeyInfo(keyInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void dispatchKeyInfo(KeyInfo keyInfo) throws RemoteException {
            synchronized (callbackLock) {
                if(callbacksByDevice != null){
                    RemoteCallbackList<IKeyEventListener> listeners = callbacksByDevice.get(deviceKey);
                    if (listeners == null) {
                        LogUtil.e(logTag, "Key listener not register");
                        return;
                    }
                    // beginBroadcast and finishBroadcast must pair. Each callback's failure is
                    // caught on its own, so one dead client neither stops the others nor skips
                    // finishBroadcast.
                    int n = listeners.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            IKeyEventListener l = listeners.getBroadcastItem(i);
                            l.onKeyChanged(keyInfo.getStatus(),keyInfo.getNumber());
                        } catch (Exception e) {
                            LogUtil.e(logTag, "failed to call IKeyEventListener#onKeyChanged");
                        }
                    }
                    listeners.finishBroadcast();
                } else {
                    LogUtil.e(logTag, "Key service is destroyed.");
                }
            }
        }

    }
}
