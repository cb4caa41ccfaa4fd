/*
 * Registered through ICameraDevice.setAutoFocusCallback; the flag reports autofocus movement.
 */
package com.selvovel.glass3.core.camera.client;

public interface IAutoFocusMoveCallback {
    void onAutoFocusMoving(boolean start);
}
