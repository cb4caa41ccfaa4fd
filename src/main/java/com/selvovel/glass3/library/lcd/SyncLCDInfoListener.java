/*
 * Callback that hands a listener one LCDInfo describing the glasses display.
 */
package com.selvovel.glass3.library.lcd;

public interface SyncLCDInfoListener {
    void getLCDInfo(LCDInfo lcdInfo);
}
