package com.jaltatix.device.handler;

import com.bozhou.mode.ModeManager;
import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "MAX11". It keeps the base
 * behaviour. The statics hold the device's talk state read by PocPlayManager, MainView and
 * AndroidUtil; nothing in the app sets the mode or the notify pattern, so they stay at null and
 * "" (neither private mode nor "message").
 */
public class MAX11 extends DeviceHandler {
    private static ModeManager.Mode currentMode;
    private static String notifyPattern = "";
    // 0 idle, 1 in use by playback, 2 blocks playback.
    private static int micHornUse;

    public MAX11(PocService service) {
        super(service);
    }

    public static ModeManager.Mode getCurrentMode() {
        return currentMode;
    }

    public static String getNotifyPattern() {
        return notifyPattern;
    }

    public static int getMicHornUse() {
        return micHornUse;
    }

    public static void setMicHornUse(int use) {
        micHornUse = use;
    }
}
