package com.selvovel.glass3.core.camera.client;

import com.selvovel.glxss.common.exception.BaseException;

/**
 * Camera error: 1 no service session, 2 not connected, 3 service gone, 6-8 frame callback limits.
 */
public class CameraException extends BaseException {
    public CameraException(int code) {
        super(code, "camera error " + code);
    }

    public CameraException(int code, String message) {
        super(code, message);
    }

    public CameraException(int code, Throwable cause) {
        super(code, String.valueOf(cause));
        initCause(cause);
    }
}
