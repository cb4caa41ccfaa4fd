package com.selvovel.glass3.library.usb;

/**
 * USB helpers for the native side.
 */
public class USBUtils {
    /**
     * The usbfs root of the device, e.g. "/dev/bus/usb" for "/dev/bus/usb/001/002".
     */
    public static String getUSBFSName(USBMonitor.UsbControlBlock ctrlBlock) {
        String name = ctrlBlock.getDeviceName();
        String[] parts = name != null ? name.split("/") : new String[0];
        if (parts.length > 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < parts.length - 2; i++) {
                sb.append('/').append(parts[i]);
            }
            return sb.toString();
        }
        return "/dev/bus/usb";
    }
}
