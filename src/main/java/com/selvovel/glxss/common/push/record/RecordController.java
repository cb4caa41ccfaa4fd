/*
 * Holds the recording status values and the listener that MP4RecordClient notifies on each change.
 */
package com.selvovel.glxss.common.push.record;

/**
 * Recording states and their listener.
 */
public class RecordController {
    public enum Status {
        STARTED, RECORDING, PAUSED, RESUMED, STOPPED
    }

    public interface Listener {
        void onStatusChange(Status status);
    }
}
