// Stand-in for the MAX11 vendor SDK's mode manager: holds the application context given to init.
package com.bozhou.mode;

import android.content.Context;

public class ModeManager {
    private static ModeManager instance;
    private Context context;

    public enum Mode {
        SINGLE_PRIVATE, MULTI_PRIVATE
    }

    private ModeManager() {
    }

    public static synchronized ModeManager getInstance() {
        if (instance == null) {
            instance = new ModeManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
