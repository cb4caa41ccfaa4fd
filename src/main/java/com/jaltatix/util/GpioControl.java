/*
 * Sets a GPIO pin's direction or output level by writing text to sysfs files. SetGPIOCmd exports
 * the pin when its folder is missing, then writes the one file that cmd selects, so a pin normally
 * gets GPIO_OUTPUT_NOPULL before GPIO_WRITE0 or GPIO_WRITE1. The singleton keeps no pin state, and
 * every write failure is only logged.
 */
package com.jaltatix.util;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Drives the T3801 board's GPIO pins through the kernel's sysfs GPIO interface. Pins are given
 * as unsigned bytes (for example (byte) -115 is pin 141).
 */
public class GpioControl {
    private static final String TAG = "GpioControl";
    private static final String GPIO_PATH = "/sys/class/gpio";

    public static final int GPIO_OUTPUT_NOPULL = 0;
    public static final int GPIO_INPUT_NOPULL = 1;
    public static final int GPIO_WRITE0 = 2;
    public static final int GPIO_WRITE1 = 3;

    private static GpioControl instance;

    public static synchronized GpioControl getInstance() {
        if (instance == null) {
            instance = new GpioControl();
        }
        return instance;
    }

    public void SetGPIOCmd(int cmd, byte pin) {
        // Masking reads the byte as unsigned: (byte) 200 holds -56 and becomes 200 again.
        int number = pin & 0xff;
        String dir = GPIO_PATH + "/gpio" + number;
        // Writing the number to export creates the gpioN folder; the write is skipped when that
        // folder already exists.
        if (!new File(dir).exists()) {
            write(GPIO_PATH + "/export", String.valueOf(number));
        }
        switch (cmd) {
            case GPIO_OUTPUT_NOPULL:
                write(dir + "/direction", "out");
                break;
            case GPIO_INPUT_NOPULL:
                write(dir + "/direction", "in");
                break;
            case GPIO_WRITE0:
                write(dir + "/value", "0");
                break;
            case GPIO_WRITE1:
                write(dir + "/value", "1");
                break;
            // An unknown cmd writes nothing, although the pin may already have been exported
            // above.
            default:
                Log.e(TAG, "SetGPIOCmd:unknown cmd:" + cmd);
                break;
        }
    }

    private void write(String path, String value) {
        FileOutputStream out = null;
        try {
            // Opens a fresh stream for each value, without append, and closes it in finally even
            // when the write fails.
            out = new FileOutputStream(path);
            out.write(value.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "write " + path + ":" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
