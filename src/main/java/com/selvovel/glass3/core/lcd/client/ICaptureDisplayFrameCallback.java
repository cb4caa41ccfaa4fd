/*
 * Receives a captured display frame as the slice of data starting at offset, length bytes long.
 */
package com.selvovel.glass3.core.lcd.client;

public interface ICaptureDisplayFrameCallback {
    void onFrameAvailable(byte[] data, int offset, int length);
}
