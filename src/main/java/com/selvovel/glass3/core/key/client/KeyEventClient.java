/*
 * A client wrapper around the key service binder that hands out one GlassKeyEvent per device id.
 * getGlassKeyEvent checks the device and the binder, then openGlassKeyEvent either reuses the
 * cached ability in abilities or calls the service's open. A new GlassKeyEvent is cached only for
 * a non-zero id. The release methods drop cache entries and call each ability's release.
 * releaseAll also asks the service to release everything and drops the service reference.
 */
package com.selvovel.glass3.core.key.client;

import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.key.IKeyServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.utils.LogUtil;

public class KeyEventClient implements IKeyEventClient {

    private static final String logTag = KeyEventClient.class.getSimpleName();
    private IKeyServiceAIDL service;
    private SparseArray<IDeviceAbility> abilities = new SparseArray<>();

    public KeyEventClient(IBinder binder) {
        if (binder != null && binder.isBinderAlive()) {
            service = IKeyServiceAIDL.Stub.asInterface(binder);
            abilities.clear();
        } else {
            // A null or dead binder fails construction at once.
            throw new RuntimeException(logTag + " can't find AIDL");
        }
    }

    @Override
    public IGlassKeyEvent getGlassKeyEvent(final IGlassDevice device) throws BaseException {
        if (null == device) {
            // The error codes, -2 for no device and -305 for a missing or dead service, are turned
            // into messages by ResultCode.
            throw new BaseException(-2, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        } else if (service == null || !service.asBinder().isBinderAlive()) {
            throw new BaseException(-305, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -305));
        }

        // The cast holds because openGlassKeyEvent yields only a GlassKeyEvent or null; null
        // becomes error -304.
        GlassKeyEvent keyEvent = (GlassKeyEvent)openGlassKeyEvent(device.getDeviceId(), device.getUsbDevice());
        if(keyEvent == null){
            throw new BaseException(-304, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -304));
        }
        return keyEvent;
    }

    private IGlassKeyEvent openGlassKeyEvent(int deviceId, UsbDevice usbDevice){
        GlassKeyEvent keyEvent;
        if (service != null && service.asBinder().isBinderAlive()) {
            IDeviceAbility keyEventAbility = abilities.get(deviceId);
            // A cached ability is reused unless its service id is 0, in which case the device is
            // opened again.
            if (keyEventAbility == null || keyEventAbility.getServiceId() == 0) {
                try {
                    int serviceId = service.open(usbDevice);
                    // The service returns 0 when it cannot obtain the device's Key, so nothing is
                    // cached then.
                    if (serviceId != 0) {
                        keyEvent = new GlassKeyEvent(serviceId,service);
                        abilities.put(deviceId, keyEvent);
                    } else {
                        keyEvent = null;
                    }
                } catch (RemoteException e) {
                    LogUtil.e(logTag, "open:", e);
                    keyEvent = null;
                }
            } else {
                keyEvent = (GlassKeyEvent) keyEventAbility;
            }
        } else {
            return null;
        }
        return keyEvent;
    }

    @Override
    public void release(int deviceId, IDeviceAbility deviceAbility) {
        if (deviceAbility == null) {
            LogUtil.d(logTag, "IGlassKeyEvent had already released.");
            return;
        }
        // Removed from the cache before release, so the next getGlassKeyEvent for this device
        // opens afresh.
        abilities.remove(deviceId);
        deviceAbility.release();
    }

    @Override
    public void releaseDevice(int deviceId) {
        release(deviceId, abilities.get(deviceId));
    }

    @Override
    public void releaseAll() {
        if (service != null && service.asBinder().isBinderAlive()) {
            try {
                service.releaseAll();
                // Dropped only when the remote call succeeds; after that, getGlassKeyEvent on this
                // client throws -305.
                service = null;
            } catch (RemoteException e) {
                LogUtil.e(logTag, "release:", e);
            }
        }
        abilities.clear();
    }
}
