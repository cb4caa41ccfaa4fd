package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "N50A". It keeps the
 * base behaviour.
 */
public class TalkpodNoScreenDevice extends DeviceHandler {

    public TalkpodNoScreenDevice(PocService service) {
        super(service);
    }
}
