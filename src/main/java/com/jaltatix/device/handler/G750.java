package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 351. It keeps the
 * base behaviour.
 */
public class G750 extends DeviceHandler {

    public G750(PocService service) {
        super(service);
    }
}
