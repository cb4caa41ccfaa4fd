package com.jaltatix.specialview;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;

/**
 * Knob state of the GaoDa E350G: the knob function chosen in the settings
 * (Spinner_KnobFunction, 0 volume, 1 custom, 2 group switch).
 */
public class GaoDaE350gView {

    public static int getCurrentKnobFunction() {
        if (PocService.Self == null) {
            return Constant.getDefaultKnobFunction();
        }
        return AndroidUtil.loadSharedPreferences(PocService.Self, Constant.KnobFunction, Constant.getDefaultKnobFunction());
    }
}
