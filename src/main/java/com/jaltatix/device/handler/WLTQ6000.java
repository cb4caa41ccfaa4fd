package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 420. It keeps the
 * base behaviour.
 */
public class WLTQ6000 extends DeviceHandler {

    public WLTQ6000(PocService service) {
        super(service);
    }
}
