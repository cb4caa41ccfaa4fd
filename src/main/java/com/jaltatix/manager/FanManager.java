/*
 * Polls the battery temperature once a minute on the main looper and switches a fan through a GPIO
 * sysfs node, with hysteresis: on at 40.0 °C, off at 38.0 °C. startFanTimer and stopFanTimer share
 * the running flag, which the runnable checks before re-posting itself. fanOn remembers the last
 * value written, so the node is written only when the state changes.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//风扇自动模式：定时读取电池温度，过热打开风扇，降温后关闭
public class FanManager {

    private static final String TAG = FanManager.class.getSimpleName();
    private static final String FAN_PATH = "/sys/class/oem_gpio_ctrl/oem_gpio_ctrl";
    /**
     * One minute between readings, in milliseconds.
     */
    private static final int INTERVAL = 60 * 1000;
    private static final int TEMPERATURE_ON = 400;
    private static final int TEMPERATURE_OFF = 380;
    private static FanManager instance;
    private Context context;
    /**
     * The handler uses the main looper, so the runnable and both flags are touched on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean fanOn;
    private boolean running;

    private FanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FanManager getInstance(Context context) {
        if (instance == null) {
            instance = new FanManager(context);
        }
        return instance;
    }

    public void startFanTimer() {
        // Keeps a second call from starting a parallel chain of posts.
        if (running) {
            return;
        }
        running = true;
        handler.post(fanRunnable);
    }

    public void stopFanTimer() {
        running = false;
        // Removes a pending tick; clearing running also stops a tick that is already executing
        // from re-posting.
        handler.removeCallbacks(fanRunnable);
    }

    private Runnable fanRunnable = new Runnable() {
        @Override
        public void run() {
            // A null receiver returns the sticky battery broadcast without registering anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // tenths of a degree Celsius
                int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                Log.i(TAG, "temperature:" + temperature);
                // For example, 395 with the fan off leaves it off and 400 turns it on; it then
                // stays on until a reading of 380 or less, so 381–399 never toggles it. A missing
                // extra reads as 0, which never turns it on.
                if (!fanOn && temperature >= TEMPERATURE_ON) {
                    fanOn = true;
                    AndroidUtil.writeToDevice(1, FAN_PATH);
                } else if (fanOn && temperature <= TEMPERATURE_OFF) {
                    fanOn = false;
                    AndroidUtil.writeToDevice(0, FAN_PATH);
                }
            }
            if (running) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };
}
