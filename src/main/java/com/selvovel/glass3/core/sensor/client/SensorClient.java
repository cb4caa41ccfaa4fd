/*
 * Turns a sensor-service binder into a per-device cache of GlassSensor sessions. getGlassSensor
 * validates the device and binder; openSensor then either reuses the cached session for that
 * device id or asks the service to open the device's USB handle. Failures become BaseException
 * with messages from ResultCode. The release methods drop cache entries, either releasing one
 * session through its release() or the whole service through releaseAll().
 */
package com.selvovel.glass3.core.sensor.client;

import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.sensor.ISensorServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.utils.LogUtil;

public class SensorClient implements ISensorClient {

    private static final String TAG = SensorClient.class.getSimpleName();

    /**
     * Keyed by device id; only openSensor puts into it, always a GlassSensor, which is why the
     * cast below holds.
     */
    private SparseArray<IDeviceAbility> deviceAbilities = new SparseArray<>();
    private ISensorServiceAIDL sensorService;

    /**
     * A null or dead binder fails with a RuntimeException, so sensorService is never null after
     * construction.
     */
    public SensorClient(IBinder binder) {
        if (binder == null || !binder.isBinderAlive()) {
            throw new RuntimeException(TAG + " can't find AIDL");
        } else {
            sensorService = ISensorServiceAIDL.Stub.asInterface(binder);
        }
        deviceAbilities.clear();
    }

    @Override
    public IGlassSensor getGlassSensor(IGlassDevice glassDevice) throws BaseException {
        if (glassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        } else if (sensorService == null || !sensorService.asBinder().isBinderAlive()) {
            throw new BaseException(-805,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -805));
        }
        GlassSensor glassSensor = openSensor(glassDevice.getDeviceId(), glassDevice.getUsbDevice());
        if (glassSensor == null) {
            throw new BaseException(-804,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -804));
        }
        return glassSensor;
    }

    private GlassSensor openSensor(int deviceId, UsbDevice mUsbDevice) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) {
            return null;
        }
        GlassSensor glassSensor = null;
        IDeviceAbility deviceAbility = deviceAbilities.get(deviceId);
        // A cached session whose id has become 0, as after GlassSensor.release(), is reopened
        // rather than reused.
        if (deviceAbility == null || deviceAbility.getServiceId() == 0) {
            try {
                int sensorServiceId = sensorService.open(mUsbDevice);
                // An id of 0 means no session was opened; nothing is cached, and the resulting
                // null becomes the -804 exception in getGlassSensor.
                if (sensorServiceId != 0) {
                    glassSensor = new GlassSensor(sensorServiceId, sensorService);
                    deviceAbilities.put(deviceId, glassSensor);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "open:", e);
            }
        } else {
            glassSensor = (GlassSensor) deviceAbility;
        }
        return glassSensor;
    }

    @Override
    public void release(int deviceID, IDeviceAbility iDevice) {
        if (iDevice == null) {
            LogUtil.d(TAG, "IGlassSensor had already released.");
            return;
        }
        // The entry is dropped before release, so the next getGlassSensor for this device opens a
        // new session.
        deviceAbilities.remove(deviceID);
        iDevice.release();
    }

    @Override
    public void releaseDevice(int deviceID) {
        // An unknown id yields null, which release logs and ignores.
        release(deviceID, deviceAbilities.get(deviceID));
    }

    @Override
    public void releaseAll() {
        if (sensorService != null && sensorService.asBinder().isBinderAlive()) {
            try {
                sensorService.releaseAll();
            } catch (RemoteException e) {
                LogUtil.e(TAG, "release:", e);
            }
        }
        // The cache is cleared even if the remote call failed, so later lookups open new sessions.
        deviceAbilities.clear();
    }

}
