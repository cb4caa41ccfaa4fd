package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Config.VersionType is 148. It keeps the
 * base behaviour.
 */
public class BaoJie extends DeviceHandler {

    public BaoJie(PocService service) {
        super(service);
    }
}
