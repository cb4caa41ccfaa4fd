package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "T11". It keeps the
 * base behaviour.
 */
public class ZfyT11 extends DeviceHandler {

    public ZfyT11(PocService service) {
        super(service);
    }
}
