/*
 * Sends an alarm as a group text message to the currently active group. It sends only when the
 * service is online and in a group; otherwise it just logs.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.Log;

//JTKD版本报警：向当前群组发送报警文本，收到方显示报警
public class JTKDAlarmManager {

    private static final String TAG = JTKDAlarmManager.class.getSimpleName();
    private static JTKDAlarmManager instance;
    private PocService service;

    private JTKDAlarmManager(PocService service) {
        this.service = service;
    }

    public static JTKDAlarmManager getInstance(PocService service) {
        if (instance == null) {
            instance = new JTKDAlarmManager(service);
        }
        return instance;
    }

    public void sendAlarm() {
        // If the service is offline or has no active group, nothing is sent.
        if (!service.isOnLine() || service.isNotInGroup()) {
            Log.i(TAG, "sendAlarm:not in group");
            return;
        }
        long groupId = service.GetActiveGroupId();
        Log.i(TAG, "sendAlarm:" + groupId);
        // The alarm is just the JTKDALARM constant sent as message text to the active group's id,
        // with 0 as the first argument.
        service.SendGroupMsg(0, groupId, Constant.JTKDALARM);
    }
}
