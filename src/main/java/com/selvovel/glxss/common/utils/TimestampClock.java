package com.selvovel.glxss.common.utils;

import android.os.SystemClock;

/**
 * A millisecond clock that starts at 0 when created.
 */
public class TimestampClock {
    private final long start = SystemClock.elapsedRealtime();

    public long currentTimeMillis() {
        return SystemClock.elapsedRealtime() - start;
    }
}
