/*
 * Keeps one process-wide instance whose first init stores the application context in
 * GodApplicationHolder.sContext and creates the Constacts.EXTERNAL_DIR directory.
 * destroyApplication only clears the init flag, so the next init creates the directory again while
 * the stored context stays.
 */
package com.selvovel.glass3.platform.utils;

import android.content.Context;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glxss.common.utils.FileUtil;

/**
 * SDK-wide application state: the shared context and the SDK's external folders.
 */
public class SelvoVelApplication {
    private static final SelvoVelApplication instance = new SelvoVelApplication();
    private boolean initialized;

    public static SelvoVelApplication getInstance() {
        return instance;
    }

    public synchronized void applicationInit(Context context) {
        // Keeps the first stored context; the application context is stored so an activity passed
        // in is not held.
        if (GodApplicationHolder.sContext == null) {
            GodApplicationHolder.sContext = context.getApplicationContext();
        }
        if (!initialized) {
            FileUtil.createDirectory(Constacts.EXTERNAL_DIR);
            initialized = true;
        }
    }

    public synchronized void destroyApplication(Context context) {
        initialized = false;
    }
}
