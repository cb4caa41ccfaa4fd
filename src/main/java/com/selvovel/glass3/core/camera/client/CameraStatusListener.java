/*
 * Status callbacks passed to openCamera for open, connect, disconnect, close and error events.
 */
package com.selvovel.glass3.core.camera.client;

public interface CameraStatusListener {
    void onCameraOpened();

    void onCameraConnected();

    void onCameraDisconnected();

    void onCameraClosed();

    void onError(int code);
}
