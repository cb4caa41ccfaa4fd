package com.selvovel.glass3.platform;

import com.selvovel.glass3.platform.IDeviceConnectListener;
import com.selvovel.glass3.platform.IUpdateFirmWareListener;
import com.selvovel.glass3.platform.ISensorHubUpgradeListener;

interface IPlatformServiceAIDL {
    void onAttach(in UsbDevice device, boolean attached);
    void onCancel(in UsbDevice device);
    void onConnect(in UsbDevice device, IDeviceConnectListener listener);
    void onDisconnect(in UsbDevice device);
    boolean setSystemReset(int deviceKey);
    FirmwareInfo getFirmwareInfo(int deviceKey);
    byte[] getSNInfo(int deviceKey);
    int setSNInfo(int deviceKey, in byte[] sn);
    DeviceInfo getDeviceInfo(int deviceKey);
    int setAESKey(int deviceKey, in byte[] key, int length);
    void updateFirmWare(int deviceKey, IUpdateFirmWareListener listener);
    void release(int deviceKey);
    boolean setAudioEchoCancelation(int deviceKey, boolean enable);
    boolean setIndicatorLight(int deviceKey, int status);
    int getFirmwareLog(int deviceKey, String path);
    void registerSensorHubUpgradeListener(int deviceKey, ISensorHubUpgradeListener listener);
    int getConnectStatus(int deviceKey);
}
