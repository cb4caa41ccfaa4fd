// Stand-in for the vendor's copy of libcommon's BuildCheck: Android version tests.
package com.selvovel.support.uvc.utils;

import android.os.Build;

public final class BuildCheck {

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
