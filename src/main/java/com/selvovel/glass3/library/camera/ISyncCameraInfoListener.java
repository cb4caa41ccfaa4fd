package com.selvovel.glass3.library.camera;

/**
 * Answers of the camera's asynchronous getters.
 */
public interface ISyncCameraInfoListener {
    void getRoi(int left, int top, int right, int bottom);

    void getAe(int ae);

    void getAntibanding(int antibanding);

    void getEc(int ec);
}
