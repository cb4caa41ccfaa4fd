/*
 * Turns night vision on or off from the light sensor, but only while the NightVision preference is
 * 2; events given to handle are only logged. dealNight registers one listener and
 * removeLightCallBack removes it, with the listening flag keeping the two calls paired.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.manager.zfyadapter.ZfyActiveSystemEventEnum;
import com.jaltatix.manager.zfyadapter.ZfyAdapter;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//VersionType 363 执法仪适配：自动夜视由光线传感器决定
public class NtdzZfyManager implements ZfyAdapter {

    private static final String TAG = NtdzZfyManager.class.getSimpleName();
    /**
     * Readings at or below 50 turn night vision on and readings at or above 80 turn it off;
     * between them the state is left alone, so values near one edge do not make it flip back and
     * forth.
     */
    private static final float LIGHT_NIGHT_ON = 50;
    private static final float LIGHT_NIGHT_OFF = 80;
    private static NtdzZfyManager instance;
    private PocService service;
    private SensorManager sensorManager;
    private boolean listening;

    private NtdzZfyManager(PocService service) {
        this.service = service;
        sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    }

    public static NtdzZfyManager getInstance(PocService service) {
        if (instance == null) {
            instance = new NtdzZfyManager(service);
        }
        return instance;
    }

    @Override
    public void handle(ZfyActiveSystemEventEnum event) {
        Log.i(TAG, "handle:" + event);
    }

    //自动夜视：监听光线，暗时打开夜视，亮时关闭
    public void dealNight() {
        // listening stops a second registration of the same listener; a null SensorManager means
        // there is no sensor service to use.
        if (listening || sensorManager == null) {
            return;
        }
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            // registerListener returns false on failure, which leaves listening false so a later
            // call can try again.
            listening = sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void removeLightCallBack() {
        if (listening && sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }
        listening = false;
    }

    private SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The preference is read on every reading, so changing it takes effect without
            // registering again.
            if (AndroidUtil.loadSharedPreferences(service, "NightVision", Integer.valueOf(Constant.getDefaultNightVision())).intValue() != 2) {
                return;
            }
            // For TYPE_LIGHT, values[0] is ambient light in lux; e.g. 30 turns night vision on, 60
            // keeps the current state and 100 turns it off.
            float light = event.values[0];
            if (light <= LIGHT_NIGHT_ON) {
                // Checking the current state first avoids calling setNightVision on every reading.
                if (!service.getDeviceManager().isNightVisionOpen()) {
                    service.getDeviceManager().setNightVision(true);
                }
            } else if (light >= LIGHT_NIGHT_OFF) {
                if (service.getDeviceManager().isNightVisionOpen()) {
                    service.getDeviceManager().setNightVision(false);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
