package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.IsT522ADevice() is true. It keeps the
 * base behaviour.
 */
public class T522A extends DeviceHandler {

    public T522A(PocService service) {
        super(service);
    }
}
