// Stand-in for the Hikvision body camera SDK (model DSJ-HIKN1A1). Its media client keeps the
// switch states set by the app; there is no light-sensor ADC behind it, so reading it throws.
package com.hikvision.hiksdk;

import android.content.ContentResolver;
import android.content.Context;

public class HikSdk {
    private static HikSdk instance;
    private final MediaClient mediaClient = new MediaClient();

    private HikSdk() {
    }

    public static synchronized HikSdk getInstance(ContentResolver resolver, Context context) {
        if (instance == null) {
            instance = new HikSdk();
        }
        return instance;
    }

    public MediaClient getMediaInterface() {
        return mediaClient;
    }

    public static class MediaClient {
        private int laserSwitch;
        private int torchSwitch;
        private int irSwitch;
        private final int[] ledSwitches = new int[4];

        public synchronized void setLBCLaserSwitch(int on) {
            laserSwitch = on;
        }

        public synchronized void setLBCTorchSwitch(int on) {
            torchSwitch = on;
        }

        public synchronized void setLBCIRSwitch(int on) {
            irSwitch = on;
        }

        public int getAdcValue() {
            throw new IllegalStateException("no light-sensor ADC on this stand-in");
        }

        public synchronized void setLBCLEDSwitch(int index, int on) {
            ledSwitches[index] = on;
        }
    }
}
