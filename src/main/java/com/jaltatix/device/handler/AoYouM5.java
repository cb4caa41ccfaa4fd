/*
 * Maps this handset's broadcast key actions to service calls. The vendor PTT key starts and ends a
 * talk, and the SOS key posts to the SOS manager on press and removes from it on release. Camera
 * and generic PTT intents are consumed with no action. Returning true marks an action as handled,
 * and any other action returns false.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;

public class AoYouM5 extends DeviceHandler {

    public AoYouM5(PocService service) {
        super(service);
    }

    @Override
    public boolean onReceive(String action, Context context, Intent intent) {
        if ("com.aoro.poc.key.down".equals(action)) {
            service.OnStartPtt();
            return true;
        } else if ("com.aoro.poc.key.up".equals(action)) {
            service.OnEndPtt();
            return true;
        } else if ("android.intent.action.camera.down".equals(action)) {
            return true;
        } else if ("android.intent.action.camera.up".equals(action)) {
            return true;
        } else if (action.equals("com.aoro.sos.key.down")) {
            service.getSOSManager().post();
            return true;
        } else if (action.equals("com.aoro.sos.key.up")) {
            service.getSOSManager().remove();
            return true;
        } else if ("android.intent.action.PTT.down".equals(action)) {
            return true;
        } else if ("android.intent.action.PTT.up".equals(action)) {
            return true;
        }
        return false;
    }
}
