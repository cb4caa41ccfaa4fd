/*
 * Drives device pins through the Linux sysfs GPIO interface. A pin is exported and set to output
 * on first use, then its value file is written; openIRLight sets two pins to opposite levels.
 */
package com.jaltatix.manager;

import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.io.File;

//ZW05：激光和红外灯接在GPIO上，通过sysfs控制
public class ZW05Manager {

    private static final String TAG = ZW05Manager.class.getSimpleName();
    private static final String GPIO_PATH = "/sys/class/gpio/";
    private static final int PIN_IR_LIGHT = 28;
    private static final int PIN_IR_CUT = 29;

    public static void GpioSetValue(int pin, int value) {
        File gpio = new File(GPIO_PATH + "gpio" + pin);
        // The gpioN directory appears only after export, so if it is missing the pin is exported
        // and set as output first.
        if (!gpio.exists()) {
            AndroidUtil.writeToDevice(pin, GPIO_PATH + "export");
            AndroidUtil.writeToDevice("out", GPIO_PATH + "gpio" + pin + "/direction");
        }
        Log.i(TAG, "GpioSetValue:" + pin + "," + value);
        AndroidUtil.writeToDevice(value, GPIO_PATH + "gpio" + pin + "/value");
    }

    //红外灯打开时切掉红外滤光片
    public static void openIRLight(boolean open) {
        GpioSetValue(PIN_IR_LIGHT, open ? 1 : 0);
        GpioSetValue(PIN_IR_CUT, open ? 0 : 1);
    }
}
