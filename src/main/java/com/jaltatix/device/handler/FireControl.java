/*
 * Maps the generic PTT broadcast to talk start and end, and maps the F1 and F2 keys to app
 * launches on release. F1 opens the main activity of a fixed external package. F2 opens this app's
 * own main activity, found by its package name. The F1 and F2 down actions are consumed with no
 * effect, so each press launches only once.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class FireControl extends DeviceHandler {
    private final static String TAG = FireControl.class.getSimpleName();

    public FireControl(PocService service) {
        super(service);
    }

    @Override
    public boolean onReceive(String action, Context context, Intent intent) {
        Log.i(TAG, "onReceive:" + action);
        if (action.equals("android.intent.action.PTT.down")) {// PTT键按下
            service.OnStartPtt();
            return true;
        } else if (action.equals("android.intent.action.PTT.up")) {// PTT键弹起
            service.OnEndPtt();
            return true;
        } else if (action.equals("android.intent.action.F1.down")) {// F1 按钮
            return true;
        } else if (action.equals("android.intent.action.F1.up")) {// F1 按钮
            AndroidUtil.startMainActivity(context.getApplicationContext(), "com.infiRay.Xtherm");
            return true;
        } else if (action.equals("android.intent.action.F2.down")) {// F2 按钮
            return true;
        } else if (action.equals("android.intent.action.F2.up")) {// F2 按钮
            AndroidUtil.startMainActivity(context.getApplicationContext(), context.getPackageName());
            return true;
        }
        return false;
    }
}
