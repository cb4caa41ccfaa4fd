package com.jaltatix.device.handler;

import com.jaltatix.PocService;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "N56A" to "N59A". It keeps the
 * base behaviour.
 */
public class TalkpodTouchScreenDevice extends DeviceHandler {

    public TalkpodTouchScreenDevice(PocService service) {
        super(service);
    }
}
