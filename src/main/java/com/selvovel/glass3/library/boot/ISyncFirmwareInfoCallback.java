/*
 * Callback receiving firmware verification, version string and checksum as a long.
 */
package com.selvovel.glass3.library.boot;

public interface ISyncFirmwareInfoCallback {
    void onFirmwareInfoCallback(int verify, String version, long crc32);
}
