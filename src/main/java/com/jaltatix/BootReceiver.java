package com.jaltatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;

/** Starts the app once the device has booted, when the "Auto start UI" setting (AutoStartUI) asks for it. */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || !Constant.getAutoStart(context)) {
            return;
        }
        if (Config.needStartMainActivityWhenBootComplete()) {
            context.startActivity(new Intent(context, MainView.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            context.startService(new Intent(context, PocService.class));
        }
    }
}
