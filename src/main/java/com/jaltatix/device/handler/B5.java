/*
 * Turns this device's hotkey broadcasts into service actions. Each key sends a down action, an
 * optional long action and an up action. The inherited isShortPress flag is set true on down and
 * false on long, so the up handler can tell a short press from a long one. PTT maps to talk start
 * and end, a short SOS press opens the vendor settings, releasing the menu key shows the group
 * menu when a main view exists, and releasing P2 or P3 switches the show type. Actions that only
 * need swallowing return true with no effect, and unknown ones return false.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;

public class B5 extends DeviceHandler {

    public B5(PocService service) {
        super(service);
    }

    @Override
    public boolean onReceive(String action, Context context, Intent intent) {
        if (action.equals("unipro.hotkey.ptt.down")) {// PTT键按下
            service.OnStartPtt();
            return true;
        } else if (action.equals("unipro.hotkey.ptt.up")) {// PTT键弹起
            service.OnEndPtt();
            return true;
        } else if (action.equals("unipro.hotkey.vb.down")) {
            // The volume key only records press length here; its up action reads nothing.
            isShortPress = true;
            return true;
        } else if (action.equals("unipro.hotkey.vb.long")) {
            isShortPress = false;
            return true;
        } else if (action.equals("unipro.hotkey.vb.up")) {
            return true;
        } else if (action.equals("unipro.hotkey.sos.down")) {
            isShortPress = true;
            return true;
        } else if (action.equals("unipro.hotkey.sos.long")) {
            isShortPress = false;
            return true;
        } else if (action.equals("unipro.hotkey.sos.up")) {// 短按打开设置
            // Example: sos.down then sos.up opens settings, while sos.down, sos.long, sos.up
            // leaves the flag false and does nothing. Every key shares the flag, so a long action
            // from another key arriving between down and up also blocks this.
            if (isShortPress) {
                AndroidUtil.openUniproSetting(context);
            }
            return true;
        } else if (action.equals("unipro.hotkey.menu.down")) {
            return true;
        } else if (action.equals("unipro.hotkey.menu.long")) {
            return true;
        } else if (action.equals("unipro.hotkey.menu.up")) {// 显示菜单
            if (service.getMainView() != null) {
                service.getMainView().getGroupManager().showMenu();
            }
            return true;
        } else if (action.equals("unipro.hotkey.p1.down")) {
            return true;
        } else if (action.equals("unipro.hotkey.p1.long")) {
            return true;
        } else if (action.equals("unipro.hotkey.p1.up")) {
            return true;
        } else if (action.equals("unipro.hotkey.p2.down")) {
            return true;
        } else if (action.equals("unipro.hotkey.p2.long")) {
            return true;
        } else if (action.equals("unipro.hotkey.p2.up")) {
            service.changeShowType(1);
            return true;
        } else if (action.equals("unipro.hotkey.p3.down")) {
            return true;
        } else if (action.equals("unipro.hotkey.p3.long")) {
            return true;
        } else if (action.equals("unipro.hotkey.p3.up")) {
            service.changeShowType(3);
            return true;
        }
        return false;
    }
}
