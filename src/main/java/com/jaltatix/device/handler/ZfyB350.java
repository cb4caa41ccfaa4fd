package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "B350". It keeps the
 * base behaviour.
 */
public class ZfyB350 extends DeviceHandler {

    public ZfyB350(PocService service) {
        super(service);
    }
}
