package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.isKlxM9Device() is true. It keeps the
 * base behaviour.
 */
public class ZfyKLXM9 extends DeviceHandler {

    public ZfyKLXM9(PocService service) {
        super(service);
    }
}
