/*
 * Callback through which a camera session reports an error as an integer code.
 */
package com.selvovel.glass3.platform.proxy.camera;

public interface CameraSessionListener {
    void onError(int code);
}
