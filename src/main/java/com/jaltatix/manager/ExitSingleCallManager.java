/*
 * Arms a one-shot alarm that ends a temporary-group call after a configured quiet period.
 * postDelayExitSingleCall is meant to be called on every voice packet, and each call that passes
 * its checks pushes the alarm back by the full delay. The delay comes from getExitSingleCallDelay,
 * and one PendingIntent is built on the first arm and reused for every later one.
 */
package com.jaltatix.manager;

import android.app.PendingIntent;

import com.jaltatix.KeepAliveUtil;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;

//单呼（临时组）无人讲话一段时间后自动退出：每次收发语音都重新计时
public class ExitSingleCallManager {

    private static ExitSingleCallManager instance;
    private PocService service;
    private PendingIntent pendingIntent;
    private long lastPostTime;

    private ExitSingleCallManager(PocService service) {
        this.service = service;
    }

    /**
     * Lazily creates the single instance; the service passed on later calls is ignored, so the
     * first caller's service is kept.
     */
    public static ExitSingleCallManager getInstance(PocService service) {
        if (instance == null) {
            instance = new ExitSingleCallManager(service);
        }
        return instance;
    }

    public void postDelayExitSingleCall() {
        // Only temporary groups time out; with none, nothing is armed and an alarm set earlier is
        // left as it is.
        if (!service.HasTmpGroup()) {
            return;
        }
        int delay = getExitSingleCallDelay();
        if (delay <= 0) {
            return;
        }
        // Called for every audio frame; re-arming once a second is enough.
        long now = System.currentTimeMillis();
        // For example, with frames at 0, 400 and 1100 ms, only the calls at 0 and 1100 re-arm the
        // alarm.
        if (now - lastPostTime < 1000) {
            return;
        }
        lastPostTime = now;
        if (pendingIntent == null) {
            pendingIntent = KeepAliveUtil.getPendingIntent(KeepAliveUtil.Action_ExitSingleCall, KeepAliveUtil.RequestCode_ExitSingleCall);
        }
        KeepAliveUtil.setAlarm(pendingIntent, delay);
    }

    //毫秒，0表示不限制
    private int getExitSingleCallDelay() {
        // A positive fixed value from Config wins over the user's choice and is returned as is,
        // already in milliseconds.
        int fixedTime = Config.getAutoExitPrivateCallTime();
        if (fixedTime > 0) {
            return fixedTime;
        }
        // The preference holds an index into the seconds table below, not a time.
        int position = AndroidUtil.loadSharedPreferences(service, Constant.AutoExitPrivateCall, Constant.getDefaultAutoExitPrivateCall());
        int[] seconds;
        if (Config.isToooairVersion()) {
            seconds = new int[]{0, 20, 30, 60, 90, 120};
        } else {
            seconds = new int[]{0, 30, 60, 90, 120};
        }
        // An index out of range, such as 5 on the five-entry table, means no limit, and so does
        // index 0; index 2 gives 60 * 1000 = 60000 ms, or 30000 ms with isToooairVersion.
        if (position < 0 || position >= seconds.length) {
            return 0;
        }
        return seconds[position] * 1000;
    }
}
