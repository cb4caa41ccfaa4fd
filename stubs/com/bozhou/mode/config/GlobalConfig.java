// Stand-in for the MAX11 vendor SDK's global settings: keeps the unread count; there is no
// vendor wake-in-call setting here, so it reads as off.
package com.bozhou.mode.config;

import android.content.Context;

public class GlobalConfig {
    private static int unreadCount;

    public static synchronized void setUnreadCount(Context context, int count) {
        unreadCount = count;
    }

    public static synchronized boolean isWakeInCall(Context context) {
        return false;
    }
}
