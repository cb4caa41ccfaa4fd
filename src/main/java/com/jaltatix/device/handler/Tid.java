package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 151 or 312. It keeps the
 * base behaviour.
 */
public class Tid extends DeviceHandler {

    public Tid(PocService service) {
        super(service);
    }
}
