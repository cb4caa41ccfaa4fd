package com.selvovel.glass3.core.camera;

interface IUVCServiceCallback {
    void onOpened();
    void onClosed();
    void onConnected();
    void onDisconnected();
    void onError(int code);
}
