package com.selvovel.glass3.core.camera;

interface IUVCServiceRecordCallback {
    void onRecordPrepared();
    void onRecordStopped();
    void onRecordError(int code);
    void onRecordPaused();
    void onRecordResume();
}
