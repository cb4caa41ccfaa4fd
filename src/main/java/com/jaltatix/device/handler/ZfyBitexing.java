package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 219. It keeps the
 * base behaviour.
 */
public class ZfyBitexing extends DeviceHandler {

    public ZfyBitexing(PocService service) {
        super(service);
    }
}
