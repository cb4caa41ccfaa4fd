/*
 * Recording callbacks passed to startRecording: prepared, stopped, paused, resumed, or an error
 * code.
 */
package com.selvovel.glass3.core.camera.client;

public interface RecordStatusListener {
    void onCameraRecordPrepared();

    void onCameraRecordStoped();

    void onCameraRecordError(int code);

    void onCameraRecordPaused();

    void onCameraRecordResume();
}
