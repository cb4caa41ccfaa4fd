package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.BOARD is "DJ015". It keeps the
 * base behaviour.
 */
public class DJ015 extends DeviceHandler {

    public DJ015(PocService service) {
        super(service);
    }
}
