/*
 * Handler for a handset whose hotkey broadcasts use an alk prefix. The constructor switches audio
 * input through AudioSystem.setParameters. onReceive maps group right and left to the next and
 * previous group, and maps both the headset PTT key and the built-in PTT key to talk start and
 * end. A long SOS press sends SOS data. setGps forwards GPS changes as a broadcast instead of
 * using the base no-op.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioSystem;

import com.jaltatix.PocService;
import com.jaltatix.util.Log;

public class E690 extends DeviceHandler {
    private final static String TAG = E690.class.getSimpleName();

    public E690(PocService service) {
        super(service);
        AudioSystem.setParameters("ext mic sel=on");// 切换外置MIC
    }

    @Override
    public boolean onReceive(String action, Context context, Intent intent) {
        Log.i(TAG, "action" + action);
        if (action.equals("alk.hotkey.group.down.right")) {// 下一组
            service.enterNextGroup();
            return true;
        } else if (action.equals("alk.hotkey.group.down.left")) {// 上一组
            service.enterPreviousGroup();
            return true;
        } else if (action.equals("alk.hotkey.headset.ptt.down")) {// 外接耳机的PTT键按下
            service.OnStartPtt();
            return true;
        } else if (action.equals("alk.hotkey.headset.ptt.up")) {// 外接耳机的PTT键弹起
            service.OnEndPtt();
            return true;
        } else if ("alk.hotkey.ptt.down".equals(action)) {// PTT键按下
            service.OnStartPtt();
            return true;
        } else if ("alk.hotkey.ptt.up".equals(action)) {// PTT键弹起
            service.OnEndPtt();
            return true;
        } else if ("alk.hotkey.sos.long".equals(action)) {// SOS长按
            service.sendSOSData();
            return true;
        }
        return false;
    }

    @Override
    public void setGps(int gpsOn) {
        Intent intent = new Intent("com.gps.set");
        // gpsOn is passed through unchanged as the gps_mode extra.
        intent.putExtra("gps_mode", gpsOn);
        service.sendBroadcast(intent);
    }
}
