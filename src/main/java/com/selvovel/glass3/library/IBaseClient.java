/*
 * Release methods shared by clients: one ability of a device, one device, or all devices.
 */
package com.selvovel.glass3.library;

public interface IBaseClient {
    void release(int deviceId, IDeviceAbility ability);

    void releaseDevice(int deviceId);

    void releaseAll();
}
