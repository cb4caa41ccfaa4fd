/*
 * LCD frame callback: each frame arrives as a byte array.
 */
package com.selvovel.glass3.core.lcd;

public interface IFrameCallback {
    void onFrame(byte[] frame);
}
