/*
 * Wraps the platform service's AIDL interface for one device key: each call passes deviceKey to
 * the service and turns a RemoteException into a BaseException with SERVICE_NOT_BIND. service()
 * checks the binder before every call, so a missing or dead service fails in the same way. The
 * IBaseClient release hooks act only when their id equals this key; releaseAll always acts.
 */
package com.selvovel.glass3.platform;

import android.os.IBinder;
import android.os.RemoteException;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glxss.common.exception.BaseException;

/**
 * Device-level calls of one glasses device (by device key) on the platform service.
 */
public class DeviceManager implements IBaseClient {
    /**
     * Key of the device on the service side; every service call passes it.
     */
    private final int deviceKey;
    private final IPlatformServiceAIDL service;
    private UpdateFirmWareCallBack updateFirmWareCallBack;

    public DeviceManager(int deviceKey, IBinder binder) {
        this.deviceKey = deviceKey;
        // asInterface turns the binder into a local object or a proxy for the remote service.
        this.service = IPlatformServiceAIDL.Stub.asInterface(binder);
    }

    private IPlatformServiceAIDL service() throws BaseException {
        // The check runs on each call rather than once, because the service process can die after
        // construction.
        if (service == null || !service.asBinder().isBinderAlive()) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, "platform service not bound");
        }
        return service;
    }

    public FirmwareInfo getFirmwareInfo() throws BaseException {
        try {
            return service().getFirmwareInfo(deviceKey);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public byte[] getCustomFields() throws BaseException {
        try {
            return service().getSNInfo(deviceKey);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public void writeCustomFields(byte[] bytes) throws BaseException {
        try {
            // A negative return from the service is an error and becomes the exception's code;
            // zero and positive values count as success.
            int ret = service().setSNInfo(deviceKey, bytes);
            if (ret < 0) {
                throw new BaseException(ret, "write custom fields failed: " + ret);
            }
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public DeviceInfo getDeviceInfo() throws BaseException {
        try {
            return service().getDeviceInfo(deviceKey);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    /**
     * Returns the service's result code unchanged; only a remote failure throws.
     */
    public int setAESKey(byte[] key, int length) throws BaseException {
        try {
            return service().setAESKey(deviceKey, key, length);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public boolean setAudioEchoCancelation(boolean enable) throws BaseException {
        try {
            return service().setAudioEchoCancelation(deviceKey, enable);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public int getFirmwareLog(String outfile) throws BaseException {
        try {
            return service().getFirmwareLog(deviceKey, outfile);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public void registerSensorHubUpgradeListener(ISensorHubUpgradeListener listener) throws BaseException {
        try {
            service().registerSensorHubUpgradeListener(deviceKey, listener);
        } catch (RemoteException e) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, e.toString());
        }
    }

    public void setUpdateFirmWareCallback(UpdateFirmWareCallBack callback) {
        this.updateFirmWareCallBack = callback;
    }

    /**
     * Tells the service to release this device only while its binder is alive; a RemoteException
     * is ignored, and the stored firmware callback is dropped either way.
     */
    public void release() {
        try {
            if (service != null && service.asBinder().isBinderAlive()) {
                service.release(deviceKey);
            }
        } catch (RemoteException ignored) {
        }
        updateFirmWareCallBack = null;
    }

    @Override
    public void release(int deviceId, IDeviceAbility ability) {
        // Release requests for other device ids are ignored.
        if (deviceId == deviceKey) {
            release();
        }
    }

    @Override
    public void releaseDevice(int deviceId) {
        if (deviceId == deviceKey) {
            release();
        }
    }

    @Override
    public void releaseAll() {
        // Releases this one device, since a DeviceManager holds only one key.
        release();
    }

    /**
     * Result of a firmware update of this device.
     */
    public interface UpdateFirmWareCallBack {
        void onSuccess();

        void onError(int code);
    }
}
