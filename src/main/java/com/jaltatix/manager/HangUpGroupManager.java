/*
 * Keeps a single hang-up start time in memory, where zero means not hung up. isHangUpGroup expires
 * it lazily against the HangUpGroupTime preference in minutes, and switchHangUpGroup toggles it
 * and returns the new state.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//挂起群组：挂起后HangUpGroupTime分钟内不播放群组的语音
public class HangUpGroupManager {

    private static final String TAG = HangUpGroupManager.class.getSimpleName();
    private static HangUpGroupManager instance;
    private PocService service;
    private long hangUpTime;

    private HangUpGroupManager(PocService service) {
        this.service = service;
    }

    public static HangUpGroupManager getInstance(PocService service) {
        if (instance == null) {
            instance = new HangUpGroupManager(service);
        }
        return instance;
    }

    public boolean isHangUpGroup() {
        if (hangUpTime == 0) {
            return false;
        }
        int minutes = AndroidUtil.loadSharedPreferences(service, Constant.HangUpGroupTime, Constant.getDefaultHangUpGroupTime());
        // With 5 minutes the limit is 300000 ms, so the state resets at 300001 ms after hanging
        // up. The 1000L keeps the product in long arithmetic.
        if (System.currentTimeMillis() - hangUpTime > minutes * 60 * 1000L) {
            hangUpTime = 0;
            return false;
        }
        return true;
    }

    //挂起/恢复切换，返回切换后的状态
    public boolean switchHangUpGroup() {
        // Going through isHangUpGroup means an expired hang-up counts as off, so this toggle
        // starts a new one.
        if (isHangUpGroup()) {
            hangUpTime = 0;
        } else {
            hangUpTime = System.currentTimeMillis();
        }
        Log.i(TAG, "switchHangUpGroup:" + (hangUpTime != 0));
        return hangUpTime != 0;
    }
}
