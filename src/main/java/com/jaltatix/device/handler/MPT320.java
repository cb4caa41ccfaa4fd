package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "MPT320". It keeps the
 * base behaviour.
 */
public class MPT320 extends DeviceHandler {

    public MPT320(PocService service) {
        super(service);
    }
}
