/*
 * Opens the glasses display through a bound LCD service and caches one GlassDisplay per device id,
 * so repeated requests for a device return the same object while its service id is nonzero. The
 * constructor needs a live binder, and every public method is synchronized on the client, so one
 * lock guards the cache. The release methods drop a display from the cache before calling its
 * release. They do this only when the caller passes that exact display, for one device id, or for
 * all devices.
 */
package com.selvovel.glass3.core.lcd.client;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.lcd.ILCDServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.utils.LogUtil;

/**
 * Client 3: the glasses display, over the LCD service. Opened displays are cached per device.
 */
public class LCDClient implements ILCDClient {
    private static final String TAG = LCDClient.class.getSimpleName();
    private final ILCDServiceAIDL service;
    private final SparseArray<GlassDisplay> displays = new SparseArray<>();

    public LCDClient(IBinder binder) {
        // A null or dead binder fails right here with a RuntimeException, so a constructed client
        // always holds a service proxy.
        if (binder != null && binder.isBinderAlive()) {
            service = ILCDServiceAIDL.Stub.asInterface(binder);
        } else {
            throw new RuntimeException(TAG + " can't find AIDL");
        }
    }

    @Override
    public synchronized IGlassDisplay getGlassDisplay(IGlassDevice device) throws BaseException {
        if (device == null) {
            throw new BaseException(-2, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        // The binder can die after construction; this check turns that case into BaseException
        // -305 before any remote call is tried.
        if (!service.asBinder().isBinderAlive()) {
            throw new BaseException(-305, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -305));
        }
        GlassDisplay display = displays.get(device.getDeviceId());
        // A cached display whose service id is 0 counts as unusable, so it is reopened below and
        // replaced in the cache.
        if (display != null && display.getServiceId() != 0) {
            return display;
        }
        int serviceId;
        try {
            serviceId = service.open(device.getUsbDevice());
        } catch (RemoteException e) {
            LogUtil.e(TAG, "open:", e);
            // A remote failure is logged and folded into serviceId 0, so both the failing call and
            // a zero result end in the same -304 exception.
            serviceId = 0;
        }
        if (serviceId == 0) {
            throw new BaseException(-304, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -304));
        }
        display = new GlassDisplay(serviceId, service);
        // Caching happens only after a nonzero service id, so a failed open leaves the cache
        // unchanged.
        displays.put(device.getDeviceId(), display);
        return display;
    }

    @Override
    public synchronized void release(int deviceId, IDeviceAbility ability) {
        GlassDisplay display = displays.get(deviceId);
        // Reference comparison: only the exact cached object is released, so another ability or an
        // older display for the same id leaves the cache untouched.
        if (display != null && display == ability) {
            displays.remove(deviceId);
            display.release();
        }
    }

    @Override
    public synchronized void releaseDevice(int deviceId) {
        GlassDisplay display = displays.get(deviceId);
        if (display != null) {
            displays.remove(deviceId);
            display.release();
        }
    }

    @Override
    public synchronized void releaseAll() {
        // Each display is released first and the map is cleared afterwards, so the indexes stay
        // valid while the loop runs.
        for (int i = 0; i < displays.size(); i++) {
            displays.valueAt(i).release();
        }
        displays.clear();
    }
}
