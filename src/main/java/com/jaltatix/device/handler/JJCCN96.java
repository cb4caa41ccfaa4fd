package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "n96". It keeps the
 * base behaviour.
 */
public class JJCCN96 extends DeviceHandler {

    public JJCCN96(PocService service) {
        super(service);
    }
}
