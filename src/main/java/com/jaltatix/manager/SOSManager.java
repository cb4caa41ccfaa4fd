/*
 * Sends SOS only on a long press: post on key down schedules sendSOSRunnable on the service
 * handler after SOS_DELAY ms, and remove on key up cancels it. A release at 600 ms sends nothing;
 * holding for 1000 ms sends once.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.util.Log;

//SOS按键：按下post，松开remove，按住超过SOS_DELAY才发送SOS
public class SOSManager {

    private static final String TAG = SOSManager.class.getSimpleName();
    public static final int SOS_DELAY = 1000;
    private static SOSManager instance;
    private PocService service;

    private SOSManager(PocService service) {
        this.service = service;
    }

    public static SOSManager getInstance(PocService service) {
        if (instance == null) {
            instance = new SOSManager(service);
        }
        return instance;
    }

    public void post() {
        Log.i(TAG, "post");
        // Dropping a pending run first restarts the delay and keeps only one run queued.
        service.getHandler().removeCallbacks(sendSOSRunnable);
        service.getHandler().postDelayed(sendSOSRunnable, SOS_DELAY);
    }

    public void remove() {
        Log.i(TAG, "remove");
        service.getHandler().removeCallbacks(sendSOSRunnable);
    }

    private Runnable sendSOSRunnable = new Runnable() {
        @Override
        public void run() {
            // Config is checked when the delay ends, not at press time.
            if (!Config.CanSendSOS()) {
                Log.i(TAG, "cannot send SOS");
                return;
            }
            Log.i(TAG, "sendSOSData");
            service.sendSOSData();
        }
    };
}
