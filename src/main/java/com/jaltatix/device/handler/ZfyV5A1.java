package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "tvz580". It keeps the
 * base behaviour.
 */
public class ZfyV5A1 extends DeviceHandler {

    public ZfyV5A1(PocService service) {
        super(service);
    }
}
