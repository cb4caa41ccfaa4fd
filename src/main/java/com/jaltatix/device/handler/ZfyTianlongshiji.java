/*
 * Drives one device's night vision, warning lights, status LEDs and LED state from sysfs nodes and
 * PocService state. A one-second Timer posts work to the service's handler, which compares the
 * light sensor reading against two thresholds and switches night vision. The light setters write
 * fixed strings to LED brightness nodes. updateLed picks one LED pattern from talk, recording and
 * battery state in a fixed priority order.
 */
package com.jaltatix.device.handler;

import android.os.BatteryManager;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class ZfyTianlongshiji extends DeviceHandler {
    private final static String TAG = ZfyTianlongshiji.class.getSimpleName();

    public ZfyTianlongshiji(PocService service) {
        super(service);
    }

    @Override
    public boolean startInfraredLightTimer() {
        Log.i(TAG, "startInfraredLightTimer");
        // A timer that already exists means polling is running, so repeated calls return early and
        // never start a second timer.
        if (infraredLightTimer != null) {
            return true;
        }
        infraredLightTimer = new Timer();
        infraredLightTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts to the service handler, so the sensor reads and the
                // night-vision switching run on the handler's thread.
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Polling happens every second, but the sensor is read only while the
                            // stored NightVision preference equals 2; otherwise each tick does
                            // nothing.
                            if (AndroidUtil.loadSharedPreferences(service, "NightVision", Constant.getDefaultNightVision()) == 2) {
                                String value = AndroidUtil.readFromDevice("/sys/bus/platform/devices/light_sensor/value");
                                Log.e(TAG, "value:" + value);
                                int newValue = Integer.parseInt(value);

                                String high_illum = AndroidUtil.readFromDevice("/sys/bus/platform/devices/light_sensor/high_illum");
                                Log.e(TAG, "high_illum:" + high_illum);
                                int iHighValue = Integer.parseInt(high_illum);

                                String low_illum = AndroidUtil.readFromDevice("/sys/bus/platform/devices/light_sensor/low_illum");
                                Log.e(TAG, "low_illum:" + low_illum);
                                int iLowValue = Integer.parseInt(low_illum);
                                // The two thresholds form a dead band. With high_illum 100 and
                                // low_illum 20, a reading of 150 closes night vision, 10 opens it,
                                // and 50 leaves it as it is. This stops it flipping near a single
                                // threshold.
                                if (newValue > iHighValue) {
                                    service.closeNightVision(false);
                                } else if (newValue < iLowValue) {
                                    service.openNightVision(false);
                                }


                            }
                        } catch (Exception exp) {
                            // Covers a node that cannot be read or parsed. The error is only
                            // logged, and the next tick a second later tries again.
                            Log.e(TAG, "startInfraredLightTimer:" + exp.getMessage());
                        }
                    }
                });
            }
        };
        infraredLightTimer.schedule(infraredLightTimerTask, 0, 1000);
        return true;
    }

    @Override
    public boolean isRedWarningLightOn() {
        String jsd_red = AndroidUtil.readFromDevice("/sys/class/leds/jsd_red/brightness");
        Log.e(TAG, "jsd_red:" + jsd_red);
        // Integer.valueOf is not guarded here, so a non-numeric read throws to the caller instead
        // of returning false.
        int iValue = Integer.valueOf(jsd_red);
        return iValue > 0;
    }

    @Override
    public boolean setBlueWarningLight(int brightness) {
        // Only 1 switches the light on; 0 and every other value write "0".
        if (brightness == 1) {
            AndroidUtil.writeToDevice("6", "/sys/class/leds/jsd_blue/brightness");
        } else {
            AndroidUtil.writeToDevice("0", "/sys/class/leds/jsd_blue/brightness");
        }
        return true;
    }

    @Override
    public boolean setRedWarningLight(int brightness) {
        if (brightness == 1) {
            AndroidUtil.writeToDevice("6", "/sys/class/leds/jsd_red/brightness");
        } else {
            AndroidUtil.writeToDevice("0", "/sys/class/leds/jsd_red/brightness");
        }
        return true;
    }

    @Override
    public boolean setRedLed(int brightness) {
        if (brightness == 1) {
            AndroidUtil.writeToDevice("6", "/sys/class/leds/red/brightness");
        } else {
            AndroidUtil.writeToDevice("0", "/sys/class/leds/red/brightness");
        }
        return true;
    }

    @Override
    public boolean setGreenLed(int brightness) {
        if (brightness == 1) {
            AndroidUtil.writeToDevice("6", "/sys/class/leds/green/brightness");
        } else {
            AndroidUtil.writeToDevice("0", "/sys/class/leds/green/brightness");
        }
        return true;
    }

    @Override
    public boolean updateLed() {
        // The first matching state wins: own talk, another speaker, video, audio, charging, low
        // battery, then normal. A talk in progress therefore hides recording and battery patterns.
        if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
            Log.i(TAG, "setTianlongshijiLed:self talk");
            setLed(2);
        } else if (service.getSpeakerId() > 0) {
            Log.i(TAG, "setTianlongshijiLed:other talk");
            setLed(1);
        } else if (service.isRecordingVideo()) {
            Log.i(TAG, "setTianlongshijiLed:video");
            startLedTimer(2);
        } else if (service.isRecordingAudio()) {
            Log.i(TAG, "setTianlongshijiLed:audio");
            startLedTimer(4);
        } else if (service.getLastBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
            Log.i("setTianlongshijiLed", "CHARGING");
            if (service.isBatteryCharging()) {
                setLed(4);
            } else {
                setLed(1);
            }
        } else if (service.isLowBattery()) {
            Log.i(TAG, "setTianlongshijiLed:low battery");
            startLedTimer(1);
        } else {
            Log.i(TAG, "setTianlongshijiLed:normal");
            setLed(1);
        }
        return true;
    }
}
