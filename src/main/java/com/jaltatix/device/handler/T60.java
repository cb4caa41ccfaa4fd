package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 237. It keeps the
 * base behaviour.
 */
public class T60 extends DeviceHandler {

    public T60(PocService service) {
        super(service);
    }
}
