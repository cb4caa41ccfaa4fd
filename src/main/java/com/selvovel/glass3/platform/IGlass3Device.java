/*
 * Operations of one glasses device on top of IGlassDevice: reading firmware, device info and
 * custom fields, writing custom fields, setting an AES key and echo cancellation, exporting the
 * firmware log, listening for sensor-hub upgrades, and release. release, the two USB id getters
 * and listener registration declare no BaseException; the other methods do.
 */
package com.selvovel.glass3.platform;

import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glxss.common.exception.BaseException;

public interface IGlass3Device extends IGlassDevice {
    FirmwareInfo getFirmwareInfo() throws BaseException;

    byte[] getCustomFields() throws BaseException;

    void writeCustomFields(byte[] bytes) throws BaseException;

    DeviceInfo getDeviceInfo() throws BaseException;

    int setAESKey(byte[] key, int length) throws BaseException;

    void release();

    boolean setAudioEchoCancelation(boolean enable) throws BaseException;

    int getFirmwareLog(String outfile) throws BaseException;

    int getUsbDeviceProductId();

    int getUsbDeviceVendorId();

    void registerSensorHubUpgradeListener(ISensorHubUpgradeListener listener);
}
