/*
 * Receives each camera frame as bytes, from setFrameCallback or setH264FrameCallback.
 */
package com.selvovel.glass3.core.camera.client;

public interface IFrameCallback {
    void onFrameAvailable(byte[] frame);
}
