/*
 * Tells the T706 device when received talk starts and ends by broadcasting two fixed actions, and
 * opens or closes the device speaker around them. Both calls return at once on any other device.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//T706(h603)：接收对讲开始/结束时通知机器（打开/关闭外放功放）
public class T706Manager {

    private static final String TAG = T706Manager.class.getSimpleName();
    public static final String Action_ReceivePTTStart = "com.jaltatix.t706.receive.start";
    public static final String Action_ReceivePTTEnd = "com.jaltatix.t706.receive.end";
    private static T706Manager instance;
    private PocService service;

    private T706Manager(PocService service) {
        this.service = service;
    }

    public static T706Manager getInstance(PocService service) {
        if (instance == null) {
            instance = new T706Manager(service);
        }
        return instance;
    }

    public void onReceivePTTStart() {
        if (!Config.isT706Device()) {
            return;
        }
        Log.i(TAG, "onReceivePTTStart");
        // Start opens the speaker before broadcasting, and end broadcasts before closing it, so
        // both broadcasts happen while the speaker is open.
        service.openDeviceSpeak(TAG);
        AndroidUtil.sendBroadcast(service, Action_ReceivePTTStart);
    }

    public void onReceivePTTEnd() {
        if (!Config.isT706Device()) {
            return;
        }
        Log.i(TAG, "onReceivePTTEnd");
        AndroidUtil.sendBroadcast(service, Action_ReceivePTTEnd);
        service.closeDeviceSpeak(TAG);
    }
}
