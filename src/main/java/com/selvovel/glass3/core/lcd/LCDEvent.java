package com.selvovel.glass3.core.lcd;

/**
 * Tells LCDService to stop a device's display mode (posted when a screen projection ends).
 */
public class LCDEvent {
    public int deviceKey;
    public int displayMode;

    public LCDEvent(int deviceKey, int displayMode) {
        this.deviceKey = deviceKey;
        this.displayMode = displayMode;
    }
}
