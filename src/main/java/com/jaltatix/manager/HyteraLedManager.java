/*
 * Drives LEDs by writing to files under /sys/class/leds: an infrared lamp through its brightness,
 * and colour indicators through trigger, delay_on and delay_off. setCustomFlashing maps a colour
 * code to one or two LED names. setFlashing either starts the kernel timer trigger on that LED or
 * stops it and turns the LED off.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//Hytera执法仪(VersionType 162)指示灯和红外灯，通过sysfs的LED节点控制
public class HyteraLedManager {

    private static final String TAG = HyteraLedManager.class.getSimpleName();
    private static final String LED_PATH = "/sys/class/leds/";
    private static HyteraLedManager instance;
    private PocService service;

    private HyteraLedManager(PocService service) {
        this.service = service;
    }

    public static HyteraLedManager getInstance(PocService service) {
        if (instance == null) {
            instance = new HyteraLedManager(service);
        }
        return instance;
    }

    public void setInfraredLight(boolean open) {
        Log.i(TAG, "setInfraredLight:" + open);
        // 255 is full brightness, 0 is off.
        AndroidUtil.writeToDevice(open ? 255 : 0, LED_PATH + "infrared/brightness");
    }

    /**
     * led: 1 green, 2 red, 3 blue, 4 yellow (red and green together). Flashing uses the timer trigger.
     */
    public void setCustomFlashing(int led, boolean flashing) {
        Log.i(TAG, "setCustomFlashing:" + led + "," + flashing);
        switch (led) {
            case 1:
                setFlashing("green", flashing);
                break;
            case 2:
                setFlashing("red", flashing);
                break;
            case 3:
                setFlashing("blue", flashing);
                break;
            case 4:
                setFlashing("red", flashing);
                setFlashing("green", flashing);
                break;
            // Any other code changes no LED.
            default:
                break;
        }
    }

    private void setFlashing(String name, boolean flashing) {
        if (flashing) {
            // The trigger is written first because delay_on and delay_off appear only once the
            // timer trigger is active; 500 ms on and 500 ms off gives one blink per second.
            AndroidUtil.writeToDevice("timer", LED_PATH + name + "/trigger");
            AndroidUtil.writeToDevice(500, LED_PATH + name + "/delay_on");
            AndroidUtil.writeToDevice(500, LED_PATH + name + "/delay_off");
        } else {
            // Stops blinking, then writes brightness 0 so the LED ends off; this also turns off an
            // LED that was lit without blinking.
            AndroidUtil.writeToDevice("none", LED_PATH + name + "/trigger");
            AndroidUtil.writeToDevice(0, LED_PATH + name + "/brightness");
        }
    }
}
