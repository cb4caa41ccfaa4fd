package com.jaltatix.device.handler;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;

/**
 * Handler picked by MainView.InitDeviceHandler when Build.MODEL is "e320". It keeps the base
 * behaviour.
 */
public class GaoDaE320 extends DeviceHandler {

    public GaoDaE320(PocService service) {
        super(service);
    }

    /**
     * The knob function chosen in the settings (Spinner_KnobFunction: 0 volume, 1 custom, 2 group
     * switch); the default while the service is not running.
     */
    public static int getCurrentKnobFunction() {
        if (PocService.Self == null) {
            return Constant.getDefaultKnobFunction();
        }
        return AndroidUtil.loadSharedPreferences(PocService.Self, Constant.KnobFunction, Constant.getDefaultKnobFunction());
    }
}
