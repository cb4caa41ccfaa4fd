/*
 * Base class for per-device hardware adapters, with default behaviour that subclasses override for
 * the keys, LEDs, lights and features their hardware has. Hardware setters such as setRedLed
 * return false here, so subclasses supply the real switching that the blink, warning-light and
 * yellow-LED logic is built on. Two java.util.Timer loops drive the status LED and the warning
 * light. Both lock on the handler instance and check that their task is still the current one, so
 * a stop call takes effect even over a tick already in flight. updateLed picks the LED pattern
 * from the service's talk and recording state.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jaltatix.PocService;
import com.jaltatix.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DeviceHandler {
    private final static String TAG = DeviceHandler.class.getSimpleName();
    /**
     * Shared by subclasses across all keys: set true on a key's down action, set false on its long
     * action, and read on its up action.
     */
    protected boolean isShortPress = true;
    private Timer ledTimer;
    protected TimerTask ledTimerTask;
    protected Timer infraredLightTimer;
    protected TimerTask infraredLightTimerTask;
    private int lastLedColor;
    /**
     * onLedTime and offLedTime count the ticks spent so far in the current on phase and off phase
     * of the blink cycle.
     */
    private int onLedTime;
    private int offLedTime;

    /**
     * Settings of the running blink timer. startLedTimer compares them to decide whether to keep
     * the timer, and stopLedTimer resets all of them to 0.
     */
    private int currentLedTimerColor;
    private int currentLedOn;
    private int currentLedOff;
    private int currentLedTimerDelay;

    private Timer warningLightTimer;
    protected TimerTask warningLightTimerTask;
    protected PocService service;

    private int ledTimerFlag = -1;// -1:未开始,0:off,1:on

    public DeviceHandler(PocService service) {
        super();
        this.service = service;
    }

    // ------------Led相关-----------start
    public boolean startLedTimer(int led) {
        // Default pattern: one tick on, one tick off, at 1000 ms per tick.
        return startLedTimer(led, 1000, 1, 1);
    }

    public boolean startLedTimer(int led, int delay, int onCount, int offCount) {
        Log.i(TAG, "startLedTimer");
        // Turns the LED off first and returns that result, not whether a timer started. If the
        // requested settings match the running timer, the timer is kept and its ticks carry on
        // switching the LED.
        boolean result = closeLed();
        if (currentLedTimerColor != led || currentLedOn != onCount || currentLedOff != offCount
                || currentLedTimerDelay != delay) {
            stopLedTimer();
        }
        // Null here either because nothing was running or because the settings differed and
        // stopLedTimer has just cleared it.
        if (ledTimer == null) {
            onLedTime = 0;
            offLedTime = 0;
            currentLedTimerColor = led;
            currentLedOn = onCount;
            currentLedOff = offCount;
            currentLedTimerDelay = delay;
            ledTimer = new Timer();
            ledTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "startLedTimer:delay:" + delay + ",on:" + onCount + ",off:" + offCount
                            + ",ledTimerFlag:" + ledTimerFlag);
                    Log.i(TAG, "startLedTimer:onLedTime:" + onLedTime);
                    Log.i(TAG, "startLedTimer:offLedTime:" + offLedTime);
                    synchronized (DeviceHandler.this) {
                        // A tick whose task is no longer the current one does nothing.
                        if (ledTimerTask != this) {
                            return;
                        }
                        if (ledTimerFlag == 0) {
                            if (offLedTime < offCount) {
                                realSetLed(0);
                                offLedTime += 1;
                                ledTimerFlag = 0;
                            } else {
                                realSetLed(led);
                                ledTimerFlag = 1;
                                onLedTime = 1;
                                offLedTime = 0;
                            }
                        } else if (ledTimerFlag == 1 || ledTimerFlag == -1) {
                            // Example with onCount 2 and offCount 1: the ticks go on (onLedTime
                            // 1), on (2), off (offLedTime 1), on (onLedTime 1), and so on, so the
                            // LED is lit two ticks in three. The first tick starts from flag -1,
                            // which is handled like the on phase.
                            if (onLedTime < onCount) {
                                realSetLed(led);
                                onLedTime += 1;
                                ledTimerFlag = 1;
                            } else {
                                realSetLed(0);
                                ledTimerFlag = 0;
                                onLedTime = 0;
                                offLedTime = 1;
                            }
                        }
                    }
                }
            };
            // The first tick runs at once, then every delay ms on the timer's own thread.
            ledTimer.schedule(ledTimerTask, 0, delay);
        }
        return result;
    }

    public synchronized void stopLedTimer() {
        Log.i(TAG, "stopLedTimer");
        if (ledTimerTask != null) {
            ledTimerTask.cancel();
            ledTimerTask = null;
        }
        if (ledTimer != null) {
            ledTimer.cancel();
            ledTimer = null;
        }
        // Leaves the LED off and clears the saved settings, so the next startLedTimer builds a new
        // timer.
        realSetLed(0);
        currentLedTimerColor = 0;
        currentLedOn = 0;
        currentLedOff = 0;
        currentLedTimerDelay = 0;
        ledTimerFlag = -1;
    }

    // ------------Warning Light相关------------start
    public void startWarningLightTimer() {
        Log.i(TAG, "startWarningLightTimer");
        if (warningLightTimer == null) {
            warningLightTimer = new Timer();
            warningLightTimerTask = new TimerTask() {
                @Override
                public void run() {
                    final TimerTask task = this;
                    // Each 300 ms tick only posts to the service's handler, so the light switching
                    // runs on that handler's thread while holding the instance lock.
                    service.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (DeviceHandler.this) {
                                // Does nothing once the task that posted it is no longer current.
                                if (warningLightTimerTask != task) {
                                    return;
                                }
                                try {
                                    // Alternates red and blue by reading the red light's state.
                                    // This class's isRedWarningLightOn returns false, so here
                                    // every tick picks red.
                                    if (isRedWarningLightOn()) {
                                        setWarningLight(3);
                                    } else {
                                        setWarningLight(2);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "startWarningLightTimer:" + e.getMessage());
                                }
                            }
                        }
                    });
                }
            };
            warningLightTimer.schedule(warningLightTimerTask, 0, 300);
        }
    }

    public synchronized void stopWarningLightTimer() {
        Log.i(TAG, "stopWarningLightTimer");
        if (warningLightTimerTask != null) {
            warningLightTimerTask.cancel();
            warningLightTimerTask = null;
        }
        if (warningLightTimer != null) {
            warningLightTimer.cancel();
            warningLightTimer = null;
        }
        // Colour 0 matches neither branch of setWarningLight, so both lights end up off.
        setWarningLight(0);
    }

    private void setWarningLight(int color) {
        // Codes: 2 is red and 3 is blue; any other value leaves both lights off.
        closeWarningLight();
        if (color == 2) {
            setRedWarningLight(1);
        } else if (color == 3) {
            setBlueWarningLight(1);
        }
    }

    public void closeWarningLight() {
        setRedWarningLight(0);
        setBlueWarningLight(0);
    }

    public void switchWarningLightTimer() {
        // The timer field, not the light state, decides whether this starts or stops.
        if (warningLightTimer == null) {
            startWarningLightTimer();
        } else {
            stopWarningLightTimer();
        }
    }
    // ------------Warning Light相关------------end

    public boolean isRedWarningLightOn() {
        return false;
    }

    // ------------Led相关-----------end


    // ---------Infrared Light---------
    public boolean startInfraredLightTimer() {
        return false;
    }

    /**
     * Cancels the tasks that subclasses store in the protected fields, and returns true whether or
     * not anything was running.
     */
    public boolean stopInfraredLightTimer() {
        Log.i(TAG, "stopInfraredLightTimer");
        if (infraredLightTimerTask != null) {
            infraredLightTimerTask.cancel();
            infraredLightTimerTask = null;
        }
        if (infraredLightTimer != null) {
            infraredLightTimer.cancel();
            infraredLightTimer = null;
        }
        return true;
    }

    /**
     * Stops any blink first, so a later tick cannot overwrite the steady colour.
     */
    public boolean setLed(int lastLedColor) {
        Log.i(TAG, "setLed:" + lastLedColor);
        stopLedTimer();
        return realSetLed(lastLedColor);
    }

    /**
     * Colour codes: 1 green, 2 red, 3 blue, 4 yellow. After closeLed switches the LED off, one
     * colour is turned on and its setter's result is returned. Any other code, such as 0, leaves
     * the LED off and returns false.
     */
    public boolean realSetLed(int lastLedColor) {
        Log.i(TAG, "realSetLed:" + lastLedColor);
        closeLed();
        this.lastLedColor = lastLedColor;
        if (this.lastLedColor == 2) {
            return setRedLed(1);
        } else if (this.lastLedColor == 1) {
            return setGreenLed(1);
        } else if (this.lastLedColor == 4) {
            return setYellowLed(1);
        } else if (this.lastLedColor == 3) {
            return setBlueLed(1);
        }
        return false;
    }

    public boolean closeLed() {
        // Yellow has no setter call here because it is green plus red. Only the red setter's
        // result is returned.
        setBlueLed(0);
        setGreenLed(0);
        return setRedLed(0);
    }

    public boolean setRedLed(int ledOn) {
        return false;
    }

    public boolean setGreenLed(int ledOn) {
        return false;
    }

    public boolean setBlueLed(int ledOn) {
        return false;
    }

    public boolean setYellowLed(int ledOn) {
        // Red is switched on only when the green setter reports success, because && skips the
        // second call otherwise.
        boolean result = setGreenLed(1);
        result = result && setRedLed(1);
        return result;
    }

    public boolean updateLed() {
        // Checked in priority order. Any active speaker, whether this user or another, gives
        // steady green. Otherwise video recording blinks red, then audio recording blinks yellow,
        // and otherwise the LED is off. A speaker ID of 0 or below counts as nobody talking.
        if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
            Log.i(TAG, "updateLed:self talk");
            return setLed(1);
        } else if (service.getSpeakerId() > 0) {
            Log.i(TAG, "updateLed:other talk");
            return setLed(1);
        } else if (service.isRecordingVideo()) {
            Log.i(TAG, "updateLed:video");
            return startLedTimer(2);
        } else if (service.isRecordingAudio()) {
            Log.i(TAG, "updateLed:audio");
            return startLedTimer(4);
        } else {
            Log.i(TAG, "updateLed:OFF");
            return setLed(0);
        }
    }

    public boolean setBlueWarningLight(int blueWarningLightOn) {
        return false;
    }

    public boolean setRedWarningLight(int redWarningLightOn) {
        return false;
    }

    public boolean setLaser(int laserOn) {
        return false;
    }

    public boolean setNightVision(int nightVisionOn) {
        return false;
    }

    public boolean onReceive(String action, Context context, Intent intent) {
        return false;
    }

    public boolean installApk(String apk) {
        return false;
    }

    public int getDefaultRecordCameraId() {
        return -1;
    }

    public int getDefaultChatCameraId() {
        return -1;
    }

    public void onPictureTaken() {
    }

    public void notifySelectUserId(long userId) {
    }

    public void notifySelectGroupId(long groupId) {
    }

    public void closeDeviceSpeak() {
    }

    public void openDeviceSpeak() {
    }

    public boolean speak(String data) {
        return false;
    }

    public boolean setUsbStorageMode(int usbMode) {
        return false;
    }

    public void setGps(int gpsOn) {
    }

    public int getRedCutOn() {
        return 0;
    }

    public int getRedCutOff() {
        return 0;
    }

    public void notifyWifiStatusChanged(boolean open) {
    }

    public void onStop() {
    }

    public boolean handleKey(KeyEvent event) {
        return false;
    }

    public boolean setFlash(int flashLightOn) {
        return false;
    }
}
