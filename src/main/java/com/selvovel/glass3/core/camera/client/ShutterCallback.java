/*
 * Shutter notification passed as the first argument of takePicture.
 */
package com.selvovel.glass3.core.camera.client;

public interface ShutterCallback {
    void onShutter();
}
