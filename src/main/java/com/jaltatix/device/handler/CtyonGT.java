package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 418. It keeps the
 * base behaviour.
 */
public class CtyonGT extends DeviceHandler {

    public CtyonGT(PocService service) {
        super(service);
    }
}
