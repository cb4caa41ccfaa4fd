/*
 * Adapts PocService to one device by turning broadcast intents into service actions and by driving
 * the IR-cut node, the LEDs and automatic night vision through sysfs. onReceive maps each known
 * action string to a single service call and reports whether it handled it. A one-second Timer
 * posts to the service handler, which reads the IR enable node and opens or closes night vision.
 * updateLed picks an LED pattern from talk and recording state.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class ZfyVT980 extends DeviceHandler {
    private final static String TAG = ZfyVT980.class.getSimpleName();

    public static final String NODE_PATH_IR_LED_ON = "sys/devices/platform/soc/soc:xyc_lightsensor/ir_enable";
    public static final String PROPERTY_KEY_WATER_MARK = "persist.watermark.enable";

    public ZfyVT980(PocService service) {
        super(service);
        // Each time a handler is built, the watermark system property is reset to "0".
        AndroidUtil.setSystemProperty(PROPERTY_KEY_WATER_MARK, "0");
    }

    @Override
    public boolean onReceive(String action, Context context, Intent intent) {
        // Each matched action returns true after one service call. An unknown action returns
        // false, so the caller can pass it on.
        if (action.equals("android.intent.action.PTT_DOWN")) {
            service.OnStartPtt();
            return true;
        } else if (action.equals("android.intent.action.PTT_UP")) {
            service.OnEndPtt();
            return true;
        } else if (action.equals("android.intent.poc.action.camera.snapshot")) {
            service.takePhoto();
            return true;
        } else if (action.equals("android.intent.action.OPEN_IR_LED")) {
            service.switchNightVision();
            return true;
        } else if (action.equals("android.intent.action.voice.record")) {
            service.switchRecordAudio();
            return true;
        } else if (action.equals("android.intent.action.IMPORTANT_VIDEO_MARK")) {
            service.markImportantVideo();
            return true;
        } else if (action.equals("android.intent.poc.action.sos")) {
            service.sendSOSData();
            return true;
        } else if (action.equals("android.intent.poc.action.videorecord.start")) {
            service.startRecordVideo();
            return true;
        } else if (action.equals("android.intent.poc.action.videorecord.stop")) {
            service.endRecordVideo();
            return true;
        }
        return false;
    }

    @Override
    public boolean updateLed() {
        if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
            Log.i(TAG, "updateLed:self talk");
            setLed(2);
        } else if (service.getSpeakerId() > 0) {
            Log.i(TAG, "updateLed:other talk");
            setLed(1);
        } else if (service.getMainView() != null && service.getMainView().getMediaMuxerManager().isSaving()) {
            Log.i(TAG, "updateLed:video");
            startLedTimer(2);
        } else if (service.isRecordingAudio()) {
            Log.i(TAG, "updateLed:audio");
            startLedTimer(4);
        } else {
            setLed(0);
        }
        return true;
    }

    @Override
    public int getDefaultChatCameraId() {
        return CameraUtil.getSecondBackCameraId();
    }

    @Override
    public boolean setNightVision(int level) {
        // The current IR-cut state is read first, and a write happens only when it differs from
        // the request. With level 1 and value 0 it writes 1; with level 1 and value 1 it writes
        // nothing. A level other than 1 clears a value of 1. A non-numeric read throws out of the
        // method.
        int value = Integer.parseInt(AndroidUtil.readFromDevice("sys/devices/platform/soc/soc:qcom,ir-cut/ircut"));
        if (level == 1 && value == 0) {
            AndroidUtil.writeToDevice(1, "sys/devices/platform/soc/soc:qcom,ir-cut/ircut");
        } else if (level != 1 && value == 1) {
            AndroidUtil.writeToDevice(0, "sys/devices/platform/soc/soc:qcom,ir-cut/ircut");
        }
        return true;
    }

    @Override
    public boolean setRedLed(int brightness) {
        if (brightness == 1) {
            AndroidUtil.writeToDevice(1, "/sys/devices/platform/soc/soc:leds/leds/i-red/brightness");
        } else {
            AndroidUtil.writeToDevice(0, "/sys/devices/platform/soc/soc:leds/leds/i-red/brightness");
        }
        return true;
    }

    @Override
    public boolean setGreenLed(int brightness) {
        if (brightness == 1) {
            AndroidUtil.writeToDevice(1, "/sys/devices/platform/soc/soc:leds/leds/i-green/brightness");
        } else {
            AndroidUtil.writeToDevice(0, "/sys/devices/platform/soc/soc:leds/leds/i-green/brightness");
        }
        return true;
    }

    @Override
    public boolean startInfraredLightTimer() {
        Log.i(TAG, "startInfraredLightTimer");
        // An existing timer means polling is already running, so no second timer is started.
        if (infraredLightTimer != null) {
            return true;
        }
        infraredLightTimer = new Timer();
        infraredLightTimerTask = new TimerTask() {
            @Override
            public void run() {
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Like the other handlers, it acts only while the NightVision
                            // preference equals 2. Polling still runs every second.
                            if (AndroidUtil.loadSharedPreferences(service, "NightVision", Constant.getDefaultNightVision()) == 2) {
                                String content = AndroidUtil.readFromDevice(ZfyVT980.NODE_PATH_IR_LED_ON);
                                int lightValue = Integer.parseInt(content);
                                Log.i(TAG, "lightValue:" + lightValue);
                                // The node value sets night vision directly: 1 opens it, 0 closes
                                // it, and any other number changes nothing.
                                if (lightValue == 1) {
                                    service.openNightVision(false);
                                } else if (lightValue == 0) {
                                    service.closeNightVision(false);
                                }
                            }
                        } catch (Exception exp) {
                            Log.e(TAG, "startInfraredLightTimer:" + exp.getMessage());
                        }
                    }
                });
            }
        };
        infraredLightTimer.schedule(infraredLightTimerTask, 0, 1000);
        return true;
    }
}
