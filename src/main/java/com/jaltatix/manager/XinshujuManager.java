/*
 * Sends the indicator state as a broadcast through one shared instance. A call with the same value
 * as the last one sent is dropped, so repeated updates produce a single broadcast.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//指示灯广播：1 绿灯（对方讲话），2 红灯（自己讲话），0 关灯
public class XinshujuManager {

    private static final String TAG = XinshujuManager.class.getSimpleName();
    public static final String Action_Led = "com.jaltatix.ptt.led";
    private static XinshujuManager instance;
    private PocService service;
    /**
     * Starts at -1 so that the first setLed call broadcasts for any of the values 0, 1 or 2.
     */
    private int lastLed = -1;

    private XinshujuManager(PocService service) {
        this.service = service;
    }

    public static XinshujuManager getInstance(PocService service) {
        if (instance == null) {
            instance = new XinshujuManager(service);
        }
        return instance;
    }

    public void setLed(int led) {
        if (led == lastLed) {
            return;
        }
        lastLed = led;
        Log.i(TAG, "setLed:" + led);
        AndroidUtil.sendBroadcast(service, Action_Led, "led", led);
    }
}
