package com.selvovel.glass3.core.lcd;

interface ICaptureScreenCallbackAIDL {
    void onPrepare(int serviceId, int mode);
    void onStarted(int serviceId, int mode, int displayId);
    void onStopped(int serviceId, int mode, int displayId);
    void onError(int serviceId, int mode, int code);
}
