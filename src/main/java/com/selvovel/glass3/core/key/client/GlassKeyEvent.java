/*
 * Wraps one key-service session for a glasses device, identified by serviceId. Each
 * KeyEventListener gets its own IKeyEventListener stub, which forwards onKeyChanged to it. The
 * listener-to-stub map lets unregister and release hand the service the same stub object that was
 * registered. A serviceId of 0 means no session: release sets it to 0, and afterwards register and
 * unregister return false.
 */
package com.selvovel.glass3.core.key.client;

import android.os.RemoteException;

import com.selvovel.glass3.core.key.IKeyEventListener;
import com.selvovel.glass3.core.key.IKeyServiceAIDL;
import com.selvovel.glxss.common.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The glasses keys of one opened device: each KeyEventListener is registered with the key service
 * through its own IKeyEventListener stub.
 */
public class GlassKeyEvent implements IGlassKeyEvent {
    private static final String TAG = GlassKeyEvent.class.getSimpleName();
    private int serviceId;
    private final IKeyServiceAIDL service;
    private final ConcurrentHashMap<KeyEventListener, IKeyEventListener.Stub> listeners = new ConcurrentHashMap<>();

    public GlassKeyEvent(int serviceId, IKeyServiceAIDL service) {
        this.serviceId = serviceId;
        this.service = service;
    }

    @Override
    public int getServiceId() {
        return serviceId;
    }

    @Override
    public boolean registerKeyEventLister(final KeyEventListener listener) {
        // Null, released and already-registered listeners are refused, so one listener never gets
        // two stubs.
        if (listener == null || serviceId == 0 || listeners.containsKey(listener)) {
            return false;
        }
        IKeyEventListener.Stub stub = new IKeyEventListener.Stub() {
            @Override
            public void onKeyChanged(int status, int number) {
                listener.onKeyChanged(status, number);
            }
        };
        try {
            // The stub is kept only when the service accepts it; a RemoteException is logged and
            // reported as false.
            if (service.registerKeyEventLister(serviceId, stub)) {
                listeners.put(listener, stub);
                return true;
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "register:", e);
        }
        return false;
    }

    @Override
    public boolean unregisterKeyEventListener(KeyEventListener listener) {
        // The entry is removed before the remote call, so it is gone locally even when that call
        // fails.
        IKeyEventListener.Stub stub = listener != null ? listeners.remove(listener) : null;
        if (stub == null || serviceId == 0) {
            return false;
        }
        try {
            return service.unregisterKeyEventListener(serviceId, stub);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "unregister:", e);
            return false;
        }
    }

    @Override
    public void release() {
        if (serviceId == 0) {
            return;
        }
        try {
            for (IKeyEventListener.Stub stub : listeners.values()) {
                service.unregisterKeyEventListener(serviceId, stub);
            }
            service.release(serviceId);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "release:", e);
        }
        // Cleared and zeroed even when a remote call threw a RemoteException.
        listeners.clear();
        serviceId = 0;
    }
}
