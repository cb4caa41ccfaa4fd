/*
 * Callback receiving device information as a raw byte buffer.
 */
package com.selvovel.glass3.library.boot;

public interface ISyncDeviceInfoCallback {
    void onDeviceInfoCallback(byte[] buffer);
}
