package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "D03". It keeps the
 * base behaviour.
 */
public class D03 extends DeviceHandler {

    public D03(PocService service) {
        super(service);
    }
}
