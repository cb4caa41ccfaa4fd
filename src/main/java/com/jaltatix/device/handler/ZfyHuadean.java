package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 348. It keeps the
 * base behaviour.
 */
public class ZfyHuadean extends DeviceHandler {

    public ZfyHuadean(PocService service) {
        super(service);
    }
}
