/*
 * Extra camera calls: preview size with frame rate, and an H.264 frame callback.
 */
package com.selvovel.glass3.core.camera.client;

public interface ICameraDevice2 {
    void setPreviewSize(int width, int height, int format, int fps) throws CameraException;

    void setH264FrameCallback(IFrameCallback frameCallback) throws CameraException;
}
