/*
 * Represents one USB-attached device and forwards device-level calls to a DeviceManager while
 * holding remote clients fetched by service number. The Builder reads the connected service keys
 * from ServiceConnectionManager and creates a client only for each service number it finds. build
 * then copies those clients into a new device whose id is the USB device key. Any call that needs
 * the DeviceManager throws BaseException with SERVICE_NOT_BIND when service 1 was not connected.
 * release asks each client that is present to drop this device id.
 */
package com.selvovel.glass3.platform;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.ParameterHolder;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.utils.LogUtil;

/**
 * 眼镜设备，持有各服务的客户端
 */
public class Glass3Device implements IGlass3Device {

    private static final String TAG = Glass3Device.class.getSimpleName();

    /**
     * The only constructor always overwrites this with the USB device key, so -1 is never seen on
     * a built device.
     */
    private int deviceId = -1;
    private final Context context;
    private final UsbDevice usbDevice;
    private IBaseClient cameraClient;
    private IBaseClient lcdClient;
    private IBaseClient bundleClient;
    private IBaseClient sensorClient;
    private IBaseClient keyClient;
    private DeviceManager deviceManager;

    /**
     * Private, so instances come only from Builder.build, which sets the client fields directly
     * after this runs; until then they are null.
     */
    private Glass3Device(Context context, UsbDevice usbDevice) {
        this.context = context;
        this.usbDevice = usbDevice;
        this.deviceId = USBMonitor.getDeviceKey(usbDevice);
    }
    @Override
    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /**
     * Every guarded method uses the same pattern: a null DeviceManager becomes a BaseException
     * whose message is localized through ErrorCode.getErrorMessage.
     */
    @Override
    public FirmwareInfo getFirmwareInfo() throws BaseException {
        if (deviceManager != null) {
            return deviceManager.getFirmwareInfo();
        }
        throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }

    @Override
    public byte[] getCustomFields() throws BaseException {
        if (deviceManager != null) {
            return deviceManager.getCustomFields();
        }
        throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }

    @Override
    public void writeCustomFields(byte[] bytes) throws BaseException {
        if (deviceManager == null) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
        }
        deviceManager.writeCustomFields(bytes);
    }

    @Override
    public DeviceInfo getDeviceInfo() throws BaseException {
        if (deviceManager != null) {
            return deviceManager.getDeviceInfo();
        }
        throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }

    /**
     * The key bytes and int are passed through unchanged, and the result is whatever DeviceManager
     * returns.
     */
    @Override
    public int setAESKey(byte[] bytes, int i) throws BaseException {
        if (deviceManager != null) {
            return deviceManager.setAESKey(bytes, i);
        }
        throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }

    /**
     * Package-private; it throws instead of silently dropping the callback, so callers learn that
     * service 1 is not connected.
     */
    void setFirmwareUpdateCallback(DeviceManager.UpdateFirmWareCallBack callback) throws BaseException {
        if (deviceManager == null) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
        }
        deviceManager.setUpdateFirmWareCallback(callback);
    }

    @Override
    public void release() {
        // Camera goes first, then the DeviceManager is released and nulled, so later guarded calls
        // throw SERVICE_NOT_BIND. A second release skips the manager but still calls releaseDevice
        // on each client, because the client references are kept.
        LogUtil.i(TAG, "device release id = " + (getDeviceId()));
        if (cameraClient != null) {
            cameraClient.releaseDevice(getDeviceId());
        }
        if (deviceManager != null) {
            deviceManager.release();
            deviceManager = null;
        }
        if (lcdClient != null) {
            lcdClient.releaseDevice(getDeviceId());
        }
        if (sensorClient != null) {
            sensorClient.releaseDevice(getDeviceId());
        }
        if (keyClient != null) {
            keyClient.releaseDevice(getDeviceId());
        }
        if (bundleClient != null) {
            bundleClient.releaseDevice(getDeviceId());
        }
    }

    @Override
    public boolean setAudioEchoCancelation(boolean b) throws BaseException {
        if (deviceManager == null) {
            throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
        }
        // Only these four product IDs reach the device; any other product returns false without
        // contacting it.
        int productId = usbDevice.getProductId();
        boolean isGlass3Device = productId == 0x51 || productId == 0x41|| productId == 0x61 || productId == 0x71;
        if (isGlass3Device) {
            return deviceManager.setAudioEchoCancelation(b);
        }
        return false;
    }

    @Override
    public int getFirmwareLog(String outfile) throws BaseException {
        if (deviceManager != null) {
            return deviceManager.getFirmwareLog(outfile);
        }
        throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }

    @Override
    public int getUsbDeviceProductId() {
        // 0 stands for "no USB device", so callers cannot tell it apart from a real product ID of
        // 0.
        if (usbDevice == null) {
            return 0;
        }
        return usbDevice.getProductId();
    }

    @Override
    public int getUsbDeviceVendorId() {
        if (usbDevice == null) {
            return 0;
        }
        return usbDevice.getVendorId();
    }

    @Override
    public void registerSensorHubUpgradeListener(ISensorHubUpgradeListener listener) {
        // deviceManager is not null-checked; if it is null, the exception is caught and logged, so
        // registration does nothing and the caller is not told.
        try {
            deviceManager.registerSensorHubUpgradeListener(listener);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * All connection work happens in the constructor; build only moves the results into a
     * Glass3Device.
     */
    public static class Builder {
        Context context;
        UsbDevice usbDevice;
        int deviceKey;
        IBaseClient deviceManager;
        IBaseClient cameraClient;
        IBaseClient lcdClient;
        IBaseClient sensorClient;
        IBaseClient keyClient;
        IBaseClient bundleClient;

        public Builder(Context context, UsbDevice usbDevice) {
            this.context = context;
            this.usbDevice = usbDevice;
            this.deviceKey = USBMonitor.getDeviceKey(usbDevice);
            // 服务键形如 "xxx_<服务编号>"
            for (String skey : ServiceConnectionManager.getInstance().getServiceKey()) {
                if (skey == null) continue;
                String[] s1 = skey.split("_");
                // Keys that do not split into exactly two parts are skipped, so "x_2" selects
                // service 2 but "a_b_2" is ignored. A non-numeric suffix makes parseInt throw
                // NumberFormatException out of this constructor.
                if (s1.length==2) {
                    int sid = Integer.parseInt(s1[1]);
                    initService(sid);
                }
            }
        }

        /**
         * Numbers outside 1 to 6 are ignored. If the same number appears twice, the client is
         * fetched again and the last one wins.
         */
        private void initService(int sid){
            switch (sid) {
                case 1:
                    initDeviceManager(usbDevice);
                    break;
                case 2:
                    initCameraClient();
                    break;
                case 3:
                    initLcdClient();
                    break;
                case 4:
                    initSensorClient();
                    break;
                case 5:
                    initKeyClient();
                    break;
                case 6:
                    initBundleClient();
                    break;
            }
        }

        private void initDeviceManager(UsbDevice usbDevice) {
            // The manager is built directly from the device key and the service-1 connection, not
            // through RemoteClientCache. The cast in build depends on this being the only
            // assignment.
            deviceManager = new DeviceManager(deviceKey, ServiceConnectionManager.getInstance().getService(1));
        }

        private void initCameraClient() {
            ParameterHolder parameterHolder = new ParameterHolder(2);
            // A failed lookup is logged and leaves the client null, so release skips it later.
            try {
                cameraClient = RemoteClientCache.getInstance().getClient(parameterHolder);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        private void initLcdClient() {
            ParameterHolder parameterHolder = new ParameterHolder(3);
            try {
                lcdClient = RemoteClientCache.getInstance().getClient(parameterHolder);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        private void initSensorClient() {
            ParameterHolder parameterHolder = new ParameterHolder(4);
            try {
                sensorClient = RemoteClientCache.getInstance().getClient(parameterHolder);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        private void initKeyClient() {
            ParameterHolder parameterHolder = new ParameterHolder(5);
            try {
                keyClient = RemoteClientCache.getInstance().getClient(parameterHolder);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        private void initBundleClient() {
            ParameterHolder parameterHolder = new ParameterHolder(6);
            try {
                // Only this client gets an empty Bundle attached to its holder before the lookup.
                Bundle bundle = new Bundle();
                parameterHolder.bundle = bundle;
                bundleClient = RemoteClientCache.getInstance().getClient(parameterHolder);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }

        public Glass3Device build() {
            Glass3Device device = new Glass3Device(context, usbDevice);
            device.cameraClient = cameraClient;
            // This is null when no service-1 key was present, and every guarded device call then
            // throws SERVICE_NOT_BIND.
            device.deviceManager = (DeviceManager) deviceManager;
            device.lcdClient = lcdClient;
            device.bundleClient = bundleClient;
            device.sensorClient = sensorClient;
            device.keyClient = keyClient;
            return device;
        }
    }


}
