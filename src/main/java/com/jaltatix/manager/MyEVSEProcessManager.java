/*
 * Tracks one audio processing session: startProcess resets the byte count, handleAudio adds each
 * frame's length while a session is open and returns the same array, and stopWriteAudio closes the
 * session and logs the total.
 */
package com.jaltatix.manager;

import com.jaltatix.util.Log;

//录音语音增强处理（录音线程在开始、每帧和结束时调用）
public class MyEVSEProcessManager {

    private static final String TAG = MyEVSEProcessManager.class.getSimpleName();
    private boolean processing;
    private long processedBytes;

    public boolean startProcess() {
        processing = true;
        processedBytes = 0;
        return true;
    }

    public byte[] handleAudio(byte[] data, int len) {
        if (processing) {
            processedBytes += len;
        }
        return data;
    }

    public void stopWriteAudio() {
        processing = false;
        Log.i(TAG, "stopWriteAudio:processedBytes:" + processedBytes);
    }
}
