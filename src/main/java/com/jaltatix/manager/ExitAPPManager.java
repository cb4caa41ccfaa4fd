/*
 * Singleton whose reset reads the AutoLogOff switch and AutoExitAPPTime from shared preferences on
 * every call. It then either sets the exit alarm through KeepAliveUtil or cancels it, both with
 * the PendingIntent built from Action_ExitApp and RequestCode_ExitApp. A changed preference
 * therefore takes effect only when reset is called again.
 */
package com.jaltatix.manager;

import android.app.PendingIntent;

import com.jaltatix.KeepAliveUtil;
import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//自动退出：开关打开时，AutoExitAPPTime秒后由闹钟关闭程序
public class ExitAPPManager {

    private static final String TAG = ExitAPPManager.class.getSimpleName();
    private PocService service;

    private static ExitAPPManager instance;

    private ExitAPPManager(PocService service) {
        this.service = service;
    }

    public static ExitAPPManager getInstance(PocService service) {
        if (instance == null) {
            instance = new ExitAPPManager(service);
        }
        return instance;
    }

    public void reset() {
        PendingIntent pendingIntent = KeepAliveUtil.getPendingIntent(KeepAliveUtil.Action_ExitApp, KeepAliveUtil.RequestCode_ExitApp);
        boolean autoLogOff = AndroidUtil.loadSharedPreferences(service, Constant.AutoLogOff, Constant.getDefaultAutoLogOff());
        if (autoLogOff) {
            int time = AndroidUtil.loadSharedPreferences(service, Constant.AutoExitAPPTime, Constant.getDefaultAutoExitAPPTime());
            Log.i(TAG, "reset:exit after " + time + "s");
            // The stored time is in seconds and setAlarm takes milliseconds, e.g. 600 s becomes
            // 600000.
            KeepAliveUtil.setAlarm(pendingIntent, time * 1000);
        } else {
            Log.i(TAG, "reset:cancel");
            KeepAliveUtil.cancelPendingIntent(pendingIntent);
        }
    }
}
