// Stand-in for the DSJ-S1 body camera's firmware device manager (infrared, IR-cut filter, LED);
// it only keeps the last values set.
package com.crearo.devicemanager.s1;

public class S1DeviceManager {
    private static S1DeviceManager instance;
    private int infraredBrightness;
    private boolean irCutEnabled;
    private int ledColor;
    private int ledOnTime;
    private int ledOffTime;

    private S1DeviceManager() {
    }

    public static synchronized S1DeviceManager getInstance() {
        if (instance == null) {
            instance = new S1DeviceManager();
        }
        return instance;
    }

    public synchronized void setInfraredBrightness(int brightness) {
        infraredBrightness = brightness;
    }

    public synchronized void setIRCutEnabled(boolean enabled) {
        irCutEnabled = enabled;
    }

    public synchronized void setLed(int color, int onTime, int offTime) {
        ledColor = color;
        ledOnTime = onTime;
        ledOffTime = offTime;
    }
}
