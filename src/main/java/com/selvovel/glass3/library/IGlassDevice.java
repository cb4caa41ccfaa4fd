/*
 * A connected glasses device, identified by an int id and its USB device.
 */
package com.selvovel.glass3.library;

import android.hardware.usb.UsbDevice;

public interface IGlassDevice {
    int getDeviceId();

    UsbDevice getUsbDevice();
}
