package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "X300". It keeps the
 * base behaviour.
 */
public class ZfyX300 extends DeviceHandler {

    public ZfyX300(PocService service) {
        super(service);
    }
}
