package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 163. It keeps the
 * base behaviour.
 */
public class T5 extends DeviceHandler {

    public T5(PocService service) {
        super(service);
    }
}
