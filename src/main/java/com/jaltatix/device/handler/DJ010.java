package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.BOARD is "DJ010". It keeps the
 * base behaviour.
 */
public class DJ010 extends DeviceHandler {

    public DJ010(PocService service) {
        super(service);
    }
}
