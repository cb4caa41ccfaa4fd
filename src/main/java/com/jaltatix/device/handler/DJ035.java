package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.BOARD is "DJ035". It keeps the
 * base behaviour.
 */
public class DJ035 extends DeviceHandler {

    public DJ035(PocService service) {
        super(service);
    }
}
