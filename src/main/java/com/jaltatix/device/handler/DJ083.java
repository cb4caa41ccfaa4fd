/*
 * Handles this device's hotkey broadcasts and raw key events. P2 and P3 change the show type as
 * soon as they go down. The volume and SOS keys use the inherited isShortPress flag instead. A
 * long press acts at once (replaying the last voice, or sending SOS data) and clears the flag, and
 * the matching up action acts only if no long action arrived. handleKey consumes two specific key
 * codes and leaves every other key to the caller.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;

public class DJ083 extends DeviceHandler {

    public DJ083(PocService service) {
        super(service);
    }

    @Override
    public boolean onReceive(String action, Context context, Intent intent) {
        if (action.equals("unipro.hotkey.p2.down")) {
            isShortPress = true;
            service.changeShowType(3);
            return true;
        } else if (action.equals("unipro.hotkey.p2.long")) {
            isShortPress = false;
            return true;
        } else if (action.equals("unipro.hotkey.p2.up")) {
            return true;
        } else if (action.equals("unipro.hotkey.p3.down")) {
            isShortPress = true;
            service.changeShowType(1);
            return true;
        } else if (action.equals("unipro.hotkey.p3.long")) {
            isShortPress = false;
            return true;
        } else if (action.equals("unipro.hotkey.p3.up")) {
            return true;
        } else if (action.equals("unipro.hotkey.ptt.down")) {// PTT键按下
            service.OnStartPtt();
            return true;
        } else if (action.equals("unipro.hotkey.ptt.long")) {// PTT键
            return true;
        } else if (action.equals("unipro.hotkey.ptt.up")) {// PTT键弹起
            service.OnEndPtt();
            return true;
        } else if (action.equals("unipro.hotkey.vb.down")) {
            isShortPress = true;
            return true;
        } else if (action.equals("unipro.hotkey.vb.long")) {// 长按播放最后一条语音
            isShortPress = false;
            service.playLastVoice();
            return true;
        } else if (action.equals("unipro.hotkey.vb.up")) {// 短按打开设置
            if (isShortPress) {
                AndroidUtil.openUniproSetting(context);
            }
            return true;
        } else if (action.equals("unipro.hotkey.sos.down")) {
            isShortPress = true;
            return true;
        } else if (action.equals("unipro.hotkey.sos.long")) {// SOS长按
            isShortPress = false;
            service.sendSOSData();
            return true;
        } else if (action.equals("unipro.hotkey.sos.up")) {
            if (isShortPress) {
                // A short SOS press calls voiceGroup(true) and then voiceBatery(false). A press
                // that produced sos.long skips both, because the long action already sent SOS
                // data.
                service.voiceGroup(true);
                service.voiceBatery(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        // Only codes 260 and 265 return true; every other key falls through to false, as in the
        // base class.
        if (event.getKeyCode() == 260 || event.getKeyCode() == 265) {
            return true;
        }
        return false;
    }
}
