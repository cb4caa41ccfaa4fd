package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 170 or 183. It keeps the
 * base behaviour.
 */
public class OuBiao extends DeviceHandler {

    public OuBiao(PocService service) {
        super(service);
    }
}
