/*
 * Gets frames with their width and height from startRenderCameraStream.
 */
package com.selvovel.glass3.core.camera.client;

public interface IRenderFrameCallback {
    void onFrameAvailable(byte[] frame, int width, int height);
}
