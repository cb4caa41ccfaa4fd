/*
 * A device capability that exposes its service id and a way to release it.
 */
package com.selvovel.glass3.library;

public interface IDeviceAbility {
    int getServiceId();

    void release();
}
