package com.selvovel.glass3.core.lcd;

import android.util.SparseArray;

import com.selvovel.glass3.library.lcd.LCD;

/**
 * The LCD of each connected glasses device, by device key.
 */
public class LCDManager {
    /**
     * LCD status meaning "ready"; the LCD refuses transfers in any other status.
     */
    private static final int STATUS_READY = 4;
    private static final LCDManager instance = new LCDManager();
    private final SparseArray<LCD> lcds = new SparseArray<>();

    public static LCDManager getInstance() {
        return instance;
    }

    public synchronized LCD get(int deviceKey) {
        return lcds.get(deviceKey);
    }

    /**
     * Opens the LCD of a newly connected device; a device already known keeps its LCD.
     */
    public synchronized void add(int deviceKey) {
        if (lcds.get(deviceKey) == null) {
            LCD lcd = new LCD();
            lcd.setStatus(STATUS_READY);
            lcds.put(deviceKey, lcd);
        }
    }

    public synchronized void remove(int deviceKey) {
        LCD lcd = lcds.get(deviceKey);
        if (lcd != null) {
            lcds.remove(deviceKey);
            lcd.lcdDestroy();
        }
    }
}
