package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.isUnionHelmetDevice() is true. It
 * keeps the base behaviour.
 */
public class UnionHelmet extends DeviceHandler {

    public UnionHelmet(PocService service) {
        super(service);
    }
}
