/*
 * Keeps one camera session per glasses device on top of the UVC service binder. openCamera returns
 * a cached CameraDevice or asks the service to select the device's USB camera, then caches the new
 * device by device id. The release methods take entries out of that cache and release them. Every
 * public method is synchronized on the client, so cache updates and service calls never
 * interleave.
 */
package com.selvovel.glass3.core.camera.client;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.camera.IUVCService;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glass3.platform.IGlass3Device;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.utils.LogUtil;

/**
 * Client 2: the glasses camera, over the camera service. One CameraDevice per glasses device.
 */
public class CameraClient implements ICameraClient {
    private static final String TAG = CameraClient.class.getSimpleName();
    private static final int CAMERA_ID = 0;
    private final IUVCService service;
    /**
     * Cache keyed by device id; an entry whose service id is 0 counts as no session.
     */
    private final SparseArray<CameraDevice> devices = new SparseArray<>();

    public CameraClient(IBinder binder) {
        // A null or dead binder fails construction at once, so service is never null afterwards.
        if (binder != null && binder.isBinderAlive()) {
            service = IUVCService.Stub.asInterface(binder);
        } else {
            throw new RuntimeException(TAG + " can't find AIDL");
        }
    }

    /**
     * Opens a session on the device's camera; the camera reports onCameraOpened when it is open.
     */
    @Override
    public synchronized ICameraDevice openCamera(IGlass3Device device, CameraStatusListener listener) throws BaseException {
        if (device == null) {
            throw new BaseException(-2, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        if (!service.asBinder().isBinderAlive()) {
            throw new CameraException(3, "camera service is gone");
        }
        CameraDevice cameraDevice = devices.get(device.getDeviceId());
        // Only a device with a nonzero service id is reused; a cached one left at 0 is rebuilt
        // here.
        if (cameraDevice != null && cameraDevice.getServiceId() != 0) {
            return cameraDevice;
        }
        cameraDevice = new CameraDevice(GodApplicationHolder.sContext, device.getDeviceId(), CAMERA_ID, service, listener);
        int serviceId;
        try {
            serviceId = service.select(device.getUsbDevice(), cameraDevice);
        } catch (RemoteException e) {
            throw new CameraException(3, e);
        }
        // Stored even when select returns 0, which the reuse check above treats as not open.
        cameraDevice.setServiceId(serviceId);
        devices.put(device.getDeviceId(), cameraDevice);
        return cameraDevice;
    }

    @Override
    public synchronized void release(int deviceId, IDeviceAbility ability) {
        CameraDevice cameraDevice = devices.get(deviceId);
        // Identity check: only the exact handle cached for this id releases it, so an older handle
        // for the same device leaves a newer session alone.
        if (cameraDevice != null && cameraDevice == ability) {
            devices.remove(deviceId);
            cameraDevice.release();
        }
    }

    @Override
    public synchronized void releaseDevice(int deviceId) {
        CameraDevice cameraDevice = devices.get(deviceId);
        if (cameraDevice != null) {
            devices.remove(deviceId);
            cameraDevice.release();
        }
    }

    @Override
    public synchronized void releaseAll() {
        for (int i = 0; i < devices.size(); i++) {
            devices.valueAt(i).release();
        }
        // Cleared after the loop so the indexes stay valid while releasing.
        devices.clear();
        LogUtil.i(TAG, "releaseAll");
    }
}
